/*
 * Feeds a collection widget with calendar events, tasks and per-day items covering 31 days from
 * midnight of the current day. onDataSetChanged builds the list, filters it with the FUTURE tab of
 * TodayWidgetProvider and sorts it by start date. getCount and getViewAt then serve that list to
 * the host. A pooled TimeCursor is borrowed only to compute the start of the window.
 */
package com.ixvoria.goodjob.widget.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.widget.DayItem;
import com.ixvoria.goodjob.widget.WidgetsHelpers;
import com.ixvoria.goodjob.widget.WidgetsUIFactory;
import com.ixvoria.goodjob.widget.today.TodayWidgetProvider;
import com.ixvoria.logger.Log;

import java.util.ArrayList;
import java.util.Vector;

class TodoRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = Log.tag("Widget");
    private static final boolean LOGV = Log.isLoggable(TAG, 3);
    private final Context mContext;

    private final ArrayList<EventInfo> mEventsAndTasks = new ArrayList<EventInfo>();

    public TodoRemoteViewsFactory(final Context context, final Intent intent) {
        if (LOGV) {
            Log.d(TAG, "TodoRemoteViewsFactory(): " + context);
        }
        mContext = context;
    }

    @Override
    public void onCreate() {
        if (LOGV) {
            Log.d(TAG, "TodoRemoteViewsFactory onCreate()");
        }
    }

    @Override
    public void onDataSetChanged() {
        if (LOGV) {
            Log.d(TAG, "TodoRemoteViewsFactory onDataSetChanged()");
        }

        final long identityToken = Binder.clearCallingIdentity();
        final SharedInstances sharedInstances = SharedInstances.get(mContext);
        if ((sharedInstances == null) || (sharedInstances.getTaskRequestManager() == null) || (sharedInstances.getCalendarRequestManager() == null)) {
            if (LOGV) {
                Log.d(TAG, "sharedInstances: " + sharedInstances);
            }
            Binder.restoreCallingIdentity(identityToken);
            return;
        }

        // Borrowed from Pool and handed back right after beginTime is read, so it must not be used
        // after recycleObject.
        final TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        timeCursor.setNow();
        // With all four fields zero, beginTime becomes the start of the current day; for example,
        // 14:37 today gives 00:00 today.
        timeCursor.setHour(0, 0, 0, 0);
        long beginTime = timeCursor.getTimeInMillis();
        // The window is exactly 31 days long: endTime = beginTime + 31 * MILLISECONDS_PER_DAY.
        long size = TimeCursor.MILLISECONDS_PER_DAY * 31L;
        long endTime = beginTime + size;
        Pool.recycleObject(timeCursor);

        final CalendarRequestManager calendarRequestManager = sharedInstances.getCalendarRequestManager();
        final Vector<CalendarEvent> events01 = calendarRequestManager.readIntervalEvents(mContext, beginTime, endTime);
        final ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>(events01);

        final Vector<TaskEvent> task02 = sharedInstances.getTaskRequestManager().readIntervalTask(mContext, beginTime, endTime);
        final ArrayList<TaskEvent> tasks = new ArrayList<TaskEvent>(task02);

        // The identity is restored only after both provider reads, as in the early-return branch
        // above.
        Binder.restoreCallingIdentity(identityToken);

        final ArrayList<DayItem> days = new ArrayList<DayItem>();
        long beginDay = beginTime;
        long endDay = endTime;
        // time and beginDay both advance one day per pass, so the loop runs 31 times. It yields
        // DayItems for [begin, begin+1d), [begin+1d, begin+2d), and so on up to endTime.
        long time = beginDay;
        while (time < endDay) {
            long end = beginDay + TimeCursor.MILLISECONDS_PER_DAY;
            DayItem day = new DayItem(mContext, beginDay, end);
            days.add(day);
            time = time + TimeCursor.MILLISECONDS_PER_DAY;
            beginDay = end;
        }

        // Only the DayItems that WidgetsHelpers.removeEmptyDays returns for these tasks and events
        // are kept.
        final ArrayList<DayItem> filteredDays = WidgetsHelpers.removeEmptyDays(tasks, events, days);

        mEventsAndTasks.clear();
        mEventsAndTasks.addAll(events);
        mEventsAndTasks.addAll(tasks);
        // DayItems join the same list as events and tasks, so the sort below places them among the
        // other items by start date.
        mEventsAndTasks.addAll(filteredDays);
        // This widget has no per-instance tab and always applies the FUTURE filter.
        WidgetsHelpers.filterDisplayedEvents(mEventsAndTasks, TodayWidgetProvider.WidgetTab.FUTURE);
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
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, paired with hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
