/*
 * Runs one of two actions for a DayViewFragment and a CalendarEvent2, chosen by kind. Kind 0
 * refreshes the date text in the fragment's open detail editor. Any other kind opens the event,
 * first asking for confirmation when it is a repeating non-task event. The confirm path reaches
 * the same DayViewFragment.transitionTo through ZimeDialogClickListener, passing the recurrence
 * object instead of the event itself.
 */
package app.calendar.view;

import android.widget.TextView;

import app.bubble.BaseEditFragment;
import androidx.appcompat.app.AlertDialog;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;

public final class EventActionRunnable implements Runnable {
    public final CalendarEvent2 event;
    public final DayViewFragment owner;
    public final int kind;

    public EventActionRunnable(DayViewFragment owner, CalendarEvent2 event, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.event = event;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        CalendarEvent2 calendarEvent2 = this.event;
        DayViewFragment owner = this.owner;
        switch (i) {
            case 0:
                // The detail fragment and its view may each be null, for example before the editor
                // is shown; the refresh is skipped in either case.
                BaseEditFragment baseEditFragment = owner.detailFragment;
                if (baseEditFragment != null) {
                    if (baseEditFragment.getView() != null) {
                        baseEditFragment.bindDateText(calendarEvent2, (TextView) baseEditFragment.getView().findViewById(2131296846));
                        return;
                    }
                    return;
                }
                return;
            default:
                // Tasks and events without a recurrence skip the dialog and go straight to
                // transitionTo below.
                if (!calendarEvent2.isTask() && calendarEvent2.recurrence().hasRecurrence()) {
                    CalendarEvent recurrence = calendarEvent2.recurrence();
                    int title = 0;
                    int text = 0;
                    // There are three title and message pairs, checked in this order: context
                    // match, all-day, and the plain case (the same three cases save() writes).
                    if (recurrence.hasValidRecurrence(owner.getActivity())) {
                        title = 2131886417;
                        text = 2131886415;
                    } else if (recurrence.isAllDay()) {
                        title = 2131886414;
                        text = 2131886413;
                    } else {
                        text = 2131886411;
                        title = 2131886412;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.requireContext());
                    builder.setTitle(title);
                    builder.setMessage(text);
                    // Kind 0 of ZimeDialogClickListener casts its target to DayViewFragment and
                    // its value to CalendarEvent, which matches the owner and recurrence passed
                    // here.
                    builder.setPositiveButton(2131886416, new ZimeDialogClickListener(owner, recurrence, 0));
                    // A null listener leaves the event unopened; the dialog just closes.
                    builder.setNegativeButton(2131886141, null);
                    builder.show();
                    return;
                }
                owner.transitionTo(calendarEvent2);
                return;
        }
    }
}
