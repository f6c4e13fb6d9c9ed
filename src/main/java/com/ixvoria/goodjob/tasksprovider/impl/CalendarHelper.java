/*
 * Reads and writes Android calendar data through the ContentResolver. It queries event instances
 * in a time window, limited to the calendars configured as busy, and it inserts, updates and
 * deletes events and reminders. The class implements the creator interface itself, but its
 * task-level methods take a creator as a parameter. Each of those methods first maps a task's
 * values to calendar columns with calendarValuesForTask and then hands the result to that creator.
 * Adding an event for a task also attaches a default alert reminder once the event insert returns
 * an id.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.ixvoria.goodjob.tasksprovider.Config;

import java.util.TimeZone;

public class CalendarHelper implements TasksProvider.CalendarEventCreator {

    /**
     * Number of minutes before the event start for the alert reminder that addEventForTask
     * attaches to every event it creates.
     */
    static final int REMINDER_MINUTES_DEFAULT = 15;

    Context context;

    public CalendarHelper(Context c) {
        this.context = c;
    }

    /**
     * Columns of the cursor returned by getCalendarEvents, in this order: index 0 is begin, 1 is
     * end and 2 is availability.
     */
    public static final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.AVAILABILITY,
    };

    /**
     * With no busy calendar configured, the always-false "0 = 1" makes the query return no rows
     * instead of matching instances from every calendar.
     */
    public String buildInstancesQuerySelection() {
        long[] ids = Config.getBusyCalendarIds(context);
        if (ids.length > 0)
            return CalendarContract.Instances.CALENDAR_ID + " IN (" + Config.calendarIdsToString(ids) + ")";
        else
           return "0 = 1";
    }

    /**
     * Returns instances whose window overlaps from..to (epoch millis), sorted by begin ascending.
     * It returns null when there is no resolver or the query throws, so callers must check for
     * null and must close a returned cursor.
     */
    public Cursor getCalendarEvents(long from, long to) {
        Cursor cur = null;

        ContentResolver cr = context.getContentResolver();
        if (cr == null)
            return null;

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the window start and then the end as two appended path segments,
        // so these two calls must stay in this order.
        ContentUris.appendId(builder, from);
        ContentUris.appendId(builder, to);

        String where = buildInstancesQuerySelection();

        try {
            cur = cr.query(builder.build(), INSTANCE_PROJECTION, where, null, CalendarContract.Instances.BEGIN + " ASC");
        } catch(Exception exc) {
            // A failure is only printed, so the caller sees the same null as when no resolver is
            // available.
            exc.printStackTrace();
        }
        return cur;
    }

    //-----------------------------------------
    //-- ContentProvider access ---------------
    //-----------------------------------------

    @Override
    public long addReminder(ContentValues values) {
        // Returns the new reminder row id parsed from the returned URI, or -1 when there is no
        // resolver or the insert yields no URI.
        ContentResolver cr;
        cr = context.getContentResolver();
        if (cr != null) {
            Uri uri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
            if (uri != null)
                return ContentUris.parseId(uri);
        }
        return -1;
    }

    @Override
    public long addEvent(ContentValues values) {
        ContentResolver cr;
        // An event needs a calendar id, so without a default calendar nothing is inserted and the
        // method returns -1. The caller's values object is changed in place with the calendar id
        // and timezone.
        Long calendarId = Config.getDefaultCalendar(context);
        if (calendarId != null) {
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            cr = context.getContentResolver();
            if (cr != null) {
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri != null)
                    return ContentUris.parseId(uri);
            }
        }
        return -1;
    }

    @Override
    public int updateEvent(long eventId, ContentValues values) {
        ContentResolver cr;
        cr = context.getContentResolver();
        if (cr != null) {
            try {
                return cr.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), values, null, null);
            } catch(IllegalArgumentException exc) {
            }
        }
        return 0;
    }

    @Override
    public int deleteEvent(long eventId) {
        ContentResolver cr;
        cr = context.getContentResolver();
        if (cr != null) {
            // Returns the number of rows deleted, which is 0 when the event id does not exist.
            return cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        }
        return 0;
    }

    //-----------------------------------------
    //-- Calendar event manager for tasks -----
    //-----------------------------------------

    private ContentValues calendarValuesForTask(ContentValues values) {
        // Only keys present in the task values are mapped, so an update changes only the fields it
        // was given. DTEND is copied whenever dateStart exists, even if dateEnd is absent, in
        // which case it is stored as null. A description is kept only when its mime type is
        // missing or "text/plain"; a description in any other format is dropped.
        ContentValues cv = new ContentValues();

        Long dateStart = values.getAsLong("dateStart");
        if (dateStart != null) {
            cv.put(CalendarContract.Events.DTSTART, dateStart);
            cv.put(CalendarContract.Events.DTEND, values.getAsLong("dateEnd"));
        }

        if (values.containsKey("title"))
            cv.put(CalendarContract.Events.TITLE, Utils.nonEmpty(values.getAsString("title")));

        if (values.containsKey("description")) {
            String dMimeType = values.getAsString("descriptionMimeType");
            if (dMimeType == null || dMimeType.equals("text/plain")) {
                cv.put(CalendarContract.Events.DESCRIPTION, Utils.nonEmpty(values.getAsString("description")));
            }
        }

        return cv;
    }

    public long addEventForTask(TasksProvider.CalendarEventCreator calendarEventCreator, ContentValues values) {
        // Returns the new event id, or -1 when the insert failed. The reminder's result is
        // ignored, so an event can exist without its reminder.
        long result = calendarEventCreator.addEvent(calendarValuesForTask(values));
        if (result != -1) {
            ContentValues cv = new ContentValues();
            cv.put(CalendarContract.Reminders.EVENT_ID, result);
            cv.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            cv.put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES_DEFAULT);
            calendarEventCreator.addReminder(cv);
        }
        return result;
    }

    public int updateEventForTask(TasksProvider.CalendarEventCreator calendarEventCreator, long eventId, ContentValues newValues) {
        try {
            // When the task values contain none of the mapped keys, no update is issued and the
            // method returns 0.
            ContentValues values = calendarValuesForTask(newValues);
            if (values.size() > 0)
                return calendarEventCreator.updateEvent(eventId, values);
        } catch(IllegalArgumentException exc) {
            // The exception is logged with the event id and the raw values, then rethrown so the
            // caller still sees the failure.
            Log.e(TasksProvider.TAG, "Failed updating calendar event " + eventId + " cv " + newValues.toString());
            throw exc;
        }
        return 0;
    }

    public int deleteEvent(TasksProvider.CalendarEventCreator calendarEventCreator, long eventId) {
        return calendarEventCreator.deleteEvent(eventId);
    }
}
