package fragments;

import items.TaskListItem;

/**
 * Told which task list the user picked in a task list screen.
 */
public interface ItemListener {
    void onItemSelected(TaskListItem item);
}
