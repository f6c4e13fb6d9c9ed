/*
 * Builds task-list records from rows of the account-lists provider and holds each list's display
 * color, visibility, subtask support and working schedule. loadTaskLists queries the rows whose
 * tlType is 'tasklist' and turns each one into a TaskList through fromCursor. fromCursor copies
 * the columns into ContentValues, fills in defaults, calls the constructor and then attaches a
 * schedule. The constructor reads the tlProperties JSON to decide whether subtasks are enabled,
 * and gives lists of the "default" account type a fallback title. The schedule comes from the
 * stored work-hours JSON when it parses; otherwise list row 1 gets a work schedule and every other
 * list an off-hours schedule. getSchedule applies the same fallback lazily when schedule is still
 * null.
 */
package calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.agenda.SlotsAndDays;
import app.tasks.AccountLists;
import app.tasks.CalendarHelper;
import app.tasks.EventIndex;
import app.theme.ThemeColor;

public final class TaskList extends AccountInfo {
    /**
     * Working-hours schedule. fromCursor always sets it, but a TaskList built directly through the
     * constructor leaves it null until getSchedule fills it.
     */
    public EventIndex schedule;
    /**
     * Row id of the owning account, taken from the _acId column.
     */
    public final long accountId;
    /**
     * Theme color index, not an ARGB value; getColorIndex maps it to a color.
     */
    public long displayColor;
    public boolean subtasksEnabled;
    public boolean visible;
    /**
     * Projection used by loadTaskLists. fromCursor reads each of these twelve columns by name, so
     * the two lists must stay in step.
     */
    public static final String[] columns = { "_tlId", "tlColor", "tlDisplayName", "tlName", "tlAccessLevel", "acName", "acType", "tlProperties", "tlSynced", "tlVisible", "_acId", "tlWorkHours" };

    /**
     * Reads the cursor's current row and never moves the cursor.
     */
    public static TaskList fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorLongToContentValues(cursor, "_acId", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "acName", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "acType", values);
        DatabaseUtils.cursorLongToContentValues(cursor, "_tlId", values);
        DatabaseUtils.cursorLongToContentValues(cursor, "tlColor", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "tlDisplayName", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "tlName", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "tlAccessLevel", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "tlProperties", values);
        DatabaseUtils.cursorIntToContentValues(cursor, "tlSynced", values);
        DatabaseUtils.cursorIntToContentValues(cursor, "tlVisible", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "tlWorkHours", values);

