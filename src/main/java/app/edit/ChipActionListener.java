/*
 * Removes an attendee chip, and every attendee whose email and label both equal the chip's, when
 * the chip is clicked; kind is stored but not read here.
 */
package app.edit;

import android.view.View;

import calendar.Attendee;

import com.google.android.material.chip.Chip;
import com.ixvoria.goodjob.edit.AttendeesEditTextView;

import java.util.Iterator;

/**
 * Kind 1: the close icon of an attendee chip removes the chip and the attendee it shows (label
 * and email both match).
 */
public final class ChipActionListener implements View.OnClickListener {
    public final AttendeesEditTextView view;
    public final Chip chip;
    public final String label;
    public final String email;
    public final int kind;

    public ChipActionListener(AttendeesEditTextView view, Chip chip, String label, String email, int kind) {
        this.view = view;
        this.chip = chip;
        this.label = label;
        this.email = email;
        this.kind = kind;
    }

    @Override
    public final void onClick(View clicked) {
        // Removal goes through the iterator, so all matching duplicates are dropped during the
        // walk, not just the first.
        Iterator it = this.view.attendees.iterator();
        while (it.hasNext()) {
            Attendee attendee = (Attendee) it.next();
            // Calling equals on the chip's strings means null attendee fields simply don't match,
            // while label and email themselves must be non-null.
            if (this.email.equals(attendee.email) && this.label.equals(attendee.label)) {
                it.remove();
            }
        }
        // The chip leaves the group even when no attendee matched.
        this.view.chipGroup.removeView(this.chip);
    }
}
