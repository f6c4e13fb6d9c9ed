package app.calendar.view;

import calendar.CalendarEvent2;

/**
 * Runs on the UI thread after an item was created on the day view: opens its edit bubble.
 */
public final class EditBubbleRunnable implements Runnable {
    public final CalendarController controller;
    public final CalendarEvent2 created;
    public final int kind;

    public EditBubbleRunnable(CalendarController controller, CalendarEvent2 created, int kind) {
        this.controller = controller;
        this.created = created;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DayViewFragment host = controller.host;
        if (host != null) {
            host.transitionTo(created);
        }
    }
}
