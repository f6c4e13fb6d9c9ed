package com.ixvoria.zime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager.LevelName;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;

import fr.arnaudguyon.smartgl.opengl.SmartGLView;
import fr.arnaudguyon.smartgl.opengl.Tools;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 3D timeline of the older main screen: pinch zoom across its levels, hours scroll, days scroll with inertia. */
@RunWith(RobolectricTestRunner.class)
public class Zime3DFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    TasksProvider provider;
    long downTime;

    @Before
    public void setUp() {
        StubProviders.install(app);
        provider = Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
        ZimeActivity activity = Robolectric.buildActivity(ZimeActivity.class).setup().get();
        run(1000);
        Zime3DFragment fragment = activity.getZime3DFragment();
        assertNotNull(fragment);
        ZimeView zimeView = fragment.getZimeView();
        SmartGLView view = fragment.getView().findViewById(R.id.openGLLayout);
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
}
