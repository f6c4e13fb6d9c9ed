/*
 * Reloads a TaskRequestManager's task lists and visible task instances, stores them in the
 * manager, then calls notifyListeners. Everything is read first, and the shared tasks collection
 * is replaced inside one synchronized block, so a reader holding the same lock sees the old set or
 * the new one, never half of each.
 */
package app.jobs;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Vector;

import app.tasks.TaskInstances;
import calendar.TaskItem;
import calendar.TaskList;
import calendar.TaskRequestManager;

/**
 * Kind 5: reloads a TaskRequestManager's tasks (the visible task instances) and task lists, then
 * tells its listeners.
 */
public final class RefreshRunnable implements Runnable {
    public final Context context;
    public final int kind;
    public final Object target;

    public RefreshRunnable(Context context, int kind, Object target) {
        this.context = context;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // target must be a TaskRequestManager, or the cast throws.
        TaskRequestManager manager = (TaskRequestManager) target;
        ArrayList lists = TaskList.loadTaskLists(context);
        Vector loaded = new Vector();
        // Only rows of visible lists are read, in calendar ordering; a null cursor leaves loaded
        // empty, so the manager's tasks are cleared.
        Cursor cursor = context.getContentResolver().query(TaskInstances.withCalendarOrdering(TaskInstances.contentUri),
                TaskRequestManager.TASK_COLUMNS, "tlVisible=1", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TaskItem item = manager.taskFromCursor(context, cursor);
                // Rows that taskFromCursor turns into null are skipped.
                if (item != null)
                    loaded.add(item);
            }
            cursor.close();
        }
        manager.taskLists = lists;
        synchronized (manager.tasks) {
            manager.tasks.clear();
            manager.tasks.addAll(loaded);
        }
        manager.notifyListeners();
    }
}
