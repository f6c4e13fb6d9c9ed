/*
 * Edits a task list: onCreate queries the list row by the id in the intent, or builds a
 * placeholder carrying that id and account when no row is found. It fills in the title, colour,
 * default and visible switches and a schedule list, then attaches listeners for renaming,
 * deleting, clearing the schedule, saving and cancelling. The schedule adapter is shared between
 * the clear button and the save listener, so both act on the same entries.
 */
package com.ixvoria.zenday.settings;

import preferences.BaseSettingsActivity;
import app.calendar.ui.EditorActionListener;
import preferences.ScheduleAdapter;
import preferences.ScheduleClickListener;
import app.calendar.ui.TaskListClickListener;
import preferences.TaskListSaveListener;
import app.tasks.AccountLists;
import app.tasks.Settings;
import app.theme.ThemeColor;
import app.ui.chip.ChipCheckedListener;

import calendar.TaskList;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SettingsActivityEditTaskList extends BaseSettingsActivity
{
    public static final int REQUEST_CODE = 0;

    public TaskList taskList;

    public SettingsActivityEditTaskList()
    {
        super(0);
    }

    public final @Override void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasklist);
        setTitle(R.string.tasklist_title);

        Context context = getBaseContext();
        // Both extras fall back to -1 when they are missing from the intent.
        long accountId = getIntent().getLongExtra("accountId", -1L);

        long tasklistId = getIntent().getLongExtra("taskListId", -1L);

        // Filters on the tasklist type and the list id, passed as selection arguments.
        Cursor listsCur = getContentResolver().query(AccountLists.contentUri, TaskList.columns, "tlType = ? AND _tlId = ?", new String[] {"tasklist", String.valueOf(tasklistId)}, null);
        TaskList taskList = null;
        // The query may return null, and then the placeholder below is used.
        if (listsCur != null)
        {
            // The finally block closes the cursor even if reading the row throws.
            try
            {
                if (listsCur.moveToFirst())
                {
                    taskList = TaskList.fromCursor(listsCur);
                }
            }
            finally
            {
                listsCur.close();
            }
        }
        this.taskList = taskList;
        // With no matching row, a TaskList is built from the requested id and account id with
        // fixed values, so the views below always have an object to read.
        if (this.taskList == null)
        {
            this.taskList = new TaskList(tasklistId, null, "default", "", "", ThemeColor.TaskList_Color_Yellow.index, 500, null, 0, 1, accountId);
        }

        EditText name = findViewById(R.id.list_title);
        name.setText(this.taskList.displayTitle);
        name.setOnEditorActionListener(new EditorActionListener(this, name, 0));

        findViewById(R.id.wf_delete_tasklist).setOnClickListener(new TaskListClickListener(this, 0));

        findViewById(R.id.wf_list_edit_color).setBackgroundColor(this.taskList.getColorIndex());

        ContentResolver resolver = context.getContentResolver();

        // This setting may be absent (null), and then the default switch stays unchecked.
        Long defaultListid = Settings.getSettingLong(resolver, "default-tlid");

        SwitchCompat isDefault = findViewById(R.id.calendar_default_switch);
        isDefault.setChecked(defaultListid != null && defaultListid.longValue() == this.taskList.rowId);

        SwitchCompat visible = findViewById(R.id.calendar_visible_switch);
        visible.setChecked(this.taskList.visible);

        visible.setOnCheckedChangeListener(new ChipCheckedListener(this, 1));

        RecyclerView scheduleList = findViewById(R.id.tasklist_schedule);

        // The adapter is created from the list's schedule, and the same instance is passed to the
        // clear and save listeners below.
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(this.taskList.getSchedule());
        scheduleList.setLayoutManager(new LinearLayoutManager(this));
        scheduleList.setAdapter(scheduleAdapter);

        findViewById(R.id.clear_schedule).setOnClickListener(new ScheduleClickListener(0, scheduleAdapter));

        // The save listener reads the current name, schedule adapter and default switch when it is
        // clicked, along with the account id from the intent.
        findViewById(R.id.reset_calendar).setOnClickListener(new TaskListSaveListener(this, name, scheduleAdapter, isDefault, resolver, context, accountId));

        findViewById(R.id.wf_cancel_tasklist).setOnClickListener(new TaskListClickListener(this, 1));
    }
}
