/*
 * Queries task instances in the tasks provider that are visible in the calendar.
 */
package app.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public abstract class TaskInstances {

    public static final Uri contentUri = Uri.parse("content://com.ixvoria.tasks/instances");

    public static final Cursor queryVisibleInstances(ContentResolver cr, String[] projection) {
        // Excludes status 1 and keeps only instances that start at 1 or later and end at or before
        // Long.MAX_VALUE, so a start of 0 is left out.
        String selection = "tlVisible=1 AND inCalendar=1 AND status <> ? AND ((tiDateStart >= ? AND tiDateEnd <= ?))";
        String[] selectionArgs = {Integer.toString(1), Long.toString(1L), Long.toString(Long.MAX_VALUE)};

        return cr.query(withCalendarOrdering(TaskInstances.contentUri), projection, selection, selectionArgs, null);
    }

    public static Uri withCalendarOrdering(Uri uri) {
        return uri.buildUpon().appendQueryParameter("in_calendar_ordering_if_needed", "true").build();
    }
}
