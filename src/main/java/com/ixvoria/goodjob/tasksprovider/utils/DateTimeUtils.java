/*
 * Calendar helpers where a time of day is an int count of milliseconds since midnight, plus
 * quarter-hour rounding, day and week comparisons, date-key formatting and weekday wrap-around.
 * timeOfDay and setTimeOfDay convert between that int and a Calendar's hour, minute, second and
 * millisecond fields. The other methods build, reset or compare Calendars in the default time
 * zone, mostly by changing the passed Calendar in place.
 */
package com.ixvoria.goodjob.tasksprovider.utils;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtils {
    public static int DURATION_MINUTE_IN_MS = 60000;
    public static int DURATION_HOUR_IN_MS   = 3600000;
    public static int DURATION_SECOND_IN_MS = 1000;
    
    /**
     * 86,400,000, the length of one day, which still fits in an int.
     */
    public static int TIME_OF_DAY_24_HOUR_IN_MS = DURATION_HOUR_IN_MS * 24;

    public static Calendar getCalendar(long millis) {
        // Uses the default time zone and locale.
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(millis);

        return cal;
    }

    /**
     * monthOfYear is zero-based as in Calendar, so 0 is January.
     */
    public static Calendar getCalendar(
            int year,
            int monthOfYear,
            int dayOfMonth,
            int hourOfDay,
            int minute,
            int second,
            int millisecond) {
        Calendar cal = Calendar.getInstance();

        cal.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, second);
        cal.set(Calendar.MILLISECOND, millisecond);

        return cal;
    }

    public static Calendar getCalendar(
            int year,
            int monthOfYear,
            int dayOfMonth,
            int hourOfDay,
            int minute,
            int second) {
        return getCalendar(year, monthOfYear, dayOfMonth, hourOfDay, minute, second, 0);
    }

    public static Calendar getCalendar(
            int year,
            int monthOfYear,
            int dayOfMonth,
            int hourOfDay,
            int minute) {
        return getCalendar(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
    }

    public static Calendar setTime(Calendar cal, int hourOfDay) {
        return setTime(cal, hourOfDay, 0);
    }
    public static Calendar setTime(Calendar cal, int hourOfDay, int minute) {
        return setTime(cal, hourOfDay, minute, 0);
    }
    public static Calendar setTime(Calendar cal, int hourOfDay, int minute, int second) {
        return setTime(cal, hourOfDay, minute, second, 0);
    }

    public static Calendar setTime(
            Calendar cal,
            int hourOfDay,
            int minute,
            int second,
            int millisecond) {
        cal.set(Calendar.MILLISECOND, millisecond);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);

        return cal;
    }

    public static Calendar clone(Calendar cal2) {
        return (Calendar)cal2.clone();
    }

    public static int timeOfDay(Calendar cal) {
        return timeOfDay(cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND),
                cal.get(Calendar.MILLISECOND));
    }

    public static int timeOfDay(int hourOfDay) {
        return hourOfDay * DURATION_HOUR_IN_MS;
    }
    public static int timeOfDay(int hourOfDay, int minute) {
        return timeOfDay(hourOfDay) + minute * DURATION_MINUTE_IN_MS;
    }
    public static int timeOfDay(int hourOfDay, int minute, int second) {
        return timeOfDay(hourOfDay, minute) + second * DURATION_SECOND_IN_MS;
    }
    public static int timeOfDay(int hourOfDay, int minute, int second, int millisecond) {
        return timeOfDay(hourOfDay, minute, second) + millisecond;
    }

    public static Calendar setTimeOfDay(Calendar cal, int timeOfDay) {
        int hourOfDay;
        int minute;
        int second;
        int ms;
        
        // Splits the value from the largest unit down. For example, 45,296,789 ms gives 12 h, 34
        // min, 56 s and 789 ms.
        hourOfDay = (int) (timeOfDay / DURATION_HOUR_IN_MS);
        timeOfDay -= hourOfDay * DURATION_HOUR_IN_MS;

        minute = (int) (timeOfDay / DURATION_MINUTE_IN_MS);
        timeOfDay -= minute * DURATION_MINUTE_IN_MS;

        second = (int) (timeOfDay / DURATION_SECOND_IN_MS);
        timeOfDay -= second * DURATION_SECOND_IN_MS;

        ms = (int) timeOfDay;
        
        setTime(cal, hourOfDay, minute, second, ms);
        
        return cal;
    }

    /**
     * Zeroes minute, second and millisecond after setting the hour, so resetToMidnight yields
     * exactly 00:00:00.000 of the same day.
     */
    static void resetToHour(Calendar cal, int hour) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        resetSeconds(cal);
    }
    public static void resetSeconds(Calendar cal) {
        cal.set(Calendar.SECOND, 0);
        resetMillis(cal);
    }
    
    public static void resetMillis(Calendar cal) {
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Rounds up, never down, carrying each step into the next field with add. For example,
     * 10:07:30.250 becomes 10:07:31, then 10:08:00, then 10:15:00, and returns true. A time
     * already on a quarter is left as is and returns false.
     */
    public static boolean roundToNextQuarter(Calendar cal) {
        int minute;
        boolean changed = false;
        
        if (cal.get(Calendar.MILLISECOND) != 0) {
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.SECOND, 1);
            changed = true;
        }
        
        if (cal.get(Calendar.SECOND) != 0) {
            cal.set(Calendar.SECOND, 0);
            cal.add(Calendar.MINUTE, 1);
            changed = true;
        }
        
        minute = cal.get(Calendar.MINUTE) % 15;
        if (minute > 0) {
            cal.add(Calendar.MINUTE, 15 - minute);
            changed = true;
        }

        return changed;
    }

    public static void resetToMidnight(Calendar time) {
        resetToHour(time, 0);
    }
    public static void setToMidnightNextDay(Calendar time) {
        resetToMidnight(time);
        time.add(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Clears the millisecond on copies and compares them with Calendar.equals, which also requires
     * the same calendar parameters such as time zone; the inputs are not modified.
     */
    public static boolean sameSecond(Calendar time1, Calendar time2) {
        Calendar c1 = DateTimeUtils.clone(time1);
        Calendar c2 = DateTimeUtils.clone(time2);
        
        c1.clear(Calendar.MILLISECOND);
        c2.clear(Calendar.MILLISECOND);
        
        return c1.equals(c2);
    }

    /**
     * Two times match when both round up to the same quarter. For example, 10:01 and 10:14 both
     * give 10:15, while 10:00 stays 10:00 and so differs from 10:01.
     */
    public static boolean sameQuarter(Calendar time1, Calendar time2) {
        Calendar c1 = DateTimeUtils.clone(time1);
        Calendar c2 = DateTimeUtils.clone(time2);
        
        DateTimeUtils.roundToNextQuarter(c1);
        DateTimeUtils.roundToNextQuarter(c2);
        
        return c1.equals(c2);
    }

    public static Calendar clearTime(Calendar cal) {
        return setTime(cal, 0);
    }

    /**
     * Compares copies with the time of day cleared to 00:00:00.000, leaving the inputs unchanged.
     */
    public static boolean sameDay(Calendar time1, Calendar time2) {
        Calendar c1 = DateTimeUtils.clone(time1);
        Calendar c2 = DateTimeUtils.clone(time2);
        
        DateTimeUtils.clearTime(c1);
        DateTimeUtils.clearTime(c2);
        
        return c1.equals(c2);
    }

    public static String formatYYYYMMDD(Calendar time) {
        // MONTH is zero-based, hence the + 1.
        return String.format(Locale.getDefault(), "%04d%02d%02d", time.get(Calendar.YEAR), 
                time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }
    
    public static String formatYYYYWW(Calendar time) {
        int week = time.get(Calendar.WEEK_OF_YEAR);
        int year = time.get(Calendar.YEAR);
        // The week may belong to the previous or next week-year around the new year.
        if (time.get(Calendar.MONTH) == Calendar.JANUARY && week > 26)
            year--;
        else if (time.get(Calendar.MONTH) == Calendar.DECEMBER && week < 26)
            year++;
        // For example, a late-December day counted in week 1 is written with the following year,
        // keeping the year and week pair together.
        return String.format(Locale.getDefault(), "%04d%02d", year, week);
    }

    /**
     * Calendar numbers SUNDAY as 1 and SATURDAY as 7, so the week wraps at those ends; dayBefore
     * mirrors this.
     */
    public static int dayAfter(int dayOfWeek) {
        if (dayOfWeek == Calendar.SATURDAY)
            return Calendar.SUNDAY;

        return dayOfWeek + 1;
    }

    public static int dayBefore(int dayOfWeek) {
        if (dayOfWeek == Calendar.SUNDAY)
            return Calendar.SATURDAY;

        return dayOfWeek - 1;
    }
}
