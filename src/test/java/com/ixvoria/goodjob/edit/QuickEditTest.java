package com.ixvoria.goodjob.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.tasks.Tasks;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quick edit of a task as a widget row opens it, its done and delete buttons, and the undo toast. */
@RunWith(RobolectricTestRunner.class)
public class QuickEditTest {
    final Application app = RuntimeEnvironment.getApplication();
    TaskRequestManager tasks;

    @Before
    public void setUp() throws Exception {
        tasks = install(app);
    }

    /** The stand-in providers and the tasks provider, and a fresh older data layer over them. */
    static TaskRequestManager install(Application app) throws Exception {
        StubProviders.installWithTasks(app);
        return SharedInstances.get(app).getTaskRequestManager();
    }

    /** Runs the screen for the given time, letting the loader threads (which run in real time) keep up. */
    static void run(long millis) {
        for (long done = 0; done < millis; done += 100) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
        }
    }

    /** ZimeActivity started as WidgetsActionHandler starts it for a touched task row, with its quick edit up. */
    static ZimeActivity quickEdit(TaskEvent task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZimeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("plain/text");
        intent.setAction("QUICKEDIT_TASK");
        intent.putExtra("key_event_id", task.getUniqueId());
        intent.putExtra("beginTime", task.getStartTime());
        intent.putExtra("endTime", task.getStopTime());
        ZimeActivity activity = Robolectric.buildActivity(ZimeActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.quickedit_layout) == null; i++) {
            run(100);
        }
        assertNotNull("the quick edit opens on the touched task", activity.findViewById(R.id.quickedit_layout));
        return activity;
    }

    static void tapUndo() {
        PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(undo.isShowing());
        undo.getContentView().findViewById(R.id.undo_button_text).performClick();
        run(100);
        assertFalse(undo.isShowing());
    }

    int taskCount() {
        try (Cursor c = app.getContentResolver().query(Tasks.contentUri, new String[] { "_id" }, null, null, null)) {
            return c.getCount();
        }
    }

    static String text(ZimeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void doneAndDeleteFromTheQuickEditAreEachUndone() {
        long id = tasks.createAndSaveNewTask(app, "Call the plumber", null, null);
        // A task saved without a title, which the quick edit shows as such
        long untitled = tasks.createAndSaveNewTask(app, "", null, null);

        ZimeActivity activity = quickEdit(tasks.readTask(app, id));
        assertEquals("Call the plumber", text(activity, R.id.titleBubble));
        // A plain task offers done and done-and-repeat, not the repeating task's buttons
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctx_done).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ctx_autorepeat).getVisibility());
        activity.findViewById(R.id.ctx_done).performClick();
        run(100);
        assertNull(activity.findViewById(R.id.quickedit_layout));
        assertTrue(tasks.readTask(app, id).isDone());
        View toast = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Done: Call the plumber", ((TextView) toast.findViewById(R.id.description_undo)).getText().toString());
        tapUndo();
        assertFalse(tasks.readTask(app, id).isDone());

        activity = quickEdit(tasks.readTask(app, untitled));
        assertEquals("(no title)", text(activity, R.id.titleBubble));
        int count = taskCount();
        activity.findViewById(R.id.ctx_delete).performClick();
        run(100);
        assertNull(tasks.readTask(app, untitled));
        assertEquals(count - 1, taskCount());
        // Undo saves the task again, under a new id
        tapUndo();
        assertEquals(count, taskCount());
    }

    @Test
    public void doneOnARepeatingTaskCreatesItsNextOccurrenceAndUndoTakesBothBack() {
        long id = tasks.createAndSaveNewTask(app, "Water the plants", null, null);
        TaskEvent task = tasks.readTask(app, id);
        task.setRepeatingRule("FREQ=DAILY");
        tasks.saveTask(app, task, false);
        int count = taskCount();

        ZimeActivity activity = quickEdit(tasks.readTask(app, id));
        // A repeating task offers done-and-next and stop-repeating, not the plain done button
        assertEquals(View.GONE, activity.findViewById(R.id.ctx_done).getVisibility());
        activity.findViewById(R.id.ctx_autorepeat).performClick();
        run(100);
        TaskEvent done = tasks.readTask(app, id);
        assertTrue(done.isDone());
        assertEquals(count + 1, taskCount());
        // Daily from completion: the next one begins on the first work day after the day it was done, at
        // the hour that day's work begins
        WorkHours hours = SharedInstances.get(app).getWorkHours();
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(done.getDoneDate());
        do {
            expected.add(Calendar.DAY_OF_YEAR, 1);
        } while (!hours.hasWorkHours(expected.get(Calendar.DAY_OF_WEEK)));
        expected.set(Calendar.HOUR_OF_DAY, hours.getDayBegin(expected.get(Calendar.DAY_OF_WEEK)) / 3600000);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        try (Cursor next = app.getContentResolver().query(Tasks.contentUri, new String[] { "status", "dateBegin" },
                "title = ? AND _id != ?", new String[] { "Water the plants", Long.toString(id) }, null)) {
            assertTrue(next.moveToFirst());
            assertEquals(0, next.getInt(0));
            assertEquals(expected.getTimeInMillis(), next.getLong(1));
        }

        tapUndo();
        assertFalse(tasks.readTask(app, id).isDone());
        assertEquals(count, taskCount());
    }
}
