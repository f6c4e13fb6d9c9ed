package com.ixvoria.goodjob.tasksprovider.impl.sorter;

import android.database.Cursor;

import java.util.Calendar;

/**
 * A {@link FreeTimeFinder} implementation which use busy times (begin and end dates) from a Cursor
 * (that must be ordered by begin date)
 *
 */
public class BusyFreeTimeFinder extends BaseFreeTimeFinder {

    /**
     * False when the cursor is empty or past its last row; from then on no busy period blocks any
     * date.
     */
    boolean currentOk = false;
    Cursor cursor;

    /**
     * Left for subclasses to set from their own column names; they stay 0 until then.
     */
    int startCol;
    int endCol;
    public BusyFreeTimeFinder(Calendar maxTime, Cursor cursor) {
        super(maxTime);
        this.cursor = cursor;
        if (cursor.moveToFirst()) {
            currentOk = true;
        }
    }

    /**
     * Make sure cursor points to an event which endDate if after the given date
     *
     * @param timeInMillis
     */
    void skipCursorToDate(long timeInMillis) {
        // Only moves forward, past busy periods ending at or before the date, so later calls must
        // use dates that never decrease.
        while (currentOk) {
            long end = cursor.getLong(endCol);
            if (timeInMillis < end) {
                break;
            }
            if (!cursor.moveToNext()) {
                currentOk = false;
                break;
            }
        }
    }

    @Override
    public Result findFree(Calendar date, int duration) {
        Result result = Result.OK;
        long timeInMillis = date.getTimeInMillis();
        skipCursorToDate(timeInMillis);
        // This algo is complicated since it moves the date forward instead of letting some caller do the job repeatedly
        while (currentOk) {
            long start = cursor.getLong(startCol);
            // The busy period covers the date, or starts before duration ms have passed; e.g. date
            // 10:00, duration 1h, busy from 10:30 moves the date to that period's end.
            if (timeInMillis >= start || start - timeInMillis < duration) {
                long end = cursor.getLong(endCol);
                if (end > maxTime.getTimeInMillis()) {
                    // Since the cursor is ordered
                    return Result.NOT_FOUND;
                }
                timeInMillis = end;
                result = Result.CHANGED;
                // No need for here moveToNext()
                skipCursorToDate(timeInMillis);
            } else {
                break;
            }
        }
        if (result == Result.CHANGED) {
            // The date is written only when it moved, so OK leaves the caller's Calendar
            // untouched.
            date.setTimeInMillis(timeInMillis);
        }
        return result;
    }

    @Override
    public Result findNextFree(Calendar date, long maxDate) {
        Result result = Result.OK;
        long timeInMillis = date.getTimeInMillis();
        skipCursorToDate(timeInMillis);
        // This algo is complicated since it moves the date forward instead of letting some caller do the job repeatedly
        while (currentOk && (timeInMillis >= cursor.getLong(startCol))) {
            long end = cursor.getLong(endCol);
            if (end > maxDate) {
                // Since the cursor is ordered
                return Result.NOT_FOUND;
            }
            timeInMillis = end;
            result = Result.CHANGED;
            // No need for here moveToNext()
            skipCursorToDate(timeInMillis);
        }
        if (result == Result.CHANGED) {
            date.setTimeInMillis(timeInMillis);
        }
        return result;
    }

    @Override
    public long getMaxDuration(Calendar date) {
        long timeInMillis = date.getTimeInMillis();
        skipCursorToDate(timeInMillis);
        if (currentOk) {
            // Gap up to the next busy start; zero or negative when the date lies inside a busy
            // period.
            return cursor.getLong(startCol) - timeInMillis;
        }
        // With no busy period left, 31449600000 ms is 364 days.
        return 31449600000L;
    }

    public void close() {
        if (cursor != null) {
            this.cursor.close();
        }
    }
}
