package app.picker;

import calendar.CalendarEvent2;
import calendar.TimeCursor;

/**
 * One row of the picker list: type 1 is an event row, any other type a week header for day.
 */
public final class PickerEntry {
    public int type;
    public CalendarEvent2 event;
    public TimeCursor day;
    public boolean showMood;
    public int labelStyle;
}
