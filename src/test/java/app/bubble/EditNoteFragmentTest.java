/*
 * Drives a task's quick edit bubble from the main screen and checks both of its exits against the
 * tasks store. openTitle asks the day view to transition to the task, then takes the title field
 * from the EditNoteFragment now in the container. The test edits the title twice. The first edit
 * is saved with but2, and the second, an emptied title, is cancelled with but1.
 */
package app.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.calendar.view.DayViewFragment;
import calendar.TaskItem;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick edit bubble of a task: save writes the title to the tasks store, cancel restores it. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteFragmentTest {

    /**
     * Casts the calendar fragment to DayViewFragment. MainScreen.shown runs the main looper first,
     * so the bubble that the transition posts is in the container before its view is read.
     */
    public static EditText openTitle(ZenDayActivity activity, TaskItem task) {
        ((DayViewFragment) activity.findCalendarFragment()).transitionTo(task);
        EditNoteFragment bubble = (EditNoteFragment) MainScreen.shown(activity);
        return bubble.getView().findViewById(R.id.title_field);
    }

    @Test
    public void saveWritesTheTitleAndCancelRestoresIt() throws Exception {
        ZenDayActivity activity = MainScreen.start();
        long id = MainScreen.insertTask("Call plumber");

        EditText title = openTitle(activity, MainScreen.task(id));
        title.setText("Call the plumber about the leak");
        // but2 saves the typed title, and the day view takes the container back.
        activity.findViewById(R.id.but2).performClick();
        assertEquals("Call the plumber about the leak", MainScreen.task(id).title);
        assertTrue(MainScreen.shown(activity) instanceof DayViewFragment);

        // The item is kept so that the later check sees the in-memory TaskItem the bubble typed
        // into, not only the row reread from the store.
        TaskItem task = MainScreen.task(id);
        title = openTitle(activity, task);
        // Typing is written to the item live; cancel takes it back
        title.setText("");
        activity.findViewById(R.id.but1).performClick();
        // Lets the work the cancel posts run before the titles are compared.
        MainScreen.idle();
        assertEquals("Call the plumber about the leak", task.title);
        assertEquals("Call the plumber about the leak", MainScreen.task(id).title);
    }
}
