package app.calendar.month;

import com.ixvoria.zime.month.MonthView;

/**
 * Posted after a touch ends: scrolls the month header to the snapped column.
 */
public final class DelayedRunnable implements Runnable {
	public final MonthView monthView;
	public final int scrollX;
	public final int scrollY;

	public DelayedRunnable(MonthView monthView, int scrollX, int scrollY) {
		this.monthView = monthView;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}

	@Override
	public final void run() {
		monthView.scrollView.smoothScrollTo(scrollX, scrollY);
	}
}
