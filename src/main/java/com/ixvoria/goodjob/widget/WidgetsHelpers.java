package com.ixvoria.goodjob.widget;

import android.content.ComponentName;
import android.content.Context;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.widget.today.TodayWidgetProvider;
import com.ixvoria.goodjob.widget.todo.TodoWidgetProvider;
import com.ixvoria.logger.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

/**
 * Shared helpers for building the widgets' day lists.
 */
public class WidgetsHelpers
{
    private final static String TAG = "Widget";
    private final static boolean LOGV = Log.isLoggable(TAG, 3);
            
    public static ComponentName[] getAllComponentsName(Context context)
    {
        return new ComponentName[] {
            new ComponentName(context, TodoWidgetProvider.class),
            new ComponentName(context, TodayWidgetProvider.class)
        };
    }
    
    
    /**
     * Returns local midnight at the start of the day daysToCompute + 1 days from today. For
     * example, -1 gives the midnight that began today and 0 gives tonight's midnight.
     */
    public static long getMidnightTime(int daysToCompute)
    {
        // The cursor comes from a pool and is recycled as soon as the time is read, so it must not
        // be kept.
        TimeCursor tc = (TimeCursor)Pool.getObject(TimeCursor.class);
        
        tc.setTimeInMillis(TimeCursor.getNow());
        tc.setHour(0, 0, 0, 0);
        tc.addDays(daysToCompute + 1);
        
        long time = tc.getTimeInMillis();
        Pool.recycleObject(tc);
        return time;
    }
    
    
    /**
     * Compare two events to sort them with start date. In case of same date,
     * put {@link DayItem} at the top.
     * 
     * @param events list of events to sort
     */
    public static void sortEventsByStartDate(final ArrayList<EventInfo> events)
    {
        Collections.sort(
            events,
            new Comparator<EventInfo>() {
                public int compare (EventInfo eventA, EventInfo eventB) {
                    // Sort events by start date
                    int compareSeconds = (int)((eventA.getStartTime() - eventB.getStartTime()) / 1000);
            
                    // If an event and a day info are at the same date, put day info at top
                    if (compareSeconds == 0 && eventA instanceof DayItem) {
                        compareSeconds = -1;
                    } else if (compareSeconds == 0 && eventB instanceof DayItem) {
                        compareSeconds = 1;
                    }
            
                    return compareSeconds;
                }
            }
        );
    }
    
    /**
     * Look at stop time to know if the event must be displayed in the current tab.
     * 
     * @param events list of events
     * @param currentTab current displayed tab
     */
    public static void filterDisplayedEvents(ArrayList<EventInfo> events,
                                             TodayWidgetProvider.WidgetTab currentTab)
    {
        // midnight is the start of today.
        long midnight = WidgetsHelpers.getMidnightTime(-1);
        long now = GregorianCalendar.getInstance().getTimeInMillis();
        
        boolean isFutureTab = (currentTab == TodayWidgetProvider.WidgetTab.FUTURE);
        
        // After a removal the index steps back, so the element that shifts into slot i is still
        // checked.
        for (int i=0; i<events.size(); ++i) {
            EventInfo event = events.get(i);
            if (!hasToDisplayEvent(event, midnight, now, isFutureTab)) {
                events.remove(i);
                --i;
            }
        }
    }
    
    private static boolean hasToDisplayEvent (EventInfo eventInfo, long midnight, long now, boolean isFutureTab)
    {
        // Null entries are always dropped.
        if (eventInfo == null)
            return false;
        
        long stopTime = eventInfo.getStopTime();
        
        // Future tab
        if (isFutureTab) {
            // We display fixed undone tasks
            boolean isFixedUndoneTask = eventInfo.isTask() &&
                                        eventInfo.getTaskEvent().isFixed() &&
                                        !eventInfo.getTaskEvent().isDone();
            // We display calendar events and undone tasks
            boolean isDisplayableTaskOverNow =
                !eventInfo.isTask() ||
                !eventInfo.getTaskEvent().isDone() ||
                !eventInfo.getTaskEvent().isDone();
            // We display events which are not finished
            boolean isEventOverNow = stopTime > now;
            
            // In the future tab a fixed undone task is kept whatever its stop time. Anything else
            // must end after now and must not be a done task.
            return isFixedUndoneTask || (isEventOverNow && isDisplayableTaskOverNow);
        }
        
        // Done tasks are always displayed
        if (eventInfo.isTask() && eventInfo.getTaskEvent().isDone())
            return eventInfo.getTaskEvent().isDone();
        
        // Default case
        return (stopTime <= now &&
                stopTime > midnight);
    }
    
    /**
     * Remove empty days between tasks and/or calendar events.
     * <br>Example :
     * <br>Initial list : Monday / Tuesday / Event1 / Wednesday
     * <br>Final list : Tuesday / Event1
     * @param tasks list of tasks
     * @param calendarEvents list of calendar events
     * @param listDisplayedDays list of days to display
     */
    public static ArrayList<DayItem> removeEmptyDays(ArrayList<TaskEvent> tasks,
                                                     ArrayList<CalendarEvent> calendarEvents,
                                                     ArrayList<DayItem> listDisplayedDays)
    {
        // In this case the result is a new empty list. Otherwise listDisplayedDays itself is
        // changed and returned.
        if ((tasks.isEmpty() && calendarEvents.isEmpty()) || listDisplayedDays.isEmpty())
            return new ArrayList<DayItem>();
        
        final ArrayList<EventInfo> events = new ArrayList<EventInfo>();
        events.addAll(tasks);
        events.addAll(calendarEvents);
        events.addAll(listDisplayedDays);
        
        // The future-tab filter runs first, so entries that ended at or before now cannot separate
        // two days.
        WidgetsHelpers.filterDisplayedEvents(events, TodayWidgetProvider.WidgetTab.FUTURE);
        WidgetsHelpers.sortEventsByStartDate(events);
        
        // Read sorted events to remove useless days title
        // Search two days title
        for (int i=0; i<events.size(); ++i) {
            // Days are removed only from listDisplayedDays. The events list is left as it is, so
            // the scan's indexes stay valid.
            if (i > 0 && (events.get(i) instanceof DayItem) && (events.get(i-1) instanceof DayItem)) {
                // i-1 value is a day followed directly by another day
                listDisplayedDays.remove((DayItem)events.get(i-1));
            }
        }
        // Delete the last day if it is the last event of the list
        if (events.get(events.size() - 1) instanceof DayItem)
            listDisplayedDays.remove((DayItem)events.get(events.size() - 1));
        
        // The caller's list is changed in place and returned.
        return listDisplayedDays;
    }
}
