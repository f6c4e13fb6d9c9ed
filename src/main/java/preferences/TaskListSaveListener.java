/*
 * Handles the editor's save button. onClick copies the trimmed title into the in-memory list and
 * builds one ContentValues row from it, the colour, the visibility and the schedule. It then
 * inserts or updates that row depending on the sign of rowId. The default-list setting is written
 * only after that step, because a new list has no id until the insert returns. The editor activity
 * is closed last.
 */
package preferences;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import app.agenda.SlotsAndDays;
import app.tasks.Settings;
import app.tasks.TaskLists;

import calendar.TaskList;

import com.ixvoria.zenday.settings.SettingsActivityEditTaskList;

/**
 * Saves the edited task list to the tasks provider (title, colour, visibility, work-hours
 * schedule), makes it the default list when the switch says so, then closes the editor. A list
 * not yet in the provider (negative id) is created under accountId.
 */
public final class TaskListSaveListener implements View.OnClickListener
{
    /**
     * Set once in the constructor. The activity supplies the TaskList being edited and is finished
     * after the writes.
     */
    public final SettingsActivityEditTaskList activity;
    public final EditText name;
    public final ScheduleAdapter scheduleAdapter;
    public final SwitchCompat isDefault;
    public final ContentResolver resolver;
    public final Context context;
    public final long accountId;

    public TaskListSaveListener(SettingsActivityEditTaskList activity, EditText name, ScheduleAdapter scheduleAdapter, SwitchCompat isDefault, ContentResolver resolver, Context context, long accountId)
    {
        this.activity = activity;
        this.name = name;
        this.scheduleAdapter = scheduleAdapter;
        this.isDefault = isDefault;
        this.resolver = resolver;
        this.context = context;
        this.accountId = accountId;
    }

    @Override
    public void onClick(View v)
    {
        TaskList taskList = activity.taskList;
        // The same trimmed text becomes both the title and the name, in memory and in the
        // provider. A blank field gives an empty title.
        String title = name.getText().toString().trim();
        taskList.displayTitle = title;
        taskList.displayName = title;

        ContentValues values = new ContentValues();
        values.put("tlName", title);
        values.put("tlDisplayName", title);
        values.put("tlColor", taskList.displayColor);
        values.put("tlVisible", taskList.visible ? 1 : 0);
        // Stored as a JSON string. InstanceGenerator.loadWorkHours parses tlWorkHours back with
        // SlotsAndDays.fromJsonObject and falls back to a built-in schedule when it is empty or
        // fails to parse.
        values.put("tlWorkHours", new SlotsAndDays(scheduleAdapter.schedule).toJson().toString());

        long listId = taskList.rowId;
        if (listId < 0)
        {
            // Only a sync adapter may create task lists in the provider.
            values.put("tlAccountId", accountId);
            values.put("tlAccessLevel", 500);
            values.put("tlSynced", 0);
            Uri uri = TaskLists.contentUri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
            Uri created = resolver.insert(uri, values);
            // A null result from insert leaves listId at -1, which makes the default-list step
            // below skip.
            listId = created != null ? ContentUris.parseId(created) : -1;
        }
        else
        {
            // An existing list is updated through its id-appended URI, with no selection.
            resolver.update(ContentUris.withAppendedId(TaskLists.contentUri, listId), values, null, null);
        }

        // Runs only once listId holds a real id, so a failed insert never becomes the default.
        if (isDefault.isChecked() && listId >= 0)
        {
            ContentValues setting = new ContentValues();
            setting.put("key", "default-tlid");
            setting.put("value", listId);
            resolver.update(Settings.settingUri("default-tlid"), setting, null, null);
        }
        // ContentResolver insert and update return only after the provider call, so both writes
        // are issued before the editor closes.
        activity.finish();
    }
}
