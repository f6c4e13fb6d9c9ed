/*
 * Notifications a Bubble sends: shown, event replaced by a new copy, dismissed, and refresh before
 * button actions.
 */
package app.bubble;

import calendar.CalendarEvent2;

public interface BubbleCallback {
    void onConversationAdded(CalendarEvent2 event);

    void onConversationChanged(CalendarEvent2 newEvent, CalendarEvent2 oldEvent);

    void onDismissRequested();

    void onRefreshRequested();
}
