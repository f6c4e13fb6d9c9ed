/*
 * Reads work schedules from two sources and checks their slots for each day. One source is the
 * "work_hours" preference in the tasks provider's shared preferences, parsed by loadWorkSchedule.
 * The other is the schedule each task list loads from the provider. A preference that cannot be
 * parsed yields the built-in fallback hours instead.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calendar.TaskList;

/**
 * Work schedules: the user's work hours (pref "work_hours") and the schedule each task list keeps
 * in the tasks provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    /**
     * Casts slot i of a raw list to TimeSlot.
     */
    static TimeSlot slot(ArrayList slots, int i) {
        return (TimeSlot) slots.get(i);
    }

    @Test
    public void workHoursAndTaskListSchedules() {
        Application app = RuntimeEnvironment.getApplication();
        // Ranges are milliseconds from midnight: 28800000 to 43200000 is 8:00 to 12:00, and
        // 46800000 to 57600000 is 13:00 to 16:00. They apply Monday to Thursday, so each of those
        // days has two slots and Friday has none.
        app.getSharedPreferences("com.ixvoria.tasksprovider", 0).edit().putString("work_hours",
                "{\"work\":[{\"days\":[\"mon\",\"tue\",\"wed\",\"thu\"],\"ranges\":[{\"begin\":28800000,\"end\":43200000},"
                        + "{\"begin\":46800000,\"end\":57600000}]}]}").commit();
        EventIndex hours = CalendarHelper.loadWorkSchedule(app);
        assertEquals(2, hours.slotsFor(Calendar.MONDAY).size());
        assertEquals(8 * 3600000, slot(hours.slotsFor(Calendar.THURSDAY), 0).begin);
        assertFalse(hours.hasDay(Calendar.FRIDAY));
        // Grouping the slots yields a TreeMap with two keys, and the list under the first key has
        // four entries.
        TreeMap grouped = CalendarHelper.groupSlotsByDay(hours);
        assertEquals(2, grouped.size());
        assertEquals(4, ((List) ((Map.Entry) grouped.firstEntry()).getValue()).size());

        // Unreadable stored hours fall back to 9-13 and 14-18 on Monday to Friday.
        app.getSharedPreferences("com.ixvoria.tasksprovider", 0).edit().putString("work_hours", "{\"work\":[").commit();
        // The stored string stops right after an open array, so it cannot be parsed and the
        // fallback schedule is returned.
        EventIndex fallback = CalendarHelper.loadWorkSchedule(app);
        // In the fallback, Friday's work starts at EventIndex.FIRST_SLOT_BEGIN.
        assertEquals(EventIndex.FIRST_SLOT_BEGIN, (int) fallback.workStartMillis(Calendar.FRIDAY));
        assertFalse(fallback.hasDay(Calendar.SUNDAY));

        // The provider's first two lists carry the work and off-hours schedules as JSON.
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // The lists are read only after the provider is set up, and the first two are the work and
        // off-hours lists.
        ArrayList lists = TaskList.loadTaskLists(app);
        assertTrue(lists.size() >= 2);
        EventIndex work = ((TaskList) lists.get(0)).schedule;
        EventIndex offHours = ((TaskList) lists.get(1)).schedule;
        // In the work list, Wednesday's second slot starts at 14:00; in the off-hours list,
        // Wednesday's first slot starts at 18:00 and Saturday has two slots.
        assertEquals(14 * 3600000, slot(work.slotsFor(Calendar.WEDNESDAY), 1).begin);
        assertEquals(18 * 3600000, slot(offHours.slotsFor(Calendar.WEDNESDAY), 0).begin);
        assertEquals(2, offHours.slotsFor(Calendar.SATURDAY).size());
    }
}
