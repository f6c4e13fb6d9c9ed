/*
 * Applies a date picked in the more-options editor to the edited event through updateDates; code 0
 * sets the end and any other code sets the start.
 */
package app.bubble;

import calendar.CalendarEvent2;
import calendar.TimeCursor;

public final class EventTimeListener implements TimeListener2 {

	public final int action;

	public final EditMoreEventFragment fragment;

	public EventTimeListener(EditMoreEventFragment editMoreEventFragment, int action) {
		this.action = action;
		this.fragment = editMoreEventFragment;
	}

	@Override
	public final void onTime(long time) {
		switch(this.action) {
			case 0: {
				// A new end was picked; keep the range valid if it falls before the start
				EditMoreEventFragment editMoreEventFragment = fragment;
				CalendarEvent2 event = editMoreEventFragment.newEvent;
				long startMillis = event.startMillis;
				long endMillis;
				if(event.isAllDay()) {
					// For an all-day event, an end before the start makes the picked day the new
					// start, with one day's length; otherwise only the end changes.
					if(time < startMillis) {
						endMillis = TimeCursor.msPerDay + time;
					}else {
						endMillis = time;
						time = startMillis;
					}
				}else {
					// Example for a timed event: a start of 10:00 and a picked end of 09:00 move
					// the start to 08:00, which leaves one hour.
					if(time < startMillis)
						startMillis = time - TimeCursor.msPerHour;
					endMillis = time;
					time = startMillis;
				}
				editMoreEventFragment.updateDates(time, endMillis);
				break;
			}
			default: {
				// A new start was picked; keep the duration
				EditMoreEventFragment editMoreEventFragment = fragment;
				CalendarEvent2 event = editMoreEventFragment.newEvent;
				// Example: an event from 10:00 to 11:30 given a new start of 14:00 ends at 15:30.
				editMoreEventFragment.updateDates(time, event.endMillis - event.startMillis + time);
				break;
			}
		}
	}
}
