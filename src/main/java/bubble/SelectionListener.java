package bubble;

import calendar.CalendarEvent2;

/**
 * Told when an editor replaced an item by its edited copy.
 */
public interface SelectionListener {
    void onSelectionChanged(CalendarEvent2 prevEvent, CalendarEvent2 newEvent);
}
