/*
 * Callback that TaskRequestManager invokes on each registered listener after tasks change.
 */
package calendar;

public interface TaskChangeListener {
    void onTasksChanged();
}
