/*
 * Orders CalendarEvent2 objects by the time of day of their start, ignoring the date. A single
 * TimeCursor is reused for both operands, so one comparator must not be used by two threads at
 * once.
 */
package app.calendar.month;

import calendar.CalendarEvent2;
import calendar.TimeCursor;

import java.util.Comparator;

public final class EventTimeComparator implements Comparator {
	public final TimeCursor calendar;

	public EventTimeComparator(TimeCursor calendar) {
		this.calendar = calendar;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		CalendarEvent2 e1 = (CalendarEvent2) o1;
		CalendarEvent2 e2 = (CalendarEvent2) o2;

		TimeCursor cursor = this.calendar;

		cursor.setTimeInMillis(e1.startMillis);
		float f1 = cursor.getFractionOfDay();

		cursor.setTimeInMillis(e2.startMillis);
		float f2 = cursor.getFractionOfDay();

		// The difference is scaled by 1e6 and truncated toward zero, so values closer than 1e-6
		// compare equal; 0.5 against 0.25 gives 250000.
		return (int) ((f1 - f2) * 1e6f);
	}

}
