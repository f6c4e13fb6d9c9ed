/*
 * Drives the debriefing screen of ZenDayActivity end to end. A calendar event that ended a minute
 * ago and two done tasks are inserted through the content resolver. The activity is opened with
 * screen=debriefing, and the test waits for the list to load. It then taps on time for one task
 * row and late for the meeting row, reads the stored debriefingStatus values back, and checks the
 * score text. The TasksProvider registered in setUp is shut down after each test.
 */
package com.ixvoria.goodjob.debriefing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.pool.FragmentRegistry;
import app.tasks.CalendarEvents;
import app.tasks.Tasks;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debriefing the main screen shows for screen=debriefing, on a made-up meeting and tasks. */
@RunWith(RobolectricTestRunner.class)
public class DebriefingFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tearDown can shut down the provider that setUp registers.
     */
    TasksProvider tasks;

    @Before
    public void setUp() {
        StubProviders.install(app);
        tasks = Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        FragmentRegistry.instance = null;
    }

    @After
    public void tearDown() {
        tasks.shutdown();
    }

    /**
     * Inserts a task with status 1 and inCalendar 1 at the given dateDone, and returns the row id
     * parsed from the uri the insert returns.
     */
    long doneTask(String title, long dateDone) {
        ContentValues task = new ContentValues();
        task.put("title", title);
        task.put("inCalendar", 1);
        task.put("status", 1);
        task.put("dateDone", dateDone);
        return ContentUris.parseId(app.getContentResolver().insert(Tasks.contentUri, task));
    }

    /**
     * Reads one long column from the first row at uri. The uri must match a row, because the
     * result of moveToFirst is not checked.
     */
    long read(Uri uri, String column) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] { column }, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Asks the adapter for each row in turn and returns the first whose title TextView matches, or
     * null when none does. contentEquals compares the CharSequence text without converting it to a
     * String.
     */
    View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.textViewItemTitle)).getText())) return row;
        }
        return null;
    }

    @Test
    public void weeksItemsAreRatedOnTimeOrLateAndWrittenBack() throws InterruptedException {
        long now = System.currentTimeMillis();
        long calendarId = StubProviders.addCalendar(app, "Work");
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Team meeting");
        event.put("dtstart", now - 3 * 60000L);
        event.put("dtend", now - 60000L);
        event.put("eventTimezone", "UTC");
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        long report = doneTask("File the report", now - 60000L);
        // Marked done with a date still to come: not part of the debriefing yet
        doneTask("Renew the passport", now + 86400000L);

        ZenDayActivity activity = Robolectric.buildActivity(ZenDayActivity.class,
                ZenDayActivity.createIntent(app).putExtra("screen", "debriefing")).setup().get();
        ListView list = null;
        // Loading runs in real time, so each round sleeps 100 ms and then drains the main looper.
        // It tries up to 50 times, about 5 seconds, until the fragment's list has an adapter.
        for (int wait = 0; wait < 50 && (list == null || list.getAdapter() == null); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            DebriefingFragment shown = (DebriefingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar_container);
            list = shown.getView().findViewById(R.id.listViewDebriefing);
        }
        // Five week separators, the meeting and the report
        assertEquals(7, list.getAdapter().getCount());

        row(list, "File the report").findViewById(R.id.onTimeButton).performClick();
        // Tapping on time writes debriefingStatus 1 to that task's row.
        assertEquals(1, read(ContentUris.withAppendedId(Tasks.contentUri, report), "debriefingStatus"));
        View meeting = row(list, "Team meeting");
        assertNotNull(meeting);
        meeting.findViewById(R.id.lateButton).performClick();
        // Meeting ratings are stored in CalendarEvents, not in the calendar provider, and a late
        // tap stores 2. Only the first row is read. One task at 1 and one meeting at 2 give the
        // 50% checked next.
        try (Cursor c = app.getContentResolver().query(CalendarEvents.contentUri, new String[] { "debriefingStatus" }, null, null, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        // One on time and one late this week
        assertEquals("50%", ((TextView) activity.findViewById(R.id.textViewScore)).getText().toString());
    }
}
