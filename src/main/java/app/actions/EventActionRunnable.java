package app.actions;

import app.agenda.ContactAction;
import calendar.CalendarEvent2;

import com.ixvoria.ZenDayActivity;

/**
 * Runs the edited item's contact action (call, mail, web address, map) from the edit bubble.
 */
public final class EventActionRunnable implements Runnable {
    public final ZenDayActivity activity;
    public final CalendarEvent2 newEvent;
    public final CalendarEvent2 originalEvent;

    public EventActionRunnable(ZenDayActivity activity, CalendarEvent2 newEvent, CalendarEvent2 originalEvent) {
        this.activity = activity;
        this.newEvent = newEvent;
        this.originalEvent = originalEvent;
    }

    @Override
    public final void run() {
        ContactAction.launchAction(this.activity, this.newEvent);
    }
}
