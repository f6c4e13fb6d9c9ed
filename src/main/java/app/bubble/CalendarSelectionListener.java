/*
 * Copies the row id of the calendar chosen in a spinner into the edited event's calendarId.
 */
package app.bubble;

import android.view.View;
import android.widget.AdapterView;

import calendar.CalendarEvent;
import calendar.CalendarInfo;

import java.util.Vector;

public final class CalendarSelectionListener implements AdapterView.OnItemSelectedListener {

	public final Vector calendars;

	public final CalendarEvent event;

	public CalendarSelectionListener(Vector vector, CalendarEvent calendarEvent) {
		this.calendars = vector;
		this.event = calendarEvent;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int position, long l) {
		// The position is used as an index into calendars, so the adapter must list the calendars
		// in the same order as this vector.
		long calendarId = ((CalendarInfo) this.calendars.get(position)).rowId;
		this.event.calendarId = calendarId;
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView) {
	}
}
