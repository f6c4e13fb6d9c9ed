package com.android.calendar;

import android.content.ComponentName;
import android.text.format.Time;

public class CalendarController {

    /**
     * Each type is a distinct bit, so several can be OR'ed into one mask, such as the value
     * returned by getSupportedEventTypes.
     */
    public static interface EventType {
        public static final long CREATE_EVENT = 1;
        public static final long VIEW_EVENT = 1 << 1;
        public static final long VIEW_EVENT_DETAILS = 1 << 2;
        public static final long EDIT_EVENT = 1 << 3;
        public static final long DELETE_EVENT = 1 << 4;
         public static final long GO_TO = 1 << 5;
        public static final long LAUNCH_SETTINGS = 1 << 6;
        public static final long EVENTS_CHANGED = 1 << 7;
        public static final long SEARCH = 1 << 8;
        public static final long USER_HOME = 1 << 9;
        public static final long UPDATE_TITLE = 1 << 10;
        public static final long LAUNCH_SELECT_VISIBLE_CALENDARS = 1 << 11;
    }
    
    /**
     * Carries one event; eventType should hold a single EventType bit.
     */
    public static class EventInfo {
        public long eventType;// one of the EventType
        public long id; // event id
        public Time startTime; // start time of the event
        public Time endTime; // end time of the event
        public Time selectedTime; // selected time in focus
        public int x; // x coordinate in the activity space
        public int y; // y coordinate in the activity space
        public ComponentName componentName;
        public int viewType; // to go to a specific view month, week etc
        public String query; // query for a search
        public long extraLong;
    }

    /**
     * A handler declares the event types it accepts as a bit mask of EventType values.
     */
    public static interface EventHandler {
        public long getSupportedEventTypes();
        public void handleEvent(EventInfo event);
        public void eventsChanged();
    }
}
