/*
 * Exercises the TaskRequestManager that SharedInstances hands out, over the StubProviders tasks
 * setup installed before each test. The first test saves five tasks, each linked to an action from
 * ActionInfoManager. It reads them back through the manager and also decodes the raw jsonAction
 * column through the content resolver. It then marks one task done, finds it among today's tasks,
 * and deletes another. The second test completes a daily repeating task and checks where
 * createNextRepeatingTask puts the next deadline.
 */
package com.ixvoria.goodjob.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;

import app.agenda.ContactAction;
import app.tasks.Tasks;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.stubs.StubProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The older data layer's tasks, through SharedInstances' TaskRequestManager on the one tasks provider. */
@RunWith(RobolectricTestRunner.class)
public class TaskRequestManagerTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubProviders.installWithTasks(app);
    }

    /**
     * Reads one task's jsonAction column straight from the provider and decodes it with
     * ContactAction, so the check does not go through TaskRequestManager. The row must exist,
     * because the result of moveToFirst is not checked.
     */
    int storedActionType(long taskId) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(Tasks.contentUri, taskId),
                new String[] { "jsonAction" }, null, null, null)) {
            c.moveToFirst();
            return ContactAction.fromJsonString(c.getString(0)).type;
        }
    }

    @Test
    public void taskIsSavedWithItsActionPlannedAndReadBackByBothVersions() {
        SharedInstances shared = SharedInstances.get(app);
        TaskRequestManager tasks = shared.getTaskRequestManager();
        ActionInfoManager actions = shared.getActionInfoManager();
        // createAndSaveNewTask returns the new task's id. Each action is looked up by its type
        // number, and readTask below must give the same number back.
        long call = tasks.createAndSaveNewTask(app, "Call the plumber", actions.getActionByType(1), null);
        long skype = tasks.createAndSaveNewTask(app, "Skype with Ana", actions.getActionByType(7), null);
        long url = tasks.createAndSaveNewTask(app, "Read the article", actions.getActionByType(8), null);
        long goTo = tasks.createAndSaveNewTask(app, "Go to the bakery", actions.getActionByType(2), null);
        long meet = tasks.createAndSaveNewTask(app, "Meet Paul", actions.getActionByType(3), null);

        TaskEvent read = tasks.readTask(app, call);
        assertEquals("Call the plumber", read.getTitle());
        assertTrue(read.isInCalendar());
        assertTrue(read.getStartTime() > 0);
        assertEquals(1, read.getAction().getActionType());
        assertEquals(7, tasks.readTask(app, skype).getAction().getActionType());
        assertEquals(8, tasks.readTask(app, url).getAction().getActionType());
        assertEquals(2, tasks.readTask(app, goTo).getAction().getActionType());
        assertEquals(3, tasks.readTask(app, meet).getAction().getActionType());
        // The current version reads the same actions: a phone call, a video call for both others
        assertEquals(2, storedActionType(call));
        assertEquals(3, storedActionType(skype));
        assertEquals(3, storedActionType(url));

        // Done now, it is among today's tasks the widgets read
        TaskEvent article = tasks.readTask(app, url);
        article.setDoneStatus(1);
        article.setDoneDate(System.currentTimeMillis());
        tasks.saveTask(app, article, false);
        boolean doneToday = false;
        // Other rows may also be in today's list, so every row is scanned. The |= keeps the flag
        // true once the saved task shows up as done.
        for (TaskEvent t : tasks.readTasksToday(app)) doneToday |= t.getTaskId() == url && t.isDone();
        assertTrue(doneToday);

        // A task never saved has nothing to delete; the saved one is gone once deleted
        assertEquals(0, tasks.deleteTask(app, new TaskEvent(app, 0, 0, 0, "Draft", "", null, 0, false, 0, 0), false));
        // deleteTask returns the id of the deleted row. The draft above was never saved and gets 0
        // back. Once the saved task is deleted, readTask yields null for its id.
        assertEquals(call, tasks.deleteTask(app, read, false));
        assertNull(tasks.readTask(app, call));
    }

    @Test
    public void nextOccurrenceRepeatingFromCompletionKeepsItsDeadlineNearWithoutABeginLine() {
        TaskRequestManager tasks = SharedInstances.get(app).getTaskRequestManager();
        long now = System.currentTimeMillis();
        // The deadline is 24 hours after the begin, and that gap is what the next occurrence
        // should keep.
        long deadline = now + 24 * 3600000L;
        long id = tasks.saveTask(app, new TaskEvent(app, now, now + 3600000L, deadline, "Pay the rent", "",
                null, 0, false, 3600000L, 0), false);
        TaskEvent task = tasks.readTask(app, id);
        task.setRepeatingRule("FREQ=DAILY");
        // The done status is saved before createNextRepeatingTask, which reads the task back by
        // id.
        task.setAsDone();
        tasks.saveTask(app, task, false);

        // The fourteen-day ceiling leaves room for wherever the rule places the next begin. A
        // one-day gap added to that begin still lands well inside.
        TaskEvent next = tasks.createNextRepeatingTask(app, tasks.readTask(app, id));
        // The next deadline follows the next begin by the gap the done task had: days, not decades
        assertTrue(next.getDeadlineTime() > now);
        assertTrue(next.getDeadlineTime() < now + 14 * 24 * 3600000L);
    }
}
