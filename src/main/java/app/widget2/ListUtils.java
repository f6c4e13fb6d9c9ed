package app.widget2;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.Comparator;

import calendar.CalendarEvent2;
import calendar.TimeCursor;

import com.ixvoria.goodjob.widget.today.TodayWidgetProvider;
import com.ixvoria.goodjob.widget.todo.TodoWidgetProvider;

/**
 * Helpers shared by the widgets' providers and list factories.
 */
public final class ListUtils
{
    /** Mode of the list filter (Interpolation.modeOf("PAST")): done tasks and items ended since midnight. */
    public static final int MODE_PAST = 1;
    /** Mode of the list filter (Interpolation.modeOf("FUTURE")): items still to come and undone tasks. */
    public static final int MODE_FUTURE = 2;

    private ListUtils()
    {
    }

    public static ComponentName[] getWidgetComponents(Context context)
    {
        return new ComponentName[] {
            new ComponentName(context, TodoWidgetProvider.class),
            new ComponentName(context, TodayWidgetProvider.class)
        };
    }

    /**
     * Local midnight at the start of the day days + 1 days from today: -1 gives the midnight that
     * began today, 0 tonight's midnight.
     */
    public static long getTimeBound(int days)
    {
        TimeCursor time = new TimeCursor();
        time.setToNow();
        time.setTimeOfDay(0, 0);
        time.addDays(days + 1);
        return time.getTimeInMillis();
    }

    /**
     * Removes the items the mode does not show. MODE_FUTURE keeps undone tasks and items not
     * ended yet; any other mode keeps done tasks and items that ended between midnight and now.
     */
    public static void filterByMode(ArrayList items, int mode)
    {
        long midnight = getTimeBound(-1);
        long now = System.currentTimeMillis();
        for (int i = items.size() - 1; i >= 0; i--)
        {
            CalendarEvent2 item = (CalendarEvent2) items.get(i);
            boolean keep;
            if (item == null)
                keep = false;
            else if (mode == MODE_FUTURE)
                keep = item.isTask() ? !item.asTask().isCompleted() : item.endMillis > now;
            else
                keep = item.isTask() ? item.asTask().isCompleted() : item.endMillis <= now && item.endMillis > midnight;
            if (!keep)
                items.remove(i);
        }
    }

    /**
     * Orders widget rows by start time; at the same start a day placeholder comes first.
     */
    public static final class SortComparator implements Comparator<Object>
    {
        public final int kind;

        public SortComparator(int kind)
        {
            this.kind = kind;
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            CalendarEvent2 a = (CalendarEvent2) o1;
            CalendarEvent2 b = (CalendarEvent2) o2;
            int result = Long.compare(a.startMillis, b.startMillis);
            if (result == 0 && (a instanceof EmptyItem) != (b instanceof EmptyItem))
                result = a instanceof EmptyItem ? -1 : 1;
            return result;
        }
    }
}
