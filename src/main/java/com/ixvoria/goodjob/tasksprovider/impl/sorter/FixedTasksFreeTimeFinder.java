/*
 * Busy-time search over fixed tasks: when the cursor has a row, busy periods are read from its
 * dateStart and dateEnd columns.
 */
package com.ixvoria.goodjob.tasksprovider.impl.sorter;

import android.database.Cursor;

import java.util.Calendar;

public class FixedTasksFreeTimeFinder extends BusyFreeTimeFinder {
    public FixedTasksFreeTimeFinder(Calendar maxTime, Cursor sCursor) {
        super(maxTime, sCursor);
        if (currentOk) {
            currentOk = true;

            startCol = sCursor.getColumnIndex("dateStart");
            endCol = sCursor.getColumnIndex("dateEnd");

        }
    }
}
