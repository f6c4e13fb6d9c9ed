package items;

/**
 * A row of a cursor, read through the state of its cursor (the row the cursor is on when the
 * item was made).
 */
public class BaseCursorItem {
    public final CursorState data;
    public final long id;

    public BaseCursorItem(CursorState data) {
        this.data = data;
        this.id = data.b(TaskListColumn.TASK_LIST_ID, -1L);
    }

    public long getId() {
        return id;
    }
}
