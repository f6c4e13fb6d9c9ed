/*
 * An autocomplete text field that holds a list of Attendee objects and shows contacts as removable
 * chips in an externally assigned ChipGroup. getAttendees hands out a new Vector holding the
 * list's elements, so callers cannot change the stored list through it. hasAttendee counts an
 * attendee as present only when both email and label match one stored entry. addAttendeeChip
 * builds one chip with an optional icon and a close listener, and adds it to the group without
 * touching the attendee list.
 */
package com.ixvoria.goodjob.edit;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import app.edit.ChipActionListener;

import calendar.Attendee;
import calendar.CalendarEvent;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AttendeesEditTextView extends AppCompatAutoCompleteTextView {
    public static final int initMarker;
    public final ArrayList attendees = new ArrayList();
    public ChipGroup chipGroup;
    public CalendarEvent presenter;

    static {
        initMarker = 0;
    }

    public AttendeesEditTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public Vector<Attendee> getAttendees() {
        return new Vector<>(this.attendees);
    }

    /**
     * A stored entry with the same email but a different label does not count as a match; the loop
     * returns on the first entry that matches both.
     */
    public final boolean hasAttendee(Attendee attendee) {
        String label = attendee.label;
        String email = attendee.email;
        Iterator it = this.attendees.iterator();
        while (it.hasNext()) {
            Attendee attendee2 = (Attendee) it.next();
            // The argument's email and label are the receivers of equals, so a null in either
            // throws NullPointerException once the list is non-empty.
            if (email.equals(attendee2.email) && label.equals(attendee2.label)) {
                return true;
            }
        }
        return false;
    }

    public final void addAttendeeChip(Context context, String contact, String str, String str2) {
        Chip chip = new Chip(context, null);
        // The chip text is the contact followed by str in parentheses, for example Ann and home
        // give "Ann (home)".
        chip.setText(contact + " (" + str + ")");
        // An icon is shown only when str2 is given; it is parsed as a URI and read through the
        // content resolver.
        if (str2 != null) {
            Drawable drawable;
            try {
                Uri uri = Uri.parse(str2);
                // try-with-resources closes the stream even when decoding fails.
                try (InputStream stream = getContext().getContentResolver().openInputStream(uri)) {
                    drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(stream));
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URI, a missing file or a denied read, falls
                // back to a bundled drawable instead of dropping the icon.
                drawable = AppCompatResources.getDrawable(getContext(), 2131230895);
            }
            chip.setChipIcon(drawable);
            chip.setChipIconVisible(true);
        }
        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(new ChipActionListener(this, chip, contact, str, 1));
        // chipGroup must be assigned before this is called, or this line throws
        // NullPointerException.
        this.chipGroup.addView(chip);
    }
}
