package items;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * State shared by the rows of one task list cursor: a = the list id the screen was opened for,
 * b = the colour palette holder, c = the cursor, d = the Column of each TaskListColumn, e = the ids
 * of the first list of each account, f = the account authenticators by type (filled lazily).
 */
public final class CursorState {
    public long a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;

    /** Index of the column in the cursor. */
    public int a(TaskListColumn column) {
        return ((Column) ((ArrayList) d).get(column.ordinal())).index;
    }

    /** The column's value in the current row, or defaultValue when the cursor lacks it or it is null. */
    public long b(TaskListColumn column, long defaultValue) {
        int index = a(column);
        Cursor cursor = (Cursor) c;
        if (index < 0 || cursor.isNull(index))
            return defaultValue;
        return cursor.getLong(index);
    }
}
