package bubble;

import calendar.CalendarEvent2;

/**
 * Told when an item was dropped on a new time.
 */
public interface EventDropListener {
    void onEventDropped(CalendarEvent2 event);
}