        Long acId = values.getAsLong("_acId");
        Long id = values.getAsLong("_tlId");
        Long color = values.getAsLong("tlColor");
        // A null tlColor falls back to the yellow theme color index.
        if(color == null)
            color = Long.valueOf(ThemeColor.TaskList_Color_Yellow.index);
        String displayName = values.getAsString("tlDisplayName");
        String name = values.getAsString("tlName");
        // tlAccessLevel is copied as a string, and getAsInteger parses it into an Integer. A null
        // column stays null.
        Integer accessLevel = values.getAsInteger("tlAccessLevel");
        String acName = values.getAsString("acName");
        String acType = values.getAsString("acType");
        String properties = values.getAsString("tlProperties");
        // tlSynced and tlVisible are unboxed here, so both columns must be non-null in every row.
        int synced = values.getAsInteger("tlSynced");
        int visible = values.getAsInteger("tlVisible");
        String workHours = values.getAsString("tlWorkHours");
        // id and acId are unboxed into long parameters, so _tlId and _acId must be present. tlName
        // is passed as displayTitle and tlDisplayName as displayName.
        TaskList result = new TaskList(id, acName, acType, name, displayName, color, accessLevel, properties, synced, visible, acId);
        SlotsAndDays slots = null;
        // Malformed work-hours JSON is only logged. slots then stays null and the default schedule
        // below is used.
        if(!TextUtils.isEmpty(workHours))
        {
            try
            {
                JSONObject obj = new JSONObject(workHours);
                slots = SlotsAndDays.fromJsonObject(obj);
            }
            catch(JSONException exc)
            {
                Log.w("b", "cannot build SlotsAndDays fromJSonString: " + workHours);
            }
        }
        // Example: list row 1 with empty tlWorkHours gets createWorkSchedule(), while row 7 with
        // empty tlWorkHours gets createOffHoursSchedule().
        result.schedule = slots != null ? slots.toDaySchedule() : result.rowId == 1 ? CalendarHelper.createWorkSchedule() : CalendarHelper.createOffHoursSchedule();
        return result;
    }

    /**
     * Returns an empty list when the query yields no cursor; otherwise it returns one TaskList per
     * row, in provider order.
     */
    public static ArrayList loadTaskLists(Context context) {
        ArrayList result = new ArrayList();
        Cursor cursor;
        cursor = context.getContentResolver().query(AccountLists.contentUri, columns, "tlType = 'tasklist'", null, null);
        if(cursor != null)
        {
            // A fresh cursor sits before its first row, so moveToNext visits every row from the
            // start.
            for(; cursor.moveToNext(); result.add(fromCursor(cursor)));
            cursor.close();
        }
        return result;
    }

    /**
     * accountType must be non-null, because it is compared with equals.
     */
    public TaskList(long rowId, String accountOwner, String accountType, String displayTitle, String displayName, long displayColor, Integer accessLevel, String properties, int synced, int visible, long accountId) {
        super(rowId, accountOwner, accountType, displayTitle, displayName, accessLevel);
        this.accountId = accountId;
        // Any nonzero visible flag counts as visible.
        this.visible = visible != 0;
        // For the local "default" account type, "Local Tasks" replaces whichever of the title and
        // display name arrived null.
        if(accountType.equals("default"))
        {
            if(displayTitle == null)
                this.displayTitle = "Local Tasks";
            if(displayName == null)
                this.displayName = "Local Tasks";
        }
        this.displayColor = displayColor;
        // Subtasks stay enabled unless the properties JSON has a tlFlags array that contains
        // "no-subtasks".
        subtasksEnabled = true;
        if(properties != null)
        {
            JSONObject obj = null;
            try {
                obj = new JSONObject(properties);
            }
            catch(Exception re){}
            // Properties that fail to parse become an empty object. getJSONArray then throws on
            // the missing tlFlags, and subtasks stay enabled.
            if(obj == null)
            {
                obj = new JSONObject();
            }
            try
            {
                JSONArray flags = obj.getJSONArray("tlFlags");
                ArrayList values = new ArrayList();
                for(int i = 0; i < flags.length(); i++)
                    values.add(flags.getString(i));

                // Example: {"tlFlags":["no-subtasks"]} sets subtasksEnabled to false, while
                // {"tlFlags":[]} leaves it true.
                boolean noSubtasks = values.contains("no-subtasks");
                subtasksEnabled = !noSubtasks;
            }
            catch(JSONException e) { }
        }
    }

    /**
     * Maps the stored theme color index to its ARGB default color, for example the index of
     * values()[40] maps to that entry's defaultColor. An index outside the 16 list colors gives
     * opaque black.
     */
    public final int getColorIndex() {
        long displayColor = this.displayColor;
        // task list colors are the 16 theme colors starting at index 40
        for(int i = 0; i < 16; i++)
        {
            // ThemeColor must declare at least 56 constants, because this loop reads indices 40
            // through 55.
            ThemeColor color = ThemeColor.values()[i + 40];
            if(color.index == displayColor)
                return color.defaultColor;
        }

        return 0xff000000;
    }

    /**
     * Fills a missing schedule with the same row-1 rule that fromCursor uses, and caches the
     * result in the public field.
     */
    public final EventIndex getSchedule() {
        if(schedule == null)
        {
            if(rowId == 1)
                schedule = CalendarHelper.createWorkSchedule();
            else
                schedule = CalendarHelper.createOffHoursSchedule();
        }
        return schedule;
    }

    @Override
    public final String toString() {
        // Adds the raw color index to the superclass description.
        return "TaskList : " + super.toString() + "\n  mDisplayColor : " + displayColor;
    }
}
