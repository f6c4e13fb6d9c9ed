/*
 * Runnable posted to a MonthView that selects a list position, then posts a
 * HorizontalScrollAligner. The aligner reads the visible positions on a later turn, not within the
 * same call as setSelection.
 */
package app.calendar.month;

import android.widget.HorizontalScrollView;

import com.ixvoria.zime.month.MonthView;

public final class SelectionScroller implements Runnable {
	public final MonthView monthView;
	public final int position;
	public final boolean smoothScroll;

	public SelectionScroller(MonthView monthView, int position, boolean smoothScroll) {
		this.monthView = monthView;
		this.position = position;
		this.smoothScroll = smoothScroll;
	}

	@Override
	public final void run() {
		final int position = this.position;
		final MonthView monthView = this.monthView;
		monthView.setSelection(position);

		final HorizontalScrollView scrollView = monthView.scrollView;
		monthView.post(new HorizontalScrollAligner(monthView, scrollView, smoothScroll));
	}

}
