/*
 * Runs one of two deferred actions on a CalendarController for a calendar event, chosen by kind:
 * kind 0 hands the event to the host's runTransition, and any other kind queues a range transition
 * over the event's start and end times.
 */
package app.calendar.view;

import calendar.CalendarEvent2;

public final class CallbackRunnable implements Runnable {
    public final CalendarEvent2 bubble;
    public final CalendarController controller;
    public final int kind;

    public CallbackRunnable(CalendarController homeFgMethod, CalendarEvent2 calendarEvent, int i) {
        this.kind = i;
        this.controller = homeFgMethod;
        this.bubble = calendarEvent;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.controller.host.runTransition(null, this.bubble);
                return;
            default:
                this.controller.queueRangeTransition(this.bubble.startMillis, this.bubble.endMillis);
                return;
        }
    }
}
