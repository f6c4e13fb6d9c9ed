/*
 * Handles clicks on the controls of one subtask row, acting on its DoneMarker and text field. Mode
 * 0 blanks the entry and rebuilds the rows, mode 1 saves the field's text into the entry, and any
 * other mode toggles the done state.
 */
package app.bubble;

import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;

import app.agenda.DoneMarker;

public final class EntryActionListener implements View.OnClickListener {
    public final int mode;
    public final EventEditorFragment fragment;
    public final DoneMarker entry;
    public final EditText textField;

    /**
     * This form fixes the mode at 0. addEntryRow uses it for the delete button.
     */
    public EntryActionListener(DoneMarker entry, EditText textField, EventEditorFragment fragment) {
        mode = 0;
        this.fragment = fragment;
        this.textField = textField;
        this.entry = entry;
    }

    public EntryActionListener(EventEditorFragment fragment, DoneMarker entry, EditText textField, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.entry = entry;
        this.textField = textField;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                EventEditorFragment fragment = this.fragment;
                EditText autoCompleteTextView = textField;
                // Both the field and the entry's name are blanked. Every row is then rebuilt from
                // the task's subtasks, so the views match the list again.
                autoCompleteTextView.setText("");
                this.entry.name = "";
                EventEditorFragment eventEditorFragment = fragment;
                eventEditorFragment.loadEntries(eventEditorFragment.model.asTask().subtasks);
                fragment.hideKeyboard(autoCompleteTextView);
                return;
            case 1:
                EventEditorFragment fragment2 = this.fragment;
                EditText autoCompleteTextView2 = textField;
                // getClass() only checks that the fragment is not null before the text is saved.
                fragment2.getClass();
                String obj2 = autoCompleteTextView2.getText().toString();
                // This is the same save as pressing Done in EntryEditorActionListener, but run
                // from a click.
                entry.name = obj2;
                fragment2.hideKeyboard(autoCompleteTextView2);
                return;
            // Reached with mode 2 from the row's checkbox. The done flag flips on each click, so
            // two clicks restore the starting state.
            default:
                EventEditorFragment taskEditFragment2 = this.fragment;
                DoneMarker entry = this.entry;
                EditText autoCompleteTextView3 = textField;
                EventEditorFragment fragment3 = taskEditFragment2;
                fragment3.getClass();
                // A done entry gets the strike-through paint flag. Undoing it clears that flag
                // and keeps the others.
                if (!entry.done) {
                    autoCompleteTextView3.setPaintFlags(autoCompleteTextView3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    entry.done = true;
                    return;
                }
                autoCompleteTextView3.setPaintFlags(autoCompleteTextView3.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                entry.done = false;
                return;
        }
    }
}
