package app.calendar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pool.FragmentRegistry;
import app.tasks.TaskLists;
import app.tasks.Tasks;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.DayColumnRenderer;
import calendar.TimeCursor;
import calendar.WorkerThread;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;

import fr.arnaudguyon.smartgl.opengl.SmartGLView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The day view as the main screen hosts it, on made-up events and tasks of today. Its window follows
 * the clock and tasks are planned from now on, so the test sets the clock: the device's zone is the one
 * in which it is 8 in the morning, and the task list works every day of the week.
 */
@RunWith(RobolectricTestRunner.class)
public class DayViewFragmentTest {
    static final long HOUR = 3600000L;
    final Application app = RuntimeEnvironment.getApplication();
    long today;
    TasksProvider provider;
    long meetingId;
    long calendarId;

    @Before
    public void setUp() {
        // Robolectric sets the zone back after each test (Etc/GMT-n is n hours ahead of UTC)
        int offset = Math.floorMod(8 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setTimeZone(offset == 0 ? "Etc/GMT" : String.format("Etc/GMT%+d", -offset));
        // Day ids count from today's noon, which App.onCreate took in the zone before
        TimeCursor.noonMillis = TimeCursor.getNoonMillis();
        today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        StubProviders.install(app);
        provider = Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        FragmentRegistry.instance = null;
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.example");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        calendarId = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar));
        meetingId = addEvent(calendarId, "Team meeting", 9, 10);
        addEvent(calendarId, "Standup", 10, 11);
        addEvent(calendarId, "Dentist", 16, 17);
        ContentValues task = new ContentValues();
        task.put("title", "Write the report");
        task.put("inCalendar", 1);
        task.put("duration", HOUR);
        task.put("dateDue", today + 18 * HOUR);
        Uri report = app.getContentResolver().insert(Tasks.contentUri, task);
        ContentValues everyDay = new ContentValues();
        everyDay.put("tlWorkHours", "{\"slotsAndDays\":[{\"slot\":{\"begin\":" + 9 * HOUR + ",\"end\":" + 18 * HOUR
                + "},\"days\":[1,2,3,4,5,6,7]}]}");
        try (Cursor list = app.getContentResolver().query(report, new String[] { "taskListId" }, null, null, null)) {
            list.moveToFirst();
            app.getContentResolver().update(ContentUris.withAppendedId(TaskLists.contentUri, list.getLong(0)), everyDay, null, null);
        }
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    long addEvent(long calendarId, String title, int fromHour, int toHour) {
        return StubProviders.addEvent(app, calendarId, title, today + fromHour * HOUR, today + toHour * HOUR);
    }

    /** Runs the view's frames and what the loader threads post, for the given time. */
    static void run(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("TaskRequestManager") || thread.getName().startsWith("AsyncTask")
                        || (thread instanceof WorkerThread && ((WorkerThread) thread).kind != 0)) {
                    thread.join(1000);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    DayViewFragment start(Intent intent) throws InterruptedException {
        ActivityController<ZenDayActivity> controller = Robolectric.buildActivity(ZenDayActivity.class, intent).setup();
        run(1000);
        DayViewFragment fragment = (DayViewFragment) controller.get().findCalendarFragment();
        assertNotNull(fragment);
        return fragment;
    }

    static void touch(SmartGLView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two fingers on the view's vertical middle line, at the given heights. */
    static void touch2(SmartGLView view, int action, float y0, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = view.getWidth() / 2f;
            coords[i].y = i == 0 ? y0 : y1;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static DayColumnRenderer entryOf(CalendarController controller, long dayMillis) {
        for (Object entry : controller.entries) {
            DayColumnRenderer column = (DayColumnRenderer) entry;
            if (column.column != null && Math.abs(column.date.getTimeInMillis() - dayMillis) < 24 * HOUR
                    && column.date.get(java.util.Calendar.DAY_OF_YEAR) == LocalDate.now().getDayOfYear()) {
                return column;
            }
        }
        return null;
    }

    /** Where the controller projects the start of today's item of that title on screen. */
    static float screenYOf(CalendarController controller, DayColumnRenderer entry, String title) {
        float[] y = new float[1];
        for (Object item : entry.column.events) {
            if (title.equals(((CalendarEvent2) item).title)) {
                assertTrue(controller.computeEventScreenY((CalendarEvent2) item, entry, y));
                return y[0];
            }
        }
        throw new AssertionError(title + " is not laid out today");
    }

    /** A height in today's free afternoon: that share of the way from the standup (10:00) to the dentist (16:00). */
    float afternoonY(DayViewFragment fragment, float share) {
        DayColumnRenderer todayEntry = entryOf(fragment.renderController, today);
        float standupY = screenYOf(fragment.renderController, todayEntry, "Standup");
        return standupY + (screenYOf(fragment.renderController, todayEntry, "Dentist") - standupY) * share;
    }

    /** A finger held down for a second, then lifted. */
    static void longPress(SmartGLView view, float x, float y) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        run(1000);
        touch(view, MotionEvent.ACTION_UP, x, y);
        run(1000);
    }

    @Test
    public void showsTodaysItemsThenScrollsAndTapOpensTheBubble() throws InterruptedException {
        DayViewFragment fragment = start(new Intent(app, ZenDayActivity.class));
        CalendarController controller = fragment.renderController;
        DayColumnRenderer todayEntry = entryOf(controller, today);
        assertNotNull("today is laid out", todayEntry);
        StringBuilder titles = new StringBuilder();
        for (Object item : todayEntry.column.events) {
            titles.append(((CalendarEvent2) item).title).append('|');
        }
        assertTrue(titles.toString(), titles.toString().contains("Team meeting"));
        assertTrue(titles.toString(), titles.toString().contains("Write the report"));

        // The meeting's place on screen, as the controller projects it, is where a tap opens it.
        float meetingY = screenYOf(controller, todayEntry, "Team meeting");
        SmartGLView view = fragment.glView;
        // Projected through the renderer's matrix: on screen, and the afternoon elsewhere than the morning.
        assertTrue(meetingY > 0 && meetingY < view.getHeight());
        assertNotEquals(meetingY, screenYOf(controller, todayEntry, "Dentist"), 1f);
        // The tap lands a quarter of the way from the meeting's start to the standup's, at 9:15, low in the
        // window (which starts at 7:00): read over the handles instead of the range, it fell before the meeting.
        float middle = meetingY + (screenYOf(controller, todayEntry, "Standup") - meetingY) / 4;
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, middle);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, middle);
        run(1000);
        assertNotNull("the tap opened an editor", fragment.detailFragment);
        assertEquals("Team meeting", ZimeFragmentState.INSTANCE.newEvent.title);

        // A drag up the road moves the view to other days.
        fragment.closeDetail(false);
        run(300);
        assertADragUpMovesTheDate(fragment);
    }

    @Test
    public void spreadingTwoFingersChangesTheZoom() throws InterruptedException {
        DayViewFragment fragment = start(new Intent(app, ZenDayActivity.class));
        SmartGLView view = fragment.glView;
        float before = fragment.renderController.config.zoomLevel;
        float h = view.getHeight();
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, h * 0.45f);
        touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), h * 0.45f, h * 0.55f);
        for (int step = 1; step <= 10; step++) {
            touch2(view, MotionEvent.ACTION_MOVE, h * (0.45f - step * 0.02f), h * (0.55f + step * 0.02f));
            run(20);
        }
        touch2(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), h * 0.25f, h * 0.75f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, h * 0.25f);
        run(1000);
        assertNotEquals(before, fragment.renderController.config.zoomLevel, 0.001f);
    }

    @Test
    public void longPressOnFreeTimeCreatesAnHourEventThere() throws InterruptedException {
        DayViewFragment fragment = start(new Intent(app, ZenDayActivity.class));
        // Held in the early afternoon, after the report planned at 11:00 and before the dentist (16:00).
        SmartGLView view = fragment.glView;
        longPress(view, view.getWidth() / 2f, afternoonY(fragment, 0.75f));
        CalendarEvent2 created = ZimeFragmentState.INSTANCE.newEvent;
        assertNotNull("the long press opened a new item's editor", created);
        assertTrue(!created.isTask() && "".equals(created.title) && created.startMillis % HOUR == today % HOUR);
        assertTrue(created.startMillis >= today + 12 * HOUR && created.startMillis < today + 16 * HOUR);
        assertEquals(HOUR, created.endMillis - created.startMillis);

        // The editor stays open when the finger lifts; a title typed and saved goes to the calendar.
        View editor = fragment.detailFragment.requireView();
        ((TextView) editor.findViewById(com.ixvoria.zime.R.id.title_field)).setText("Lunch with Ann");
        editor.findViewById(com.ixvoria.zime.R.id.but2).performClick();
        run(1000);
        try (Cursor saved = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] { CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND }, "title = ?", new String[] { "Lunch with Ann" }, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals(created.startMillis, saved.getLong(0));
            assertEquals(created.startMillis + HOUR, saved.getLong(1));
        }

        // A long press on other free time opens an editor again; the next release away from it closes it.
        longPress(view, view.getWidth() / 2f, afternoonY(fragment, 0.4f));
        assertNotNull(fragment.detailFragment);
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() * 0.9f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() * 0.9f);
        run(1000);
        assertEquals(null, fragment.detailFragment);
    }

    @Test
    public void aSecondTapOnAMarkedSlotCreatesAnEventOnTheLeftAndATaskOnTheRight() throws InterruptedException {
        DayViewFragment fragment = start(new Intent(app, ZenDayActivity.class));
        CalendarController controller = fragment.renderController;
        SmartGLView view = fragment.glView;
        // Free time at about 14:20, then at 13:20, away from the first item. The day's
        // column lies between the hour labels and the grip: 0.3 and 0.7 of the width are in its outer thirds.
        for (int side = 0; side < 2; side++) {
            float x = view.getWidth() * (side == 0 ? 0.3f : 0.7f);
            float y = afternoonY(fragment, side == 0 ? 0.72f : 0.55f);
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
            run(1000);
            assertNotNull("the first tap marks a slot", controller.activeDate);
            long slot = controller.activeDate.getTimeInMillis();
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
            run(1000);
            assertNotNull("the second tap opened an editor", fragment.detailFragment);
            CalendarEvent2 created = ZimeFragmentState.INSTANCE.newEvent;
            assertEquals(side == 1, created.isTask());
            assertEquals(slot, created.startMillis);
            fragment.closeDetail(false);
            run(300);
        }
    }

    @Test
    public void aFullyBusyCalendarGivesTheNoFreeSlotWarning() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, "Trade fair");
        values.put(CalendarContract.Events.DTSTART, today);
        values.put(CalendarContract.Events.DURATION, "P1D");
        values.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        values.put(CalendarContract.Events.EVENT_TIMEZONE, ZoneId.systemDefault().getId());
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        start(new Intent(app, ZenDayActivity.class));
        run(1000);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("the warning is shown", dialog);
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(com.ixvoria.zime.R.string.err_no_slot_title), title.getText().toString());
    }

    @Test
    public void longPressThenDragMovesTheItemInQuarterHours() throws InterruptedException {
        DayViewFragment fragment = start(new Intent(app, ZenDayActivity.class));
        CalendarController controller = fragment.renderController;
        DayColumnRenderer todayEntry = entryOf(controller, today);
        float meetingY = screenYOf(controller, todayEntry, "Team meeting");
        float standupY = screenYOf(controller, todayEntry, "Standup");
        SmartGLView view = fragment.glView;
        float x = view.getWidth() / 2f;
        float y = (meetingY + standupY) / 2;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        run(1000);
        for (int step = 1; step <= 5; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x, y + step * (standupY - meetingY) / 2);
            run(20);
        }
        touch(view, MotionEvent.ACTION_UP, x, y + 5 * (standupY - meetingY) / 2);
        run(500);
        CalendarEvent2 moved = ZimeFragmentState.INSTANCE.newEvent;
        assertEquals("Team meeting", moved.title);
        assertTrue(moved.startMillis > today + 9 * HOUR && (moved.startMillis - today) % (15 * 60000L) == 0);
        assertEquals(HOUR, moved.endMillis - moved.startMillis);
    }

    @Test
    public void editIntentOpensTheEditorOfItsEventAndTimes() throws InterruptedException {
        Uri data = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(meetingId))
                .appendPath("EventTime").appendPath(String.valueOf(today + 9 * HOUR))
                .appendPath(String.valueOf(today + 10 * HOUR)).build();
        Intent intent = new Intent("EDITBUBBLE_EVENT", data, app, ZenDayActivity.class).putExtra("key_event_id", -5L);
        DayViewFragment fragment = start(intent);
        run(1000);
        assertNotNull(ZimeFragmentState.INSTANCE.newEvent);
        assertEquals("Team meeting", ZimeFragmentState.INSTANCE.newEvent.title);
        assertEquals(today + 9 * HOUR, ZimeFragmentState.INSTANCE.newEvent.startMillis);
        // The intent is handled once: the action is cleared for the next resume.
        assertEquals(null, fragment.requireActivity().getIntent().getAction());
    }

    @Test
    public void aRequestForADeletedTasksBubbleLeavesTheViewFreeToScroll() throws InterruptedException {
        // A widget's task row, as it opens the main screen, for a task deleted since: no such instance
        Intent intent = new Intent("EDITBUBBLE_TASK", null, app, ZenDayActivity.class).putExtra("key_event_id", 987654L)
                .putExtra("beginTime", today + 18 * HOUR).putExtra("endTime", today + 19 * HOUR);
        DayViewFragment fragment = start(intent);
        run(1000);
        // A drag up the road moves the view to other days, as without the request.
        assertADragUpMovesTheDate(fragment);
    }

    private void assertADragUpMovesTheDate(DayViewFragment fragment) throws InterruptedException {
        CalendarController controller = fragment.renderController;
        SmartGLView view = fragment.glView;
        long before = controller.currentDate.getTimeInMillis();
        float x = view.getWidth() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, view.getHeight() * 0.8f);
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x, view.getHeight() * (0.8f - step * 0.05f));
            run(20);
        }
        touch(view, MotionEvent.ACTION_UP, x, view.getHeight() * 0.3f);
        run(1000);
        assertNotEquals(before, controller.currentDate.getTimeInMillis());
    }

    @Test
    public void dayRollsOverAfterMidnightWhileTheMainScreenIsStopped() throws InterruptedException {
        long uptimeAtStart = SystemClock.uptimeMillis();
        ActivityController<ZenDayActivity> main = Robolectric.buildActivity(ZenDayActivity.class, new Intent(app, ZenDayActivity.class)).setup();
        run(1000);
        DayViewFragment fragment = (DayViewFragment) main.get().findCalendarFragment();
        // The user is elsewhere (main screen stopped). Without frames the main looper holds only the
        // timed jobs; they run in time order up to 00:00:02, when a fresh day view replaces this one.
        main.pause().stop();
        fragment.glView.onPause();
        for (int task = 0; task < 1000 && main.get().findCalendarFragment() == fragment; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotSame(fragment, main.get().findCalendarFragment());
        // The wall clock does not follow the looper's: the looper time run since the start is added.
        assertTrue(System.currentTimeMillis() + SystemClock.uptimeMillis() - uptimeAtStart >= today + 24 * HOUR);
        // Back on the main screen: the new day's view is the one shown.
        main.restart().resume();
        assertTrue(main.get().findCalendarFragment().isResumed());
    }

    @Test
    public void aTouchOnTheDayViewWithTheEditorOpenHidesTheEditorsKeyboard() throws InterruptedException {
        // Pilates on a day of this test's own: the 10th of next month, 18:00 to 19:00
        long start = LocalDate.now().plusMonths(1).withDayOfMonth(10).atTime(18, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long pilates = StubProviders.addEvent(app, calendarId, "Pilates", start, start + HOUR);
        Uri data = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(pilates))
                .appendPath("EventTime").appendPath(String.valueOf(start)).appendPath(String.valueOf(start + HOUR)).build();
        // As a widget row sends it: the extra's id gives way to the one in the data
        DayViewFragment fragment = start(new Intent("EDITBUBBLE_EVENT", data, app, ZenDayActivity.class).putExtra("key_event_id", -5L));
        // The view moves to that day and loads it first
        for (int i = 0; i < 50 && fragment.detailFragment == null; i++) {
            run(100);
        }
        assertEquals("Pilates", ZimeFragmentState.INSTANCE.newEvent.title);
        TextView title = fragment.detailFragment.requireView().findViewById(com.ixvoria.zime.R.id.title_field);
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(title, 0);

        // The next finger down on the day view puts the editor's keyboard away
        SmartGLView view = fragment.glView;
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        run(300);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void savingARepeatingEventIsConfirmedAndOpeningItAsksToEditTheSeries() throws InterruptedException {
        DayViewFragment fragment = start(new Intent(app, ZenDayActivity.class));
        // Yoga every week from the 10th of next month, 18:00
        long start = LocalDate.now().plusMonths(1).withDayOfMonth(10).atTime(18, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        CalendarEvent yoga = new CalendarEvent(app, 2, start, start + HOUR, "Yoga", "", calendarId, 0, 0);
        yoga.setSchedule(start, "P3600S", "FREQ=WEEKLY", null);
        yoga.save(app, true);
        assertEquals(app.getString(com.ixvoria.zime.R.string.event_saved), ShadowToast.getTextOfLatestToast());

        new EventActionRunnable(fragment, yoga, 1).run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.ixvoria.zime.R.string.pop_EditRecurrent_Right),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
