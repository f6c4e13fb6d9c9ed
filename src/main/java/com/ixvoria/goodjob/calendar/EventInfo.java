/*
 * Base type for calendar entries of three kinds: all-day, timed event and task. Each has a title,
 * description, debrief fields, and start and stop millis with an inclusive start and an exclusive
 * stop. The constructor and updateStartAndStop derive the start and stop day ids from the same
 * TimeCursor as the times, so the two never drift apart. equals dispatches on task versus non-task
 * to TaskEvent or CalendarEvent equality, and addUniqueEvent and removeEvent rely on it for Vector
 * membership. Subclasses supply identity, color, owning list and persistence.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;

import java.util.Vector;

public abstract class EventInfo {

	private int mStartDayId;
    private int mStopDayId;
    
    /**
     * equals separates only TASK from the rest, so ALLDAY and EVENT are both compared as
     * CalendarEvent.
     */
    public static enum EventType {
        ALLDAY,
        EVENT,
        TASK
    };

    protected EventType mType;
    protected String mTitle;
    protected String mDescription;
	
    public boolean isAllDay() {
        return (mType == EventType.ALLDAY);
    }
    
    public boolean isEvent() {
        return (mType == EventType.EVENT);
    }

    public boolean isTask() {
        return (mType == EventType.TASK);
    }

    public abstract ContactInfo getContact();
    
    public abstract ActionInfo getAction();
    
    public long getStartTime() {
        return mStartTime;
    }

    public long getStopTime() {
        return mStopTime;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
	
    public String getDescription() {
        return mDescription;
    }

    public int getStartDayId() {
        return mStartDayId;
    }
	
    public int getStopDayId() {
        return mStopDayId;
    }

    public EventType getType() {
        return mType;
    }


    public void setDebriefStatus(int debriefStatus) {
        mDebrief_Status = debriefStatus;
    }

    public int getDebriefStatus() {
        return mDebrief_Status;
    }

    public void setDebriefingId(long debriefingId) {
        mDebriefingId = debriefingId;
    }

    public long getDebriefingId() {
        return mDebriefingId;
    }

    protected void copyFrom(EventInfo other) {
        // Both objects must share the same runtime class. Day ids are copied as stored rather than
        // recomputed from the copied times.
        Debug.assertTrue(this.getClass() == other.getClass());
        mType = other.mType;
        mTitle = other.mTitle;
        mDescription = other.mDescription;

        mDebrief_Status = other.mDebrief_Status;
        mDebriefingId = other.mDebriefingId;

        mStartTime = other.mStartTime;
        mStopTime = other.mStopTime;
        mStartDayId = other.mStartDayId;
        mStopDayId = other.mStopDayId;

    }

    protected long mStartTime;  // inclusive
    /**
     * The exclusive stop is why EventForDay.create drops a multi-day all-day event on its stop
     * day.
     */
    protected long mStopTime;   // exclusive

    private int mDebrief_Status;
    private long mDebriefingId;

    public long getEventDuration() {
        // The duration is in millis. For example, 9:00-10:30 gives 5,400,000.
        return (mStopTime - mStartTime);
    }
    
    private EventInfo() {
        // Force subclasses to use the full constructor.
    }

    protected EventInfo(Context context, EventType eventType, long start, long stop, String title, String description) {
        this();

        mType = eventType;
        mTitle = title;
        mDescription = description;
        // Debrief fields start at 0, which checkFastIsEmpty treats as no debrief.
        mDebrief_Status = 0;
        mDebriefingId = 0;

        updateStartAndStop(context, start, stop);
    }


    /**
     * In this base version, getCalendarEvent and getTaskEvent both return null.
     */
    public CalendarEvent getCalendarEvent() {
        return null;
    }


    public TaskEvent getTaskEvent() {
        return null;
    }


    public abstract long getUniqueId();

    public abstract int getColor(boolean loadIfNeeded);

    public abstract EventList getEventList(Context context);

    public abstract boolean isNew();

    public abstract long save(Context context, boolean backgroundOperation);

    public abstract long delete(Context context, boolean backgroundOperation);



    /**
     * The millis are wrapped in pooled cursors so the day ids can be derived, and both cursors are
     * returned to the Pool afterwards.
     */
    public void updateStartAndStop(Context context, long startTime, long stopTime) {

        TimeCursor timeCursorStart = (TimeCursor) Pool.getObject(TimeCursor.class);
        timeCursorStart.copyFrom(startTime);
        TimeCursor timeCursorStop = (TimeCursor) Pool.getObject(TimeCursor.class);
        timeCursorStop.copyFrom(stopTime);

        updateStartAndStop(context, timeCursorStart, timeCursorStop);

        Pool.recycleObject(timeCursorStart);
        Pool.recycleObject(timeCursorStop);
    }


    public void updateStartAndStop(Context context, TimeCursor startTimeCursor, TimeCursor stopTimeCursor) {
        // store times and the matching day ids
        mStartTime = startTimeCursor.getTimeInMillis();
        mStopTime = stopTimeCursor.getTimeInMillis();
        mStartDayId = startTimeCursor.getDayId();
        mStopDayId = stopTimeCursor.getDayId();
    }


    /**
     * This is a linear scan using the EventInfo equals overload. A duplicate is ignored and the
     * earlier instance stays in the Vector.
     */
    static void addUniqueEvent(Vector<EventInfo> eventsToGrow, EventInfo possibleNewEvent) {
        int count = eventsToGrow.size();
        for (int i=0; i<count; i++) {
            if (possibleNewEvent.equals(eventsToGrow.get(i))) {
                // we already have it, just return
                return;
            }
        }
        // its a new event
        eventsToGrow.add(possibleNewEvent);
    }


    /**
     * Only the first matching entry is removed, and nothing happens when none matches.
     */
    static void removeEvent(Vector<EventInfo> shrinkFrom, EventInfo toBeRemoved) {
        int count = shrinkFrom.size();
        for (int i=0; i<count; i++) {
            if (toBeRemoved.equals(shrinkFrom.get(i))) {
                shrinkFrom.remove(i);
                return;
            }
        }
    }

    /**
     * This overloads rather than overrides Object.equals. It is chosen only when the argument's
     * static type is EventInfo, as in the Vector helpers above.
     */
    public boolean equals(EventInfo otherEventInfo) {
        if (otherEventInfo == null) {
            return false;
        }
        if (this.isTask() != otherEventInfo.isTask()) {
            return false;
        }
        if (this.isTask()) {
            TaskEvent thisTaskEvent = (TaskEvent) this;
            TaskEvent otherTaskEvent = (TaskEvent) otherEventInfo;
            return (thisTaskEvent.equals(otherTaskEvent));
        }
        CalendarEvent thisCalEvent = (CalendarEvent) this;
        CalendarEvent otherCalEvent = (CalendarEvent) otherEventInfo;
        return (thisCalEvent.equals(otherCalEvent));
    }

    public abstract long getDebriefingDate();

    @Override
    public String toString() {
        if (mTitle != null) {
            return getUniqueId() + ": " + mTitle + " " + super.toString();
        }
        return getUniqueId() + ": " + "<no title> " + super.toString();
    }

	/**
	 * Only title, description and debrief status decide emptiness. The times and debriefing id are
	 * ignored.
	 */
	public boolean checkFastIsEmpty() {
		if (mTitle != null && !mTitle.isEmpty()) {
			return false;
		}
		if (mDescription != null && !mDescription.isEmpty()) {
			return false;
		}
		if (mDebrief_Status != 0) {
			return false;
		}
		return true;
	}


}
