/*
 * Drives the older widgets' row actions against stub providers that include a tasks store. Intents
 * shaped like a row touch go through handleWidgetAction, and the effects are read back through
 * TaskRequestManager, the activities started and the latest toast. The second test taps save twice
 * on the done-and-repeat dialog. It then waits for the background copy thread by name, drains the
 * main looper, and counts the tasks with the original title.
 */
package com.ixvoria.goodjob.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.RadioGroup;

import app.tasks.Tasks;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zime.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older widgets' row buttons: done, done-and-repeat (its dialog), quick edit, a task gone meanwhile, the oldest widget's done. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsActionHandlerTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test so TaskRequestManager has a tasks store to write to.
        StubProviders.installWithTasks(app);
    }

    /**
     * Carries the task id, the row action and TYPE_TASK. Each test passes ITEM_TOUCHED again as
     * the action argument, with two nulls.
     */
    static Intent touched(long taskId, String action) {
        return new Intent(WidgetsActionHandler.ITEM_TOUCHED).putExtra(WidgetsActionHandler.EVENTINFO_ID, taskId)
                .putExtra(WidgetsActionHandler.ACTION, action).putExtra(WidgetsActionHandler.TYPE, WidgetsActionHandler.TYPE_TASK);
    }

    @Test
    public void rowButtonsMarkDoneOrOpenTheRepeatDialog() {
        TaskRequestManager tasks = SharedInstances.get(app).getTaskRequestManager();
        long plants = tasks.createAndSaveNewTask(app, "Water the plants", null, null);
        long report = tasks.createAndSaveNewTask(app, "Weekly report", null, null);
        long invoice = tasks.createAndSaveNewTask(app, "Send the invoice", null, null);

        WidgetsActionHandler.handleWidgetAction(app, touched(plants, WidgetsActionHandler.ACTION_DONE),
                WidgetsActionHandler.ITEM_TOUCHED, null, null);
        // Only the touched task is done; the other stays open.
        assertTrue(tasks.readTask(app, plants).isDone());
        assertFalse(tasks.readTask(app, report).isDone());

        WidgetsActionHandler.handleWidgetAction(app, touched(report, WidgetsActionHandler.ACTION_DONENREPEAT),
                WidgetsActionHandler.ITEM_TOUCHED, null, null);
        // getNextStartedActivity takes the next recorded intent, so the dialog check must come
        // before the quick-edit one below.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneAndRepeatDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(report, dialog.getLongExtra("TASK_ID", 0));
        // Starting the dialog from that intent should offer at least two radio choices.
        RadioGroup dates = Robolectric.buildActivity(DoneAndRepeatDialog.class, dialog).setup().get()
                .findViewById(R.id.radioGroupStart);
        assertTrue(dates.getChildCount() >= 2); // restart dates, then "let me choose"

        // A touch on the row opens the quick editor on that task
        WidgetsActionHandler.handleWidgetAction(app, touched(report, WidgetsActionHandler.ACTION_ITEM),
                WidgetsActionHandler.ITEM_TOUCHED, null, null);
        Intent edit = shadowOf(app).getNextStartedActivity();
        // The quick editor receives the task id under "key_event_id".
        assertEquals("QUICKEDIT_TASK", edit.getAction());
        assertEquals(report, edit.getLongExtra("key_event_id", 0));

        // A task deleted since the list was drawn
        WidgetsActionHandler.handleWidgetAction(app, touched(invoice + 100, WidgetsActionHandler.ACTION_DONE),
                WidgetsActionHandler.ITEM_TOUCHED, null, null);
        assertEquals(app.getString(R.string.eventinfo_not_found), ShadowToast.getTextOfLatestToast());

        // The oldest widget's own "done" broadcast
        new WidgetProvider().onReceive(app, new Intent(WidgetProvider.DONE_TASK_ACTION).putExtra("TASK_ID", invoice));
        // Runs whatever onReceive left on the main looper before the done state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tasks.readTask(app, invoice).isDone());
    }

    @Test
    public void doneAndRepeatSavedTwiceMakesOneCopy() throws InterruptedException {
        TaskRequestManager tasks = SharedInstances.get(app).getTaskRequestManager();
        long report = tasks.createAndSaveNewTask(app, "Weekly report", null, null);
        DoneAndRepeatDialog dialog = Robolectric.buildActivity(DoneAndRepeatDialog.class,
                new Intent(app, DoneAndRepeatDialog.class).putExtra("TASK_ID", report)).setup().get();
        // A second tap lands before the save in the background has closed the dialog.
        dialog.findViewById(R.id.buttonSave).performClick();
        dialog.findViewById(R.id.buttonSave).performClick();
        // Waits up to ten seconds for each thread with the dialog's save-thread name.
        for (Thread save : Thread.getAllStackTraces().keySet()) {
            if (save.getName().equals("DoneAndRepeatDialog.parallelCloneTask")) save.join(10000);
        }
        // Drains the main looper before counting rows.
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = app.getContentResolver().query(Tasks.contentUri, new String[] { "_id" }, "title = ?", new String[] { "Weekly report" }, null)) {
            // The done original and one copy
            assertEquals(2, c.getCount());
        }
    }
}
