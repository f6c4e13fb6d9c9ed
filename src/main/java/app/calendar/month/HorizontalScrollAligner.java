/*
 * Runs after a vertical selection to adjust the month grid's horizontal scroll. When smoothScroll
 * is set and the locale's week starts on Sunday, it first scrolls one column right. Then, if the
 * visible day ids fall in the checked range and day id 0 has a row, it scrolls the least amount
 * that brings that day's column fully into view. The view is wide enough for the number of columns
 * the current view mode spans.
 */
package app.calendar.month;

import android.widget.HorizontalScrollView;

import app.completion.Interpolation;
import com.ixvoria.zime.month.MonthView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class HorizontalScrollAligner implements Runnable {
	public final MonthView monthView;
	public final HorizontalScrollView scrollView;
	public final boolean smoothScroll;

	public HorizontalScrollAligner(MonthView monthView, HorizontalScrollView scrollView, boolean smoothScroll) {
		this.monthView = monthView;
		this.scrollView = scrollView;
		this.smoothScroll = smoothScroll;
	}

	@Override
	public final void run() {
		MonthView monthView = this.monthView;
		if (monthView.adapter != null && this.scrollView != null) {
			HorizontalScrollView scrollView = this.scrollView;
			int firstDayId = 0;

			// Keeps the current vertical offset and moves to x = one column width.
			if (smoothScroll && new GregorianCalendar().getFirstDayOfWeek() == Calendar.SUNDAY) {
				scrollView.scrollTo(monthView.columnWidth, scrollView.getScrollY());
			}

			int firstPos = monthView.getFirstVisiblePosition();
			int lastPos = monthView.getLastVisiblePosition();

			int firstVisibleDayId = monthView.adapter.dayAt(firstPos);
			int lastVisibleDayId = monthView.adapter.dayAt(lastPos);

			// keep the column of the first day inside the visible area
			if (firstVisibleDayId >= 0 && lastVisibleDayId <= 2) {
				int dayIndex = monthView.adapter.indexOfDay(firstDayId);
				if (dayIndex >= 0) {
					int columnWidth = monthView.columnWidth;
					// The column is the index modulo 7; index 352 with columnWidth 100 gives
					// column 2, so xpixel is 200.
					int xpixel = dayIndex % 7 * columnWidth;
					int scrollX = scrollView.getScrollX();
					int scrollY = scrollView.getScrollY();

					// width is the visible span in pixels, the view mode's column count times the
					// column width.
					int width = Interpolation.getSpan(monthView.viewMode) * columnWidth;
					if (scrollX > xpixel) {
						// The view is scrolled past the column's left edge, so that edge is
						// aligned to the left side.
						scrollView.scrollTo(xpixel, scrollY);
					}
					else {
						xpixel += columnWidth;
						if (scrollX + width < xpixel) {
							// Example: right edge 600, width 300, scrollX 0, so 300 < 600 and it
							// scrolls to 300, making the column the last one visible.
							scrollView.scrollTo(xpixel - width, scrollY);
						}
					}
				}
			}
		}

	}

}
