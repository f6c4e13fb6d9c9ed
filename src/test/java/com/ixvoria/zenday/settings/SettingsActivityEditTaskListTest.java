/*
 * Walks from the main screen's settings to the task lists screen and opens the editor from the
 * second row. There it changes the colour, title, default flag and schedule, then saves with
 * reset_calendar. The checks read the list's row back from the tasks store through
 * AccountLists.contentUri, and the default list id through Settings. It reuses fromSettings and
 * pick from the calendar editor test, so the palette dialog is read the same way.
 */
package com.ixvoria.zenday.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tasks.AccountLists;
import app.tasks.Settings;
import app.theme.ThemeColor;

import com.ixvoria.zenday.R;

/** The task lists screen from the main screen's settings, one list's editor opened from its row, its colour picked, and the save into the tasks store. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityEditTaskListTest {

    @Test
    public void rowOpensEditorWhichSavesTitleColourDefaultAndSchedule() throws InterruptedException {
        // main screen, drawer, Settings, task lists
        Intent open = SettingsActivityEditCalendarTest.fromSettings("settings_tasklists");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        SettingsActivityTaskLists lists = Robolectric.buildActivity(SettingsActivityTaskLists.class, open).setup().get();
        RecyclerView rows = lists.findViewById(R.id.tasklists_list);
        // Rows exist only after measure and layout, and the 2000-pixel height fits both lists.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // the store's two first lists: work and after hours
        assertEquals(2, rows.getAdapter().getItemCount());
        // The second row's started intent carries the list id as taskListId, which reads -1 if it
        // is missing.
        rows.getChildAt(1).performClick();
        open = shadowOf(lists).getNextStartedActivity();
        assertEquals(SettingsActivityEditTaskList.class.getName(), open.getComponent().getClassName());
        long listId = open.getLongExtra("taskListId", -1);

        SettingsActivityEditTaskList editor = Robolectric.buildActivity(SettingsActivityEditTaskList.class, open).setup().get();
        // This click opens the palette dialog that pick reads and taps.
        editor.findViewById(R.id.wf_delete_tasklist).performClick();
        SettingsActivityEditCalendarTest.pick("Navy");
        // Made-up mistake the save checks for: stray spaces around the title.
        ((EditText) editor.findViewById(R.id.list_title)).setText("  Evenings ");
        ((SwitchCompat) editor.findViewById(R.id.calendar_default_switch)).setChecked(true);
        // clear_schedule empties the work hours, checked below as the absence of "begin" in
        // tlWorkHours.
        editor.findViewById(R.id.clear_schedule).performClick();
        editor.findViewById(R.id.reset_calendar).performClick();

        // Finishing confirms the save went through; the values are checked in the store next.
        assertTrue(editor.isFinishing());
        try (Cursor c = resolver.query(AccountLists.contentUri, new String[] { "tlName", "tlWorkHours", "tlColor" },
                "_tlId = " + listId, null, null)) {
            assertTrue(c.moveToFirst());
            // The title is stored trimmed: "  Evenings " is saved as "Evenings".
            assertEquals("Evenings", c.getString(0));
            assertTrue(c.getString(1), !c.getString(1).contains("begin"));
            // The colour is stored as the palette's index, not as a colour value.
            assertEquals(ThemeColor.TaskList_Color_Navy.index, c.getInt(2));
        }
        // The default switch stores this list's id under default-tlid.
        assertEquals(Long.valueOf(listId), Settings.getSettingLong(resolver, "default-tlid"));
    }
}
