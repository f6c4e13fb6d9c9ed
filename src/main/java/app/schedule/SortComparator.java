package app.schedule;

import calendar.CalendarEvent2;
import calendar.TaskItem;

import app.tasks.TimeSlot;

import java.util.Comparator;

/**
 * Comparator of tasks by time value
 */
public final class SortComparator implements Comparator<Object> {
    /**
     * 0 compares tasks by start, 1 byte arrays, 2 items by start; any other kind compares
     * time slots by begin, then end.
     */
    public final int kind;

    public SortComparator(int i) { this.kind = i; }

    @Override
    public final int compare(Object o1, Object o2) {
        switch(kind)
        {
            case 0:
            TaskItem en1 = (TaskItem) o1; TaskItem en2 = (TaskItem) o2;
            long start = en1.startMillis;
            // Differences are truncated to whole minutes, so starts less than a minute apart
            // compare equal. For example, 90 s gives 1.
            long diff = en2.startMillis - start;
            return (int) (diff / 60000L); // Reverse ordering: latest start first
            case 1:
            byte[] b1 = (byte[]) o1; byte[] b2 = (byte[]) o2;
            // Shorter arrays sort first. Equal lengths compare signed bytes in order.
            if (b1.length != b2.length) return b1.length - b2.length;
            for (int i=0; i<b1.length; ++i) { if (b1[i] != b2[i]) return b1[i] - b2[i]; }
            return 0;
            case 2:
            CalendarEvent2 suggestionAdapter1 = (CalendarEvent2) o1;
            CalendarEvent2 suggestionAdapter2 = (CalendarEvent2) o2;
            long time1 = suggestionAdapter1.startMillis;
            long delta = suggestionAdapter2.startMillis - time1;
            long mins = delta / 60000L;
            // Doubling keeps the same-minute tie-break of ±1 from outweighing a real minute: 1 min
            // apart gives 2, and a tie gives ±1.
            int res = (int) (2L * mins);
            // Same minute: kind 2 sorts after the other kind
            if (mins == 0L) {
                int kind1 = suggestionAdapter1.type;
                if (kind1 != suggestionAdapter2.type) {
                    if (kind1 == 2) res++;
                    else res--;
                }
            }
            return res;
            default:
            TimeSlot slot1 = (TimeSlot) o1;
            TimeSlot slot2 = (TimeSlot) o2;
            if (slot1.begin != slot2.begin) return Integer.compare(slot1.begin, slot2.begin);
            else return Integer.compare(slot1.end, slot2.end);
        }
    }
}
