/*
 * Robolectric test of the task list picker. setUp registers the tasks provider and runs AsyncTask
 * work inline. The open helper idles the main looper around the fragment lookup and lays the list
 * out. The test taps the second row in pick mode and expects that row's id back as the result.
 */
package com.ixvoria.lib.tasksprovider.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.tasklists.TaskListsFragment;

/** The task list picker: a tap returns the picked list's id. */
@RunWith(RobolectricTestRunner.class)
public class TaskListsActivityTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // the screen's start task and the list loader run at once; their results wait on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Call this only after the activity is set up. The two idles let posted results reach the
     * fragment and then its list, and the layout pass creates the row views that getChildAt needs.
     */
    static ListView open(TaskListsActivity activity) {
        ShadowLooper.idleMainLooper();
        TaskListsFragment fragment = (TaskListsFragment) activity.getFragmentManager().findFragmentById(2131296591);
        ShadowLooper.idleMainLooper();
        ListView list = fragment.getListView();
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void pickReturnsTheListId() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListsActivity.class)
                .putExtra("select-task-list", true);
        TaskListsActivity activity = Robolectric.buildActivity(TaskListsActivity.class, intent).setup().get();
        ListView list = open(activity);
        assertEquals("Choose a task list", activity.getTitle().toString());
        // A fresh provider is expected to hold two lists with nothing inserted, so position 1 is a
        // row other than the first.
        assertEquals(2, list.getAdapter().getCount());
        long id = list.getAdapter().getItemId(1);
        list.performItemClick(list.getChildAt(1), 1, id);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A missing extra would read as -1 and fail the comparison.
        assertEquals(id, shadowOf(activity).getResultIntent().getLongExtra("task-list-id", -1));
    }
}
