package app.calendar.month;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import app.completion.Interpolation;
import com.ixvoria.zime.month.MonthView;

import popup.PopupDismissRunnable;
import popup.PopupHolder;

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
			// Any kind other than 0 is handled as a popup.
			default:
			case 1: {
				PopupHolder holder = (PopupHolder) this.target;

				PopupDismissRunnable dismissCallback = holder.dismissRunnable;
				Handler closeHandler = holder.handler;

				int action = event.getAction();
				int x = (int) event.getX();
				int y = (int) event.getY();

				if (action == MotionEvent.ACTION_DOWN) {
					if (holder.popupWindow != null && holder.popupWindow.isShowing() && x >= 0 && x < holder.popupWindow.getWidth() && y >= 0
							&& y < holder.popupWindow.getHeight()) {
						// A press inside the popup closes it after 250 ms; lifting the finger
						// sooner cancels that.
						closeHandler.postDelayed(dismissCallback, 250L);
					}
				}
				else if (action == MotionEvent.ACTION_UP) {
					closeHandler.removeCallbacks(dismissCallback);
				}
			} break;

			case 0: {
				MonthView mv = (MonthView) this.target;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					View scrollView = mv.scrollView;

					// Snapping applies only when fewer than 7 days fit on screen; columnWidth must
					// not be 0.
					if (scrollView != null && Interpolation.visibleDays(mv.viewMode) < 7) {
						int scrollX = scrollView.getScrollX();

						// snap to the nearest column
						int columnWidth = mv.columnWidth;
						// With a width of 100, scrollX 149 snaps to 100 and 150 snaps to 200.
						int scrollPos = (scrollX + columnWidth / 2) / columnWidth * columnWidth;

						if (scrollPos != scrollX) {
							int scrollY = mv.scrollView.getScrollY();
							// The scroll is posted, so it runs after this touch event is done.
							mv.post(new DelayedRunnable(mv, scrollPos, scrollY));
						}
					}

					MonthView.clearSelection(mv);
				}

			} break;
		}

		// Returns false so the view still gets its own touch handling.
		return false;
	}

}
