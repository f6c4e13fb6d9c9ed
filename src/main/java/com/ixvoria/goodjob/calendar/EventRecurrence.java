package com.ixvoria.goodjob.calendar;

import android.content.res.Resources;

import com.ixvoria.zime.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import calendar.RecurrenceRule;

/**
 * An RRULE in the field names the older editors, cards and data layer use: freq 4 DAILY, 5 WEEKLY,
 * 6 MONTHLY, 7 YEARLY; weekdays are flags 0x10000 (SU) to 0x400000 (SA), bydayNum holds the
 * ordinal of each one (0 = every). It is parsed, compared and written as calendar.RecurrenceRule,
 * the current version's form of the same rule. A standard recurrence is one of the forms the
 * editors offer, built from the start date of the event; any other rule is left as it is.
 */
public class EventRecurrence {

	/**
	 * STD_MONTHDAY repeats on the nth weekday of the month, STD_MONTHLY on the same date.
	 */
	public enum StandarRecurrences {
		STD_DAILY, STD_WEEKDAYS, STD_WEEKLY, STD_MONTHDAY, STD_MONTHLY, STD_YEARLY
	}

	public int freq;
	public String until;
	public int count;
	public int interval;
	public int[] byday;
	public int[] bydayNum;
	public int bydayCount;
	public int[] bymonthday;
	public int bymonthdayCount;
	public int[] bymonth;
	public int bymonthCount;

	/**
	 * Callers pass their resources or null; building a rule needs none.
	 */
	public EventRecurrence(Resources resources) {
	}

	private RecurrenceRule toRule() {
		RecurrenceRule rule = new RecurrenceRule();
		rule.frequency = freq;
		rule.until = until;
		rule.count = count;
		rule.interval = interval;
		rule.byDayMask = byday;
		rule.byDayOffset = bydayNum;
		rule.byDayCount = bydayCount;
		rule.byMonthDay = bymonthday;
		rule.byMonthDayCount = bymonthdayCount;
		rule.byMonth = bymonth;
		rule.byMonthCount = bymonthCount;
		return rule;
	}

	@Override
	public String toString() {
		return toRule().toString();
	}

	/**
	 * The editors' position of each standard recurrence in RecurrenceRule.byPosition.
	 */
	private static int position(StandarRecurrences standard) {
		switch (standard) {
		case STD_DAILY: return 1;
		case STD_WEEKDAYS: return 2;
		case STD_WEEKLY: return 3;
		case STD_MONTHDAY: return 4;
		case STD_MONTHLY: return 5;
		default: return 6;
		}
	}

	public static EventRecurrence computeEventRecurrence(Resources r, StandarRecurrences standard, Calendar start) {
		RecurrenceRule rule = RecurrenceRule.byPosition(position(standard), start);
		EventRecurrence recurrence = new EventRecurrence(r);
		recurrence.freq = rule.frequency;
		recurrence.byday = rule.byDayMask;
		recurrence.bydayNum = rule.byDayOffset;
		recurrence.bydayCount = rule.byDayCount;
		recurrence.bymonthday = rule.byMonthDay;
		recurrence.bymonthdayCount = rule.byMonthDayCount;
		recurrence.bymonth = rule.byMonth;
		recurrence.bymonthCount = rule.byMonthCount;
		return recurrence;
	}

	/**
	 * Whether the rule has the form of the standard recurrence. Its weekday, ordinal, day and
	 * month are not compared: a standard rule is rebuilt from the start (CalendarEvent.setRule), so
	 * an event moved to another day keeps its form. The weekdays are Monday to Friday, and a rule
	 * with a count, an end or an interval is no standard one.
	 */
	private static boolean is(StandarRecurrences standard, String rrule, long start) {
		RecurrenceRule rule = RecurrenceRule.parse(rrule);
		if (rule == null) {
			return false;
		}
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(start);
		RecurrenceRule form = RecurrenceRule.byPosition(position(standard), cal);
		if (standard != StandarRecurrences.STD_WEEKDAYS && rule.byDayCount == 1 && form.byDayCount == 1
				&& (rule.byDayOffset[0] != 0) == (form.byDayOffset[0] != 0)) {
			rule.byDayMask = form.byDayMask;
			rule.byDayOffset = form.byDayOffset;
		}
		if (rule.byMonthDayCount == 1 && form.byMonthDayCount == 1) {
			rule.byMonthDay = form.byMonthDay;
		}
		if (rule.byMonthCount == 1 && form.byMonthCount == 1) {
			rule.byMonth = form.byMonth;
		}
		return rule.matches(form);
	}

	/**
	 * The first standard recurrence the rule is, from the start date, or null.
	 */
	public static StandarRecurrences computeStandardType(Resources r, String rrule, long start) {
		for (StandarRecurrences standard : StandarRecurrences.values()) {
			if (is(standard, rrule, start)) {
				return standard;
			}
		}
		return null;
	}

	public static boolean isStandard(String rrule, long start, Resources r) {
		return computeStandardType(r, rrule, start) != null;
	}

	public static boolean isDaily(String rrule, Resources r) {
		return is(StandarRecurrences.STD_DAILY, rrule, System.currentTimeMillis());
	}

	public static boolean isWeekDays(String rrule, Resources r) {
		return is(StandarRecurrences.STD_WEEKDAYS, rrule, System.currentTimeMillis());
	}

	public static boolean isWeekly(String rrule, Resources r, long start) {
		return is(StandarRecurrences.STD_WEEKLY, rrule, start);
	}

	public static boolean isMonthlyWeekDay(String rrule, Resources r, long start) {
		return is(StandarRecurrences.STD_MONTHDAY, rrule, start);
	}

	public static boolean isMonthlyDay(String rrule, Resources r, long start) {
		return is(StandarRecurrences.STD_MONTHLY, rrule, start);
	}

	public static boolean isYearly(String rrule, Resources r, long start) {
		return is(StandarRecurrences.STD_YEARLY, rrule, start);
	}

	/**
	 * Calendar.DAY_OF_WEEK (1 = Sunday) to its weekday flag.
	 */
	public static int calendarDay2Day(int calendarDay) {
		return RecurrenceRule.toWeekdayFlag(calendarDay);
	}

	public static String dayToString(Resources r, int day) {
		return r.getStringArray(R.array.long_days)[Integer.numberOfTrailingZeros(day) - 16];
	}

	/**
	 * month as Calendar.MONTH (0 = January).
	 */
	public static String monthToString(Resources r, int month) {
		return r.getStringArray(R.array.long_months)[month];
	}

	public static String computeRecurrenceDuration(long duration, boolean allDay) {
		return RecurrenceRule.formatDuration(duration, allDay);
	}

	public static String computeRecurrenceDate(Calendar date) {
		return RecurrenceRule.buildUntil(date);
	}

	public static boolean areSameRecurrence(CalendarEvent event, CalendarEvent other) {
		return event.areSameRecurrenceRules(other);
	}
}
