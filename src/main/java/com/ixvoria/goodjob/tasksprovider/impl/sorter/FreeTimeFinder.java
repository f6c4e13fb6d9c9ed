package com.ixvoria.goodjob.tasksprovider.impl.sorter;

import java.util.Calendar;

public interface FreeTimeFinder {

    public static final int MAX_DELAY_IN_DAYS = 409;

    /**
     * 86400000 ms per day, which still fits in an int.
     */
    public static final int DURATION_DAY_IN_MS = 24 * 60 * 60 * 1000;
    public static final int DURATION_HOUR_IN_MS = 60 * 60 * 1000;

    /**
     * 409 * 86400000 = 35337600000 ms; the long cast before multiplying keeps it from overflowing
     * int.
     */
    public static final long MAX_DELAY = (long) MAX_DELAY_IN_DAYS * DURATION_DAY_IN_MS;

    /**
     * Result of {@link FreeTimeFinder#findFree(Calendar, int)}
     *
     */
    public enum Result {
        /**
         * No change.
         * The date is ok
         */
        OK,

        /**
         * The date has changed to a date where the event
         * can be placed, possibly overlapping some other,
         * but not where it should be forbiden like
         * non working hours
         */
        CHANGED,

        /**
         * No free place was found before the time limit
         */
        NOT_FOUND;
    }

    /**
     * Move the given date, if needed, to a place where an event
     * with the given duration fits.
     *
     * @param date the date for which we seek an empty time place
     * @param duration  in millis
     *
     * @return the result of the search
     */
    Result findFree(Calendar date, int duration);

    /**
     * Find the next free event of duration 0, free time
     */
    Result findNextFree(Calendar calendar, long endDate);

    /**
     * Get the free space from the given date
     */
    long getMaxDuration(Calendar date);
}
