package dialogs;

import app.tasklists.TaskListsFragment;

import items.TaskListItem;

/**
 * The task list whose colour the colour dialog of the task lists screen changes.
 */
public final class ColorSelection {
    public TaskListsFragment fragment;
    public TaskListItem item;
}
