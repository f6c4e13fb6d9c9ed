/*
 * Reads busy periods from a calendar instances cursor through its begin, end and availability
 * columns, and reuses the parent's busy-time search, except that rows marked free are passed over.
 */
package com.ixvoria.goodjob.tasksprovider.impl.sorter;

import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.Calendar;

/**
 * A {@link FreeTimeFinder} implementation to find free time with a Calendar Cursor.
 */
public class CalendarFreeTimeFinder extends BusyFreeTimeFinder {

    int availabilityCol;

    public CalendarFreeTimeFinder(Calendar maxTime, Cursor cursor) {
        super(maxTime, cursor);
        // Columns are looked up only when the cursor has a row; with an empty cursor currentOk
        // stays false and no row is ever read.
        if (currentOk) {
            startCol = cursor.getColumnIndex("begin");
            endCol = cursor.getColumnIndex("end");
            availabilityCol = cursor.getColumnIndex("availability");
        }
    }

    @Override
    void skipCursorToDate(long timeInMillis) {
        // Events marked as free never block time
        while (currentOk) {
            int availability = cursor.getInt(availabilityCol);
            if (availability != CalendarContract.Instances.AVAILABILITY_FREE
                    && timeInMillis < cursor.getLong(endCol)) {
                return;
            }
            if (!cursor.moveToNext()) {
                currentOk = false;
                break;
            }
        }
    }
}
