package com.ixvoria.zime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.tasks.Tasks;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager.LevelName;
import com.ixvoria.goodjob.edit.Edit3D_Event;
import com.ixvoria.goodjob.edit.Edit3D_Task;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zime.cards.CardsTest;

import fr.arnaudguyon.smartgl.opengl.SmartGLView;
import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Tools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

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
 * The 3D timeline of the older main screen: pinch zoom across its levels, hours scroll, days scroll with inertia;
 * the date picker, taps on the road that create events and fixed tasks, and an event's quick edit, editor and drag.
 */
@RunWith(RobolectricTestRunner.class)
public class Zime3DFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    TasksProvider provider;
    long downTime;
    ActivityController<ZimeActivity> controller;
    ZimeActivity activity;
    Zime3DFragment fragment;
    ZimeView zimeView;
    SmartGLView view;

    @Before
    public void setUp() throws Exception {
        provider = StubProviders.installWithTasks(app);
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the older main screen as the launcher does, on its 3D timeline. */
    void openTimeline() {
        controller = Robolectric.buildActivity(ZimeActivity.class).setup();
        run(1000);
        activity = controller.get();
        fragment = activity.getZime3DFragment();
        zimeView = fragment.getZimeView();
        view = fragment.getView().findViewById(R.id.openGLLayout);
    }

    /** The timeline, fingers spread to its day level. */
    void openAtDayLevel() {
        openTimeline();
        pinch(view, 0.45f, 0.55f, 0.1f, 0.9f);
    }

    /** One or two fingers at x, at the given heights. */
    void touch(SmartGLView view, int action, float x, float... ys) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = ys[i];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, ys.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers from (top0, bottom0) to (top1, bottom1) of the view's height. */
    void pinch(SmartGLView view, float top0, float bottom0, float top1, float bottom1) {
        float x = view.getWidth() / 2f;
        float h = view.getHeight();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, x, top0 * h);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, x, top0 * h, bottom0 * h);
        run(20);
        for (int step = 1; step <= 10; step++) {
            float top = top0 + (top1 - top0) * step / 10f;
            float bottom = bottom0 + (bottom1 - bottom0) * step / 10f;
            touch(view, MotionEvent.ACTION_MOVE, x, top * h, bottom * h);
            run(20);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | second, x, top1 * h, bottom1 * h);
        touch(view, MotionEvent.ACTION_UP, x, top1 * h);
        run(300);
    }

    @Test
    public void pinchZoomsAcrossTheLevelsAndDragsScrollHoursAndDays() {
        openTimeline();
        assertNotNull(fragment);
        ViewLevelManager levels = zimeView.getViewLevelManager();
        // The geometry comes from raw/viewlevel_phone: a phone starts between the day and week levels.
        assertNotNull(levels);
        assertEquals(LevelName.WEEK, levels.computeNewLevelName());
        assertEquals(zimeView.getDayInfos().size(), levels.getNbDaysToDisplay());

        // Fingers moving apart stretch the days: the day level, fewer days on the road.
        pinch(view, 0.45f, 0.55f, 0.1f, 0.9f);
        assertEquals(LevelName.DAY, levels.computeNewLevelName());
        int dayLevelDays = levels.getNbDaysToDisplay();

        // There, a drag along the hour column of a day scrolls that day's hours, not the days.
        DayFaceMain hours = null;
        float[] pos = new float[4];
        float[] onScreen = new float[3];
        for (DayInfos day : zimeView.getDayInfos()) {
            day.getDay3D().get3DPosForOffset(0.05f, 0.5f, pos, true, false);
            if (day.getLevelName() == LevelName.DAY && Tools.worldToScreen(zimeView.getRenderer(), pos, onScreen)
                    && onScreen[1] > view.getHeight() * 0.3f && onScreen[1] < view.getHeight() * 0.9f) {
                hours = (DayFaceMain) day.getDay3D().getFace(DayFaceMain.class);
                break;
            }
        }
        assertNotNull(hours);
        float firstHour = hours.getDisplayStart();
        long cursor = zimeView.getTimeCursor().getTimeInMillis();
        touch(view, MotionEvent.ACTION_DOWN, onScreen[0], onScreen[1]);
        for (int step = 1; step <= 5; step++) {
            touch(view, MotionEvent.ACTION_MOVE, onScreen[0], onScreen[1] - step * 0.02f * view.getHeight());
            run(20);
        }
        touch(view, MotionEvent.ACTION_UP, onScreen[0], onScreen[1] - 0.1f * view.getHeight());
        run(300);
        assertNotEquals(firstHour, hours.getDisplayStart(), 0.001f);
        assertEquals(cursor, zimeView.getTimeCursor().getTimeInMillis());

        // Fingers closing, twice, shrink them down to the month level.
        pinch(view, 0.1f, 0.9f, 0.45f, 0.55f);
        pinch(view, 0.1f, 0.9f, 0.45f, 0.55f);
        assertEquals(LevelName.MONTH, levels.computeNewLevelName());
        assertTrue(levels.getNbDaysToDisplay() > dayLevelDays);
        assertEquals(zimeView.getDayInfos().size(), levels.getNbDaysToDisplay());

        // A quick drag moves the view, and it keeps going a little once the finger is lifted, then stops.
        long before = zimeView.getTimeCursor().getTimeInMillis();
        float x = view.getWidth() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, view.getHeight() * 0.3f);
        for (int step = 1; step <= 8; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x, view.getHeight() * (0.3f + step * 0.01f));
            run(20);
        }
        touch(view, MotionEvent.ACTION_UP, x, view.getHeight() * 0.38f);
        run(20);
        long released = zimeView.getTimeCursor().getTimeInMillis();
        assertNotEquals(before, released);
        run(200);
        long gliding = zimeView.getTimeCursor().getTimeInMillis();
        assertNotEquals(released, gliding);
        assertTrue("inertia goes on in the drag's direction", (gliding - released) * (released - before) > 0);
        run(4000);
        long stopped = zimeView.getTimeCursor().getTimeInMillis();
        run(500);
        assertEquals(stopped, zimeView.getTimeCursor().getTimeInMillis());
    }

    /** Where the point at (across, along) of a day's road lands on the screen; null when behind the camera. */
    static float[] screenOf(ZimeView zimeView, DayInfos day, float across, float along, boolean alongIsDayPart) {
        float[] pos = new float[4];
        float[] onScreen = new float[3];
        day.getDay3D().get3DPosForOffset(across, along, pos, true, alongIsDayPart);
        return Tools.worldToScreen(zimeView.getRenderer(), pos, onScreen) ? onScreen : null;
    }

    void tap(SmartGLView view, float[] at) {
        touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
        run(50);
        touch(view, MotionEvent.ACTION_UP, at[0], at[1]);
        run(400);
    }

    static void clickBarButton(ZimeActivity activity, Zime3DFragment fragment, int label) {
        ArrayList<View> buttons = new ArrayList<>();
        fragment.getView().findViewsWithText(buttons, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        run(200);
    }

    /** The view glides to where it was sent: waits until it has stopped. */
    static void waitForGlide(Zime3DFragment fragment) {
        TimeCursor cursor = fragment.getZimeView().getTimeCursor();
        for (long was = 0; was != cursor.getTimeInMillis(); run(500)) {
            was = cursor.getTimeInMillis();
        }
    }

    /** The action bar's calendar button, then the picker set to today plus the given days. */
    static void pickDate(ZimeActivity activity, Zime3DFragment fragment, int daysFromToday) {
        clickBarButton(activity, fragment, R.string.calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        waitForGlide(fragment);
    }

    /** Where a shown day's road is on the screen, at the given point across it and along its shown hours or its whole day. */
    static float[] onScreen(ZimeView zimeView, SmartGLView view, int dayId, float across, float along, boolean alongIsDayPart) {
        for (DayInfos day : zimeView.getDayInfos()) {
            if (day.getDayId() == dayId) {
                float[] at = screenOf(zimeView, day, across, along, alongIsDayPart);
                assertTrue(at != null && at[1] > 0 && at[1] < view.getHeight());
                return at;
            }
        }
        throw new AssertionError("day " + dayId + " not shown");
    }

    /** Two taps at one place, too far apart in time to make a double tap. */
    void tapTwice(SmartGLView view, float[] at) {
        tap(view, at);
        tap(view, at);
    }

    @Test
    public void twoTapsOnTheRoadCreateAnEventAboveAndAFixedTaskBelowButNoTaskInThePast() {
        TimeCursor now = TimeCursor.recycler_create();
        now.setNow();
        int today = now.getDayId();
        openAtDayLevel();
        ViewLevelManager levels = zimeView.getViewLevelManager();
        float roadStart = levels.getHourWidth();
        float roadEnd = 1f - levels.getSliderWidth();
        float topThird = roadStart + (roadEnd - roadStart) * 0.15f;
        float bottomThird = roadEnd - (roadEnd - roadStart) * 0.15f;

        // The top third: a one-hour event at the tapped time, snapped to the half hour, in its editor
        tapTwice(view, onScreen(zimeView, view, today, topThird, 0.5f, false));
        assertTrue(fragment.getEdit3DFragment() instanceof Edit3D_Event);
        EventInfo event = fragment.getEditedEvent();
        assertEquals(TimeCursor.MILLISECONDS_PER_HOUR, event.getStopTime() - event.getStartTime());
        assertEquals(0, event.getStartTime() % TimeCursor.MILLISECONDS_PER_HALFHOUR);
        activity.onBackPressed();
        run(500);
        assertNull(fragment.getEdit3DFragment());

        // The bottom third of yesterday: no fixed task in the past
        pickDate(activity, fragment, -1);
        tapTwice(view, onScreen(zimeView, view, today - 1, bottomThird, 0.5f, false));
        assertNull(fragment.getEdit3DFragment());

        // The bottom third of tomorrow: a one-hour fixed task
        pickDate(activity, fragment, 1);
        tapTwice(view, onScreen(zimeView, view, today + 1, bottomThird, 0.5f, false));
        assertTrue(fragment.getEdit3DFragment() instanceof Edit3D_Task);
        TaskEvent task = (TaskEvent) fragment.getEditedEvent();
        assertTrue(task.isFixed());
        assertEquals(TimeCursor.MILLISECONDS_PER_HOUR, task.getTaskDuration());

        // Saved, it goes to the tasks provider, not to begin before its slot, and the toast tells when it is planned
        View editor = fragment.getEdit3DFragment().getView();
        ((EditText) editor.findViewById(R.id.editTextMain)).setText("Pick up the bike");
        editor.findViewById(R.id.buttonValidate).performClick();
        run(500);
        assertNull(fragment.getEdit3DFragment());
        try (Cursor saved = app.getContentResolver().query(Tasks.contentUri, new String[] { "dateBegin" }, "title = ?",
                new String[] { "Pick up the bike" }, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals(task.getFixedTimeStart(), saved.getLong(0));
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.task_scheduled_for)));
    }

    static boolean shown(ZimeView zimeView, int dayId) {
        for (DayInfos day : zimeView.getDayInfos()) {
            if (day.getDayId() == dayId && day.getDayEvents() != null && !day.getDayEvents().getEventsForDay().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTapOnAnEventOpensItsQuickEditAndALongPressThenDragMovesItByQuarterHours() throws Exception {
        long calendarId = StubProviders.addCalendar(app, "Work");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        long start = tomorrow.getTimeInMillis();
        new CalendarEvent(app, EventInfo.EventType.EVENT, start, start + TimeCursor.MILLISECONDS_PER_HOUR, "Dentist", "",
                calendarId, 0, 0).save(app, false);

        openAtDayLevel();
        pickDate(activity, fragment, 1);
        TimeCursor day = TimeCursor.recycler_create();
        day.setTimeInMillis(start);
        float[] at = onScreen(zimeView, view, day.getDayId(), 0.5f, 10.5f / 24f, true);
        CardsTest.waitFor(() -> shown(zimeView, day.getDayId()));

        tap(view, at);
        CardsTest.waitFor(() -> activity.findViewById(R.id.titleBubble) != null);
        assertTrue(fragment.isQuickEdit());
        assertEquals("Dentist", ((TextView) activity.findViewById(R.id.titleBubble)).getText().toString());
        activity.onBackPressed();
        run(500);
        assertFalse(fragment.isQuickEdit());

        // A long press opens its editor and the drag that follows slides it, in quarter hours
        touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
        run(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(fragment.getEdit3DFragment() instanceof Edit3D_Event);
        for (int step = 1; step <= 5; step++) {
            touch(view, MotionEvent.ACTION_MOVE, at[0], at[1] + step * 7.3f);
            run(50);
        }
        touch(view, MotionEvent.ACTION_UP, at[0], at[1] + 36.5f);
        run(300);
        EventInfo moved = fragment.getEditedEvent();
        assertEquals("Dentist", moved.getTitle());
        assertNotEquals(start, moved.getStartTime());
        assertEquals(0, (moved.getStartTime() - start) % (15 * TimeCursor.MILLISECONDS_PER_MINUTE));
        assertEquals(TimeCursor.MILLISECONDS_PER_HOUR, moved.getStopTime() - moved.getStartTime());
    }

    @Test
    public void theAddMenuCreatesAnAllDayEventFromNoonToNoonAndARestartKeepsTheViewWhereItWas() {
        openAtDayLevel();
        pickDate(controller.get(), fragment, 3);

        fragment.getView().findViewById(R.id.plusImageView).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewWithTag(R.string.all_day).performClick();
        run(300);
        assertTrue(fragment.getEdit3DFragment() instanceof Edit3D_Event);
        EventInfo allDay = fragment.getEditedEvent();
        assertTrue(allDay.isAllDay());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(allDay.getStartTime());
        assertEquals(12, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(TimeCursor.MILLISECONDS_PER_DAY, allDay.getStopTime() - allDay.getStartTime());
        controller.get().onBackPressed();
        run(500);

        // Turned and rebuilt, the timeline comes back on the same day and zoom
        long cursor = fragment.getZimeView().getTimeCursor().getTimeInMillis();
        float zoom = fragment.getZimeView().getCurrentZoom();
        controller.recreate();
        run(1000);
        ZimeView restored = controller.get().getZime3DFragment().getZimeView();
        assertEquals(cursor, restored.getTimeCursor().getTimeInMillis());
        assertEquals(zoom, restored.getCurrentZoom(), 0.0001f);

        // Today takes it back to today
        fragment = controller.get().getZime3DFragment();
        clickBarButton(controller.get(), fragment, R.string.today);
        waitForGlide(fragment);
        TimeCursor now = TimeCursor.recycler_create();
        now.setNow();
        onScreen(restored, fragment.getView().findViewById(R.id.openGLLayout), now.getDayId(), 0.5f, 0.5f, false);
    }

    @Test
    public void aWidgetsQuickEditOfATaskDeletedMeanwhileLeavesTheTimelineFreeToMove() {
        // The widget row still shows the task, planned in an hour, when the user taps it; it was deleted meanwhile
        TaskRequestManager tasks = SharedInstances.get(app).getTaskRequestManager();
        TaskEvent task = tasks.readTask(app, tasks.createAndSaveNewTask(app, "Return the books", null, null));
        long start = System.currentTimeMillis() + TimeCursor.MILLISECONDS_PER_HOUR;
        Intent intent = new Intent(app, ZimeActivity.class).setType("plain/text").setAction("QUICKEDIT_TASK")
                .putExtra("key_event_id", task.getUniqueId()).putExtra("beginTime", start)
                .putExtra("endTime", start + TimeCursor.MILLISECONDS_PER_HOUR);
        tasks.deleteTask(app, task, false);
        controller = Robolectric.buildActivity(ZimeActivity.class, intent).setup();
        run(1000);
        activity = controller.get();
        fragment = activity.getZime3DFragment();
        assertNull(activity.findViewById(R.id.quickedit_layout));

        // The user then goes a week ahead: the view stays there
        pickDate(activity, fragment, 7);
        TimeCursor now = TimeCursor.recycler_create();
        now.setNow();
        int weekAhead = now.getDayId() + 7;
        assertEquals(weekAhead, fragment.getZimeView().getTimeCursor().getDayId(), 1);
        run(1000);
        assertEquals(weekAhead, fragment.getZimeView().getTimeCursor().getDayId(), 1);
    }

    /** Drags a time picker (0 start, 1 stop) from its middle to where the given time is on its day's road. */
    void dragPicker(ZimeView zimeView, SmartGLView view, int picker, long to) {
        Sprite sprite = (Sprite) zimeView.getRenderer().getRenderObjects(7).get(picker);
        assertTrue(sprite.isVisible());
        float x = sprite.getPosX() + sprite.getWidth() / 2f;
        float y = sprite.getPosY() + sprite.getHeight() / 2f;
        TimeCursor time = TimeCursor.recycler_create();
        time.setTimeInMillis(to);
        float toY = screenOf(zimeView, zimeView.getDayInfo(time.getDayId()), 0.5f, time.getPercentOfDay(), true)[1];
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x, y + (toY - y) * step / 5);
            run(20);
        }
        touch(view, MotionEvent.ACTION_UP, x, toY);
        run(300);
    }

    @Test
    public void theTimePickersMoveTheStartOrTheStopByQuarterHoursAndKeepAQuarterHourBetween() {
        openAtDayLevel();
        pickDate(activity, fragment, 1);
        TimeCursor now = TimeCursor.recycler_create();
        now.setNow();
        ViewLevelManager levels = zimeView.getViewLevelManager();
        float topThird = levels.getHourWidth() + (1f - levels.getSliderWidth() - levels.getHourWidth()) * 0.15f;
        tapTwice(view, onScreen(zimeView, view, now.getDayId() + 1, topThird, 0.5f, false));
        EventInfo event = fragment.getEditedEvent();
        long start = event.getStartTime();
        long quarter = 15 * TimeCursor.MILLISECONDS_PER_MINUTE;

        // The start picker moves the start alone, to the nearest quarter hour; past the stop, it halts a quarter hour before
        dragPicker(zimeView, view, 0, start - 2 * quarter - quarter / 3);
        assertEquals(start - 2 * quarter, event.getStartTime());
        assertEquals(start + 4 * quarter, event.getStopTime());
        dragPicker(zimeView, view, 0, start + 8 * quarter);
        assertEquals(start + 3 * quarter, event.getStartTime());
        assertEquals(start + 4 * quarter, event.getStopTime());

        // The stop picker moves the stop alone, to the nearest quarter hour; above the start, it halts a quarter hour after
        dragPicker(zimeView, view, 1, start + 8 * quarter - quarter / 3);
        assertEquals(start + 3 * quarter, event.getStartTime());
        assertEquals(start + 8 * quarter, event.getStopTime());
        dragPicker(zimeView, view, 1, start);
        assertEquals(start + 3 * quarter, event.getStartTime());
        assertEquals(start + 4 * quarter, event.getStopTime());
    }
}
