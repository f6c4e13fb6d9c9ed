/*
 * Robolectric tests of ZenDayActivity. They cover the drawer opened from the action bar and closed
 * by back, a second back swapping the schedule for the day view without finishing, the "screen"
 * extra choosing the first fragment, the drawer's menu items swapping fragments, and a dropped
 * task being scrolled to with a toast. Tests read the current fragment through shown and let
 * animations run through frames.
 */
package com.ixvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import app.calendar.view.DayViewFragment;
import app.pool.FragmentRegistry;
import app.schedule.ScheduleFragment;
import app.tasks.Tasks;
import calendar.TaskItem;
import calendar.TimeCursor;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: action bar drawer toggle, the back key's order and the "screen" extra. */
@RunWith(RobolectricTestRunner.class)
public class ZenDayActivityTest {

    @Before
    public void providers() {
        // Runs before each test, so every activity is built with the stub providers and the tasks
        // authority already registered.
        StubProviders.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
    }

    static Fragment shown(ZenDayActivity activity) {
        // Idling commits pending fragment transactions, so the lookup sees the fragment just
        // placed in calendar_container.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.calendar_container);
    }

    /** Draws frames for half a second, as the screen would, so the drawer's slide settles. */
    static void frames(ZenDayActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 30 frames × 16 ms = 480 ms of clock. Drawing the decor view each frame drives the
        // drawer's slide animation forward.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void drawerThenShownFragmentThenFreshDayViewOnBack() {
        // "task_priority" makes the schedule the first fragment shown instead of the day view.
        Intent intent = ZenDayActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("screen", "task_priority");
        ZenDayActivity activity = Robolectric.buildActivity(ZenDayActivity.class, intent).setup().get();
        assertTrue(shown(activity) instanceof ScheduleFragment);

        activity.findViewById(R.id.action_bar_menu).performClick();
        frames(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        // The first back only closes the open drawer, so the schedule stays shown.
        activity.onBackPressed();
        frames(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertTrue(shown(activity) instanceof ScheduleFragment);

        // The second back returns to the day view instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof DayViewFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerMenuShowsScheduleAndDayView() {
        ZenDayActivity activity = Robolectric.setupActivity(ZenDayActivity.class);
        assertTrue(shown(activity) instanceof DayViewFragment);
        activity.findViewById(R.id.drawer_schedule).performClick();
        assertTrue(shown(activity) instanceof ScheduleFragment);
        activity.findViewById(R.id.drawer_day).performClick();
        assertTrue(shown(activity) instanceof DayViewFragment);
    }

    @Test
    public void droppedTaskIsScrolledToAndToastsItsDueDate() {
        Application app = RuntimeEnvironment.getApplication();
        ZenDayActivity activity = Robolectric.setupActivity(ZenDayActivity.class);
        ContentValues values = new ContentValues();
        values.put("title", "Call the bank");
        values.put("duration", 3600000L);
        // Due one day (86,400,000 ms) from now.
        values.put("dateDue", System.currentTimeMillis() + 86400000L);
        long id = ContentUris.parseId(app.getContentResolver().insert(Tasks.contentUri, values));
        TaskItem task = FragmentRegistry.getInstance(app).getCore().getTaskByInstance(id, app);

        activity.onEventDropped(task);
        DayViewFragment day = (DayViewFragment) activity.findCalendarFragment();
        // The pending id is read from renderController when it exists, otherwise from the fragment
        // itself.
        assertEquals(id, day.renderController != null ? day.renderController.pendingEventId : day.pendingEventId);
        assertEquals(app.getString(R.string.drop_toast_due_by, TimeCursor.formatDateNoYear(task.dateDue),
                TimeCursor.formatTimeMillis(task.dateDue, activity)), ShadowToast.getTextOfLatestToast());
    }
}
