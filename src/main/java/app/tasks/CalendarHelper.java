/*
 * Helpers for the busy-calendar settings and work schedules of the tasks provider. Busy calendar
 * ids are kept as a comma-joined string in multi-process shared preferences; when that value is
 * absent or cannot be parsed, getBusyCalendarIds picks a default calendar from the system calendar
 * provider and writes it back. Weekly schedules are EventIndex objects that map Calendar day
 * constants to lists of TimeSlot values, given in milliseconds after midnight. Other helpers build
 * the fixed default schedules, load the stored work hours, group days that share a slot, and
 * format a time of day for display.
 */
package app.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.completion.Interpolation;
import app.permission.PermissionUtil;
import app.schedule.SortComparator;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class CalendarHelper {

    public static final String[] dayNames = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

    /**
     * Joins the ids with commas and no spaces, for example {3, 7} gives "3,7"; no ids gives the
     * empty string, which getBusyCalendarIds reads back as an explicit empty list.
     */
    public static String joinIds(long... ids) {
        if (ids.length == 0) return "";

        // Reserves about 10 characters per id; the builder grows past this when needed.
        StringBuilder builder = new StringBuilder(ids.length * 10);
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) builder.append(',');
            builder.append(ids[i]);
        }
        return builder.toString();
    }

    /**
     * Builds a fixed schedule: 18:00 to 20:00 on Monday to Friday, and 10:00 to 12:00 plus 14:00
     * to 17:00 on Saturday and Sunday.
     */
    public static EventIndex createOffHoursSchedule() {
        int[] workDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY};
        int[] shortWorkDays = {Calendar.SUNDAY, Calendar.SATURDAY};

        TimeSlotList fullOffHours = new TimeSlotList();
        // Times are milliseconds after midnight, so 18 * 3600 * 1000 = 64,800,000 is 18:00.
        fullOffHours.add(new TimeSlot(18 * 3600 * 1000, 20 * 3600 * 1000));

        TimeSlotList offDays = new TimeSlotList();
        offDays.add(new TimeSlot(10 * 3600 * 1000, 12 * 3600 * 1000));
        offDays.add(new TimeSlot(14 * 3600 * 1000, 17 * 3600 * 1000));

        EventIndex offHours;
        offHours = new EventIndex();
        for (int workDay : workDays) {
            offHours.addSlots(workDay, fullOffHours);
        }

        for (int offDay : shortWorkDays) {
            offHours.addSlots(offDay, offDays);
        }

        return offHours;
    }

    /**
     * Builds a fixed schedule of 9:00 to 13:00 and 14:00 to 18:00 on Monday to Friday.
     */
    public static EventIndex createWorkSchedule() {
        int[] workDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY};
        TimeSlotList workSlots = new TimeSlotList();

        workSlots.add(new TimeSlot(9 * 3600 * 1000, 13 * 3600 * 1000));
        workSlots.add(new TimeSlot(14 * 3600 * 1000, 18 * 3600 * 1000));

        EventIndex workSchedule = new EventIndex();

        for (int workDay : workDays) {
            workSchedule.addSlots(workDay, workSlots);
        }

        return workSchedule;
    }

    /**
     * Returns null without querying when calendar permissions are missing. Otherwise it runs up to
     * five queries, each loosening the filter, and returns the first calendar id found. Every
     * query requires at least contributor access.
     */
    public static Long findDefaultCalendarId(Context context) {
        if (!PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        String exchangeSelection = CalendarContract.Calendars.ACCOUNT_TYPE + " = ? AND " +
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR /* 500 */ + " AND " +
            CalendarContract.Calendars.VISIBLE + " = ? AND " +
            CalendarContract.Calendars.SYNC_EVENTS + " = ?";
        // The first two queries also require a specific account type, plus a visible calendar with
        // syncing turned on.
        String[] exchangeArgs = {"com.android.exchange", "1", "1"};
        Long id = queryCalendarId(resolver, exchangeSelection, exchangeArgs);
        if (id != null) return id;
        String googleSelection = CalendarContract.Calendars.ACCOUNT_TYPE + " = ? AND " +
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR + " AND " +
            CalendarContract.Calendars.VISIBLE + " = ? AND " +
            CalendarContract.Calendars.SYNC_EVENTS + " = ?";
        String[] googleArgs = {"com.google", "1", "1"};
        id = queryCalendarId(resolver, googleSelection, googleArgs);
        if (id != null) return id;
        // The third query drops the account type, and the fourth also drops the sync requirement.
        String secondSelection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR + " AND " +
            CalendarContract.Calendars.VISIBLE + " = ? AND " +
            CalendarContract.Calendars.SYNC_EVENTS + " = ?";
        String[] secondArgs = {"1", "1"};
        id = queryCalendarId(resolver, secondSelection, secondArgs);
        if (id != null) return id;
        String thirdSelection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR + " AND " +
            CalendarContract.Calendars.VISIBLE + " = ?";
        String[] thirdArgs = {"1"};
        id = queryCalendarId(resolver, thirdSelection, thirdArgs);
        if (id != null) return id;

        // Only the access level constraint.

        return queryCalendarId(resolver, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR, null);
    }

    /**
     * Reads the stored ids. A stored empty string means "no calendars" and gives an empty array
     * without any lookup. A missing value or any unparsable entry triggers the default lookup,
     * whose result is persisted.
     */
    public static long[] getBusyCalendarIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.ixvoria.tasksprovider", Context.MODE_MULTI_PROCESS);
        long[] calendarIds = null;
        String stored = prefs.getString("busy_calendar_ids", null);

        if (stored != null) {
            if (TextUtils.isEmpty(stored)) {
                calendarIds = new long[0];
            } else {
                String[] split = stored.split(",");
                calendarIds = new long[split.length];
                for (int i = 0; i < split.length; i++) {
                    try {
                        calendarIds[i] = Long.parseLong(split[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // A single bad entry throws away the whole stored list, so the default
                        // replaces it.
                        calendarIds = null;
                        break;
                    }
                }
            }
        }

        if (calendarIds == null) {
            // Serializes default selection and the write within this process, so concurrent first
            // calls store one value.
            synchronized (CalendarHelper.class) {
                Long defaultCalendarId = findDefaultCalendarId(context);
                if (defaultCalendarId != null) {
                    calendarIds = new long[]{defaultCalendarId};
                } else {
                    // Storing "" when no default exists means later calls return the empty array
                    // and do not query again.
                    calendarIds = new long[0];
                }

                SharedPreferences.Editor editor = context.getSharedPreferences("com.ixvoria.tasksprovider", Context.MODE_MULTI_PROCESS).edit();
                editor.putString("busy_calendar_ids", joinIds(calendarIds));
                // commit writes synchronously before the provider flag is raised, so readers that
                // see the flag also find the new value.
                editor.commit();
                TasksProvider.busyCalendarsChanged = true;
            }
        }

        return calendarIds;
    }

    /**
     * Called once per process before the tasks are first planned: settles the busy calendars,
     * storing the default calendar when none was chosen.
     */
    public static void initialize(Context context) {
        getBusyCalendarIds(context);
    }

    /**
     * Formats milliseconds after midnight. For example, 47,100,000 gives hours 13 and minutes 785
     * - 780 = 5, which in 12-hour mode is "1:05pm".
     */
    public static String formatTime(long time, Context context) {
        int hours = (int) (time / 3600000L);
        int minutes = (int) (time / 60000L - hours * 60);
        String formatted;

        if (DateFormat.is24HourFormat(context)) {
            if (minutes == 0) {
                formatted = hours + ":00";
            } else {
                formatted = hours + ":" + Interpolation.join(minutes < 10 ? "0" : "", minutes);
            }
        } else {
            // Hour 0 and hour 12 both give 0 here and display as 12, so midnight is "12am" and
            // noon is "12pm".
            int displayHours = hours % 12;
            if (displayHours == 0) {
                displayHours = 12;
            }

            if (minutes == 0) {
                formatted = displayHours + (hours < 12 ? "am" : "pm");
            } else if (minutes < 10) {
                formatted = displayHours + ":0" + minutes + (hours < 12 ? "am" : "pm");
            } else {
                formatted = displayHours + ":" + minutes + (hours < 12 ? "am" : "pm");
            }
        }

        return formatted;
    }

    /**
     * Returns the _ID of the first calendar row matching the selection, or null when there is none
     * or the cursor is null; the cursor is always closed here.
     */
    public static Long queryCalendarId(ContentResolver resolver, String selection, String[] selectionArgs) {
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        uri.buildUpon().appendQueryParameter("limit", "1");
        String[] projection = {CalendarContract.Calendars._ID};
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

        Long id = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }

        return id;
    }

    /**
     * Walks every weekday once, starting at the locale's first day of the week, and maps each slot
     * to the days that contain it, in week order. Keys are matched with SortComparator(3) rather
     * than equals.
     */
    public static TreeMap groupSlotsByDay(EventIndex slots) {
        SortComparator comparator = new SortComparator(3);
        TreeMap<TimeSlot, List<Integer>> groupedDays = new TreeMap<>(comparator);
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

        for (int i = 0; i < EventIndex.WEEK_DAYS.length; i++) {
            Integer day = firstDayOfWeek;
            ArrayList dayBasedTimeSlots = slots.slotsFor(day);

            if (dayBasedTimeSlots != null) {
                int timeSlotsNo = dayBasedTimeSlots.size();
                for (int j = 0; j < timeSlotsNo; j++) {
                    TimeSlot timeSlot = (TimeSlot) dayBasedTimeSlots.get(j);
                    List<Integer> days = groupedDays.get(timeSlot);

                    if (days == null) {
                        days = new ArrayList<>();
                        groupedDays.put(timeSlot, days);
                    }

                    days.add(firstDayOfWeek);
                }
            }

            // Steps to the next Calendar day constant and wraps after the last. With 7 entries and
            // Monday (2) first, the order is 2, 3, 4, 5, 6, 7 and then 7 % 7 + 1 = 1, which is
            // Sunday.
            firstDayOfWeek = firstDayOfWeek % EventIndex.WEEK_DAYS.length + 1;
        }

        return groupedDays;
    }

    /**
     * Returns the stored work_hours JSON schedule only when it parses, loadFromJson succeeds and
     * slotCount() returns 1; otherwise it returns the default two-slot schedule.
     */
    public static EventIndex loadWorkSchedule(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.ixvoria.tasksprovider", Context.MODE_MULTI_PROCESS);
        EventIndex schedule;
        try {
            String scheduleText = prefs.getString("work_hours", null);

            if (scheduleText != null) {
                JSONObject scheduleJson = new JSONObject(scheduleText);
                schedule = new EventIndex();

                if (schedule.loadFromJson(scheduleJson) && schedule.slotCount() == 1) {
                    return schedule;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        schedule = new EventIndex();
        TimeSlotList defaultSlots = new TimeSlotList();
        defaultSlots.add(new TimeSlot(EventIndex.FIRST_SLOT_BEGIN, EventIndex.FIRST_SLOT_END));
        defaultSlots.add(new TimeSlot(EventIndex.SECOND_SLOT_BEGIN, EventIndex.SECOND_SLOT_END));

        for (int day : EventIndex.WORK_DAYS) {
            // Every work day is given the same list instance, so changing one day's list changes
            // them all.
            schedule.slotsByDay.put(day, defaultSlots);
        }

        return schedule;
    }
}
