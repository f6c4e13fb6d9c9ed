package calendar;

import android.content.Context;
import android.preference.PreferenceManager;

import app.tasks.CalendarHelper;

/**
 * The calendar choices the task planner works with: the default calendar for new events (pref
 * "calendar_default", -1 = none) and the calendars whose events count as busy time.
 */
public final class CalendarSettings {
    public final long defaultCalendarId;
    public final long[] busyCalendarIds;

    public CalendarSettings(long defaultCalendarId, long[] busyCalendarIds) {
        this.defaultCalendarId = defaultCalendarId;
        this.busyCalendarIds = busyCalendarIds;
    }

    public static CalendarSettings load(Context context) {
        long defaultId = PreferenceManager.getDefaultSharedPreferences(context).getLong("calendar_default", -1L);
        return new CalendarSettings(defaultId, CalendarHelper.getBusyCalendarIds(context));
    }
}
