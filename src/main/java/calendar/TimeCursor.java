/*
 * Extends GregorianCalendar so that each change to the date keeps two cached values current: a day
 * index counted from a shared noon anchor, and the weekday. Overridden setters and adders
 * recompute both after date changes but skip the work for time-of-day fields. Static helpers build
 * locale month and weekday names and format times, durations, dates and week ranges. They also
 * read the work schedule to find the first working day and its start time. Short-lived cursors
 * come from ObjectPool and go back to it after each helper call.
 */
package calendar;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.ixvoria.R;

import app.completion.Interpolation;
import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.recycle.Recyclable;
import app.tasks.CalendarHelper;
import app.tasks.EventIndex;
import app.tasks.TimeSlot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/** Calendar that keeps a day index and the weekday in sync with its time. */
public final class TimeCursor extends GregorianCalendar
            implements Recyclable {
    /**
     * Whole days between this cursor's day and the day of noonMillis; that day is 0, later days
     * are positive and earlier days are negative. Set only by updateDerivedFields.
     */
    public int dayId;
    /**
     * Calendar.DAY_OF_WEEK value (1 is Sunday, 7 is Saturday), refreshed together with dayId.
     */
    public int weekDay;

    public static final long msPerHour, msPerHalfHour, msPerDay;

    /**
     * Tap snapping of the day view: a tap snapped to a half hour, plus snapOffset, must lie within
     * snapRange after the pending slot to create an item there.
     */
    public static final long snapOffset = 0L;
    /**
     * 1800000 ms is thirty minutes.
     */
    public static final long snapRange = 1800000L;

    /**
     * Index 0 is Sunday, so a DAY_OF_WEEK value minus one picks the name.
     */
    public static final String[] shortWeekdayNames;
    public static final String[] longWeekdayNames;
    /**
     * Index 0 is January, so Calendar.MONTH indexes it directly.
     */
    public static final String[] shortMonthNames;
    public static final String[] longMonthNames;
    public static String weekLabel;
    /**
     * Noon of the day on which the first cursor was computed, filled lazily by
     * updateDerivedFields; zero means not yet computed. Every dayId is counted from this instant,
     * so it must not change while day ids are in use.
     */
    public static long noonMillis;
    /**
     * Cache for findUtcZone; it stays null until the first lookup finds a matching id.
     */
    public static TimeZone utcZone;

    // Initialize statics
    static {
        msPerHour = 3600000L;
        msPerHalfHour = msPerHour / 2l;
        msPerDay = msPerHour * 24l;

        shortWeekdayNames = getWeekdayNames(new SimpleDateFormat("EEE", Locale.getDefault()));
        longWeekdayNames = getWeekdayNames(new SimpleDateFormat("EEEE", Locale.getDefault()));

        shortMonthNames = getMonthNames(new SimpleDateFormat("MMM", Locale.getDefault()));
        longMonthNames = getMonthNames(new SimpleDateFormat("MMMM", Locale.getDefault()));

        weekLabel = "Week";
    }

    public final void roundToQuarterHour() {
        // Truncates toward the earlier quarter: minute 44 becomes 30 and 45 stays 45. It calls
        // super.set because the day cannot change.
        super.set(Calendar.MINUTE, (get(Calendar.MINUTE) / 15) * 15);
    }

    public static String capitalize(String rawName) {
        // "mON" becomes "Mon". A one-character name is just upper-cased, and an empty string comes
        // back empty.
        return rawName.length() > 1 ? (rawName.substring(0, 1).toUpperCase() +
                rawName.substring(1).toLowerCase()) : rawName.toUpperCase();
    }

    public static String[] getMonthNames(SimpleDateFormat monthFormat) {
        String[] months = new String[12];
        Calendar monthCal = Calendar.getInstance();
        // Starts from January of the current year and steps one month at a time, so the array
        // order matches Calendar.MONTH.
        monthCal.set(Calendar.MONTH, 0);
        for (int i = 0; i < 12; ++i) {
            months[i] = capitalize(monthFormat.format(monthCal.getTime()));
            monthCal.add(Calendar.MONTH, 1);
        }

        return months;
    }

    public static String[] getWeekdayNames(SimpleDateFormat dayFormat) {
        String[] days = new String[7];
        Calendar dayCal = Calendar.getInstance();
        // Starts on Sunday and steps one day at a time, so the array order matches DAY_OF_WEEK
        // minus one.
        dayCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        for (int i = 0; i < 7; ++i) {
            days[i] = capitalize(dayFormat.format(dayCal.getTime()));
            dayCal.add(Calendar.DAY_OF_WEEK, 1);
        }

        return days;
    }

    public static String formatDuration(long fromMillis) {
        long hours = fromMillis / msPerHour;
        // Minutes left over after the whole hours. For example, 5400000 ms gives hours 1 and mins
        // 90 - 60 = 30, so the result is "1h30".
        long mins = (fromMillis / 60000) - (hours * 60);
        // A zero minute part returns hours alone, so 0 ms gives "0h" and 3600000 gives "1h".
        // Otherwise 300000 gives "5min" and 3900000 gives "1h05", with a single-digit minute
        // padded.
        if (mins == 0)
            return hours+"h";
        if (hours == 0)
            return mins+"min";
        return hours + "h" + (mins < 10 ? "0" : "") + mins;
    }

    public static String formatTime(int hour24, int minute, Context context) {
        // A null context chooses the 24-hour form, so the 12-hour branch below always has a
        // context to read the meridiem strings from.
        boolean is24HourFormat = context == null || DateFormat.is24HourFormat(context);

        if (is24HourFormat) {
            return (minute != 0) ? (hour24 + ":" + Interpolation.join((minute < 10 ? "0" : ""), minute))
                    : (hour24 + ":00");

        } else {
            // Otherwise create a 12-hour dial
            int hourDial = (hour24 % 12);
            // Hours 0 and 12 both show as 12, and 13 shows as 1. Hours below 12 take the
            // premeridiem string.
            if (hourDial == 0)
                hourDial = 12;
            if (minute == 0)
                return hourDial + (hour24 < 12 ? context.getString(R.string.em_premeridiem)
                        : context.getString(R.string.em_postmeridiem));
            else if (minute < 10)
                return hourDial + ":0" + minute + (hour24 < 12 ? context.getString(R.string.em_premeridiem)
                        : context.getString(R.string.em_postmeridiem));
            else
                return hourDial + ":" + minute + (hour24 < 12 ? context.getString(R.string.em_premeridiem)
                        : context.getString(R.string.em_postmeridiem));
        }
    }

    public static int findFirstDayOfWeek(Context context) {
        EventIndex evtemplate = CalendarHelper.loadWorkSchedule(context);
        TimeCursor tmp = ObjectPool.obtain(TimeCursor.class);
        int firstDayOfWeekId = tmp.getFirstDayOfWeek();
        ObjectPool.recycle(tmp);

        // Walks forward from the locale's first weekday, wrapping from 7 back to 1, until the work
        // schedule contains the day. If Monday is the locale's first day and the schedule starts
        // on Tuesday, the result is 3.
        while (!evtemplate.hasDay(firstDayOfWeekId)) {
            firstDayOfWeekId++;
            if (firstDayOfWeekId > 7)
                firstDayOfWeekId = 1;
        }

        return firstDayOfWeekId;
    }

    public static int getWeekStartMinute(Context context) {
        EventIndex evtemplate = CalendarHelper.loadWorkSchedule(context);
        int firstDayOfWeekId = findFirstDayOfWeek(context);
        long millis = evtemplate.workStartMillis(firstDayOfWeekId);
        // Keep only the part past the full hour
        millis = millis - ((int) Math.floor(millis / TimeCursor.msPerHour) * TimeCursor.msPerHour);
        return (int) (millis / 60000);
    }

    public final int getWorkStartHour() {
        FragmentRegistry zSession = FragmentRegistry.peekInstance();
        EventIndex evtemplate = (EventIndex) zSession.menuCache;

        // Reads the schedule cached in the session rather than loading it. Without that cache, a
        // working entry for this weekday, or a start time, the hour defaults to 9.
        if (evtemplate != null && evtemplate.hasDay(weekDay)) {
            Integer fwsms = evtemplate.workStartMillis(weekDay);
            if (fwsms != null) {
                long firstWorkStart = fwsms;
                return (int) (firstWorkStart / TimeCursor.msPerHour);
            }
        }

        return 9;
    }

    public final boolean isWeekStart() {
        // Maps the locale's first day to the weekday just before it. Sunday (1) gives (1 + 5) % 7
        // + 1 = 7, Saturday, and Monday (2) gives 0 + 1 = 1, Sunday.
        int firstDOWOffset = (getFirstDayOfWeek() + 5) % 7;
        int firstCalendarDayOfWeek = firstDOWOffset+1;
        return weekDay == firstCalendarDayOfWeek;
    }


    public static long getWeekStartMillis(Context context) {
        TimeCursor my = ObjectPool.obtain(TimeCursor.class);
        my.setToNow();
        EventIndex evtemplate = CalendarHelper.loadWorkSchedule(context);
        int firstDayOfWeek = findFirstDayOfWeek(context);
        long startTime = evtemplate.workStartMillis(firstDayOfWeek);
        // Today's date at the first working day's start hour and minute. These are time-of-day
        // fields, so the set override does not recompute dayId. Milliseconds are left as they
        // were.
        my.set(Calendar.HOUR_OF_DAY, (int) Math.floor(startTime / TimeCursor.msPerHour));
        my.set(Calendar.MINUTE, getWeekStartMinute(context));
        my.set(Calendar.SECOND, 0);
        long millis = my.getTimeInMillis();
        ObjectPool.recycle(my);
        return millis;
    }

    @SuppressWarnings("MagicConstant")
    public final boolean hasEventsAfter(Context context) {
        FragmentRegistry zSession = FragmentRegistry.getInstance(context);
        EventIndex evtemplate = (EventIndex) zSession.menuCache;
        if (evtemplate == null)
            return false;

        int dayOfWeekId = weekDay;

        // A scheduled working day always counts. Otherwise the previous day's slots are checked,
        // with Sunday (1) wrapping back to Saturday (7).
        if (evtemplate.hasDay(dayOfWeekId))
            return true;

        ArrayList<TimeSlot> dayTimeSlots = evtemplate.slotsFor(dayOfWeekId == 1 ?
                Calendar.SATURDAY : (dayOfWeekId - 1));

        Integer lastEventEnd =
                (dayTimeSlots == null || dayTimeSlots.isEmpty()) ? null :
                        dayTimeSlots.get(dayTimeSlots.size() - 1).end;

        // The previous day's last slot must run past midnight
        return lastEventEnd != null && lastEventEnd > 86400000;
    }

    public final String formatTime(Context context) {
        return formatTime(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), context);
    }

    public static String formatTimeMillis(long time, Context context) {
        TimeCursor tc = ObjectPool.obtain(TimeCursor.class);
        tc.setTimeInMillis(time);
        int hour24 = tc.get(Calendar.HOUR_OF_DAY);
        int minute = tc.get(Calendar.MINUTE);
        ObjectPool.recycle(tc);
        return formatTime(hour24, minute, context);
    }

    public static long toLocalDayStart(long millis) {
        // When no UTC zone is found, the input comes back unchanged.
        TimeZone utcZone = findUtcZone();
        if (utcZone == null)
            return millis;

        // Reads the calendar date as it falls in UTC, then returns local midnight of that same
        // date. An instant late in a UTC day therefore maps to local midnight of that UTC date,
        // even where local time has already reached the next day.
        Calendar utcCal = new GregorianCalendar(utcZone);
        utcCal.setTime(new Date(millis));
        int day = utcCal.get(Calendar.DAY_OF_MONTH);
        int month = utcCal.get(Calendar.MONTH);
        int year = utcCal.get(Calendar.YEAR);

        Calendar localCal = new GregorianCalendar();
        localCal.set(Calendar.YEAR, year);
        localCal.set(Calendar.MONTH, month);
        localCal.set(Calendar.DAY_OF_MONTH, day);
        localCal.set(Calendar.HOUR_OF_DAY, 0);
        localCal.set(Calendar.MINUTE, 0);
        localCal.set(Calendar.SECOND, 0);
        localCal.set(Calendar.MILLISECOND, 0);
        return localCal.getTimeInMillis();
    }

    public static long toUtcDayStart(long millis) {
        TimeZone utcZone = findUtcZone();
        if (utcZone == null)
            return millis;

        // The inverse of toLocalDayStart: reads the date in the default zone and returns UTC
        // midnight of that date.
        Calendar localCal = new GregorianCalendar();
        localCal.setTime(new Date(millis));
        int day = localCal.get(Calendar.DAY_OF_MONTH);
        int month = localCal.get(Calendar.MONTH);
        int year = localCal.get(Calendar.YEAR);

        Calendar utcCal = new GregorianCalendar(utcZone);
        utcCal.set(Calendar.YEAR, year);
        utcCal.set(Calendar.MONTH, month);
        utcCal.set(Calendar.DAY_OF_MONTH, day);
        utcCal.set(Calendar.HOUR_OF_DAY, 0);
        utcCal.set(Calendar.MINUTE, 0);
        utcCal.set(Calendar.SECOND, 0);
        utcCal.set(Calendar.MILLISECOND, 0);
        return utcCal.getTimeInMillis();
    }

    public static TimeZone findUtcZone() {
        // An id equal to "UTC", ignoring case, wins at once. Without one, the last id that
        // contains "UTC" is kept. The result is cached, so the id list is scanned again only while
        // no match has been found.
        if (utcZone == null)
            for (String s : TimeZone.getAvailableIDs())
                if (s.equalsIgnoreCase("UTC")) {
                    utcZone = TimeZone.getTimeZone(s);
                    break;
                } else if (s.contains("UTC"))
                    utcZone = TimeZone.getTimeZone(s); // Found one but keep looking

        return utcZone;
    }

    @Override
    public final void set(int field, int value) {
        // Fields that can move the date recompute dayId and weekDay. Methods in this class call
        // super.set for their own time adjustments so that they skip this work.
        super.set(field, value);
        switch (field) {
            case HOUR:  // Time-of-day fields leave the day unchanged
            case HOUR_OF_DAY:
            case MINUTE:
            case SECOND:
            case MILLISECOND:
                break;
            default:
                updateDerivedFields();
        }
    }

    public final void setTimeOfDay(int hour24, int minute) {
        super.set(Calendar.HOUR_OF_DAY, hour24);
        super.set(Calendar.MINUTE, minute);
        super.set(Calendar.SECOND, 0);
        super.set(Calendar.MILLISECOND, 0);
    }

    public final void setFractionOfDay(float scaleTime) {
        // A fraction of 0.6 gives 14.4 hours, so the time becomes 14:24. Seconds and milliseconds
        // are left as they were.
        float hours = scaleTime * 24f;
        int hoursIndex = (int) hours;
        super.set(Calendar.HOUR_OF_DAY, hoursIndex);
        super.set(Calendar.MINUTE, (int) (hours * 60f - (hoursIndex * 60)));
    }

    public static long getNoonMillis() {
        Locale defloc = Locale.getDefault();
        Calendar noon = new GregorianCalendar(defloc);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTimeInMillis();
    }

    public final void updateDerivedFields() {
        long timeMillis = getTimeInMillis();
        // The first call anchors noonMillis to noon of the current day in the default zone.
        if (noonMillis == 0l)
            noonMillis = getNoonMillis();

        // Move to the evening or morning so the division lands on the right day
        if (timeMillis > noonMillis)
            super.set(Calendar.HOUR_OF_DAY, 18);
        else
            super.set(Calendar.HOUR_OF_DAY, 6);

        super.set(Calendar.MINUTE, 0);
        // Moving to 18:00 or 06:00 keeps the offset six hours or more away from a whole-day
        // multiple, so truncating division lands on the right day. Tomorrow at 10:00 becomes
        // 18:00, an offset of 30 h, giving 30 / 24 = 1. Yesterday at 20:00 becomes 06:00, an
        // offset of -30 h, giving -1.
        long dayOffset = getTimeInMillis() - noonMillis;

        long dayCountLH = dayOffset / msPerHour;
        dayId = (int) (dayCountLH / 24l);

        // Reset to original time
        super.setTimeInMillis(timeMillis);

        weekDay = get(Calendar.DAY_OF_WEEK);
    }

    public final void addDays(int daysCount) {
        // DAY_OF_YEAR arithmetic carries across month and year ends.
        super.add(Calendar.DAY_OF_YEAR, daysCount);   // Can be negative
        updateDerivedFields();
    }

    public final void addSeconds(float seconds) {
        super.add(Calendar.MILLISECOND, (int) (seconds * 1000));   // Can be negative
        updateDerivedFields();
    }

    @Override
    public final void add(int field, int amount) {
        super.add(field, amount);
        // Every field, including time fields, recomputes, because adding hours or minutes can
        // cross midnight.
        updateDerivedFields();
    }

    public final void setToNow() {
        setTime(new Date());
        updateDerivedFields();
    }

    public final void copyFrom(TimeCursor otherTime) {
        this.setTime(otherTime.getTime());
        // The zone can change the weekday and dayId for the same instant, so the recompute must
        // run after the zone is copied.
        this.setTimeZone(otherTime.getTimeZone());
        updateDerivedFields();
    }

    public final void copyFromDayId(int candDayId) {
        // Starts from the noon anchor and moves the given number of days, then truncates to
        // midnight. dayId should come out equal to candDayId; the log entry records when it does
        // not.
        super.setTimeInMillis(noonMillis);
        super.add(Calendar.DAY_OF_YEAR, candDayId);
        super.set(Calendar.HOUR_OF_DAY, 0);
        super.set(Calendar.MINUTE, 0);
        super.set(Calendar.SECOND, 0);
        super.set(Calendar.MILLISECOND, 0);
        updateDerivedFields();

        if (dayId != candDayId)
            Log.e("TimeCursor", "copyFromDayId day has changed from " + candDayId + " to " + dayId +
                    ". TimeZone/Date/Time has changed?");
    }

    public static long nowMillis() {
        TimeCursor tc = ObjectPool.obtain(TimeCursor.class);
        tc.setToNow();
        long now = tc.getTimeInMillis();
        ObjectPool.recycle(tc);
        return now;
    }

    @Override
    public final void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        updateDerivedFields();
    }

    public final String formatLabel() {
        int intDayOfWeek = get(Calendar.DAY_OF_WEEK);
        // Short weekday, day of month, short month and year, separated by spaces.
        return shortWeekdayNames[intDayOfWeek - 1] + " " + get(Calendar.DATE) + " " +
                shortMonthNames[get(Calendar.MONTH)] + " " + get(Calendar.YEAR);
    }

    public static String formatDate(long queryTime) {
        TimeCursor tc = ObjectPool.obtain(TimeCursor.class);
        tc.setTimeInMillis(queryTime);
        String ret = tc.formatLabel();
        ObjectPool.recycle(tc);
        return ret;
    }

    public static String formatDateNoYear(long time) {
        try {
            SimpleDateFormat defaultDF =
                    (SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL);
            // Removes a run of y letters together with the non-letters around it from the locale's
            // full date pattern. "EEEE, MMMM d, y" becomes "EEEE, MMMM d".
            String p = defaultDF.toPattern();
            // Drop the year and the separators around it
            String regex = "[^\\p{Alpha}]*y+[^\\p{Alpha}]*";
            String rp = p.replaceAll(regex, "");
            return new SimpleDateFormat(rp).format(new Date(time));
        } catch (Exception e) {
            // Any failure, such as a formatter that is not a SimpleDateFormat or an invalid
            // stripped pattern, falls back to a fixed US pattern.
            return new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(new Date(time));
        }
    }

    public final void resetToDefaultDate() {
        // Set default date as 01/01/2012
        super.set(Calendar.YEAR, 2012);
        super.set(Calendar.MONTH, Calendar.JANUARY);
        super.set(Calendar.DAY_OF_MONTH, 1);
        // Only the date moves; the time of day is kept.
        updateDerivedFields();
    }

    public final float getFractionOfDay() {
        // The inverse of setFractionOfDay at minute precision: 14:24 gives 14/24 + 24/1440 = 0.6.
        // Seconds are ignored.
        return get(Calendar.HOUR_OF_DAY) / 24f +
                get(Calendar.MINUTE) / 1440f;
    }

    @Override
    public final void onRecycle() {
    }

    @Override
    public final void onReuse() {
        // Resets the zone, which copyFrom may have changed, back to the device default.
        setTimeZone(TimeZone.getDefault());
    }

    @Override
    public final void destroy() {
    }

    public final String formatWeekRange(Context context, int weekNum) {
        TimeCursor startDay = ObjectPool.obtain(TimeCursor.class);
        startDay.copyFrom(this);
        // The range covers the seven days that end the day before this cursor: from seven days
        // back to one day back.
        startDay.addDays(-7);

        TimeCursor endDay = ObjectPool.obtain(TimeCursor.class);
        endDay.copyFrom(this);
        endDay.addDays(-1);

        java.text.DateFormat dateFormat =
                java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());

        String startDate = dateFormat.format(new Date(startDay.getTimeInMillis()));
        String endDate = dateFormat.format(new Date(endDay.getTimeInMillis()));

        // Fills the week_range string with the week number, the start date and the end date, in
        // that order.
        String weekRange = context.getString(R.string.week_range,weekNum,startDate,endDate);

        ObjectPool.recycle(endDay);
        ObjectPool.recycle(startDay);

        return weekRange;
    }
}
