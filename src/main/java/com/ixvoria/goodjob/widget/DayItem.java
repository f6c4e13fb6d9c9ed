/*
 * A CalendarEvent covering a time span, always of type EVENT with empty name and location and zero
 * for the three id values. Its save, delete and lookup overrides return 0, null or false, so it
 * carries only its start and end times.
 */
package com.ixvoria.goodjob.widget;

import android.content.Context;

import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.EventList;

public class DayItem extends CalendarEvent{

	/**
	 * The eventType, name and location arguments are ignored; the item is still built as an EVENT
	 * with empty strings.
	 */
	protected DayItem(Context context, EventInfo.EventType eventType,
			long startTime, long endTime, String name, String location) {
		super(context, EventInfo.EventType.EVENT, startTime, endTime, "", "", 0L, 0L, 0L);
	}
	public DayItem(Context context, long date, long endTime) {
		super(context, EventInfo.EventType.EVENT, date, endTime, "", "", 0L, 0L, 0L);
	}

	/**
	 * Nothing is stored; save returns 0, and delete below likewise does nothing and returns 0.
	 */
	@Override
	public long save(Context context, boolean hide) {
		return 0;
	}

	@Override
	public long delete(Context context, boolean hide) {
		return 0;
	}

	/**
	 * The remaining overrides report no event list, action, contact, colour, id or debriefing
	 * date, and isNew is false.
	 */
	@Override
	public EventList getEventList(Context context) {
		return null;
	}

	@Override
	public long getDebriefingDate() {
		return 0;
	}

	@Override
	public long getUniqueId() {
		return 0;
	}

	@Override
	public ActionInfo getAction() {
		return null;
	}

	@Override
	public ContactInfo getContact() {
		return null;
	}

	@Override
	public int getColor(boolean isPartOfSeries) {
		return 0;
	}

	@Override
	public boolean isNew() {
		return false;
	}

}
