/*
 * Drives the To do home screen widget through Robolectric's AppWidgetManager shadow and the
 * widget's RemoteViewsService. Tasks are inserted straight into the tasks provider. One test
 * clicks the widget header, builds the row factory for the widget id, renders each row and sends
 * the broadcast a row's done button would send. The other test opens the click activity with the
 * create_task action and adds a task from its dialog. setUp installs the other providers and a new
 * tasks provider before each test, so each test sees only the tasks it inserts itself.
 */
package app.widget2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import app.tasks.Tasks;

import com.ixvoria.goodjob.R;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.goodjob.widget.WidgetOnClickActivity;
import com.ixvoria.goodjob.widget.todo.TodoWidgetProvider;
import com.ixvoria.goodjob.widget.todo.TodoWidgetService;
import com.ixvoria.zime.SplashActivity;

/** The "To do" widget as the home screen drives it: views, list rows, a row's done button, the "+" button. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    Application app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubProviders.install(app);
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        resolver = app.getContentResolver();
    }

    /**
     * Returns the new task's id, parsed from the Uri that the insert returns.
     */
    long insertTask(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("duration", 3600000L);
        // The widget lists the tasks planned in the calendar; an undated one-hour task is not.
        values.put("inCalendar", 1);
        return ContentUris.parseId(resolver.insert(Tasks.contentUri, values));
    }

    /**
     * Reads one task's status column by appending its id to the tasks Uri, and fails the test if
     * no row comes back.
     */
    int status(long taskId) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(Tasks.contentUri, taskId), new String[] { "status" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void todoWidgetListsTasksAndDoneButtonCompletesOne() {
        long rent = insertTask("Pay rent");
        insertTask("Call Ann");
        // Made-up mistake the rows check for: a task with no title is shown as "(no title)".
        insertTask("");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidgets makes one widget with the widget_todo layout and returns its id, and
        // getViewFor gives the view the provider filled for it.
        int widgetId = widgets.createWidgets(TodoWidgetProvider.class, R.layout.widget_todo, 1)[0];
        View widget = widgets.getViewFor(widgetId);
        widget.findViewById(R.id.widget_header).performClick();
        // A click on the header must open SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The widget id travels in the Intent extras, which the service receives when it is asked
        // for a row factory.
        Intent serviceIntent = new Intent(app, TodoWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.buildService(TodoWidgetService.class, serviceIntent).create().get().onGetViewFactory(serviceIntent);
        // onDataSetChanged loads the rows before the count and the views are read.
        rows.onDataSetChanged();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            RemoteViews row = rows.getViewAt(i);
            // Applying the RemoteViews inflates a real view, and rows without an event_title view
            // are skipped, so titles holds task rows only.
            View view = row.apply(app, null);
            TextView title = view.findViewById(R.id.event_title);
            if (title != null) titles.add(title.getText().toString());
        }
        // The title list is the failure message, so a failing check prints every title that was
        // found.
        assertTrue(titles.toString(), titles.contains("Pay rent"));
        assertTrue(titles.toString(), titles.contains("Call Ann"));
        // The task with an empty title must show the no_title string.
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.no_title)));

        // The row's done button broadcasts ITEM_TOUCHED to the provider.
        Intent done = new Intent(app, TodoWidgetProvider.class)
                .setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED")
                .putExtra("appWidgetId", widgetId)
                .putExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", rent)
                .putExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_DONE")
                .putExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", "com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK");
        // onReceive is called directly on a new provider instance, and afterwards the rent task's
        // status must be 1.
        new TodoWidgetProvider().onReceive(app, done);
        assertEquals(1, status(rent));
    }

    @Test
    public void plusButtonCreatesOneHourTask() {
        // The create_task action makes the activity show its new task dialog, which is then read
        // as the latest dialog.
        WidgetOnClickActivity activity =
                Robolectric.buildActivity(WidgetOnClickActivity.class, new Intent("create_task")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.title_field)).setText("Buy bread");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its handler: let the main looper deliver it.
        shadowOf(Looper.getMainLooper()).idle();
        // The new task is found by its title, and its duration must be one hour. The activity must
        // also be finishing after the click.
        try (Cursor c = resolver.query(Tasks.contentUri, new String[] { "duration" }, "title = ?", new String[] { "Buy bread" }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3600000L, c.getLong(0));
        }
        assertTrue(activity.isFinishing());
    }
}
