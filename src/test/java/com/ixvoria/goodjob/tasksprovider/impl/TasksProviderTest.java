/*
 * Exercises the tasks content provider through a Robolectric ContentResolver, with one test per
 * behaviour. The behaviours covered are the default account and lists, task defaults and done-date
 * bookkeeping, how a selection is combined with a task id, planning task instances into work hours
 * around calendar events, reordering, settings and score rows, and dropping vanished accounts.
 * setUp registers a fresh provider under com.ixvoria.tasks and waits for its WorkerThread upkeep
 * before any test writes. tearDown shuts the provider down. The helpers build URIs from BASE, read
 * one long column, insert a task and find a list id by name, and every test goes through them or
 * the resolver directly.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ixvoria.stubs.StubProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.tasks.TaskInstances;
import app.tasks.Tasks;
import calendar.WorkerThread;

/** The tasks store as the manifest registers it (authority com.ixvoria.tasks), one test per job. */
@RunWith(RobolectricTestRunner.class)
public class TasksProviderTest {
    /**
     * Prefix for each provider path used by uri(). A path such as "lists" or
     * "settings/last-sync/long" is appended to it unchanged.
     */
    static final String BASE = "content://com.ixvoria.tasks/";
    /**
     * Query string appended to a path so the provider handles the call as a sync adapter's. The
     * list and account inserts below are only accepted with it.
     */
    static final String SYNC = "?caller_is_syncadapter=true";

    /**
     * Kept besides the resolver so tests can reach members the resolver does not expose
     * (getSettings, database, refreshSyncPackages) and shut the provider down afterwards.
     */
    TasksProvider provider;
    ContentResolver resolver;

