/*
 * Projects an EventInfo onto one calendar day. create rejects unscheduled tasks, days outside the
 * event's span, an all-day event's exclusive stop day, and multi-day events that end exactly at
 * midnight. The constructor stores start and stop as milliseconds since midnight, rounded to
 * 15-minute steps and clamped to the 0 to 24 hour range of that day. The row fields, set from
 * elsewhere in the package, feed getLeftDayPercent and getRightDayPercent, which place the event
 * horizontally between the hour column and the slider. The static helpers give the vertical span
 * of a day's events as fractions of a day.
 */
package com.ixvoria.goodjob.calendar;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;

import java.util.Calendar;
import java.util.Vector;

public class EventForDay implements Comparable<EventForDay> {

    private EventInfo mEventInfo;
    private int mDayId;
    /**
     * Both values are milliseconds since midnight of mDayId. Start is 0 when the event began on an
     * earlier day, and stop is 24h when it runs past this day.
     */
    private long mRoundedStartWithinDay;
    private long mRoundedStopWithinDay;


    private int mRowNumber;     // 0 for left most, 1 for 2nd from left, etc
    private int mRowWidth;      // number of rows this event spans
    private int mTotalRows;     // how many concurrent rows


    public void setRowNumber(int rowNumber) {
        mRowNumber = rowNumber;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    void setRowParams(int rowWidth, int totalRows) {
        mRowWidth = rowWidth;
        mTotalRows = totalRows;
    }

    public int getRowWidth() {
        return mRowWidth;
    }

    public int getTotalRows() {
        return mTotalRows;
    }


    public EventInfo getEventInfo() {
        return mEventInfo;
    }

    public long getRoundedStartTimeWithinDay() {
        return mRoundedStartWithinDay;   // in millis
    }

    public long getRoundedStopTimeWithinDay() {
        return mRoundedStopWithinDay;
    }

    /**
     * The rounded time of day is applied to the event's original start date, and TimeCursor then
     * gives its fraction of that day.
     */
    public float getStartPercent() {
        return getPercent(mEventInfo.getStartTime(), mRoundedStartWithinDay);
    }

    public float getStopPercent() {
        // All-day events, and events ending on or before this day, use their rounded stop. Events
        // running into a later day are drawn to the bottom.
        if (mEventInfo.isAllDay() || mEventInfo.getStopDayId() <= mDayId) {
            return getPercent(mEventInfo.getStopTime(), mRoundedStopWithinDay);
        }
        else {
            // the event stops on a later day
            return 1.0f;    // 12am next day = 100%
        }
    }


    public long getRoundedStop() {
        // Both getRoundedStop and getRoundedStart return absolute millis: the event's own date
        // combined with the rounded hour and minute within mDayId.
        return getRounded(mEventInfo.getStopTime(), mRoundedStopWithinDay);
    }

    public long getRoundedStart() {
        return getRounded(mEventInfo.getStartTime(), mRoundedStartWithinDay);
    }

    /**
     * Despite the names, these return fractions of a day, not absolute times.
     */
    public float getRoundedStartTime() {
        return getStartTimeInDays();
    }

    public float getRoundedStopTime() {
        return getStopTimeInDays();
    }


    // Do the rounded start / stop ranges of both events overlap?
    public boolean isConcurrentWith(EventForDay other) {
        // The comparison is strict, so ranges that only touch are not concurrent. For example,
        // 9:00-10:00 and 10:00-11:00 do not overlap.
        return (this.mRoundedStartWithinDay < other.mRoundedStopWithinDay) && (this.mRoundedStopWithinDay>other.mRoundedStartWithinDay);
    }


    public int getRoundedStartHour() {
        // Integer division truncates, so a rounded start of 9:45 gives hour 9.
        return (int) (mRoundedStartWithinDay / TimeCursor.MILLISECONDS_PER_HOUR);
    }

    public static float getEarliestEventStart(Vector<EventForDay> dayEvents, boolean includeAllDay, int dayId) {

        // The search starts from the day's work-hour start and only moves earlier. For example,
        // with work starting at 9 and an event at 7:30, the result is 450/1440 = 0.3125.
        long earliestStart = TimeCursor.getWorkHourStart(dayId) * TimeCursor.MILLISECONDS_PER_HOUR; // default to work hour start, unless events start earlier than that

        int count = dayEvents.size();
        for (int i=0; i<count; i++) {
            EventForDay event = dayEvents.get(i);
            // All-day events count only when includeAllDay is true.
            if (includeAllDay || !event.getEventInfo().isAllDay()) {
                if (event.mRoundedStartWithinDay < earliestStart) {
                    earliestStart = event.mRoundedStartWithinDay;
                }
            }
        }
        // The millis are first truncated to whole minutes and then divided by the 1440 minutes in
        // a day.
        float earliestStartTime = (float) (earliestStart / TimeCursor.MILLISECONDS_PER_MINUTE) / 1440f; // convert to fraction of a day
        return earliestStartTime;
    }

    public static float getLatestEventStop(Vector<EventForDay> dayEvents, int dayId) {

        // Unlike the earliest start, every event counts here, all-day ones included. An event
        // clamped to 24h gives 1.0.
        long latestStop = TimeCursor.getWorkHourStop(dayId) * TimeCursor.MILLISECONDS_PER_HOUR; // default to work hour stop, unless events stop later than that
        int count = dayEvents.size();
        for (int i=0; i<count; i++) {
            EventForDay event = dayEvents.get(i);
            if (event.mRoundedStopWithinDay > latestStop) {
                latestStop = event.mRoundedStopWithinDay;
            }
        }
        float latestStopTime = (float) (latestStop / TimeCursor.MILLISECONDS_PER_MINUTE) / 1440f;
        return latestStopTime;
    }


    public float getStartTimeInDays() {
        // For example, a rounded start of 9:15 is 555 minutes, and 555/1440 ≈ 0.385.
        return (float)(mRoundedStartWithinDay / TimeCursor.MILLISECONDS_PER_MINUTE) / 1440f;
    }

    public float getStopTimeInDays() {
        return (float)(mRoundedStopWithinDay / TimeCursor.MILLISECONDS_PER_MINUTE) / 1440f;
    }


    public static EventForDay create(EventInfo eventInfo, int dayId) {

        // if its an unscheduled task, dont return anything.
        if (eventInfo.isTask()) {
            // Tasks that are not placed in the calendar never produce a per-day entry.
            TaskEvent taskEvent = (TaskEvent) eventInfo;
            if (!taskEvent.isInCalendar()) {
                return null;
            }
        }

        int dayStartId = eventInfo.getStartDayId();
        int dayStopId = eventInfo.getStopDayId();

        if (dayStartId > dayId) {
            // we dont have any part of event on requested dayId
            return null;
        }
        if (dayStopId < dayId) {
            // the event ended before the requested dayId
            return null;
        }
        // A multi-day all-day event stored as day 10 to day 11 appears only on day 10. A
        // single-day all-day event, whose start and stop share the same day id, is kept.
        if (dayStopId == dayId && eventInfo.isAllDay() && dayStartId != dayStopId) {
            // allDay stops at the start of the following day, which is an exclusive bound
            return null;
        }

        // The constructor rounds the cursors in place, so it gets pooled copies rather than the
        // event's stored times. Both copies are recycled on each return path below.
        TimeCursor startTimeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        startTimeCursor.copyFrom(eventInfo.getStartTime());
        TimeCursor stopTimeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        stopTimeCursor.copyFrom(eventInfo.getStopTime());
        // An event running from 22:00 to exactly 00:00 appears only on its first day.
        if (dayStartId < dayId && dayStopId == dayId) {
            // dont show events that end at "exactly 12am"
            int hourOfDay = stopTimeCursor.get(Calendar.HOUR_OF_DAY);
            int minuteOfHour = stopTimeCursor.get(Calendar.MINUTE);
            if (hourOfDay == 0 && minuteOfHour == 0) {
                Pool.recycleObject(startTimeCursor);
                Pool.recycleObject(stopTimeCursor);
                return null;
            }
        }
        EventForDay eventForDay = new EventForDay(eventInfo, dayId, startTimeCursor, stopTimeCursor);

        Pool.recycleObject(startTimeCursor);
        Pool.recycleObject(stopTimeCursor);

        return eventForDay;
    }


    private EventForDay() {
        // force constructor users to instantiate EventForDay with specific dayId
    }


    private EventForDay(EventInfo eventInfo, int dayId, TimeCursor startTimeCursor, TimeCursor stopTimeCursor) {
        this();

        mEventInfo = eventInfo;
        mDayId = dayId;

        // roundMinutes changes the cursor itself to a 15-minute step before hour and minute are
        // read.
        startTimeCursor.roundMinutes(15);
        if (startTimeCursor.getDayId() < mDayId) {
            // event started on previous day. Set start to 0;
            mRoundedStartWithinDay = 0;
        }
        else {
            mRoundedStartWithinDay = startTimeCursor.get(Calendar.HOUR_OF_DAY) * TimeCursor.MILLISECONDS_PER_HOUR + startTimeCursor.get(Calendar.MINUTE) * TimeCursor.MILLISECONDS_PER_MINUTE;
        }


        stopTimeCursor.roundMinutes(15);
        // A stop that falls on a later day id after rounding is clamped to 24h, the end of this
        // day.
        if (stopTimeCursor.getDayId() > mDayId) {
            // event ends on another calendar day. Set stop to 12am / 24 hrs
            mRoundedStopWithinDay = TimeCursor.MILLISECONDS_PER_HOUR * 24;
        }
        else {
            mRoundedStopWithinDay = stopTimeCursor.get(Calendar.HOUR_OF_DAY) * TimeCursor.MILLISECONDS_PER_HOUR + stopTimeCursor.get(Calendar.MINUTE) * TimeCursor.MILLISECONDS_PER_MINUTE;
        }

        // for events whose start and stop round to the same values (e.g. 9:00 - 9:03),
        // set stop to be 9:15
        if (mRoundedStopWithinDay == mRoundedStartWithinDay) {
            mRoundedStopWithinDay += 15 * TimeCursor.MILLISECONDS_PER_MINUTE;
        }
    }

    void updateAllDay(int hourOfDay) {
        // All-day events are given a one-hour slot. For example, hourOfDay 3 yields 3:00-4:00,
        // expressed in millis.
        Debug.assertTrue(getEventInfo().isAllDay());
        mRoundedStartWithinDay = hourOfDay * TimeCursor.MILLISECONDS_PER_HOUR;
        mRoundedStopWithinDay = (hourOfDay+1) * TimeCursor.MILLISECONDS_PER_HOUR;
    }


    @Override
    public int compareTo(EventForDay other) {

        // first compare startTimes, then stopTimes, then task/event, then id

        long diffInMinutes;

        // Start times are compared as exact millis before stop times are considered.
        if (mEventInfo.getStartTime() == other.mEventInfo.getStartTime()) {

            // The subtraction is reversed, so with equal starts the later-ending event sorts
            // first. For example, A stops at 10:00 and B at 11:00, so A.compareTo(B) gives +60 and
            // B comes before A.
            diffInMinutes = (other.mEventInfo.getStopTime() - mEventInfo.getStopTime());
            if (diffInMinutes == 0) {
                // stopTime also equal. Just return task/event, then id.
                if (mEventInfo.isTask() && !other.mEventInfo.isTask()) {
                    return 1;
                }
                if (!mEventInfo.isTask() && other.mEventInfo.isTask()) {
                    return -1;
                }
                // both are tasks, or both are events. Sort according to id.
                boolean bigger;
                // The lower id sorts first. Equal ids return +1 rather than 0.
                if (mEventInfo.isTask()) {
                    TaskEvent myTask = mEventInfo.getTaskEvent();
                    TaskEvent otherTask = other.mEventInfo.getTaskEvent();
                    bigger = ( myTask.getTaskId() < otherTask.getTaskId() );
                }
                else {
                    CalendarEvent myEvent = mEventInfo.getCalendarEvent();
                    CalendarEvent otherEvent = other.mEventInfo.getCalendarEvent();
                    bigger = ( myEvent.getEventInstanceId() < otherEvent.getEventInstanceId() );
                }
                if (bigger) {
                    return -1;
                }
                return +1;

            }
            // Millis become minutes by truncation, so a nonzero difference under one minute, such
            // as 30 seconds, compares as 0.
            diffInMinutes = diffInMinutes / TimeCursor.MILLISECONDS_PER_MINUTE;
        }
        else {
            diffInMinutes = (mEventInfo.getStartTime() - other.mEventInfo.getStartTime()) / TimeCursor.MILLISECONDS_PER_MINUTE;
        }

        return (int) diffInMinutes;
    }


    // returns the left edge as a fraction of the day width, between the hour column and the slider
    public float getLeftDayPercent(boolean isInAllDayCube, ViewLevelManager viewLevelManager) {
        float hourWidth = viewLevelManager.getHourWidth();
        // An event in the all-day cube starts right after the hour column and spans the full
        // available width.
        if (isInAllDayCube) {
            return hourWidth;
        }
        // Available width is what remains after the hour column and slider. For example, 1 - 0.1 -
        // 0.05 gives 0.85.
        float availWidth = 1.0f - hourWidth - viewLevelManager.getSliderWidth();

        float displayPercent = getDisplayLeftPercent();
        // For example, row 1 of 3 gives a displayPercent of 0.333, so left = 0.1 + 0.85 × 0.333 ≈
        // 0.383.
        float leftPercent = (hourWidth + (availWidth * displayPercent));
        return leftPercent;
    }

    public float getRightDayPercent(boolean isInAllDayCube, ViewLevelManager viewLevelManager) {
        float hourWidth = viewLevelManager.getHourWidth();

        float availWidth = 1.0f - hourWidth - viewLevelManager.getSliderWidth();
        float rightPercent;
        if (isInAllDayCube) {
            rightPercent = hourWidth + availWidth;
        }
        else {
            float displayPercent = getDisplayRightPercent(viewLevelManager);
            rightPercent = hourWidth + (availWidth * displayPercent);
        }
        return rightPercent;
    }


    private float getDisplayLeftPercent() {

        // A row width equal to the total row count means the event spans every column.
        if (mRowWidth == mTotalRows) {
            // event sitting alone. Doesn't overlap. Use full space
            return 0.0f;
        }

        return (float)mRowNumber * (1.0f/mTotalRows);

    }


    private float getDisplayRightPercent(ViewLevelManager viewLevelManager) {

        if (mRowWidth == mTotalRows) {
            // event sitting alone. Use full space
            return 1.0f;
        }

        float totalRowWidth =  (1.0f / mTotalRows);
        // rightRowNumber is the column just past the event's last column. At or beyond the total,
        // the event touches the right edge.
        int rightRowNumber = mRowNumber+mRowWidth;
        if (rightRowNumber >= mTotalRows) {
            // rightmost event, extend to the right edge
            return 1.0f;
        }

        // The right edge is pulled back from the next column's start by (1 -
        // concurrentEventsWidth) of one column. For example, with 3 rows, row 0, width 1 and
        // concurrentEventsWidth 0.8, the result is 0.333 - 0.333 × 0.2 ≈ 0.267.
        float maxWidth =  1.0f - viewLevelManager.getConcurrentEventsWidth();
        float rowNumberWidth = totalRowWidth *rightRowNumber;
        float rightPercent = rowNumberWidth - (totalRowWidth * maxWidth);
        return rightPercent;
    }



    private float getPercent(long time, long roundedValue) {
        TimeCursor timeCursor = getRoundedTimeCursor(time, roundedValue);
        float percent = timeCursor.getPercentOfDay();
        Pool.recycleObject(timeCursor);
        return percent;
    }

    private long getRounded(long time, long roundedValue) {
        TimeCursor timeCursor = getRoundedTimeCursor(time, roundedValue);
        long value = timeCursor.getTimeInMillis();
        Pool.recycleObject(timeCursor);
        return value;
    }

    /**
     * The date comes from time, and the time of day is replaced by the rounded value. For example,
     * 34,200,000 ms is 9 h and 570 - 540 = 30 min, so 9:30. The caller must recycle the returned
     * cursor.
     */
    private TimeCursor getRoundedTimeCursor(long time, long roundedValue) {
        TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        timeCursor.copyFrom(time);
        long roundedHours = roundedValue / TimeCursor.MILLISECONDS_PER_HOUR;
        long roundedMinutes = ((roundedValue / TimeCursor.MILLISECONDS_PER_MINUTE) - (roundedHours * 60));
        timeCursor.setHour((int) roundedHours, (int) roundedMinutes, 0, 0);
        return timeCursor;
    }

}
