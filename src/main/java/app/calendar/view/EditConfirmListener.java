/*
 * Turns the controller's current event into a single event with new times after the user confirms.
 * The event is saved once as it is, then stripped of its id and repeat fields, re-initialised with
 * the stored range and saved again, and finally an EventActionRunnable of kind 1 is posted to the
 * host's main handler.
 */
package app.calendar.view;

import android.content.Context;
import android.content.DialogInterface;

import calendar.CalendarEvent;

public final class EditConfirmListener implements DialogInterface.OnClickListener {
    public final CalendarController controller;
    public final Context context;
    public final long startTime;
    public final long endTime;

    public EditConfirmListener(CalendarController homeFgMethod, Context activity, long j, long j2) {
        this.controller = homeFgMethod;
        this.context = activity;
        this.startTime = j;
        this.endTime = j2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CalendarController homeFgMethod = this.controller;
        CalendarEvent selectedBubble = (CalendarEvent) homeFgMethod.currentEvent();
        Context activity = this.context;
        selectedBubble.save(activity, true);
        // Clearing the id and all four repeat fields before the second save means that save writes
        // an event with no id and no repeat rule.
        selectedBubble.eventId = 0L;
        // The repeat fields are cleared while holding the event's own lock, so code locking on the
        // same event sees them either all set or all cleared.
        synchronized (selectedBubble) {
            selectedBubble.rruleStart = 0L;
            selectedBubble.duration = null;
            selectedBubble.rrule = null;
            selectedBubble.recurrenceEnd = null;
        }
        selectedBubble.init(this.context, this.startTime, this.endTime);
        selectedBubble.save(activity, false);
        DayViewFragment activity2 = homeFgMethod.host;
        // The follow-up action is posted, not run inline, so it runs on the thread behind the
        // host's main handler after this click returns.
        activity2.mainHandler.post(new EventActionRunnable(activity2, selectedBubble, 1));
    }
}
