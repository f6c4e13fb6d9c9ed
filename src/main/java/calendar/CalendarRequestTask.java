/*
 * Runs on its own thread to load the calendar instances of an inclusive range of day ids into the
 * manager's requests. It then merges that range into the manager's loaded window, collects tasks
 * in the window, and posts the rebuilt column to the listeners. When the new range was contiguous
 * with the old window, it then trims the window around the centre day. Clearing requestInFlight at
 * the end lets queued requests run.
 */
package calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.permission.PermissionUtil;
import app.calendar.view.CalendarController;

/**
 * Loads the calendar instances of a range of days into the request manager.
 */
public final class CalendarRequestTask implements Runnable {
    public final Context context;
    public final int centerDay;
    public final int startDay;
    public final int endDay;
    public final CalendarRequestManager manager;
    public final CalendarController listener;

    public CalendarRequestTask(CalendarController controller, CalendarRequestManager manager,
            Context context, int centerDay, int startDay, int endDay, String[] projection) {
        this.context = context;
        this.centerDay = centerDay;
        this.startDay = startDay;
        this.endDay = endDay;
        this.manager = manager;
        this.listener = controller;
    }

    @Override
    public void run() {
        // Without a context or calendar permission the thread ends without clearing
        // requestInFlight.
        if (context == null) {
            return;
        }

        // Abort if calendar permission is not enabled.
        if (!PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)) {
            return;
        }

        TimeCursor c = ObjectPool.obtain(TimeCursor.class);
        c.copyFromDayId(startDay);
        long startMs = c.getTimeInMillis();

        // The range ends one minute before the start of the day following endDay.
        long endMs = (endDay - startDay + 1L) * TimeCursor.msPerDay + startMs - 60000L;
        ObjectPool.recycle(c);

        // Query for instances in the correct range.
        ContentResolver resolver = context.getContentResolver();
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, startMs);
        ContentUris.appendId(uri, endMs);

        // Declined events are not returned.
        Cursor cursor = null;
        // A rejected query leaves cursor null, and the task then ends.
        try {
            cursor = resolver.query(uri.build(),
                    CalendarRequestManager.INSTANCE_PROJECTION, "selfAttendeeStatus!=2",
                    null, null);
        } catch (IllegalArgumentException ex) {
        }

        if (cursor == null) {
            return;
        }

        // Read all events returned from the query.
        synchronized (manager.requests) {
            // Events are read with the view's context, not the task's, so visibility checks follow
            // the view.
            Context viewContext = listener.glView.getContext();

            while (cursor.moveToNext()) {
                CalendarEvent ce = manager.readEvent(viewContext, manager.calendars, cursor);
                if (ce != null) {
                    // Events already present in requests are not added a second time.
                    CalendarEvent2.addUnique(manager.requests, ce);
                }
            }
            cursor.close();

            // Update the loaded window range.
            boolean outsideWindow = true;
            // Merge rules: a first load sets the window, and a range that ends just before the
            // window or starts just after it extends that side. Any other range replaces the
            // window and drops events outside it. For example, window [100, 150] and range [151,
            // 190] give [100, 190].
            if (!manager.windowValid) {
                manager.windowStart = startDay;
                manager.windowEnd = endDay;
                manager.windowValid = true;
                outsideWindow = false;
            } else if (endDay == (manager.windowStart - 1)) {
                manager.windowStart = startDay;
                outsideWindow = false;
            } else if (startDay != (manager.windowEnd + 1)) {
                manager.windowStart = startDay;
                manager.windowEnd = endDay;

                // Drop the events outside the new window.
                manager.removeOutsideRange(startDay, endDay);
            } else {
                manager.windowEnd = endDay;
                outsideWindow = false;
            }

            // Tasks for the window's days are collected into the same requests vector, so the
            // column built next contains them as well.
            if (manager.windowStart <= manager.windowEnd) {
                FragmentRegistry.getInstance(viewContext).getCore()
                        .collectTasksInRange(manager.requests, manager.windowStart, manager.windowEnd);
            }

            DayColumn cl = manager.buildEventList(listener, centerDay);
            manager.notifyListeners(cl);

            if (!outsideWindow) {
                // Trim the window to [ center - 40 ; center + 60 ].
                if (manager.windowStart <= manager.windowEnd) {
                    // Only windows that were extended are trimmed, to [centre - 40, centre + 60],
                    // and each side only ever shrinks. For example, window [100, 190] with centre
                    // 160 becomes [120, 190], because 220 lies past 190.
                    int new_start = centerDay - 5 * 8;
                    int new_end = centerDay + 6 * 10;

                    if (new_start >= manager.windowStart) {
                        manager.windowStart = new_start;
                    }

                    if (new_end <= manager.windowEnd) {
                        manager.windowEnd = new_end;
                    }

                    int start = manager.windowStart;
                    int end = manager.windowEnd;
                    manager.removeOutsideRange(start, end);
                }
            }
        } // end of synchronized (requests)

        // Cleared after the lock is released, so processPendingRequest can start the next queued
        // day.
        manager.requestInFlight = false;
        
        cursor.close();
    }
}
