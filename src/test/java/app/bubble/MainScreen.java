package app.bubble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import androidx.fragment.app.Fragment;

import app.pool.FragmentRegistry;
import app.tasks.Tasks;
import calendar.TaskItem;
import calendar.WorkerThread;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zenday.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The editing tests' main screen: the stand-in providers, the tasks store and ZenDayActivity. */
public final class MainScreen {

    public static ZenDayActivity start() throws InterruptedException {
        StubProviders.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // Let the store's start-up upkeep finish before the test writes
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof WorkerThread) {
                thread.join(5000);
            }
        }
        ZenDayActivity activity = Robolectric.buildActivity(ZenDayActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main thread has due, including what is posted a few milliseconds ahead. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Shows and focuses the activity's window, as a device's window manager does and Robolectric's
     * does not: a completion list only opens in a visible window with focus.
     */
    public static void showWindow(Activity activity) throws ReflectiveOperationException {
        Object root = View.class.getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        root.getClass().getMethod("windowFocusChanged", boolean.class).invoke(root, true);
        idle();
    }

    public static Fragment shown(ZenDayActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.calendar_container);
    }

    /** A task in the default list, one hour long. */
    public static long insertTask(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("duration", 3600000L);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Tasks.contentUri, values));
    }

    /** The task as the app reads it back from the tasks store, or null once it is gone. */
    public static TaskItem task(long id) {
        return FragmentRegistry.getInstance(RuntimeEnvironment.getApplication()).getCore()
                .getTaskByInstance(id, RuntimeEnvironment.getApplication());
    }

    public static int taskRows(long id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ContentUris.withAppendedId(Tasks.contentUri, id), null, null, null, null)) {
            return c.getCount();
        }
    }
}
