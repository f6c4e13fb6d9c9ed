package app.tasks;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weekly schedule: the time slots of each weekday, keyed by Calendar.DAY_OF_WEEK (1 = Sunday).
 * Slot times are milliseconds from midnight and may pass 24 h when work runs past midnight.
 * Several days may share one slot list. The stored form (pref "work_hours") is
 * {"work":[{"days":["mon",...],"ranges":[{"begin":ms,"end":ms},...]},...]}.
 */
public final class EventIndex {
    public static final int[] WEEK_DAYS = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };
    public static final int[] WORK_DAYS = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY };
    public static final int FIRST_SLOT_BEGIN = 9 * 3600000;
    public static final int FIRST_SLOT_END = 13 * 3600000;
    public static final int SECOND_SLOT_BEGIN = 14 * 3600000;
    public static final int SECOND_SLOT_END = 18 * 3600000;

    public final SparseArray slotsByDay = new SparseArray(7);
    /** The number of "work" groups read by loadFromJson. */
    int groups;

    public void addSlots(int day, TimeSlotList slots) {
        slotsByDay.put(day, slots);
    }

    /** The slots of a weekday, or null when it has none. */
    public ArrayList slotsFor(int day) {
        return (ArrayList) slotsByDay.get(day);
    }

    public boolean hasDay(int day) {
        return slotsByDay.indexOfKey(day) >= 0;
    }

    /** Begin of the first slot of the day, or null. */
    public Integer workStartMillis(int day) {
        ArrayList slots = slotsFor(day);
        if (slots == null || slots.isEmpty())
            return null;
        return ((TimeSlot) slots.get(0)).begin;
    }

    public int slotCount() {
        return groups;
    }

    /**
     * Adds the days of every "work" group; a day set by an earlier group keeps it and unknown day
     * names are skipped. Returns false on malformed JSON, keeping what was read so far.
     */
    public boolean loadFromJson(JSONObject json) {
        try {
            JSONArray work = json.getJSONArray("work");
            for (int i = 0; i < work.length(); i++) {
                JSONObject group = work.getJSONObject(i);
                TimeSlotList slots = new TimeSlotList();
                JSONArray ranges = group.getJSONArray("ranges");
                for (int j = 0; j < ranges.length(); j++) {
                    JSONObject range = ranges.getJSONObject(j);
                    slots.add(new TimeSlot((int) range.getLong("begin"), (int) range.getLong("end")));
                }
                JSONArray days = group.getJSONArray("days");
                for (int j = 0; j < days.length(); j++) {
                    String name = days.getString(j);
                    for (int k = 0; k < CalendarHelper.dayNames.length; k++) {
                        if (name.equals(CalendarHelper.dayNames[k]) && !hasDay(k + 1))
                            addSlots(k + 1, slots);
                    }
                }
                groups++;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
