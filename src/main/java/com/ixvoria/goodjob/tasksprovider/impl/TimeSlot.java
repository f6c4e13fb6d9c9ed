package com.ixvoria.goodjob.tasksprovider.impl;

import java.util.Calendar;

public class TimeSlot {

    static void resetToHour(Calendar cal, int hour) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        resetSeconds(cal);
    }

    static void resetSeconds(Calendar cal) {
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    static public void resetToNextQuarter(Calendar cal) {
        // Examples: 10:07 becomes 10:15, 11:46 becomes 12:00. At an exact quarter only the seconds
        // are dropped, so 10:15:30 becomes 10:15:00.
        int minutesFromQuarter = cal.get(Calendar.MINUTE) % 15;
        if (minutesFromQuarter > 0)
            cal.add(Calendar.MINUTE, 15 - minutesFromQuarter);
        resetSeconds(cal);
    }

    static void resetToMidnight(Calendar cal) {
        resetToHour(cal, 0);
    }


    /**
     * Sets the calendar to next free timeslot (weekdays, 9-12 and 14-18).
     * @param cal
     * @return true once the calendar has been moved to a free timeslot
     */
    static public boolean setToNextFree(Calendar cal) {
        // 1. set to day if needed
        int hour;
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            // Falls through on purpose: Saturday moves two days ahead and Sunday one, both to
            // Monday midnight.
            case Calendar.SATURDAY:     //  Skip to monday
                cal.add(Calendar.DAY_OF_MONTH, 1);  // skip saturday and sunday
            case Calendar.SUNDAY:       // Skip to monday
                cal.add(Calendar.DAY_OF_MONTH, 1);
                resetToMidnight(cal);
                hour = 0;
                break;

            default:
                hour = cal.get(Calendar.HOUR_OF_DAY);
                break;
        }

        // Midnight after a weekend skip also lands here, so the result is 9:00.
        if (hour < 9) {
            // Move to 9
            resetToHour(cal, 9);
            return true;
        }

        // Rounding can reach noon, e.g. 11:50 becomes 12:00, and the check below then sends it to
        // 14:00.
        if (hour < 12) {
            // Move to next quarter
            resetToNextQuarter(cal);
            hour = cal.get(Calendar.HOUR_OF_DAY);
        }

        if (hour < 12) {
            return true;
        }

        if (hour < 14) {
            // Move to 14
            resetToHour(cal, 14);
            return true;
        }

        // After 17:45 rounding reaches 18:00, which moves on to the next day.
        if (hour < 18) {
            // Move to next quarter
            resetToNextQuarter(cal);
            hour = cal.get(Calendar.HOUR_OF_DAY);
        }

        if (hour < 18)
            return true;

        // Neither earlier nor later -- next day
        cal.add(Calendar.DAY_OF_MONTH, 1);
        resetToMidnight(cal);
        // This recursion ends within one more call: from midnight a weekday returns 9:00, and a
        // weekend first skips to Monday.
        return setToNextFree(cal);
    }

    /**
     * Returns a copy, so the given calendar is never changed. The end is 12:00 or 18:00; from
     * 18:00 onward the copy keeps the given time.
     */
    static Calendar getEndOfSlot(Calendar cal) {
        Calendar endOfSlot = Calendar.getInstance();
        endOfSlot.setTimeInMillis(cal.getTimeInMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour < 12)
            resetToHour(endOfSlot, 12);
        else if (hour < 18)
            resetToHour(endOfSlot, 18);
        return endOfSlot;
    }

}
