package update;

import calendar.CalendarEvent2;

import com.ixvoria.ZenDayActivity;

/**
 * Runs the main screen's selection change on the UI thread after a bubble changed its event.
 */
public final class ConversationChangeRunnable implements Runnable {
    public final ZenDayActivity activity;
    public final CalendarEvent2 prevEvent;
    public final CalendarEvent2 newEvent;

    public ConversationChangeRunnable(ZenDayActivity activity, CalendarEvent2 prevEvent, CalendarEvent2 newEvent) {
        this.activity = activity;
        this.prevEvent = prevEvent;
        this.newEvent = newEvent;
    }

    @Override
    public final void run() {
        activity.onSelectionChanged(prevEvent, newEvent);
    }
}
