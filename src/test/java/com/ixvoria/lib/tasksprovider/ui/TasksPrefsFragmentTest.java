/*
 * Robolectric test of the task settings fragment: it opens TasksPrefsActivity showing
 * TasksPrefsFragment over a fresh tasks provider and checks the default-list summary. It then
 * clicks that preference to capture the picker intent and feeds another list's id back through
 * onActivityResult. After a pause and resume of the activity, it checks that both the provider's
 * stored default and the summary name the new list.
 */
package com.ixvoria.lib.tasksprovider.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The task settings: the default list is picked through the task list screen and stored in the tasks store. */
@RunWith(RobolectricTestRunner.class)
public class TasksPrefsFragmentTest {

    @Test
    public void pickedListBecomesTheDefault() {
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TasksPrefsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, TasksPrefsFragment.class.getName());
        ActivityController<TasksPrefsActivity> controller = Robolectric.buildActivity(TasksPrefsActivity.class, intent).setup();
        TasksPrefsFragment fragment = (TasksPrefsFragment) controller.get().getFragmentManager().getFragments().get(0);
        // The default list id before any change; the picker intent is expected to carry it as the
        // current selection.
        long first = fragment.getDefaultTaskListId();
        Preference defaultList = fragment.findPreference("task_list_default");
        assertEquals("Tasks", defaultList.getSummary().toString());
        // only one other list: syncing can be chosen
        assertTrue(fragment.findPreference("task_lists_to_sync").isEnabled());

        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), defaultList);
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertTrue(started.intent.getBooleanExtra("select-task-list", false));
        assertEquals(first, started.intent.getLongExtra("task-list-id", -1));

        long other;
        // Any list whose id differs from the current default serves as the new pick; the assertion
        // below requires the query to return at least one such row.
        try (Cursor c = resolver.query(Uri.parse("content://com.ixvoria.tasks/lists"), new String[] { "_tlId" },
                "_tlId != " + first, null, null)) {
            assertTrue(c.moveToFirst());
            other = c.getLong(0);
        }
        // The result is delivered directly, without running the picker screen, in the same
        // task-list-id extra that the picker returns.
        fragment.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("task-list-id", other));
        controller.pause().resume();
        // The stored default is read straight from the provider through TasksContract.Settings,
        // not from the fragment.
        assertEquals(other, (long) TasksContract.Settings.getDefaultTaskListId(resolver));
        assertEquals("After hours", defaultList.getSummary().toString());
    }
}
