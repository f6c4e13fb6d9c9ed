/*
 * Edit panel for calendar events. It fills the secondary line with a schedule summary, choosing
 * the timed or the all-day format by event type. Timed events may slide their date and change
 * start and stop times, and any non-null event may change date.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.widget.TextView;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

public class Edit3D_Event extends Edit3D_BaseFragment {

	public static final String FRAGNAME = "Edit3DEvent";

	@Override
	public String getFragmentName() {
		return FRAGNAME;
	}

	@Override
	protected void refreshDisplay(EventInfo event, TextView textbox) {
		super.refreshDisplay(event, textbox);
		// Calendar events that are not timed events use the all-day date-range format.
		if (event.isEvent())
			refreshDisplay_Event(event.getCalendarEvent(), textbox);
		else
			refreshDisplay_AllDay(event.getCalendarEvent(), textbox);
	}

	@Override
	public boolean canSlideDate(EventInfo editedEvent) {
		return editedEvent != null && editedEvent.isEvent();
	}

	@Override
	public boolean canChangeStartTime(EventInfo editedEvent) {
		return editedEvent != null && editedEvent.isEvent();
	}

	@Override
	public boolean canChangeStopTime(EventInfo editedEvent) {
		return editedEvent != null && editedEvent.isEvent();
	}

	private void refreshDisplay_Event(CalendarEvent event, TextView textbox) {
		Context context = getActivity();
		if (context == null) {
			return;
		}

		long dateStart = event.getStartTime();
		long dateStop = event.getStopTime();

		// The cursor is borrowed from a pool and must be recycled at the end. It is set to the
		// event's own time zone so that both ends display in that zone. The null-context return
		// happens before borrowing.
		TimeCursor time = (TimeCursor) Pool.getObject(TimeCursor.class);
		time.setTimeZone(event.findTimeZone());

		time.copyFrom(dateStart);

		String date1 = time.displayDateForEdition();
		String heur1 = time.getAdaptativeTime(context);

		time.copyFrom(dateStop);

		String date2 = time.displayDateForEdition();
		String heur2 = time.getAdaptativeTime(context);

		// The template's /DATE1, /TIME1, /DATE2 and /TIME2 placeholders are replaced with the
		// formatted start and stop.
		String schedule = context.getString(
				R.string.edit_event_scheduling).replace("/DATE1", date1)
				.replace("/TIME1", heur1).replace("/DATE2", date2)
				.replace("/TIME2", heur2);

		// When the event's zone is not the local one, its name is added on a new line.
		if (!event.isLocalTimeZone())
			schedule += "\n" + event.getTimeZone();

		textbox.setText(schedule);

		Pool.recycleObject(time);
	}

	private void refreshDisplay_AllDay(CalendarEvent event, TextView textbox) {
		Context context = getActivity();
		if (context == null) {
			return;
		}

		TimeCursor time = (TimeCursor) Pool.getObject(TimeCursor.class);

		long dateStart = event.getStartTime();
		long dateStop = event.getStopTime();

		time.copyFrom(dateStart);
		int day1 = time.getDayId();
		time.copyFrom(dateStop);
		int day2 = time.getDayId();

		Pool.recycleObject(time);

		String date = TimeCursor.displayDateForEdition(dateStart);
		// Days are counted from the day ids of start and stop; for example, day ids 100 and 103
		// give 3.
		int diff = day2 - day1;
		// A difference of exactly one day uses the single-date text; any other value, zero
		// included, goes to the range format.
		if (diff == 1) {
			String display = context.getString(
					R.string.edit_allday_oneday).replace("/DATE", date);
			textbox.setText(display);
		} else {
			String date2 = TimeCursor
					.displayDateForEdition(dateStop - TimeCursor.MILLISECONDS_PER_HOUR * 12L);
			String display = context.getString(
					R.string.edit_allday_several_days).replace("/DATE1", date)
					.replace("/DATE2", date2).replace("/DAYS", diff + "");
			textbox.setText(display);
		}
	}

	@Override
	public boolean canChangeDate(EventInfo event) {
		return event != null;
	}

}
