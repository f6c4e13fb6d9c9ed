/*
 * Models one row of the debriefing list, either a calendar event or a week separator, with a type
 * that decides which field group is valid. A separator takes a pooled TimeCursor set to the week's
 * end, seven days after the begin it keeps. The finalizer gives the TimeCursor back to the pool.
 * Event rows carry a ready flag that starts true for tasks and can be set later.
 */
package com.ixvoria.goodjob.debriefing;

import app.pool.ObjectPool;

import calendar.CalendarEvent2;
import calendar.TimeCursor;

class DebriefingItem
{
	enum Type
	{
		EVENT,
		SEPARATOR
	}

	// Common

	private Type mType;

	// Event

	private CalendarEvent2 mEvent_Event;
	private boolean mEvent_StatusReady;

	// Separator

	private TimeCursor mSeparator_Date;
	private long mSeparator_Begin;

	DebriefingItem(CalendarEvent2 event)
	{
		this();

		mType = Type.EVENT;
		mEvent_Event = event;
		mEvent_StatusReady = event.isTask();
	}

	DebriefingItem(long begin)
	{
		this();

		mType = Type.SEPARATOR;
		mSeparator_Date = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
		mSeparator_Date.setTimeInMillis(begin);
		// Read back from the cursor before the seven-day shift, so the begin and the end-of-week
		// date stay separate values.
		mSeparator_Begin = mSeparator_Date.getTimeInMillis();
		mSeparator_Date.addDays(7);
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (mSeparator_Date != null)
		{
			ObjectPool.recycle(mSeparator_Date);
			mSeparator_Date = null;
		}

		super.finalize();
	}

	private DebriefingItem()
	{
	}

	/**
	 * Overloads rather than overrides Object.equals, so lookups that call equals(Object) compare
	 * by identity; items of different types are never equal.
	 */
	public boolean equals(DebriefingItem item)
	{
		if (mType != item.mType)
			return false;

		if (item == this)
			return true;

		if (mType == Type.EVENT)
		{
			return mEvent_Event.equals(item.mEvent_Event);
		}
		// Type.SEPARATOR
		return mSeparator_Date.getTimeInMillis() == item.mSeparator_Date.getTimeInMillis() ? true : false;
	}

	public Type getType()
	{
		return mType;
	}

	public boolean isEvent()
	{
		return mType == Type.EVENT;
	}

	public boolean isSeparator()
	{
		return mType == Type.SEPARATOR;
	}

	public CalendarEvent2 getEvent()
	{
		return mEvent_Event;
	}

	public TimeCursor getSeparatorDate()
	{
		return mSeparator_Date;
	}

	public boolean isEventReady()
	{
		return mEvent_StatusReady;
	}

	void setEventReady()
	{
		mEvent_StatusReady = true;
	}

	public long getSeparatorBegin()
	{
		return mSeparator_Begin;
	}

	public long getRelevantDate()
	{
		if (mType == Type.EVENT)
		{
			// Done tasks are dated by their done date, events by their start
			return mEvent_Event.isTask() ? mEvent_Event.asTask().dateDone : mEvent_Event.startMillis;
		}
		// Type.SEPARATOR
		return mSeparator_Date.getTimeInMillis();
	}
}
