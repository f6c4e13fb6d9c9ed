/*
 * Holds one row of the debriefing list, either an event or a week separator, depending on which
 * package-private constructor built it, and mType says which group of fields is meaningful. Event
 * rows start ready only when the event is a task, and setEventReady can mark them later. Separator
 * rows borrow a TimeCursor from Pool, record the reference instant as the begin, then move the
 * cursor seven days on; finalize gives the cursor back to the pool. getRelevantDate yields one
 * time for either kind: the event's debriefing date or the separator cursor's time.
 */
package com.ixvoria.goodjob.debriefing;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;

/***
 * Item of the debriefing list: either an event or a week separator
 */
class DebriefingData
{
	enum Type
	{
		EVENT,
		SEPARATOR,
	}

	/**
	 * Every public-facing constructor chains here first, so all fields start at their defaults
	 * before the type-specific ones are set.
	 */
	private DebriefingData()
	{
		// private default ctor
	}

	// Attributes
	private Type mType;

	// Fields associated to Separator data
	private TimeCursor mSeparator_Date;
	private long mSeparator_Begin;

	// fields associated to Event data
	private EventInfo mEvent_Event;
	private boolean mEvent_StatusReady; // event ready to debrief

	// Constructor for Event Item
	DebriefingData(EventInfo eventInfo)
	{
		this();

		mType = Type.EVENT;
		mEvent_Event = eventInfo;
		// Tasks are ready at once; any other event stays not ready until setEventReady is called.
		mEvent_StatusReady = eventInfo.isTask();
	}

	// Constructor for Separator time
	DebriefingData(long timeRef)
	{
		this();

		mType = Type.SEPARATOR;
		mSeparator_Date = (TimeCursor) Pool.getObject(TimeCursor.class);
		mSeparator_Date.copyFrom(timeRef);
		// The begin is captured before addDays, so getSeparatorBegin returns the reference instant
		// while getSeparatorDate and getRelevantDate give the instant seven days later.
		mSeparator_Begin = mSeparator_Date.getTimeInMillis();
		mSeparator_Date.addDays(7);
	}

	protected void finalize() throws Throwable
	{
		if (mSeparator_Date != null)
		{
			Pool.recycleObject(mSeparator_Date);
			mSeparator_Date = null;
		}

		super.finalize();
	}

	/**
	 * The parameter is DebriefingData, so this overloads rather than overrides Object.equals and
	 * runs only when the argument's static type is DebriefingData; cmp must not be null. Different
	 * types are unequal, the same instance is equal, events compare through EventInfo.equals and
	 * separators by their end time.
	 */
	public boolean equals(DebriefingData cmp)
	{
		boolean equals = true; // default

		if (mType != cmp.mType)
		{
			equals = false;
		}
		else if (cmp != this)
		{
			if (mType == Type.EVENT)
			{
				equals = mEvent_Event.equals(cmp.mEvent_Event);
			}
			else
			{
				equals = (mSeparator_Date.getTimeInMillis() == cmp.mSeparator_Date.getTimeInMillis());
			}
		}

		return equals;
	}

	public Type getType()
	{
		return mType;
	}

	public boolean isEvent()
	{
		return (mType == Type.EVENT);
	}

	public boolean isSeparator()
	{
		return (mType == Type.SEPARATOR);
	}

	public EventInfo getEvent()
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

	/**
	 * For a separator whose reference is Monday, this returns the following Monday, not the begin.
	 */
	public long getRelevantDate()
	{
		long date = 0;

		if (mType == Type.EVENT)
		{
			date = mEvent_Event.getDebriefingDate();
		}
		else
		{
			date = mSeparator_Date.getTimeInMillis();
		}

		return date;
	}
}
