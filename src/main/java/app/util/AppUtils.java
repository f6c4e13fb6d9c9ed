package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.provider.CalendarContract;

import org.json.JSONException;
import org.json.JSONObject;

import app.pool.FragmentRegistry;
import app.ui.BaseActivity;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.CalendarInfo;
import calendar.TaskItem;
import calendar.TaskRequestManager;

/**
 * App-wide helpers: the paints and size the day view shares, colour blends, the JSON form of an
 * item, and syncCalendarItem, the save every editor ends in.
 */
public final class AppUtils {
    public static int designWidth;
    public static int designHeight;
    public static Paint linePaint;
    public static Paint edgePaint;
    public static Paint nowLinePaint;
    public static Paint antiAliasPaint;
    public static Paint dividerPaint;
    public static Paint tintPaint;
    private static Typeface condensed;

    public static Paint getAntiAliasPaint() {
        if (antiAliasPaint == null) {
            antiAliasPaint = new Paint();
            antiAliasPaint.setAntiAlias(true);
            antiAliasPaint.setFilterBitmap(true);
        }
        return antiAliasPaint;
    }

    public static Typeface getCondensedTypeface(Context context) {
        if (condensed == null)
            condensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        return condensed;
    }

    /** Moves each colour channel of color towards target by ratio (0 = color, 1 = target). */
    public static int blendColors(int color, float ratio, int target) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (color >> shift) & 255;
            int b = (target >> shift) & 255;
            result |= ((int) (a + (b - a) * ratio) & 255) << shift;
        }
        return result;
    }

    /**
     * Reads the skin's colours again: each colour goes back to its default, then the skin's css.xml
     * (skin/ in the external files directory; one tag per ThemeColor name, the hex value in its first
     * attribute) sets those it names. Without a skin file the defaults stay.
     */
    public static void loadCssSkin(Context context, boolean reset) {
        if (reset) {
            for (app.theme.ThemeColor element : app.theme.ThemeColor.values())
                element.color = element.defaultColor;
        }
        java.io.File[] dirs = context.getExternalFilesDirs(null);
        java.io.File css = dirs.length > 0 && dirs[0] != null ? new java.io.File(dirs[0], "skin/css.xml") : null;
        if (css == null || !css.exists())
            return;
        try (java.io.FileInputStream in = new java.io.FileInputStream(css)) {
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == org.xmlpull.v1.XmlPullParser.START_TAG && parser.getAttributeCount() > 0) {
                    for (app.theme.ThemeColor element : app.theme.ThemeColor.values())
                        if (element.name().equals(parser.getName()))
                            element.color = (int) Long.parseLong(parser.getAttributeValue(0), 16);
                }
            }
        } catch (Exception e) {
            android.util.Log.e("AppUtils", "Error reading the skin's css: " + e.getMessage());
        }
    }

    /** The skin folder loadCssSkin reads (skin/ in the external files directory), or null without one. */
    public static java.io.File getSkinDir(Context context) {
        java.io.File[] dirs = context.getExternalFilesDirs(null);
        return dirs.length > 0 && dirs[0] != null ? new java.io.File(dirs[0], "skin") : null;
    }

    /** The dimmed form of a colour used for days in the past: half way to grey. */
    public static int toPastColor(int color) {
        return (color & 0xff000000) | (blendColors(color, 0.5f, 0xff808080) & 0x00ffffff);
    }

    /** The number of events of a calendar in the provider. */
    public static int countEvents(Context context, CalendarInfo calendar) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] { CalendarContract.Events._ID }, CalendarContract.Events.CALENDAR_ID + " = ?",
                new String[] { Long.toString(calendar.rowId) }, null);
        if (cursor == null)
            return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Saves an edited item: a task through the tasks provider (and into the task cache), an event
     * through CalendarEvent.save. When the edit turned a task into an event or an event into a
     * task, the original is deleted. A null edited item saves nothing.
     */
    public static void syncCalendarItem(BaseActivity activity, CalendarEvent2 original, CalendarEvent2 edited) {
        if (edited == null)
            return;
        if (edited.isTask()) {
            TaskRequestManager core = FragmentRegistry.getInstance(activity).getCore();
            TaskItem task = edited.asTask();
            core.saveTask(activity, task, false);
            core.updateTask(activity, task);
        } else {
            edited.recurrence().save(activity, false);
        }
        if (original != null && original.isTask() != edited.isTask())
            original.delete(activity);
    }

    /** Adds a task's own fields to the JSON of putEventInfo. */
    public static JSONObject taskToJson(JSONObject json, TaskItem task) throws JSONException {
        json.put("TaskId", task.dbId);
        json.put("TaskListId", task.taskListId);
        json.put("Deadline", task.dateDue);
        json.put("BeginLine", task.dateBegin);
        json.put("Duration", task.duration);
        json.put("InCalendar", task.inCalendar);
        json.put("Status", task.status);
        return json;
    }

    /** Adds an event's own fields to the JSON of putEventInfo. */
    public static JSONObject eventToJson(JSONObject json, CalendarEvent event) throws JSONException {
        json.put("EventId", event.eventId);
        json.put("InstanceId", event.instanceId);
        json.put("CalendarId", event.calendarId);
        json.put("AllDay", event.isAllDay());
        json.put("Location", event.location2);
        return json;
    }

    /** Rebuilds an item from the JSON of putEventInfo. */
    public static CalendarEvent2 jsonToItem(Context context, JSONObject json) throws JSONException {
        String title = json.optString("Title");
        String description = json.optString("Description");
        long start = json.getLong("StartDate");
        long stop = json.getLong("StopDate");
        if ("Task".equals(json.optString("Type"))) {
            Long listId = json.has("TaskListId") ? json.getLong("TaskListId") : null;
            TaskItem task = new TaskItem(context, start, stop, json.optLong("Deadline"), title, description, listId,
                    json.optLong("TaskId"), json.optBoolean("InCalendar"), json.optLong("Duration"), json.optLong("BeginLine"));
            task.status = json.optInt("Status");
            return task;
        }
        CalendarEvent event = new CalendarEvent(context, json.optBoolean("AllDay") ? 1 : 2, start, stop, title, description,
                json.optLong("CalendarId"), json.optLong("EventId"), json.optLong("InstanceId"));
        event.location2 = json.optString("Location", null);
        return event;
    }
}
