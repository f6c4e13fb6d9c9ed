/*
 * Reads a single long from the first column of a cursor's first row and always closes the cursor.
 * It returns null or the caller's default when the cursor is null, has no rows, or the read
 * throws.
 */
package com.ixvoria.goodjob.tasksprovider.utils;

import android.database.Cursor;

public class CursorUtils {
    public static Long getLongAndClose(Cursor cursor) {
        Long value = null;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even after a caught read error.
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    public static long getLongAndClose(Cursor cursor, long defaultValue) {
        Long value = defaultValue;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }
}
