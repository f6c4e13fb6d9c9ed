package app.tasklists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.tasks.AccountLists;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.lib.tasksprovider.ui.TaskListsActivity;

/** The task lists screen in its visibility mode: a tap on a list row hides it in the tasks store. */
@RunWith(RobolectricTestRunner.class)
public class TaskListsFragmentTest {

    @Test
    public void visibilityModeTapHidesList() {
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // no extra: visibility mode
        TaskListsActivity activity = Robolectric.buildActivity(TaskListsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        TaskListsFragment fragment = (TaskListsFragment) activity.getFragmentManager().findFragmentById(2131296591);
        ShadowLooper.idleMainLooper();
        ListView list = fragment.getListView();
        assertEquals(2, list.getAdapter().getCount());
        long id = list.getAdapter().getItemId(1);
        list.layout(0, 0, 1000, 2000);
        list.performItemClick(list.getChildAt(1), 1, id);
        try (Cursor c = resolver.query(AccountLists.contentUri, new String[] { "tlVisible" }, "_tlId = " + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }
}
