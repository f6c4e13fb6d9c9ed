package app.common;

import android.text.util.Rfc822Token;

import app.bubble.AttendeeAdapter;
import app.bubble.AttendeeItem;
import calendar.CalendarInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Work run on its own thread. Kind 4 fills an AttendeeAdapter's items from the contacts list:
 * one row per email address of each contact, with the contact's photo.
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public BackgroundTask(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        AttendeeAdapter adapter = (AttendeeAdapter) this.target;
        ArrayList rows = new ArrayList();
        for (Object o : new ArrayList((List) this.arg)) {
            CalendarInfo2 contact = (CalendarInfo2) o;
            if (contact.entries == null) {
                continue;
            }
            for (Object email : contact.entries) {
                rows.add(new AttendeeItem(new Rfc822Token(contact.name, (String) email, null), contact.key));
            }
        }
        adapter.items.addAll(rows);
    }
}
