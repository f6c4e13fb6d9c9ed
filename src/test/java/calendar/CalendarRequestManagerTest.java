/*
 * Exercises CalendarRequestManager and TaskRequestManager, both reached through the
 * FragmentRegistry singleton, against calendars and events inserted with CalendarContract into the
 * installed providers. Each test adds its own calendars before calling helper(), and the registry
 * is reset in setUp, so the manager it returns sees only those calendars. The tests cover calendar
 * listing and the choice of default and busy calendars, then the loading window around a shown day
 * and reloads when the provider changes. They also cover creating, reading, moving and deleting
 * events, recurring and all-day ones included, reminders and attendees, task saving, and the
 * debriefing row kept for each event.
 */
package calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.calendar.view.CalendarController;
import app.pool.FragmentRegistry;
import app.tasks.CalendarHelper;
import fr.arnaudguyon.smartgl.opengl.SmartGLView;

/**
 * The calendar jobs through FragmentRegistry's CalendarRequestManager, on calendars and events
 * made up in the stand-in calendar provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarRequestManagerTest {
    Application app;
    ContentResolver cr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubProviders.install(app);
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // The tasks store's start-up upkeep settles the busy calendars; let it finish before the
        // test adds its calendars.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each WorkerThread is joined for up to five seconds, and an interrupt becomes an
            // AssertionError because setUp declares no checked exceptions.
            if (thread instanceof WorkerThread) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Clearing the singleton makes helper() build a new registry rather than reuse one from an
        // earlier test.
        FragmentRegistry.instance = null;
        cr = app.getContentResolver();
    }

    /**
     * Adds a calendar row and returns its id; the name fills both NAME and the display name, and
     * the account is also stored as the owner account.
     */
    long addCalendar(String account, String type, String name, int color, int access) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, type);
        v.put(CalendarContract.Calendars.NAME, name);
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, access);
        v.put(CalendarContract.Calendars.OWNER_ACCOUNT, account);
        return ContentUris.parseId(cr.insert(CalendarContract.Calendars.CONTENT_URI, v));
    }

    /**
     * Returns epoch milliseconds for the given day and hour of the fixed month used throughout, in
     * the default time zone, at minute zero.
     */
    static long at(int day, int hour) {
        return new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, 0).getTimeInMillis();
    }

    CalendarRequestManager helper() {
        return FragmentRegistry.getInstance(app).getHelper();
    }

    @Test
    public void listsCalendarsPicksDefaultAndBusyAndTogglesSyncAndVisibility() {
        // In CalendarContract, access level 700 is the owner level and 200 the read level.
        long local = addCalendar("me@example.org", "LOCAL", "Home", 0x112233, 700);
        // A read-only shared calendar: the default-calendar search must pass it over.
        addCalendar("holidays@example.org", "com.google", "Holidays", 0x445566, 200);
        long work = addCalendar("me@example.org", "com.google", "Work", 0x778899, 700);
        // the start-up settled the busy calendars before these existed: as on a first start with them
        app.getSharedPreferences("com.ixvoria.tasksprovider", 0).edit().remove("busy_calendar_ids").commit();

        CalendarRequestManager helper = helper();
        // All three calendars are listed, the read-only one included.
        assertEquals(3, helper.calendars.size());
        CalendarInfo info = CalendarRequestManager.findCalendarById(helper.calendars, work);
        assertEquals("me@example.org", info.accountName);
        assertEquals("Work", info.displayName);
        // The stored colour 0x778899 comes back as 0xff778899, the same colour made opaque.
        assertEquals(0xff778899, info.displayColor);
        assertEquals(700, info.accessLevel);

        // With the stored busy ids removed, Work is both the default and the only busy calendar,
        // and the preference now holds its id as a decimal string.
        assertEquals(Long.valueOf(work), CalendarHelper.findDefaultCalendarId(app));
        assertArrayEquals(new long[] { work }, CalendarHelper.getBusyCalendarIds(app));
        assertEquals(Long.toString(work), app.getSharedPreferences("com.ixvoria.tasksprovider", 0)
                .getString("busy_calendar_ids", null));

        ContentValues off = new ContentValues();
        off.put(CalendarContract.Calendars.SYNC_EVENTS, 0);
        // Sync is turned off by a direct provider update, after which isSyncEvents reports false
        // for the info fetched before it.
        cr.update(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, work), off, null, null);
        assertFalse(info.isSyncEvents(app));
        CalendarRequestManager.findCalendarById(helper.calendars, local).setVisible(app, false);
        // Once Home is hidden, filtering with only the first flag set leaves two of the three
        // calendars, and with all three flags set none is left.
        assertTrue(helper.filterCalendars(app, true, false, false).size() == 2);
        assertEquals(0, helper.filterCalendars(app, true, true, true).size());
    }

    @Test
    public void loadsTheWindowAroundTheShownDayAndReloadsOnChange() throws Exception {
        long cal = addCalendar("me@example.org", "LOCAL", "Home", 0x112233, 700);
        CalendarRequestManager helper = helper();
        // A change another app makes in the provider reaches the manager's observer, whose check
        // thread then has the data reloaded and the listeners told.
        CountDownLatch reloaded = new CountDownLatch(1);
        // The listener counts the latch down when the core tells its listeners that data was
        // reloaded.
        FragmentRegistry.getInstance(app).getCore().addListener(reloaded::countDown);
        // The manager is itself the ContentObserver and is registered on the calendars Uri without
        // descendants; the event insert must still reach it, as the positive lastChangeTime shows.
        cr.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, false, helper);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, cal);
        v.put(CalendarContract.Events.TITLE, "From another app");
        v.put(CalendarContract.Events.DTSTART, at(14, 8));
        v.put(CalendarContract.Events.DTEND, at(14, 9));
        cr.insert(CalendarContract.Events.CONTENT_URI, v);
        assertTrue(helper.lastChangeTime > 0);
        // The reload runs on another thread, so the latch is awaited for up to five seconds.
        assertTrue(reloaded.await(5, TimeUnit.SECONDS));

        TimeCursor day = new TimeCursor();
        day.setTimeInMillis(at(14, 12));
        // The shown day's dayId is the centre from which every window below is counted.
        int center = day.dayId;
        // One-hour events are saved at -30, -10, 25 and 45 days from the centre.
        for (int offset : new int[] { -30, -10, 25, 45 }) {
            new CalendarEvent(app, 2, at(14, 9) + offset * TimeCursor.msPerDay,
                    at(14, 10) + offset * TimeCursor.msPerDay, "Day " + offset, "", cal, 0, 0).save(app, false);
        }
        CalendarController controller = new CalendarController(null, app, new SmartGLView(app), false, null);
        new CalendarRequestTask(controller, helper, app, center, center - 20, center + 30,
                CalendarRequestManager.INSTANCE_PROJECTION).run();
        // The window runs from centre - 20 to centre + 30, which holds the events at -10 and 25
        // plus the one inserted at offset 0: three requests.
        assertEquals(center - 20, helper.windowStart);
        assertEquals(center + 30, helper.windowEnd);
        assertEquals(3, helper.requests.size());

        // Moving on 40 days loads [center + 31, center + 70] on the right, then trims the window
        // to at most 40 days before and 60 after the new centre.
        new CalendarRequestTask(controller, helper, app, center + 40, center + 31, center + 70,
                CalendarRequestManager.INSTANCE_PROJECTION).run();
        // The new centre is centre + 40, and 40 days before it is the old centre, so the start
        // moves from centre - 20 to centre while centre + 70 stays within 60 days after. The
        // events at 0, 25 and 45 remain, giving three again.
        assertEquals(center, helper.windowStart);
        assertEquals(center + 70, helper.windowEnd);
        assertEquals(3, helper.requests.size());

        // The tasks side: a task's notes come back as its location, and an update moves it to
        // another list.
        TaskRequestManager core = FragmentRegistry.getInstance(app).getCore();
        // A one-hour task is created, and its location holds the text expected back as its notes.
        TaskItem task = new TaskItem(app, 0, 0, 0L, "Plan trip", "", null, 0, false, TimeCursor.msPerHour, 0);
        task.location = "Book the train";
        long taskId = core.saveTask(app, task, false);
        TaskItem read = core.getTaskByInstance(taskId, app);
        assertEquals("Book the train", read.location);
        long other;
        // Any list other than the task's current one is taken from the provider's lists table.
        try (Cursor c = cr.query(Uri.parse("content://com.ixvoria.tasks/lists"), new String[] { "_tlId" },
                "_tlId != " + read.taskListId, null, null)) {
            assertTrue(c.moveToFirst());
            other = c.getLong(0);
        }
        read.taskListId = other;
        core.saveTask(app, read, false);
        // Reading the task back must give the new list id.
        assertEquals(other, (long) core.getTaskByInstance(taskId, app).taskListId);
    }

    @Test
    public void createsUpdatesMovesAndDeletesEvents() {
        long cal = addCalendar("me@example.org", "LOCAL", "Home", 0x112233, 700);
        CalendarRequestManager helper = helper();

        // Type 2 with these times makes a one-hour timed event on day 14 from 9:00.
        CalendarEvent weekly = new CalendarEvent(app, 2, at(14, 9), at(14, 10), "Standup", "Bring notes", cal, 0, 0);
        weekly.location2 = "Room 4";
        weekly.style.type = 2;
        weekly.style.phone = "555-0100";
        // P3600S is a duration of 3600 seconds, one hour, and the rule repeats the event every
        // Monday.
        weekly.setSchedule(at(14, 9), "P3600S", "FREQ=WEEKLY;BYDAY=MO", null);
        weekly.save(app, false);
        assertTrue(weekly.eventId > 0);
        assertTrue(weekly.instanceId > 0);
        Vector instances = helper.queryEvents(app, at(13, 0), at(31, 0));
        // Between day 13 and day 31 the rule gives instances on days 14, 21 and 28, so the third
        // starts at 9:00 on day 28.
        assertEquals(3, instances.size());
        CalendarEvent third = (CalendarEvent) instances.get(2);
        assertEquals(at(28, 9), third.startMillis);
        // The third instance read back carries the notes, second location, rule and style fields
        // saved with the event.
        assertEquals("Bring notes", third.notes);
        assertEquals("Room 4", third.location2);
        assertEquals("FREQ=WEEKLY;BYDAY=MO", third.rrule);
        assertEquals(2, third.style.type);
        assertEquals("555-0100", third.style.phone);

        // Reminders and guests another calendar app wrote are read back field by field.
        ContentValues r = new ContentValues();
        r.put(CalendarContract.Reminders.EVENT_ID, weekly.eventId);
        r.put(CalendarContract.Reminders.MINUTES, 10);
        r.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_EMAIL);
        // The reminder and attendee rows are inserted directly with CalendarContract, not through
        // CalendarEvent.
        cr.insert(CalendarContract.Reminders.CONTENT_URI, r);
        ContentValues a = new ContentValues();
        a.put(CalendarContract.Attendees.EVENT_ID, weekly.eventId);
        a.put(CalendarContract.Attendees.ATTENDEE_NAME, "Ann");
        a.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "ann@example.org");
        a.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
        a.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_OPTIONAL);
        a.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
        cr.insert(CalendarContract.Attendees.CONTENT_URI, a);
        // The rows are loaded on the instance queried before they were inserted, and must still be
        // found.
        third.loadReminders(app);
        Reminder reminder = (Reminder) third.reminders.get(0);
        assertEquals(10, reminder.minutes);
        assertEquals(CalendarContract.Reminders.METHOD_EMAIL, reminder.method);
        third.loadAttendees(app);
        Attendee ann = (Attendee) third.attendees.get(0);
        assertEquals(CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED, ann.status);
        assertEquals(CalendarContract.Attendees.RELATIONSHIP_ATTENDEE, ann.relationship);
        assertEquals(CalendarContract.Attendees.TYPE_OPTIONAL, ann.type);

        // An all-day event given mid-day times is stored on whole UTC days and read back on local
        // day starts.
        CalendarEvent holiday = new CalendarEvent(app, 1, at(24, 15), at(25, 15), "Holiday", "", cal, 0, 0);
        // Type 1 makes the event all-day, so its 15:00 times are not kept as given.
        holiday.save(app, false);
        // queryEvent looks the event up inside a time range, here day 23 to day 27.
        CalendarEvent read = helper.queryEvent(app, holiday.eventId, at(23, 0), at(27, 0));
        assertTrue(read.isAllDay());
        assertEquals(at(24, 0), read.startMillis);

        // Update and move: new title and place, one day and five hours later.
        CalendarEvent dentist = new CalendarEvent(app, 2, at(15, 10), at(15, 11), "Dentist", "", cal, 0, 0);
        dentist.save(app, false);
        dentist.title = "Dentist (moved)";
        TimeCursor from = new TimeCursor();
        from.setTimeInMillis(at(16, 15));
        TimeCursor to = new TimeCursor();
        to.setTimeInMillis(at(16, 16));
        // setTimes takes TimeCursors for the start and end, and moving from 10:00 on day 15 to
        // 15:00 on day 16 is one day and five hours.
        dentist.setTimes(app, from, to);
        dentist.save(app, false);
        CalendarEvent moved = helper.queryEvent(app, dentist.eventId, at(14, 0), at(20, 0));
        assertEquals("Dentist (moved)", moved.title);
        assertEquals(at(16, 15), moved.startMillis);

        // Deleting the recurring event removes every instance.
        assertEquals(weekly.instanceId, helper.deleteEvent(app, weekly));
        // deleteEvent returns the deleted instance id and resets the event's eventId to 0.
        assertEquals(0, weekly.eventId);
        assertNull(helper.queryEvent(app, third.eventId, at(13, 0), at(31, 0)));
        // Two events remain in the range: the holiday on day 24 and the moved dentist appointment
        // on day 16.
        assertEquals(2, helper.queryEvents(app, at(13, 0), at(31, 0)).size());
    }

    @Test
    public void debriefingRowIsCreatedUpdatedAndRepaired() {
        long cal = addCalendar("me@example.org", "LOCAL", "Home", 0x112233, 700);
        CalendarRequestManager helper = helper();
        CalendarEvent meeting = new CalendarEvent(app, 2, at(17, 14), at(17, 15), "Review", "", cal, 0, 0);
        meeting.save(app, false);

        // Loading the status of an event that has no stored row creates one, with a positive row
        // id and status 0.
        CalendarRequestManager.loadDebriefingStatus(app, meeting);
        long row = meeting.rowId;
        assertTrue(row > 0);
        assertEquals(0, meeting.debriefingStatus);
        meeting.debriefingStatus = 2;
        // Status 2 is written into the row just created.
        CalendarRequestManager.updateDebriefingStatus(app, meeting);

        // Saving the event again gives its instance a new id; the stored row is found by event id
        // and repaired, keeping its status.
        meeting.title = "Review (notes)";
        meeting.save(app, false);
        // The event is queried again to get its new instance, whose load must return the original
        // row id and the status 2 written earlier.
        CalendarEvent again = helper.queryEvent(app, meeting.eventId, at(17, 0), at(18, 0));
        assertNotNull(again);
        CalendarRequestManager.loadDebriefingStatus(app, again);
        assertEquals(row, again.rowId);
        assertEquals(2, again.debriefingStatus);
    }
}