    @Before
    public void setUp() throws InterruptedException {
        provider = Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Let the start-up upkeep finish before the test writes
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // join waits at most five seconds per worker thread. A thread still running after that
            // is left alone and the test goes on.
            if (thread instanceof WorkerThread) {
                thread.join(5000);
            }
        }
    }

    @After
    public void tearDown() {
        // Runs after each test so the provider's background work does not carry over into the next
        // one.
        provider.shutdown();
    }

    static Uri uri(String path) {
        return Uri.parse(BASE + path);
    }

    /**
     * Queries just the one column and asserts a first row exists, naming the uri and selection in
     * the failure message. A missing row fails the test rather than yielding a default; the cursor
     * is closed by try-with-resources.
     */
    long firstLong(Uri uri, String column, String selection) {
        try (Cursor c = resolver.query(uri, new String[] { column }, selection, null, null)) {
            assertTrue(uri + " " + selection, c.moveToFirst());
            return c.getLong(c.getColumnIndexOrThrow(column));
        }
    }

    /**
     * The title is always set. taskListId is only set when given, so the provider chooses the
     * list. duration is put even when null, so a null duration is sent explicitly. The new id is
     * parsed from the URI that insert returns.
     */
    long insertTask(String title, Long listId, Long duration) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        if (listId != null) values.put("taskListId", listId);
        values.put("duration", duration);
        return ContentUris.parseId(resolver.insert(Tasks.contentUri, values));
    }

    long listId(String name) {
        // Returns _tlId of the first list row whose tlName equals the given name. The test fails
        // if there is none.
        return firstLong(uri("lists"), "_tlId", "tlName = '" + name + "'");
    }

    @Test
    public void firstOpenHasDefaultAccountWorkListAndAfterHoursList() {
        try (Cursor c = resolver.query(uri("account_lists"), new String[] { "acType", "tlName", "tlWorkHours", "tlColor" },
                null, null, "_tlId")) {
            // Sorted by _tlId, so the default account's list comes first and the "After hours"
            // list second.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("default", c.getString(0));
            assertEquals("Tasks", c.getString(1));
            // The default list carries a non-empty tlWorkHours value.
            assertTrue(c.getString(2).length() > 0);
            c.moveToNext();
            assertEquals("After hours", c.getString(1));
            assertEquals(9, c.getLong(3));
        }
        // Only a sync adapter may add lists; the sync adapter's list joins the default account
        ContentValues list = new ContentValues();
        list.put("tlName", "Errands");
        // The new list is tied to the first account row, which on first open is the default
        // account.
        list.put("tlAccountId", firstLong(uri("accounts"), "_acId", null));
        try {
            // Without SYNC, the provider refuses the insert with IllegalArgumentException.
            resolver.insert(uri("lists"), list);
            fail("a list inserted by the app");
        } catch (IllegalArgumentException expected) {
        }
        // The same values succeed once the call is marked as a sync adapter's, making three lists:
        // the two defaults plus Errands.
        assertNotNull(resolver.insert(uri("lists" + SYNC), list));
        assertEquals(3, resolver.query(uri("lists"), null, null, null, null).getCount());
    }

    @Test
    public void tasksTakeDefaultsFollowStatusAndSyncedOnesAreOnlyMarkedDeleted() {
        // No list is given, so the task goes to the default list. The duration is 2 × 3600000 =
        // 7200000 ms.
        long id = insertTask("Call the plumber", null, 2 * 3600000L);
        Uri task = ContentUris.withAppendedId(Tasks.contentUri, id);
        try (Cursor c = resolver.query(task, new String[] { "taskListId", "_rev", "taskOrder", "inCalendar", "dateDone" },
                null, null, null)) {
            c.moveToFirst();
            // The chosen list equals the id stored in the provider's "default-tlid" setting.
            assertEquals(provider.getSettings().getLong("default-tlid").longValue(), c.getLong(0));
            // A new task starts at _rev 1, taskOrder -1 and inCalendar 1, with no dateDone.
            assertEquals(1, c.getLong(1));
            assertEquals(-1, c.getLong(2));
            assertEquals(1, c.getLong(3));
            assertTrue(c.isNull(4));
        }
        ContentValues done = new ContentValues();
        // Setting status 1 fills dateDone with a positive time. Setting status 0 again clears it,
        // which the selection query below confirms.
        done.put("status", 1);
        resolver.update(task, done, null, null);
        assertTrue(firstLong(task, "dateDone", null) > 0);
        done.put("status", 0);
        resolver.update(task, done, null, null);
        assertEquals(0, resolver.query(task, null, "dateDone IS NOT NULL", null, null).getCount());

        // A mistake the store refuses: bulk task updates are for sync adapters
        try {
            // Tasks.contentUri without an id is a bulk update, which the provider rejects from the
            // app.
            resolver.update(Tasks.contentUri, done, null, null);
            fail("bulk update by the app");
        } catch (IllegalArgumentException expected) {
        }

        ContentValues synced = new ContentValues();
        // Giving the task a syncId changes how delete treats it: the delete still reports one row,
        // but the row stays readable with deleted = 1.
        synced.put("syncId", "remote-7");
        resolver.update(task, synced, null, null);
        assertEquals(1, resolver.delete(task, null, null));
        assertEquals(1, firstLong(task, "deleted", null));
        // This task never gets a syncId, so its delete removes it outright. list_tasks then holds
        // only the marked synced task.
        long local = insertTask("Water the plants", null, null);
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Tasks.contentUri, local), null, null));
        assertEquals(1, resolver.query(uri("list_tasks"), new String[] { "title", "tlName" }, null, null, null).getCount());
    }

    @Test
    public void anUpdateOfOneTaskWithAnOrSelectionLeavesTheOtherTasks() {
        long report = insertTask("Report", null, null);
        long slides = insertTask("Slides", null, null);
        ContentValues done = new ContentValues();
        done.put("status", 1);
        // Mark the report done unless it already is
        assertEquals(1, resolver.update(ContentUris.withAppendedId(Tasks.contentUri, report), done,
                "status = 0 OR dateDone IS NULL", null));
        assertEquals(1, firstLong(ContentUris.withAppendedId(Tasks.contentUri, report), "status", null));
        assertEquals(0, firstLong(ContentUris.withAppendedId(Tasks.contentUri, slides), "status", null));
    }

    /** Whether [start, end) lies in one slot of the list: hours of the day for each day. */
    static boolean inSlot(long start, long end, int[] weekdayHours, int[] weekendHours) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        int day = c.get(Calendar.DAY_OF_WEEK);
        // Saturday and Sunday use weekendHours; every other day uses weekdayHours.
        int[] hours = day == Calendar.SATURDAY || day == Calendar.SUNDAY ? weekendHours : weekdayHours;
        // Subtracts the hours and minutes of start. For 14:20 that is (14 × 60 + 20) × 60000 =
        // 51600000 ms. Seconds and milliseconds of start are not subtracted.
        long midnight = start - (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60000L;
        // hours holds pairs of from/to hours, so {9, 13, 14, 18} means 9-13 and 14-18. The
        // interval must fit inside a single pair, and an empty array matches nothing.
        for (int i = 0; i < hours.length; i += 2) {
            if (start >= midnight + hours[i] * 3600000L && end <= midnight + hours[i + 1] * 3600000L) return true;
        }
        return false;
    }

    @Test
    public void instancesPlanTasksIntoWorkHoursAroundBusyEvents() {
        // Stub calendar providers let the planner see the calendar event inserted below.
        StubProviders.install(RuntimeEnvironment.getApplication());
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "Office");
        long calendarId = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar));
        long now = System.currentTimeMillis();
        // The busy event runs from an hour ago until two days from now, so no task should be
        // planned before busyEnd.
        long busyEnd = now + 2 * 24 * 3600000L;
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, "Off-site");
        event.put(CalendarContract.Events.DTSTART, now - 3600000L);
        event.put(CalendarContract.Events.DTEND, busyEnd);
        resolver.insert(CalendarContract.Events.CONTENT_URI, event);

        // Two 90-minute tasks in the default list, one 5-hour task in "After hours", and one task
        // that is then marked done.
        long first = insertTask("Report", null, 90 * 60000L);
        long second = insertTask("Slides", null, 90 * 60000L);
        long evening = insertTask("Tidy the garage", listId("After hours"), 5 * 3600000L);
        long done = insertTask("Old chore", null, 90 * 60000L);
        ContentValues status = new ContentValues();
        status.put("status", 1);
        resolver.update(ContentUris.withAppendedId(Tasks.contentUri, done), status, null, null);

        // Index 3 collects any other id. Staying null means the done task got no visible instance.
        long[][] planned = new long[4][];
        try (Cursor c = TaskInstances.queryVisibleInstances(resolver, new String[] { "_id", "tiDateStart", "tiDateEnd" })) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                // Maps each returned instance to its task. An id other than the first three falls
                // into index 3.
                int i = id == first ? 0 : id == second ? 1 : id == evening ? 2 : 3;
                planned[i] = new long[] { c.getLong(1), c.getLong(2) };
            }
        }
        assertNull(planned[3]);
        int[] work = { 9, 13, 14, 18 };
        // Work hours here are 9-13 and 14-18 with no weekend slots. Each 90-minute instance must
        // fit in one of them after the busy event, and the second must start once the first ends.
        assertTrue(planned[0][0] >= busyEnd && inSlot(planned[0][0], planned[0][1], work, new int[0]));
        assertTrue(planned[1][0] >= planned[0][1] && inSlot(planned[1][0], planned[1][1], work, new int[0]));
        // Two hours at most, in the after-hours slots
        assertEquals(2 * 3600000L, planned[2][1] - planned[2][0]);
        // The after-hours list is checked against 18-20 on weekdays and 10-12 and 14-17 at
        // weekends.
        assertTrue(planned[2][0] >= busyEnd && inSlot(planned[2][0], planned[2][1], new int[] { 18, 20 }, new int[] { 10, 12, 14, 17 }));
        // Reads the long setting named "count" through the settings path and expects it above 52
        // after planning.
        assertTrue(firstLong(uri("settings/count/long"), "value", null) > 52);
    }

    @Test
    public void aFixedTaskKeepsItsSlotAndAnEarlierTaskBeginningThereIsPlannedAfterIt() {
        // A Wednesday a week or more ahead, 10:00, inside the work hours
        Calendar slot = Calendar.getInstance();
        // Days to the next Wednesday, plus a full week. From a Monday, (4 - 2 + 7) % 7 = 2, so the
        // slot is 9 days ahead; on a Wednesday, 0 + 7 = 7.
        slot.add(Calendar.DAY_OF_MONTH, 7 + (Calendar.WEDNESDAY - slot.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        slot.set(Calendar.HOUR_OF_DAY, 10);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        long start = slot.getTimeInMillis();
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put("title", i == 0 ? "Report" : "Dentist");
            values.put("duration", 3600000L);
            // Both tasks begin at the same instant.
            values.put("dateBegin", start);
            // The second is due one duration after its begin: fixed at its slot
            values.put("dateDue", start + (i == 1 ? 3600000L : 7 * 24 * 3600000L));
            ids[i] = ContentUris.parseId(resolver.insert(Tasks.contentUri, values));
        }
        try (Cursor c = TaskInstances.queryVisibleInstances(resolver, new String[] { "_id", "tiDateStart" })) {
            while (c.moveToNext()) {
                // The Dentist keeps start, and the Report is pushed one hour later to start +
                // 3600000.
                assertEquals(c.getLong(0) == ids[1] ? start : start + 3600000L, c.getLong(1));
            }
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void orderMovesATaskToTheTopOrAfterAnother() {
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put("title", "step " + i);
            // Initial orders are 1000, 2000 and 3000.
            values.put("taskOrder", 1000L * (i + 1));
            values.put("inCalendar", 1);
            ids[i] = ContentUris.parseId(resolver.insert(Tasks.contentUri, values));
        }
        // order/<id> with no second id moves the task to the top, giving taskOrder 0.
        resolver.update(uri("order/" + ids[2]), new ContentValues(), null, null);
        assertEquals(0, firstLong(ContentUris.withAppendedId(Tasks.contentUri, ids[2]), "taskOrder", null));
        // order/<id>/<other> places ids[0] right after ids[1].
        resolver.update(uri("order/" + ids[0] + "/" + ids[1]), new ContentValues(), null, null);
        // No sort order is passed, so the expected sequence 2, 1, 0 relies on the provider's
        // default ordering.
        try (Cursor c = resolver.query(Tasks.contentUri, new String[] { "_id" }, null, null, null)) {
            long[] order = new long[3];
            for (int i = 0; c.moveToNext(); i++) order[i] = c.getLong(0);
            assertEquals(ids[2], order[0]);
            assertEquals(ids[1], order[1]);
            assertEquals(ids[0], order[2]);
        }
    }

    @Test
    public void debriefingRowsSettingsAndScore() {
        ContentValues event = new ContentValues();
        event.put("eventId", 12);
        event.put("eventInstanceId", 1200);
        // The returned row URI is queried back to read the stored eventInstanceId.
        Uri row = resolver.insert(uri("calendar_event"), event);
        assertEquals(1200, firstLong(row, "eventInstanceId", null));

        ContentValues setting = new ContentValues();
        setting.put("key", "last-sync");
        setting.put("value", 42L);
        // Writes through the typed settings path and reads the same path back, expecting 42.
        resolver.update(uri("settings/last-sync/long"), setting, null, null);
        assertEquals(42, firstLong(uri("settings/last-sync/long"), "value", null));
        // The version-info path for com.example is expected to report version 7.
        assertEquals(7, firstLong(uri("settings/com.example/version-info"), "version", null));

        // This query is made only for its effect and is closed at once. The next read, with
        // score_offset=3, expects intData1 to be 8.
        resolver.query(uri("globals/2?score_offset=5"), null, null, null, null).close();
        assertEquals(8, firstLong(uri("globals/2?score_offset=3"), "intData1", null));
    }

    @Test
    public void startUpUpkeepDropsVanishedAccounts() {
        for (String type : new String[] { "com.example.gone", "com.example.removed" }) {
            ContentValues account = new ContentValues();
            account.put("acName", "ann@example.com");
            account.put("acType", type);
            resolver.insert(uri("accounts" + SYNC), account);
        }
        // With no accounts known to the system, both inserted accounts are removed. The count of 2
        // shows the default account is not among them.
        assertEquals(2, provider.database.deleteRemovedAccounts(provider.getContext(), new Account[0]));

        // An account whose sync package is unknown goes at the next package scan
        ContentValues account = new ContentValues();
        account.put("acName", "bob@example.com");
        account.put("acType", "com.example.nopackage");
        resolver.insert(uri("accounts" + SYNC), account);
        // A package scan drops the account whose type has no sync package, leaving only the
        // default account.
        provider.refreshSyncPackages();
        assertEquals(1, resolver.query(uri("accounts"), null, null, null, null).getCount());
    }
}
