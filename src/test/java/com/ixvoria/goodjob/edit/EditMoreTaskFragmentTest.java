package com.ixvoria.goodjob.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The full task editor opened from the quick edit: a new title and a fixed day picked in the date picker, saved. */
@RunWith(RobolectricTestRunner.class)
public class EditMoreTaskFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    TaskRequestManager tasks;

    @Before
    public void setUp() throws Exception {
        tasks = QuickEditTest.install(app);
    }

    @Test
    public void editorSavesTheTitleAndTheFixedDayToTheTasksProvider() {
        long id = tasks.createAndSaveNewTask(app, "Call the plumber", null, null);
        ZimeActivity activity = QuickEditTest.quickEdit(tasks.readTask(app, id));
        activity.findViewById(R.id.ctx_edit).performClick();
        QuickEditTest.run(500);
        assertNotNull("the editor replaces the quick edit", activity.findViewById(R.id.more_task_scrollview));

        ((TextView) activity.findViewById(R.id.editTextMain)).setText("Call the plumber back");
        activity.findViewById(R.id.fixedCheckBox).performClick();
        QuickEditTest.run(100);
        activity.findViewById(R.id.buttonStartDate).performClick();
        QuickEditTest.run(100);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        QuickEditTest.run(100);
        activity.findViewById(R.id.buttonValidate).performClick();
        QuickEditTest.run(500);

        TaskEvent saved = tasks.readTask(app, id);
        assertEquals("Call the plumber back", saved.getTitle());
        assertTrue(saved.isFixed());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(saved.getStartTime());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
    }
}
