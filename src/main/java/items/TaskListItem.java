/*
 * Reads the visibility flag of the cursor's current row once, on construction. A missing or null
 * VISIBLE column counts as 0, so such a list is treated as hidden.
 */
package items;

/**
 * A task list row of content://com.ixvoria.tasks/account_lists.
 */
public class TaskListItem extends BaseCursorItem {
    public final boolean visible;

    public TaskListItem(CursorState data) {
        super(data);
        visible = data.b(TaskListColumn.VISIBLE, 0L) != 0L;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "TaskListItem " + getId() + (visible ? " visible" : " hidden");
    }
}
