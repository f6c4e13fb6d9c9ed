/*
 * Item-click handler for the attendee suggestion dropdown. It turns the clicked suggestion into an
 * Attendee, adds it to the AttendeesEditTextView list and chip row unless it is already there, and
 * clears the typed text.
 */
package app.bubble;

import android.content.Context;
import android.text.util.Rfc822Token;
import android.view.View;
import android.widget.AdapterView;

import calendar.Attendee;
import com.ixvoria.goodjob.edit.AttendeesEditTextView;

public final class AttendeeClickListener implements AdapterView.OnItemClickListener {
    public final AttendeesEditTextView view;
    public final AttendeeAdapter adapter;

    public AttendeeClickListener(AttendeesEditTextView view, AttendeeAdapter adapter2) {
        this.view = view;
        this.adapter = adapter2;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View appealView, int position, long id) {
        // getItem can return null, and then the click does nothing, not even clearing the text.
        AttendeeItem attendee = this.adapter.getItem(position);
        if (attendee != null) {
            Rfc822Token token = attendee.address;
            AttendeesEditTextView attendeesEditTextView = this.view;
            Context context = attendeesEditTextView.getContext();
            long startTime = attendeesEditTextView.presenter.startMillis;
            Attendee localAttendee = new Attendee(context, token);
            // Duplicate check: the list and the chip are only added together, so an attendee
            // already present gets neither a second entry nor a second chip.
            if (!attendeesEditTextView.hasAttendee(localAttendee)) {
                attendeesEditTextView.attendees.add(localAttendee);
                attendeesEditTextView.addAttendeeChip(attendeesEditTextView.getContext(), token.getName(), token.getAddress(), attendee.photoUri);
            }
            // Runs for both new and duplicate picks, so the typed query is always cleared after a
            // valid selection.
            attendeesEditTextView.setText("");
        }
    }
}
