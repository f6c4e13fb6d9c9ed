/*
 * Handles two navigation buttons of the month screen, picked by kind. Kind 0 brings day id 0 into
 * the month list, selecting and rebuilding it first if the adapter lacks it. Any other kind opens
 * a date picker set to the current date, and its result goes to a kind 0 DateSetListener with this
 * listener as its source. Both paths do nothing while the activity has no MonthView.
 */
package app.calendar.month;

import android.app.DatePickerDialog;
import android.view.View;

import com.ixvoria.zime.month.MonthView;
import com.ixvoria.zime.month.MonthViewActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CalendarNavigationListener implements View.OnClickListener {
	public final MonthViewActivity activity;
	public final int kind;

	public CalendarNavigationListener(MonthViewActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		switch (kind) {
			case 0: {
				MonthViewActivity activity = this.activity;
				MonthView monthView = activity.monthView;

				if (monthView != null) {
					// A negative index means day id 0 is not among the adapter's rows, so it is
					// selected and the adapter rebuilt before scrolling.
					int startPosition = monthView.adapter.indexOfDay(0);
					if (startPosition < 0) {
						MonthAdapter adapter = monthView.adapter;
						adapter.selectedDayId = 0;
						adapter.rebuild();
						adapter.notifyDataSetChanged();
						// With visibleWeeks 6 this gives (53 - 3) * 7 = 350.
						startPosition = (53 - monthView.visibleWeeks / 2) * 7;
					}
					else {
						// Moves the start back by half the visible weeks, whole weeks only; with
						// index 371 and visibleWeeks 5 it gives 371 - 2 * 7 = 357.
						startPosition = startPosition - monthView.visibleWeeks / 2 * 7;
					}

					// Posted rather than run directly, so the selection happens after the pending
					// adapter change is handled.
					monthView.post(new SelectionScroller(monthView, startPosition, false));
				}
			} break;

			default: {
				MonthViewActivity activity = this.activity;
				if (activity.monthView != null) {
					Calendar calendar = new GregorianCalendar();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);

					new DatePickerDialog(activity, new DateSetListener(0, this), year, month, day).show();
				}
			} break;
		}

	}
}
