/*
 * Click handler for the bubble's buttons, with the action code choosing the branch. Code 0
 * confirms deletion, with a message chosen from the item type, attendees and recurrence. Code 1
 * reloads event data, builds a fresh copy, dismisses the bubble and reports old and new. Any other
 * code opens a dialog using the decline_reason layout.
 */
package app.bubble;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.calendar.ui.DialogClickListener;
import app.common.DialogHolder;
import app.pool.FragmentRegistry;
import calendar.Attendee;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.CalendarRequestManager;
import calendar.TaskItem;
import ui.OnboardingCallback;

import java.util.Vector;

public final class BubbleClickListener implements View.OnClickListener {
    public final int action;
    public final Bubble bubble;

    public BubbleClickListener(Bubble bubble2, int action2) {
        this.action = action2;
        this.bubble = bubble2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View appealView) {
        int pos = this.action;
        if (pos == 0) {
            Bubble bubble2 = this.bubble;
            // Each action first asks the owner to refresh, before any dialog or reload.
            bubble2.listener.onRefreshRequested();
            CalendarEvent2 event = bubble2.conversation;
            // Tasks skip the attendee checks and get the plain confirmation.
            if (event.isTask()) {
                bubble2.showDialog(0);
                return;
            }
            CalendarEvent ev = event.recurrence();
            // Attendees are loaded before the list is inspected, so the check below sees current
            // data.
            ev.loadAttendees(bubble2.context);
            Vector<Attendee> attendees = ev.attendees;
            // Grouped as (one attendee with status 2) OR (no attendees). Both cases get the plain
            // or recurring message; any other attendee list gets a different message resource.
            if (attendees.size() == 1 && attendees.firstElement().status == 2 || attendees.isEmpty()) {
                if (ev.hasRecurrence()) {
                    bubble2.showDialog(R.string.delete_recurring_events_dialog_title_self_declined);
                } else {
                    bubble2.showDialog(0);
                }
            } else {
                bubble2.showDialog(2131886419);
            }
        } else if (pos == 1) {
            Bubble bubble3 = this.bubble;
            BubbleCallback listener = bubble3.listener;
            listener.onRefreshRequested();
            Context context = bubble3.context;
            CalendarEvent2 event2 = bubble3.conversation;
            CalendarEvent ev2 = event2.recurrence();
            // recurrence() may be null, and then the reloads are skipped but a copy is still built
            // below.
            if (ev2 != null) {
                ev2.loadAttendees(context);
                ev2.loadReminders(context);
                FragmentRegistry registry = FragmentRegistry.getInstance(context);
                registry.getHelper().getClass();
                CalendarRequestManager.loadDebriefingStatus(context, ev2);
            }
            // The copy is built from the task or from the recurrence. The bubble is dismissed
            // before onConversationChanged receives (new, old).
            CalendarEvent2 newEvent = event2.isTask() ? new TaskItem(context, event2.asTask()) : new CalendarEvent(context, event2.recurrence());
            bubble3.dismiss();
            listener.onConversationChanged(newEvent, event2);
        } else {
            // The holder receives the dialog only after create(), so the positive-button listener
            // built with it can reach the dialog once shown; dispatch runs after show().
            DialogHolder dialog2 = new DialogHolder();
            Bubble bubble4 = this.bubble;
            Context context2 = bubble4.context;
            OnboardingCallback callback = new OnboardingCallback(6, bubble4);
            AlertDialog.Builder builder = new AlertDialog.Builder(context2);
            builder.setView(R.layout.decline_reason);
            builder.setPositiveButton(R.string.declinebutton, new DialogClickListener(dialog2, 2, callback));
            builder.setNegativeButton(R.string.cancel, null);
            Dialog dialog = builder.create();
            dialog2.dialog = dialog;
            dialog.show();
            dialog2.dispatch(4, null);
        }
    }
}
