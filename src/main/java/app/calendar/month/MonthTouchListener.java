/*
 * Touch listener for the month view. For kind 0, when a finger lifts, it snaps the horizontal
 * scroll to the nearest column when fewer than 7 columns span the view, and it always clears the
 * selection. It returns false so the view still handles the touch itself.
 */
package app.calendar.month;

import android.view.MotionEvent;
import android.view.View;

import app.completion.Interpolation;
import com.ixvoria.zime.month.MonthView;

public final class MonthTouchListener implements View.OnTouchListener {
	public final int kind;
	public final Object target;

	public MonthTouchListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (this.kind) {
			case 0: {
				MonthView mv = (MonthView) this.target;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					View scrollView = mv.scrollView;

					// The snap applies only to views narrower than a full week, and columnWidth
					// must be nonzero or the division below throws.
					if (scrollView != null && Interpolation.getSpan(mv.viewMode) < 7) {
						int scrollX = scrollView.getScrollX();

						// snap to the nearest column
						int columnWidth = mv.columnWidth;
						// Rounds half up to a column boundary: with columnWidth 100, scrollX 149
						// gives 100 and scrollX 150 gives 200.
						int scrollPos = (scrollX + columnWidth / 2) / columnWidth * columnWidth;

						if (scrollPos != scrollX) {
							int scrollY = mv.scrollView.getScrollY();
							// Posted, so the move happens after the current touch handling and
							// keeps the present vertical offset.
							mv.post(new DelayedRunnable(mv, scrollPos, scrollY));
						}
					}

					MonthView.clearSelection(mv);
				}

			} break;
		}

		// Returning false leaves the event unconsumed, so normal scrolling and clicks still
		// happen.
		return false;
	}

}
