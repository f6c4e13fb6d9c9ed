package com.ixvoria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.calendar.CalendarProviderStub;
import com.ixvoria.stubs.contacts.ContactsProviderStub;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * Registers the stand-in calendar and contacts providers (stubs/) under Robolectric and grants
 * the calendar and contacts permissions, as a user would. The tests and the start command call
 * install once per test, before the app touches either provider.
 */
public final class StubProviders {

    public static void install(Application app) {
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS);
    }

    /**
     * install, the app's tasks provider, and a fresh older data layer over them: SharedInstances keeps its
     * managers in a static field, which would still hold those of an earlier test.
     */
    public static TasksProvider installWithTasks(Application app) throws ReflectiveOperationException {
        install(app);
        TasksProvider provider = Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        Field instance = SharedInstances.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return provider;
    }

    /** A calendar of the given name on a Google account, in the stand-in calendar provider; its id. */
    public static long addCalendar(Application app, String name) {
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "me@example.org");
        calendar.put("account_type", "com.google");
        calendar.put("name", name);
        return ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar));
    }

    /** An event of the calendar from start to end, in this time zone; its id. */
    public static long addEvent(Application app, long calendarId, String title, long start, long end) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
        return ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values));
    }
}
