package calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Checks of an instance start against its RRULE.
 */
public final class RecurrenceUtil {

    /**
     * True when start itself satisfies the rule's BYMONTH, BYMONTHDAY and BYDAY parts (in the
     * device zone), so the rule started there has start as its first occurrence. A rule that does
     * not parse gives false.
     */
    public static boolean isOccurrence(String rrule, long start) {
        RecurrenceRule rule = RecurrenceRule.parse(rrule);
        if (rule == null)
            return false;
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(start);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int lastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (rule.byMonthCount > 0 && !contains(rule.byMonth, rule.byMonthCount, month))
            return false;
        if (rule.byMonthDayCount > 0 && !contains(rule.byMonthDay, rule.byMonthDayCount, day)
                && !contains(rule.byMonthDay, rule.byMonthDayCount, day - lastDay - 1))
            return false;
        if (rule.byDayCount > 0) {
            int flag = RecurrenceRule.toWeekdayFlag(c.get(Calendar.DAY_OF_WEEK));
            boolean found = false;
            for (int i = 0; i < rule.byDayCount && !found; i++) {
                int offset = rule.byDayOffset == null ? 0 : rule.byDayOffset[i];
                found = rule.byDayMask[i] == flag && (offset == 0 || offset == (day + 6) / 7
                        || offset == -((lastDay - day) / 7 + 1));
            }
            return found;
        }
        return true;
    }

    private static boolean contains(int[] values, int n, int value) {
        for (int i = 0; i < n; i++)
            if (values[i] == value)
                return true;
        return false;
    }

    /**
     * An instance may move to another day only when its rule does not pin weekdays, dates or
     * months.
     */
    public static boolean allowsDayChange(String rrule, long start) {
        RecurrenceRule rule = RecurrenceRule.parse(rrule);
        return rule == null || (rule.byDayCount == 0 && rule.byMonthDayCount == 0 && rule.byMonthCount == 0);
    }
}
