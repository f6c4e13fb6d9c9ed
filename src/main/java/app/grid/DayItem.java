package app.grid;

import calendar.CalendarEvent2;
import calendar.TimeCursor;

/**
 * An entry of the five-week grid: kind 1 wraps a done task or a busy event (target), kind 2 is a
 * week separator starting at millis (week of the year in week, cursor at the week end).
 */
public final class DayItem {
    public int kind;
    public CalendarEvent2 target;
    public TimeCursor cursor;
    public long millis;
    public int week;
    public boolean checked;

    public DayItem() {
    }

    public DayItem(CalendarEvent2 target) {
        this.kind = 1;
        this.target = target;
        this.millis = target.startMillis;
    }
}
