/*
 * Handles the two buttons next to the new-entry field. Mode 0 adds the typed text as a subtask and
 * keeps the field ready for the next one. Any other mode throws the text away and hides the
 * keyboard.
 */
package app.bubble;

import android.view.View;
import android.widget.ScrollView;

import com.ixvoria.zenday.R;

public final class ScrollClickListener implements View.OnClickListener {
    public final int mode;
    public final EventEditorFragment fragment;

    public ScrollClickListener(EventEditorFragment taskEditFragment, int i) {
        this.mode = i;
        this.fragment = taskEditFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                EventEditorFragment taskEditFragment = fragment;
                taskEditFragment.addEntryFromText(taskEditFragment.newEntryField);
                // Emptied only after addEntryFromText has read the text. Emptying it first would
                // add nothing, since empty text is skipped.
                taskEditFragment.newEntryField.setText("");
                ((ScrollView) taskEditFragment.rootView.findViewById(R.id.event_edit_scroll_view)).fullScroll(130);
                taskEditFragment.newEntryField.requestFocus();
                return;
            default:
                EventEditorFragment taskEditFragment2 = fragment;
                taskEditFragment2.newEntryField.setText("");
                taskEditFragment2.hideKeyboard(taskEditFragment2.newEntryField);
                return;
        }
    }
}
