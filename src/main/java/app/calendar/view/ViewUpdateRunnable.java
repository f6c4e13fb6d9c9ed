package app.calendar.view;

import app.bubble.BaseEditFragment;

import calendar.CalendarEvent2;

/**
 * Runs on the UI thread while a handle of the day view moves an item: the open editor shows the
 * item's new date.
 */
public final class ViewUpdateRunnable implements Runnable {
    public final DayViewFragment fragment;
    public final CalendarEvent2 event;
    public final int kind;

    public ViewUpdateRunnable(DayViewFragment fragment, CalendarEvent2 event, int kind) {
        this.fragment = fragment;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BaseEditFragment detail = fragment.detailFragment;
        if (detail != null && fragment.titleView != null) {
            detail.bindDateText(event, fragment.titleView);
        }
    }
}
