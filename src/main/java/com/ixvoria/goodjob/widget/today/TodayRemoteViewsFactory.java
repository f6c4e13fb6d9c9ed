/*
 * Feeds a home-screen collection widget with today's calendar events and tasks. The host calls
 * onDataSetChanged to rebuild mEventsAndTasks from the shared request managers, then reads the
 * list through getCount and getViewAt. Those reads reflect only the last rebuild. The tab that
 * TodayWidgetProvider holds for this widget id decides which items survive filtering.
 */
package com.ixvoria.goodjob.widget.today;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.widget.WidgetsHelpers;
import com.ixvoria.goodjob.widget.WidgetsUIFactory;
import com.ixvoria.logger.Log;

import java.util.ArrayList;

class TodayRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = Log.tag("Widget");
    private static final boolean LOGV = Log.isLoggable(TAG, 3);

    private final Context mContext;
    private final int mAppWidgetId;
    private final ArrayList<EventInfo> mEventsAndTasks = new ArrayList<EventInfo>();

    public TodayRemoteViewsFactory(final Context context, final Intent intent) {
        if (LOGV) {
            Log.d(TAG, "TodayRemoteViewsFactory(): " + context);
        }
        this.mContext = context;
        // Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the intent carries no widget
        // id. The id is used only to look up the tab during each rebuild.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        if (LOGV) {
            Log.d(TAG, "TodayRemoteViewsFactory onCreate()");
        }
    }

    @Override
    public void onDataSetChanged() {
        if (LOGV) {
            Log.d(TAG, "TodayRemoteViewsFactory onDataSetChanged()");
        }

        // Provider reads run under this app's own identity rather than the widget host's. That is
        // why the identity is restored on both the early-return path and the normal path.
        final long identityToken = Binder.clearCallingIdentity();
        final SharedInstances sharedInstances = SharedInstances.get(mContext);
        // If any shared instance is missing, the previous list is kept as it is rather than
        // cleared.
        if ((sharedInstances == null) || (sharedInstances.getTaskRequestManager() == null) || (sharedInstances.getCalendarRequestManager() == null)) {
            if (LOGV) {
                Log.d(TAG, "sharedInstances: " + sharedInstances);
            }
            Binder.restoreCallingIdentity(identityToken);
            return;
        }

        final ArrayList<EventInfo> events = new ArrayList<EventInfo>(sharedInstances.getCalendarRequestManager().readIntervalEvents(mContext, WidgetsHelpers.getMidnightTime(-1), WidgetsHelpers.getMidnightTime(0)));
        final ArrayList<EventInfo> tasks = new ArrayList<EventInfo>(sharedInstances.getTaskRequestManager().readTasksToday(mContext));

        // Restored as soon as the reads finish, so filtering and sorting run under the caller's
        // identity again.
        Binder.restoreCallingIdentity(identityToken);

        // Events go first, then tasks; this order lasts only until the sort below reorders
        // everything by start date.
        mEventsAndTasks.clear();
        mEventsAndTasks.addAll(events);
        mEventsAndTasks.addAll(tasks);
        final TodayWidgetProvider.WidgetTab widgetTab = TodayWidgetProvider.getTab(mAppWidgetId);
        // Filtering runs before sorting, so only the kept items are sorted.
        WidgetsHelpers.filterDisplayedEvents(mEventsAndTasks, widgetTab);
        WidgetsHelpers.sortEventsByStartDate(mEventsAndTasks);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return mEventsAndTasks.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Returns null for a position at or beyond the list size, e.g. position 5 when only 5
        // items remain.
        if (mEventsAndTasks.size() <= position)
            return null;

        final EventInfo eventInfo = mEventsAndTasks.get(position);
        return WidgetsUIFactory.createItemRemoteViews(mContext, eventInfo, position);
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Tells the host to reserve three view types; the layouts built by WidgetsUIFactory must
        // not exceed that count.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so the item at position 0 always has id 0, whatever it
        // holds.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
