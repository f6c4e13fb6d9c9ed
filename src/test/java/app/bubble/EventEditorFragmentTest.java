/*
 * Opens the task editor the way the full edit path does, by running EditItemRunnable on the stored
 * task and a TaskItem built from it. Each test then presses OK and reads the task back from the
 * tasks store. One test saves a new title and a half-hour duration. The other first writes
 * debriefingStatus straight into the task's row through the content resolver. It then checks that
 * a title edit saved through the editor leaves that rating at 2.
 */
package app.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.calendar.view.DayViewFragment;
import app.editor.EditItemRunnable;
import app.tasks.Tasks;
import calendar.TaskItem;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task editor, opened as the full-edit path opens it: OK saves the edit to the tasks store. */
@RunWith(RobolectricTestRunner.class)
public class EventEditorFragmentTest {

    static EventEditorFragment open(ZenDayActivity activity, long id) {
        TaskItem task = MainScreen.task(id);
        // The editor receives both the task as read from the store and a second TaskItem
        // constructed from it.
        new EditItemRunnable(activity, task, new TaskItem(activity, task)).run();
        return (EventEditorFragment) MainScreen.shown(activity);
    }

    @Test
    public void okSavesTitleAndDuration() throws Exception {
        ZenDayActivity activity = MainScreen.start();
        long id = MainScreen.insertTask("Report");
        EventEditorFragment editor = open(activity, id);
        View root = editor.getView();

        ((EditText) root.findViewById(R.id.event_title)).setText("Quarterly report");
        Spinner duration = root.findViewById(R.id.reminder_value_spinner);
        // durationAdapter.indexOf turns a length in milliseconds into its spinner position. Here
        // 1800000 ms is 30 minutes, against the hour that insertTask gives the task.
        duration.setSelection(editor.durationAdapter.indexOf(1800000L));
        // Runs the main looper so that the spinner's selection reaches the editor before OK is
        // pressed.
        MainScreen.idle();
        root.findViewById(R.id.event_ok_button).performClick();

        TaskItem saved = MainScreen.task(id);
        assertEquals("Quarterly report", saved.title);
        assertEquals(1800000L, saved.duration);
        assertTrue(MainScreen.shown(activity) instanceof DayViewFragment);
    }

    @Test
    public void okKeepsTheTasksDebriefingRating() throws Exception {
        ZenDayActivity activity = MainScreen.start();
        long id = MainScreen.insertTask("Report");
        ContentValues rated = new ContentValues();
        rated.put("debriefingStatus", 2);
        // The rating is written only to the stored row, so the editor can only keep it by carrying
        // it over from what it loaded.
        activity.getContentResolver().update(ContentUris.withAppendedId(Tasks.contentUri, id), rated, null, null);
        EventEditorFragment editor = open(activity, id);

        ((EditText) editor.getView().findViewById(R.id.event_title)).setText("Quarterly report");
        MainScreen.idle();
        editor.getView().findViewById(R.id.event_ok_button).performClick();

        TaskItem saved = MainScreen.task(id);
        assertEquals("Quarterly report", saved.title);
        // The rating written before the editor opened must come back unchanged after the save.
        assertEquals(2, saved.debriefingStatus);
    }
}
