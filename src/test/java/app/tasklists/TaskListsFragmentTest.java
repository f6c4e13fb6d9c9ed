/*
 * Exercises the task lists activity in its two modes. Started with no extra, a tap on the second
 * row sets that list's tlVisible to 0 in the account lists table. Started from the Intent that the
 * older settings screen fires for the task_lists_colors preference, a tap followed by picking Teal
 * stores that colour's index in tlColor. rows() is the shared step that lets the fragment load and
 * returns its ListView.
 */
package app.tasklists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.bubble.MainScreen;
import app.tasks.AccountLists;
import app.theme.ThemeColor;

import com.ixvoria.goodjob.prefs.PrefsActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.lib.tasksprovider.ui.TaskListsActivity;
import com.ixvoria.lib.tasksprovider.ui.TasksPrefsFragment;
import com.ixvoria.zenday.settings.SettingsActivityEditCalendarTest;

/** The task lists screen: in its visibility mode a tap on a list row hides it, in its colour mode the picked colour goes to the tasks store. */
@RunWith(RobolectricTestRunner.class)
public class TaskListsFragmentTest {

    static ListView rows(TaskListsActivity activity) {
        // The main looper and pending UI tasks, delayed ones included, are run so the fragment
        // exists and its adapter has loaded before the lookup.
        ShadowLooper.idleMainLooper();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        TaskListsFragment fragment = (TaskListsFragment) activity.getFragmentManager().findFragmentById(2131296591);
        // A second idle runs whatever the fragment posted while its list was being filled.
        ShadowLooper.idleMainLooper();
        return fragment.getListView();
    }

    @Test
    public void visibilityModeTapHidesList() {
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // no extra: visibility mode
        TaskListsActivity activity = Robolectric.buildActivity(TaskListsActivity.class).setup().get();
        ListView list = rows(activity);
        // The fresh provider holds two lists, so position 1 is the second and last row.
        assertEquals(2, list.getAdapter().getCount());
        long id = list.getAdapter().getItemId(1);
        // Layout gives the ListView child views, which getChildAt(1) needs for the click.
        list.layout(0, 0, 1000, 2000);
        list.performItemClick(list.getChildAt(1), 1, id);
        // The adapter's item id is the list's _tlId, so it selects that list's row in the query.
        try (Cursor c = resolver.query(AccountLists.contentUri, new String[] { "tlVisible" }, "_tlId = " + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void colourModeFromTheOlderSettingsStoresThePickedColour() throws InterruptedException {
        // the program's main screen draws its day view
        MainScreen.start();
        // the older settings: their headers, the Tasks header, its list colours row
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        // Header 1 opens the Tasks settings, and executing the pending transactions puts its
        // fragment in place at once.
        prefs.onHeaderClick((PreferenceActivity.Header) prefs.getListAdapter().getItem(1), 1);
        prefs.getFragmentManager().executePendingTransactions();
        TasksPrefsFragment fragment = (TasksPrefsFragment) prefs.getFragmentManager().getFragments().get(0);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("task_lists_colors"));

        // The activity is built from the Intent the preference click started, which is what opens
        // it in colour mode.
        TaskListsActivity activity = Robolectric.buildActivity(TaskListsActivity.class, shadowOf(prefs).getNextStartedActivity()).setup().get();
        ListView list = rows(activity);
        long id = list.getAdapter().getItemId(1);
        list.layout(0, 0, 1000, 2000);
        list.performItemClick(list.getChildAt(1), 1, id);
        // The colour picker opened by the row tap is answered with Teal before the stored value is
        // read.
        SettingsActivityEditCalendarTest.pick("Teal");
        try (Cursor c = activity.getContentResolver().query(AccountLists.contentUri, new String[] { "tlColor" }, "_tlId = " + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(ThemeColor.TaskList_Color_Teal.index, c.getInt(0));
        }
    }
}
