/*
 * Reacts to the keyboard action key for two text fields, chosen by kind. Kind 0 copies the trimmed
 * text into an edited task list's display title and name. Every other kind turns the text typed in
 * an attendees field into an attendee chip. The constructor takes owner, payload, then kind, a
 * different order from the other listeners here. Returning true consumes the action; false lets
 * the keyboard apply its default.
 */
package app.calendar.ui;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import calendar.Attendee;
import calendar.CalendarEvent;
import com.ixvoria.goodjob.edit.AttendeesEditTextView;
import com.ixvoria.zenday.R;
import com.ixvoria.zenday.settings.SettingsActivityEditTaskList;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final int kind;
    public final KeyEvent.Callback owner;
    public final Object payload;

    public EditorActionListener(final KeyEvent.Callback owner, final Object payload, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        switch(kind) {default:
            final AttendeesEditTextView attendeesTarget = (AttendeesEditTextView) owner;
            final CalendarEvent eventTarget = (CalendarEvent) payload;
            boolean handled = false;
            // Only Done and Go are handled. Empty text is consumed with no message. An invalid
            // address shows no_valid_email, and a repeated attendee shows attendee_already_exists;
            // in both cases the text stays.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                final AttendeesEditTextView attendeesView = attendeesTarget;
                final String emailAddress = attendeesView.getText().toString();
                if (!TextUtils.isEmpty(emailAddress)){
                    if (emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                        // The address serves as both the name and the address of the token, and
                        // again for the chip.
                        final Rfc822Token email = new Rfc822Token(emailAddress, emailAddress, null);
                        final Attendee attendee = new Attendee(attendeesView.getContext(), email);
                        if (!attendeesView.hasAttendee(attendee)) {
                            attendeesView.attendees.add(attendee);
                            attendeesView.addAttendeeChip(attendeesView.getContext(), emailAddress, emailAddress, null);
                            // The field is cleared only after a successful add.
                            attendeesView.setText("");
                        } else {
                            Toast.makeText(attendeesView.getContext(), R.string.attendee_already_exists, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(attendeesView.getContext(), R.string.no_valid_email, Toast.LENGTH_SHORT).show();
                    }
                }
                handled = true;
            }
            return handled; case 0:
            final SettingsActivityEditTaskList sActivityTarget = (SettingsActivityEditTaskList) owner;
            final EditText editText = (EditText) payload;
            boolean boh = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                final String s = editText.getText().toString().trim();
                // Only the in-memory task list object changes here.
                sActivityTarget.taskList.displayTitle = s;
                sActivityTarget.taskList.displayName = s;
                boh = true;
            }
            return boh;
        }
    }
}
