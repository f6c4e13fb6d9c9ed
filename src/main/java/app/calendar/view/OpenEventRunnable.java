package app.calendar.view;

import calendar.CalendarEvent2;

/**
 * Runs on the UI thread: opens the editor of an item of the day view.
 */
public final class OpenEventRunnable implements Runnable {
    public final DayViewFragment fragment;
    public final CalendarEvent2 event;
    public final int kind;

    public OpenEventRunnable(DayViewFragment fragment, CalendarEvent2 event, int kind) {
        this.fragment = fragment;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void run() {
        fragment.transitionTo(event);
    }
}
