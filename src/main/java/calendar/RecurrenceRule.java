/*
 * Converts between RRULE strings and a field-per-part RecurrenceRule, and compares a stored rule
 * with the rules the editors' repeat choices produce. parse splits the string into KEY=VALUE parts
 * and fills the public fields. toString writes the fields back in a fixed order: FREQ, UNTIL,
 * COUNT, INTERVAL, BYDAY, BYMONTHDAY, BYMONTH. byPosition builds the rule for a repeat choice from
 * a date, and each is* check parses the stored rule and compares it with that built rule through
 * matches. The weekday flag layout is shared by toWeekdayFlag, parse, byPosition, toString and
 * RecurrenceUtil.isOccurrence.
 */
package calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * An RRULE (RFC 5545) as the editors and CalendarEvent.save read and build it. frequency counts
 * 1 SECONDLY to 7 YEARLY (4 DAILY, 5 WEEKLY, 6 MONTHLY). Weekdays are flags 0x10000 (SU) to
 * 0x400000 (SA); byDayOffset holds the ordinal of each weekday (0 = every, 2 = second, -1 = last).
 */
public final class RecurrenceRule {
    /**
     * The index is the frequency code. Index 0 is a placeholder so real frequencies start at 1,
     * and parse rejects a match on it through its frequency <= 0 check.
     */
    static final String[] FREQS = { "", "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
    /**
     * Ordered like Calendar.DAY_OF_WEEK minus 1, so index i is the flag 0x10000 << i. toString
     * recovers i as the mask's trailing zero count minus 16.
     */
    static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    /**
     * 0 means unset. parse returns null for a rule left at 0, and toString then writes an empty
     * string.
     */
    public int frequency;
    /**
     * Kept as the raw UNTIL text, neither parsed nor normalised, and matches compares it as a
     * string.
     */
    public String until;
    /**
     * 0 means no COUNT, and toString leaves the part out.
     */
    public int count;
    /**
     * 0 (unset) and 1 both mean every period: matches treats them alike, and toString writes
     * INTERVAL only above 1.
     */
    public int interval;
    /**
     * Parallel to byDayOffset: entry i of both arrays describes one BYDAY item, and only the first
     * byDayCount entries are read.
     */
    public int[] byDayMask;
    public int[] byDayOffset;
    public int byDayCount;
    /**
     * Only the first byMonthDayCount entries count. A negative value counts from the month's end,
     * which RecurrenceUtil.isOccurrence checks as day - lastDay - 1.
     */
    public int[] byMonthDay;
    public int byMonthDayCount;
    /**
     * Months run 1 to 12, as byPosition stores Calendar.MONTH + 1.
     */
    public int[] byMonth;
    public int byMonthCount;

    /** Calendar.DAY_OF_WEEK (1 = Sunday) to its weekday flag. */
    public static int toWeekdayFlag(int calendarDay) {
        // Rejecting out-of-range values keeps the shift within the seven flag bits. For example,
        // Calendar.WEDNESDAY (4) gives 0x10000 << 3 = 0x80000.
        if (calendarDay < Calendar.SUNDAY || calendarDay > Calendar.SATURDAY)
            throw new IllegalArgumentException("bad day of week: " + calendarDay);
        return 0x10000 << (calendarDay - 1);
    }

    /** Returns null for an empty rule or one that does not parse. */
    public static RecurrenceRule parse(String rrule) {
        if (rrule == null || rrule.isEmpty())
            return null;
        RecurrenceRule rule = new RecurrenceRule();
        try {
            // Parts may come in any order. Keys not handled below are skipped without making the
            // rule invalid.
            for (String part : rrule.split(";")) {
                int eq = part.indexOf('=');
                // A part with no '=' makes the whole rule invalid rather than being skipped.
                if (eq < 0)
                    return null;
                String key = part.substring(0, eq);
                String value = part.substring(eq + 1);
                if (key.equals("FREQ")) {
                    rule.frequency = indexOf(FREQS, value);
                    // Catches both an unknown name (indexOf gives -1) and the placeholder at index
                    // 0.
                    if (rule.frequency <= 0)
                        return null;
                } else if (key.equals("UNTIL")) {
                    rule.until = value;
                } else if (key.equals("COUNT")) {
                    rule.count = Integer.parseInt(value);
                } else if (key.equals("INTERVAL")) {
                    rule.interval = Integer.parseInt(value);
                } else if (key.equals("BYDAY")) {
                    String[] days = value.split(",");
                    rule.byDayMask = new int[days.length];
                    rule.byDayOffset = new int[days.length];
                    rule.byDayCount = days.length;
                    for (int i = 0; i < days.length; i++) {
                        String d = days[i];
                        // The last two characters name the weekday and the rest is the ordinal. An
                        // item shorter than two characters throws from substring, which the catch
                        // turns into null. For example, "-1FR" has "FR" at index 5, so its mask is
                        // 0x200000 and its offset -1.
                        int day = indexOf(DAYS, d.substring(d.length() - 2));
                        if (day < 0)
                            return null;
                        rule.byDayMask[i] = 0x10000 << day;
                        String num = d.substring(0, d.length() - 2);
                        // A leading '+' is stripped before parseInt, so "+3TU" gives 3, while a
                        // bare "TU" gives 0, meaning every Tuesday.
                        rule.byDayOffset[i] = num.isEmpty() ? 0 : Integer.parseInt(num.startsWith("+") ? num.substring(1) : num);
                    }
                } else if (key.equals("BYMONTHDAY")) {
                    rule.byMonthDay = parseInts(value);
                    rule.byMonthDayCount = rule.byMonthDay.length;
                } else if (key.equals("BYMONTH")) {
                    rule.byMonth = parseInts(value);
                    rule.byMonthCount = rule.byMonth.length;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        // A rule with no FREQ part is rejected here.
        return rule.frequency > 0 ? rule : null;
    }

    /**
     * Exact, case-sensitive match, so "weekly" does not match "WEEKLY".
     */
    private static int indexOf(String[] names, String value) {
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(value))
                return i;
        return -1;
    }

    private static int[] parseInts(String value) {
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            result[i] = Integer.parseInt(parts[i]);
        return result;
    }

    /**
     * Only whether the rule parses is checked; start plays no part.
     */
    public static boolean isValid(String rrule, long start) {
        return parse(rrule) != null;
    }

    /** Same frequency, limits and BY parts (an interval of 0 counts as 1). */
    public boolean matches(RecurrenceRule other) {
        if (other == null)
            return false;
        // Comparisons are positional, so the same BYDAY items in another order do not match, and
        // UNTIL compares as raw text.
        return frequency == other.frequency && count == other.count
                && Math.max(interval, 1) == Math.max(other.interval, 1)
                && (until == null ? other.until == null : until.equals(other.until))
                && same(byDayMask, byDayCount, other.byDayMask, other.byDayCount)
                && same(byDayOffset, byDayCount, other.byDayOffset, other.byDayCount)
                && same(byMonthDay, byMonthDayCount, other.byMonthDay, other.byMonthDayCount)
                && same(byMonth, byMonthCount, other.byMonth, other.byMonthCount);
    }

    /**
     * An array may be null when its count is 0, because the loop then never reads it.
     */
    private static boolean same(int[] a, int na, int[] b, int nb) {
        if (na != nb)
            return false;
        for (int i = 0; i < na; i++)
            if (a[i] != b[i])
                return false;
        return true;
    }

    /**
     * Uses the device's default zone, so the is* methods check the local weekday and date of
     * start.
     */
    private static GregorianCalendar calendarAt(long start) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(start);
        return c;
    }

    /** Weekly on Monday to Friday (the editors' "weekdays"). */
    public static boolean isDaily(String rrule) {
        RecurrenceRule rule = parse(rrule);
        // The current date is passed only because byPosition needs a calendar; the weekdays rule
        // does not depend on it.
        return rule != null && rule.matches(byPosition(2, new GregorianCalendar()));
    }

    public static boolean isWeekly(String rrule, long start) {
        RecurrenceRule rule = parse(rrule);
        // The expected rule uses start's own weekday, so a weekly rule on another weekday does not
        // match.
        return rule != null && rule.matches(byPosition(3, calendarAt(start)));
    }

    public static boolean isMonthlyByDay(String rrule, long start) {
        RecurrenceRule rule = parse(rrule);
        // The expected rule uses the ordinal of start's weekday. A start on the 15th, for example,
        // expects that weekday with ordinal 3.
        return rule != null && rule.matches(byPosition(4, calendarAt(start)));
    }

    public static boolean isMonthlyByDate(String rrule, long start) {
        RecurrenceRule rule = parse(rrule);
        return rule != null && rule.matches(byPosition(5, calendarAt(start)));
    }

    public static boolean isYearly(String rrule, long start) {
        RecurrenceRule rule = parse(rrule);
        // Both BYMONTH and BYMONTHDAY must be present and equal to start's month and date.
        return rule != null && rule.matches(byPosition(6, calendarAt(start)));
    }

    /**
     * The rule of the editors' repeat choice n from the date in cal: 1 daily, 2 weekdays, 3 weekly
     * on its weekday, 4 monthly on its nth weekday, 5 monthly on its date, 6 yearly on its date.
     * Any other n gives a rule with no frequency.
     */
    public static RecurrenceRule byPosition(int n, Calendar cal) {
        RecurrenceRule rule = new RecurrenceRule();
        // Computed for every choice, though only choices 3 and 4 use it.
        int weekday = toWeekdayFlag(cal.get(Calendar.DAY_OF_WEEK));
        switch (n) {
            case 1:
                rule.frequency = 4;
                break;
            case 2:
                rule.frequency = 5;
                // Flags of Monday to Friday, bits 17 to 21, each with offset 0 (every week).
                rule.byDayMask = new int[] { 0x20000, 0x40000, 0x80000, 0x100000, 0x200000 };
                rule.byDayOffset = new int[5];
                rule.byDayCount = 5;
                break;
            case 3:
                rule.frequency = 5;
                rule.byDayMask = new int[] { weekday };
                rule.byDayOffset = new int[1];
                rule.byDayCount = 1;
                break;
            case 4:
                rule.frequency = 6;
                rule.byDayMask = new int[] { weekday };
                // Ordinal of the weekday within its month: days 1 to 7 give 1 and days 8 to 14
                // give 2. The 15th gives (15 + 6) / 7 = 3.
                rule.byDayOffset = new int[] { (cal.get(Calendar.DAY_OF_MONTH) + 6) / 7 };
                rule.byDayCount = 1;
                break;
            case 5:
                rule.frequency = 6;
                rule.byMonthDay = new int[] { cal.get(Calendar.DAY_OF_MONTH) };
                rule.byMonthDayCount = 1;
                break;
            case 6:
                rule.frequency = 7;
                // Calendar.MONTH counts from 0 while RRULE months count from 1.
                rule.byMonth = new int[] { cal.get(Calendar.MONTH) + 1 };
                rule.byMonthCount = 1;
                rule.byMonthDay = new int[] { cal.get(Calendar.DAY_OF_MONTH) };
                rule.byMonthDayCount = 1;
                break;
            default:
                break;
        }
        return rule;
    }

    /** The date in cal as an RFC 5545 UTC date-time, e.g. 20261217T090000Z. */
    public static String buildUntil(Calendar cal) {
        // Copying the instant into a UTC calendar yields UTC fields, which agree with the trailing
        // Z.
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(cal.getTimeInMillis());
        // Locale.US keeps the digits ASCII whatever the device locale; each field is zero-padded
        // to a fixed width.
        return String.format(java.util.Locale.US, "%04d%02d%02dT%02d%02d%02dZ", utc.get(Calendar.YEAR),
                utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY),
                utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
    }

    /** The DURATION column of a recurring row: whole days for all-day events, else seconds. */
    public static String formatDuration(long millis, boolean allDay) {
        if (allDay)
            return "P" + Math.max(1L, (millis + TimeCursor.msPerDay / 2) / TimeCursor.msPerDay) + "D";
        // Truncates to whole seconds, so 90 minutes gives P5400S.
        return "P" + (millis / 1000L) + "S";
    }

    /** True when start is itself an occurrence of the rule started there. */
    public static boolean isFirstOccurrence(String rrule, long start) {
        return RecurrenceUtil.isOccurrence(rrule, start);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // An out-of-range frequency yields an empty string instead of an invalid FREQ part.
        if (frequency <= 0 || frequency >= FREQS.length)
            return "";
        s.append("FREQ=").append(FREQS[frequency]);
        if (until != null)
            s.append(";UNTIL=").append(until);
        if (count != 0)
            s.append(";COUNT=").append(count);
        if (interval > 1)
            s.append(";INTERVAL=").append(interval);
        if (byDayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < byDayCount; i++) {
                if (i > 0)
                    s.append(',');
                // Offset 0 writes the bare weekday. A negative offset keeps its sign, so -1 on a
                // Friday writes -1FR.
                if (byDayOffset != null && byDayOffset[i] != 0)
                    s.append(byDayOffset[i]);
                // The bit position minus 16 is the DAYS index: 0x200000 has 21 trailing zeros,
                // giving DAYS[5], "FR".
                s.append(DAYS[Integer.numberOfTrailingZeros(byDayMask[i]) - 16]);
            }
        }
        appendList(s, ";BYMONTHDAY=", byMonthDay, byMonthDayCount);
        appendList(s, ";BYMONTH=", byMonth, byMonthCount);
        return s.toString();
    }

    private static void appendList(StringBuilder s, String key, int[] values, int n) {
        // An unset or empty list writes no key at all.
        if (n <= 0)
            return;
        s.append(key);
        for (int i = 0; i < n; i++) {
            if (i > 0)
                s.append(',');
            s.append(values[i]);
        }
    }
}
