/*
 * Reads and corrects one calendar_event row for an event through the tasks content provider. Each
 * queryAndFix method queries by part of the key, compares the first row's stored instance id or
 * start day with the requested values, and on a mismatch rewrites that row with
 * updateInstanceFields. It then closes the first cursor and returns a new exact-match cursor from
 * queryEventInstance. When nothing matches or there is nothing to compare, the first cursor is
 * returned unchanged. The caller must close whichever cursor comes back.
 */
package app.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public abstract class CalendarEvents {

    public static final Object lock = new Object();
    public static final Uri contentUri = Uri.parse("content://com.ixvoria.tasks/calendar_event");

    /**
     * Exact match on all three key columns; the numbers are passed as string selection arguments.
     */
    public static final Cursor queryEventInstance(ContentResolver cr, String[] projection, long eventId, long instanceId, long startDay) {
        String selection = "eventId = ? AND eventInstanceId = ? AND eventInstanceStartDay = ?";
        String[] args = {Long.toString(eventId), Long.toString(instanceId), Long.toString(startDay)};

        return cr.query(contentUri, projection, selection, args, null);
    }

    /**
     * Finds the first row for eventId and, where the requested instance id or start day is nonzero
     * and differs from it, rewrites both fields. A zero argument means "don't check". For example,
     * with stored start day 5, requested start day 6 and instanceId 0, the row is rewritten to
     * instance 0 and day 6 and then queried again by (eventId, 0, 6).
     */
    public static final Cursor queryAndFixInstance(ContentResolver cr, String[] projection, long eventId, long instanceId, long startDay) {
        String selection = "eventId = ?";
        String[] args = {Long.toString(eventId)};

        Cursor cursor = cr.query(contentUri, projection, selection, args, null);

        // Returns at once when no row exists or when both instanceId and startDay are zero.
        if (cursor.getCount() < 1 || instanceId == 0L && startDay == 0L) {
            return cursor;
        } else {
            boolean dataError = false;

            cursor.moveToFirst();
            long curInstId = cursor.getLong(cursor.getColumnIndex("eventInstanceId"));
            long curInstStartDay = cursor.getLong(cursor.getColumnIndex("eventInstanceStartDay"));

            if (startDay != 0L && curInstStartDay != startDay) {
                dataError = true;
            } else if (instanceId != 0L && curInstId != instanceId) {
                dataError = true;
            }

            if (dataError) {
                long rowId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                // A zero startDay keeps the stored start day; instanceId is written as given, even
                // when it is zero.
                if (startDay == 0L) {
                    startDay = curInstStartDay;
                }
                updateInstanceFields(cr, rowId, eventId, instanceId, startDay);
                cursor.close();
                cursor = queryEventInstance(cr, projection, eventId, instanceId, startDay);
                return cursor;
            } else {
                return cursor;
            }
        }
    }

    /**
     * Finds the row by event and instance id and, if its start day differs from a nonzero
     * startDay, overwrites the start day and queries again by the full key.
     */
    public static final Cursor queryAndFixStartDay(ContentResolver cr, String[] projection, long eventId, long instanceId, long startDay) {
        String selection = "eventId = ? AND eventInstanceId = ?";
        String[] args = {Long.toString(eventId), Long.toString(instanceId)};
        Cursor cursor = cr.query(contentUri, projection, selection, args, null);
        if (cursor.getCount() < 1 || startDay == 0L) {
            return cursor;
        } else {
            cursor.moveToFirst();
            long curInstStartDay = cursor.getLong(cursor.getColumnIndex("eventInstanceStartDay"));
            if (curInstStartDay != startDay) {
                long rowId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                updateInstanceFields(cr, rowId, eventId, instanceId, startDay);
                cursor.close();
                cursor = queryEventInstance(cr, projection, eventId, instanceId, startDay);
                return cursor;
            } else {
                return cursor;
            }
        }
    }

    /**
     * Finds the row by event and start day and, if its instance id differs from a nonzero
     * instanceId, overwrites the instance id and queries again by the full key.
     */
    public static final Cursor queryAndFixInstanceId(ContentResolver cr, String[] projection, long eventId, long instanceId, long startDay) {
        String selection = "eventId = ? AND eventInstanceStartDay = ?";
        String[] args = {Long.toString(eventId), Long.toString(startDay)};
        Cursor cursor = cr.query(contentUri, projection, selection, args, null);
        if (cursor.getCount() < 1 || instanceId == 0L) {
            return cursor;
        } else {
            cursor.moveToFirst();
            long curInstId = cursor.getLong(cursor.getColumnIndex("eventInstanceId"));
            if (curInstId != instanceId) {
                long rowId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                updateInstanceFields(cr, rowId, eventId, instanceId, startDay);
                cursor.close();
                cursor = queryEventInstance(cr, projection, eventId, instanceId, startDay);
                return cursor;
            } else {
                return cursor;
            }
        }
    }

    /**
     * Rewrites all three key columns of the row with _ID rowId, addressing it as contentUri/rowId.
     */
    public static void updateInstanceFields(ContentResolver cr, long rowId, long eventId, long instanceId, long startDay) {
        ContentValues values = new ContentValues();
        values.put("eventId", eventId);
        values.put("eventInstanceId", instanceId);
        values.put("eventInstanceStartDay", startDay);

        Uri uri = ContentUris.withAppendedId(CalendarEvents.contentUri, rowId);
        // Appends the no_change_notification=true query parameter to the update URI.
        uri = uri.buildUpon().appendQueryParameter("no_change_notification", "true").build();
        cr.update(uri, values, null, null);
    }
}
