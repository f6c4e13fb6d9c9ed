/*
 * Supplies the rows of a home-screen list widget. onDataSetChanged gathers calendar events within
 * two ListUtils time bounds and visible in-calendar tasks for the current day. It merges them into
 * the shared items list, filters that list by the mode stored for this widget id, and sorts it.
 * getCount and getViewAt then serve rows from the list. If the registry, its core or its helper is
 * missing, items keeps whatever it held before.
 */
package app.widget.today;

import app.completion.Interpolation;

import app.widget2.ListUtils.SortComparator;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.pool.ObjectPool;
import app.pool.FragmentRegistry;

import calendar.CalendarRequestManager;
import calendar.CalendarEvent2;
import calendar.TaskItem;
import calendar.TaskRequestManager;
import calendar.TimeCursor;

import com.ixvoria.goodjob.widget.today.TodayWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import app.tasks.TaskInstances;

import app.widget2.ListUtils;

import app.ui.ViewHelper;

import app.log.Logger;

public final class TodayRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public static final String TAG = Logger.registerTag("Widget");

    public static final boolean DEBUG = Logger.isLoggable(TAG, Log.DEBUG);

    public final Context context;
    public final int appWidgetId;
    public final ArrayList items = new ArrayList();

    public TodayRemoteViewsFactory(final Context context, final Intent intent) {
        if (DEBUG) {
            Logger.log(Log.DEBUG, TAG, "TodayRemoteViewsFactory(): " + context);
        }
        this.context = context;
        // A missing extra yields INVALID_APPWIDGET_ID, which is still used unchanged as the key
        // for the mode lookup in onDataSetChanged.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, which shift each time the list is rebuilt, so hasStableIds
        // reports false to match.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(final int position) {
        // Guards against the host asking for a position after the list has shrunk, returning null
        // instead of throwing.
        if (items.size() <= position) {
            return null;
        }
        // Every element is cast to CalendarEvent2 here, so anything placed in items must be of
        // that type or this throws ClassCastException.
        final CalendarEvent2 item = (CalendarEvent2) items.get(position);

        return ViewHelper.buildEventRemoteViews(context, item, position);
    }

    @Override
    public int getViewTypeCount() {
        // The host reserves view slots by type, so this count must be at least the number of
        // distinct layouts buildEventRemoteViews can return.
        return 3;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        if (DEBUG) {
            Logger.log(Log.DEBUG, TAG, "TodayRemoteViewsFactory onCreate()");
        }
    }

    @Override
    public void onDataSetChanged() {
        if (DEBUG) {
            Logger.log(Log.DEBUG, TAG, "TodayRemoteViewsFactory onDataSetChanged()");
        }
        // Queries run under this process's identity rather than the calling host's, so provider
        // permission checks apply to this app; the finally block restores the caller's identity
        // even if a query throws.
        final long dc = Binder.clearCallingIdentity();
        try {

        final FragmentRegistry sharedInstances = FragmentRegistry.getInstance(context);
        if ((sharedInstances != null) && (sharedInstances.getCore() != null) && (sharedInstances.getHelper() != null)) {
            // Get the events instances
            final CalendarRequestManager calendarManager = sharedInstances.getHelper();
            // Events use these ListUtils bounds, not the midnight-to-midnight range computed below
            // for tasks.
            final long now = ListUtils.getTimeBound(-1);
            final long tomorrow = ListUtils.getTimeBound(0);

            final Vector events = calendarManager.queryEvents(context, now, tomorrow);
            final ArrayList eventsAsArrayList = new ArrayList(events);

            // Get the tasks for today
            final TaskRequestManager taskManager = sharedInstances.getCore();
            final String[] selectionArgs = new String[4];
            // The pooled cursor is set to today's midnight, moved one day on, and recycled before
            // anything else uses it. dayEnd adds 1 ms so the exclusive '<' test still admits the
            // next midnight: a midnight of 1,000,000 gives the window [1,000,000, 87,400,001).
            final TimeCursor time = ObjectPool.obtain(TimeCursor.class);
            time.setToNow();
            time.setTimeOfDay(0, 0);
            final long dayStart = time.getTimeInMillis();
            time.addDays(1);
            final long dayEnd = time.getTimeInMillis() + 1L;
            ObjectPool.recycle(time);
            final Vector tasks = new Vector();
            final ContentResolver contentResolver = context.getContentResolver();
            final String[] projection = TaskRequestManager.TASK_COLUMNS;
            final Uri uri = TaskInstances.contentUri;
            // The same start and end strings fill slots 0-1 for the schedule test and slots 2-3
            // for the completion-date test, matching the four placeholders in order.
            final String start = selectionArgs[0] = Long.toString(dayStart);
            final String end = selectionArgs[1] = Long.toString(dayEnd);
            // open tasks are matched by their schedule, done tasks by their completion date
            selectionArgs[2] = start;
            selectionArgs[3] = end;
            final Cursor cursor = contentResolver.query(TaskInstances.withCalendarOrdering(uri), projection,
                    "tlVisible=1 AND inCalendar=1 AND ((status <> 1 AND tiDateStart >= ? AND tiDateEnd < ?) OR (status == 1 AND dateDone >= ? AND dateDone < ?))",
                    selectionArgs, null);
            // A null cursor leaves tasks empty, and rows that taskFromCursor cannot turn into a
            // task are skipped.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final TaskItem task = taskManager.taskFromCursor(context, cursor);
                    if (task != null) {
                        tasks.add(task);
                    }
                }
                cursor.close();
            }
            final ArrayList tasksAsArrayList = new ArrayList(tasks);

            // fill adapter
            items.clear();
            // The list is refilled in place with events first, then tasks; Collections.sort is
            // stable, so items that compare equal keep events ahead of tasks.
            items.addAll(eventsAsArrayList);
            items.addAll(tasksAsArrayList);
            // A widget with no stored mode falls back to "FUTURE", and modeOf turns the string
            // into the int that filterByMode takes.
            final String modeStr = (String) TodayWidgetProvider.modes.get(appWidgetId, "FUTURE");
            final int mode = Interpolation.modeOf(modeStr);
            ListUtils.filterByMode(items, mode);
            Collections.sort(items, new SortComparator(2));

        } else if (DEBUG) {
            // Only logged when DEBUG is on; in either case items is left unchanged.
            Logger.log(Log.DEBUG, TAG, "sharedInstances: " + sharedInstances);
        }
        } finally {
            Binder.restoreCallingIdentity(dc);
        }
    }

    @Override
    public void onDestroy() {
    }

}
