/*
 * Supplies rows for an app-widget list of calendar events, tasks and one empty placeholder per
 * day, covering 31 days from the start of today. onDataSetChanged rebuilds the items list: it
 * queries events through the registry helper and tasks through the content resolver under the
 * app's own Binder identity. It then adds placeholders, drops redundant ones, and filters and
 * sorts the result. getCount and getViewAt read from that list.
 */
package app.widget3;

import app.widget2.ListUtils.SortComparator;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.pool.FragmentRegistry;
import app.pool.ObjectPool;

import calendar.CalendarEvent2;
import calendar.TaskItem;
import calendar.TaskRequestManager;
import calendar.TimeCursor;

import app.log.Logger;

import app.tasks.TaskInstances;

import app.ui.ViewHelper;

import app.widget2.EmptyItem;
import app.widget2.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public final class TodoRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public static final String TAG = Logger.registerTag("Widget");
    public static final boolean DEBUG = Logger.isLoggable(TAG, Log.DEBUG);

    /**
     * Rebuilt in place by onDataSetChanged and read by getCount and getViewAt.
     */
    public final ArrayList items = new ArrayList();

    public final Context context;

    public TodoRemoteViewsFactory(Context context) {
        if (DEBUG) Logger.log(Log.DEBUG, TAG, "TodoRemoteViewsFactory(): " + context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Every row reports id 0, consistent with hasStableIds returning false.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Returns null for a position past the end of the list.
        if (items.size() <= position) return null;

        CalendarEvent2 item = (CalendarEvent2) items.get(position);

        return ViewHelper.buildEventRemoteViews(context, item, position);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        if (DEBUG) Logger.log(Log.DEBUG, TAG, "TodoRemoteViewsFactory onCreate()");
    }

    @Override
    public void onDataSetChanged() {
        if (DEBUG) Logger.log(Log.DEBUG, TAG, "TodoRemoteViewsFactory onDataSetChanged()");

        // Clear the incoming identity so that queries run for our package, not the caller's
        long origCallingIdentity = Binder.clearCallingIdentity();
        FragmentRegistry registry = FragmentRegistry.getInstance(context);

        // Without the registry, core or helper, the identity is restored before the early return
        // and the previous items stay in place.
        if (registry == null || registry.getCore() == null || registry.getHelper() == null) {
            if (DEBUG) Logger.log(Log.DEBUG, TAG, "sharedInstances: " + registry);
            Binder.restoreCallingIdentity(origCallingIdentity);
            return;
        }

        // Fetch all data within the widget's range
        TimeCursor calendar = ObjectPool.obtain(TimeCursor.class);
        calendar.setToNow();
        calendar.setTimeOfDay(0, 0);
        long startTime = calendar.getTimeInMillis();
        // The query window is 31 days from the start of today.
        long endTime = startTime + TimeCursor.msPerDay * 31L;
        // The pooled cursor is returned only after the start time has been read from it.
        ObjectPool.recycle(calendar);

        Vector instances = registry.getHelper().queryEvents(
                context, startTime, endTime);
        ArrayList addingInstances = new ArrayList(instances);
        ArrayList addingTasks;

        {
            // The first pair of arguments bounds tiDateStart and tiDateEnd for tasks whose status
            // is not 1. The second pair reuses the same values to bound dateDone for tasks with
            // status 1.
            String[] selectionArgs = new String[4];
            TaskRequestManager core = registry.getCore();
            Vector tasks = new Vector();
            ContentResolver resolver = context.getContentResolver();
            String[] projection = TaskRequestManager.TASK_COLUMNS;
            Uri uri = TaskInstances.contentUri;
            selectionArgs[0] = Long.toString(startTime);
            selectionArgs[1] = Long.toString(endTime);
            selectionArgs[2] = selectionArgs[0];
            selectionArgs[3] = selectionArgs[1];
            Cursor cursor = resolver.query(TaskInstances.withCalendarOrdering(uri), projection,
                    "tlVisible=1 AND inCalendar=1 AND ((status <> 1 AND tiDateStart >= ? AND tiDateEnd < ?) OR (status == 1 AND dateDone >= ? AND dateDone < ?))",
                    selectionArgs, null);
            // A null cursor yields no tasks, and rows that convert to null tasks are skipped.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TaskItem task = core.taskFromCursor(context, cursor);
                    if (task != null) {
                        tasks.add(task);
                    }
                }
                cursor.close();
            }
            addingTasks = new ArrayList(tasks);
        }

        // We've done our db fetches - restore the original calling identity
        Binder.restoreCallingIdentity(origCallingIdentity);

        ArrayList emptyItems = new ArrayList();
        // Placeholder k covers startTime plus k days up to plus k+1 days, giving 31 placeholders
        // across the window.
        long time = startTime;
        long endTime2 = time;
        while (time < endTime) {
            endTime2 += TimeCursor.msPerDay;
            EmptyItem newEmptyItem =
                    new EmptyItem(
                            context, 2,
                            time, endTime2, "", "", 0, 0, 0);
            emptyItems.add(newEmptyItem);
            time += TimeCursor.msPerDay;
        }

        // Placeholders are kept only when at least one task or event exists; otherwise the widget
        // shows no empty days.
        if ((!addingTasks.isEmpty()
                || !addingInstances.isEmpty())
                && !emptyItems.isEmpty()) {
            // A scratch merged list, sorted like the final list, that is used only to decide which
            // placeholders to drop from emptyItems.
            ArrayList events = new ArrayList();
            events.addAll(addingTasks);
            events.addAll(addingInstances);
            events.addAll(emptyItems);
            ListUtils.filterByMode(events, ListUtils.MODE_FUTURE);
            Collections.sort(events, new SortComparator(2));

            // remove an emptyItem that is directly followed by another emptyItem
            for (int i = 0; i < events.size(); i++) {
                // Of each pair of adjacent placeholders the earlier one is dropped, so a run of
                // empty days keeps only its last placeholder. A placeholder that ends the list is
                // dropped too.
                if (i > 0
                        && events.get(i) instanceof EmptyItem
                        && events.get(i - 1) instanceof EmptyItem) {
                    emptyItems.remove(events.get(i - 1));
                }
            }
            // remove last emptyItem
            if (events.get(events.size() - 1) instanceof EmptyItem) {
                emptyItems.remove(events.get(events.size() - 1));
            }
        } else {
            emptyItems = new ArrayList();
        }

        // The final list is built from events, tasks and the surviving placeholders, then filtered
        // and sorted again.
        items.clear();
        items.addAll(addingInstances);
        items.addAll(addingTasks);
        items.addAll(emptyItems);
        ListUtils.filterByMode(items, ListUtils.MODE_FUTURE);
        Collections.sort(items, new SortComparator(2));
    }

    @Override
    public void onDestroy() {
    }
}
