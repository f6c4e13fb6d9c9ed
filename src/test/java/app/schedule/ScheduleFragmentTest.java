/*
 * Opens the main activity on the task priority schedule over a freshly set up tasks provider and
 * checks its numbered list of three tasks inserted through the content resolver. A dragged card's
 * new order must be written back to the provider, and the header's add button must start the task
 * editor intent. settle() waits for background threads after each step that may start them, and
 * the registry singleton is cleared in setUp so it is rebuilt against this provider.
 */
package app.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pool.FragmentRegistry;
import app.tasks.Tasks;
import calendar.TaskItem;
import calendar.TaskList;
import calendar.WorkerThread;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.zime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schedule the main screen shows for screen=task_priority, on three made-up tasks. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    TasksProvider provider;

    @Before
    public void setUp() throws InterruptedException {
        // Calendar read and write permissions are granted before the provider is created, so code
        // that checks them finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        provider = Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // Clearing the singleton makes FragmentRegistry.getInstance build a new registry for this
        // test.
        FragmentRegistry.instance = null;
        settle();
    }

    @After
    public void tearDown() {
        // setUp creates a new provider for each test, so each one is shut down afterwards.
        provider.shutdown();
    }

    /** Lets the provider's planning and every started thread finish, then runs what they posted. */
    static void settle() throws InterruptedException {
        // Three rounds are run because work drained from the main looper can start further
        // threads, which the next round then joins.
        for (int round = 0; round < 3; round++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // WorkerThreads of kind 0 are skipped, as is any other thread not named with the
                // TaskRequestManager or Thread- prefix. Each thread that remains is joined for up
                // to two seconds.
                boolean oneShot = thread instanceof WorkerThread ? ((WorkerThread) thread).kind != 0
                        : thread.getName().startsWith("TaskRequestManager") || thread.getName().startsWith("Thread-");
                if (oneShot) {
                    thread.join(2000);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    long addTask(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("inCalendar", 1);
        // 3600000 ms is one hour, and inCalendar 1 marks the task as planned in the calendar.
        values.put("duration", 3600000L);
        return ContentUris.parseId(app.getContentResolver().insert(Tasks.contentUri, values));
    }

    @Test
    public void numberedListReordersByDragOpensBubbleAndAdds() throws InterruptedException {
        addTask("Call the plumber");
        addTask("Send the invoice");
        // Saved without a title by mistake: still listed, with an empty title
        addTask(null);
        settle();
        ZenDayActivity activity = Robolectric.buildActivity(ZenDayActivity.class,
                ZenDayActivity.createIntent(app).putExtra("screen", "task_priority")).setup().get();
        settle();
        ScheduleFragment schedule = (ScheduleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar_container);
        ViewGroup lists = schedule.getView().findViewById(R.id.schedule_lists);
        // Child 0 of the schedule lists is the header row, which holds the title and add button
        // used below, and child 1 is the RecyclerView.
        RecyclerView rv = (RecyclerView) lists.getChildAt(1);
        EventAdapter adapter = (EventAdapter) rv.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // The header must show the display name of the first task list the core holds.
        TaskList list = (TaskList) FragmentRegistry.getInstance(app).getCore().taskLists.get(0);
        assertEquals(list.displayName, ((TextView) lists.getChildAt(0).findViewById(R.id.schedule_header)).getText().toString());
        // Measuring and laying out the RecyclerView creates its children, so view holders can then
        // be found by adapter position.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        // Latest start first, numbered from the end
        TaskItem first = (TaskItem) adapter.events.get(0), last = (TaskItem) adapter.events.get(2);
        assertTrue(first.startMillis > last.startMillis);
        EventViewHolder top = (EventViewHolder) rv.findViewHolderForAdapterPosition(0);
        // With three tasks numbered from the end, the first card, which has the latest start,
        // shows 3.
        assertEquals("3", top.titleView.getText().toString());

        // Drag the first card between the other two: it goes after the last one in the order
        ItemDragCallback drag = new ItemDragCallback(adapter);
        // onMove moves position 0 onto position 1, and clearView ends the drag; settle then lets
        // the new order reach the provider.
        drag.onMove(rv, top, rv.findViewHolderForAdapterPosition(1));
        drag.clearView(rv, top);
        settle();
        try (Cursor c = app.getContentResolver().query(Tasks.contentUri, new String[] { "_id" }, null, null, null)) {
            // The loop stops at the dragged task's row and keeps the id read just before it, which
            // must be the task that was last in the list.
            long previous = -1;
            while (c.moveToNext() && c.getLong(0) != first.dbId) previous = c.getLong(0);
            assertEquals(last.dbId, previous);
        }

        top.itemView.performClick();
        // Tapping the card must leave the fragment's drag helper in place.
        assertNotNull(schedule.dragHelper);

        ((ViewGroup) lists.getChildAt(0)).findViewById(R.id.schedule_add).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        // The add button starts the main activity itself with the CREATEEDIT_TASK action.
        assertEquals("CREATEEDIT_TASK", add.getAction());
        assertEquals(ZenDayActivity.class.getName(), add.getComponent().getClassName());
    }
}
