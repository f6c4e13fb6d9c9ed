/*
 * Drives the task editor's action rule dialog on a Robolectric main screen. A task is inserted and
 * opened in the editor fragment, given an email action through the dialog, and then saved with the
 * editor's OK button. The assertions check the editor's summary text once the dialog closes, and
 * then the action fields stored with the task, read back by its id. The dialog must therefore be
 * confirmed and the looper idled before OK is pressed.
 */
package app.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.bubble.EventEditorFragment;
import app.bubble.MainScreen;
import app.editor.EditItemRunnable;
import calendar.TaskItem;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The action rule dialog of the task editor: apply sets the action, which OK then saves. */
@RunWith(RobolectricTestRunner.class)
public class TaskDialogControllerTest {

    @Test
    public void applySetsTheEmailActionAndDropsTheOtherFields() throws Exception {
        ZenDayActivity activity = MainScreen.start();
        long id = MainScreen.insertTask("Send the invoice");
        TaskItem task = MainScreen.task(id);
        // run() is called directly rather than posted, and MainScreen.shown then reads whatever
        // fragment the activity is showing.
        new EditItemRunnable(activity, task, new TaskItem(activity, task)).run();
        EventEditorFragment editor = (EventEditorFragment) MainScreen.shown(activity);

        editor.getView().findViewById(R.id.event_rule).performClick();
        // The rule dialog is taken as the latest dialog shown, so it must be read right after the
        // click that opens it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((View) dialog.findViewById(R.id.edittask_fieldtypes).findViewWithTag("email").getParent()).performClick();
        ((TextView) dialog.findViewById(R.id.edittask_fieldname)).setText("Accounts");
        ((TextView) dialog.findViewById(R.id.edittask_fieldemail)).setText("accounts@example.com");
        // Typed into a field the email type does not use: not kept
        ((TextView) dialog.findViewById(R.id.edittask_fieldphone)).setText("555 0100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled before the summary is read, so any work the positive button queued
        // has run.
        MainScreen.idle();
        // The summary holds the name and the email on two lines, and the phone typed earlier does
        // not appear in it.
        assertEquals("Accounts\naccounts@example.com", ((TextView) editor.getView().findViewById(R.id.c_edit_text)).getText().toString());

        editor.getView().findViewById(R.id.event_ok_button).performClick();
        TaskItem saved = MainScreen.task(id);
        // The stored action type must equal 4 once the email row is picked and OK is pressed, with
        // the email kept and the phone left empty.
        assertEquals(4, saved.action.type);
        assertEquals("accounts@example.com", saved.action.email);
        assertTrue(TextUtils.isEmpty(saved.action.phone));
    }
}
