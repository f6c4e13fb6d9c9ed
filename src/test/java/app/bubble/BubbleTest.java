/*
 * Opens the bubble by running the day view's overlay runnable directly and reads its text views.
 * It then drives the delete button through its confirmation dialog: cancel keeps the task row,
 * confirm removes it and clears the bubble's view.
 */
package app.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.calendar.view.DayViewFragment;
import app.calendar.view.EventOverlayRunnable;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The item bubble over the day view: what it shows, and delete only after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

    /**
     * Returns the day fragment's pendingAction, which holds the bubble once the main looper has
     * been idled.
     */
    static Bubble open(DayViewFragment day, long taskId) {
        new EventOverlayRunnable(day, day.getView(), MainScreen.task(taskId), day, 200f).run();
        MainScreen.idle();
        return day.pendingAction;
    }

    /**
     * Reads the text of one TextView inside the bubble's own view, looked up by id.
     */
    static String text(Bubble bubble, int id) {
        return ((TextView) bubble.bubbleView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTaskAndDeletesItOnlyOnceConfirmed() throws Exception {
        ZenDayActivity activity = MainScreen.start();
        DayViewFragment day = (DayViewFragment) activity.findCalendarFragment();
        // An empty title, so the first bubble shows the placeholder string.
        long untitled = MainScreen.insertTask("");
        long id = MainScreen.insertTask("Call the plumber");

        // An untitled task shows a placeholder title
        assertEquals(activity.getString(R.string.bubble_no_title), text(open(day, untitled), R.id.textView1));
        Bubble bubble = open(day, id);
        // Added invisible for its first layout, then shown
        assertEquals(View.VISIBLE, bubble.bubbleView.getVisibility());
        assertEquals("Call the plumber", text(bubble, R.id.textView1));

        // Each click opens a new dialog, so the latest dialog is fetched again before the second
        // click.
        bubble.bubbleView.findViewById(R.id.deleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainScreen.idle();
        // Still one row after the negative button, so cancelling deletes nothing.
        assertEquals(1, MainScreen.taskRows(id));

        bubble.bubbleView.findViewById(R.id.deleteButton).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        // Zero rows once confirmed; the null bubbleView shows the bubble was taken down as well.
        assertEquals(0, MainScreen.taskRows(id));
        assertTrue(bubble.bubbleView == null);
    }
}
