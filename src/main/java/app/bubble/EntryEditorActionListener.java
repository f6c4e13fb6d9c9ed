/*
 * Saves a subtask row's edited text into its entry when the keyboard's Done action fires, then
 * hides the keyboard.
 */
package app.bubble;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.agenda.DoneMarker;

public final class EntryEditorActionListener implements TextView.OnEditorActionListener {
    public final EventEditorFragment fragment;
    public final DoneMarker entry;
    public final EditText field;

    public EntryEditorActionListener(DoneMarker entry, EditText editText, EventEditorFragment taskEditFragment) {
        this.fragment = taskEditFragment;
        this.entry = entry;
        this.field = editText;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        EventEditorFragment taskEditFragment = this.fragment;
        taskEditFragment.getClass();
        // 6 is EditorInfo.IME_ACTION_DONE. Other actions return false so the platform handles
        // them, while Done is consumed by returning true.
        if (i != 6) {
            return false;
        }
        EditText editText = field;
        String obj = editText.getText().toString();
        entry.name = obj;
        taskEditFragment.hideKeyboard(editText);
        return true;
    }
}
