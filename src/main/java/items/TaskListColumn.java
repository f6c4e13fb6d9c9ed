package items;

/**
 * Columns read from content://com.ixvoria.tasks/account_lists by the task list screens. The first
 * one is the list id.
 */
public enum TaskListColumn {
    TASK_LIST_ID("_tlId"),
    NAME("tlName"),
    DISPLAY_NAME("tlDisplayName"),
    COLOR_ID("tlColor"),
    VISIBLE("tlVisible"),
    ACCOUNT_ID("_acId"),
    ACCOUNT_NAME("acName"),
    ACCOUNT_TYPE("acType"),
    ACCOUNT_SYNC_ADAPTER_PACKAGE_NAME("acSyncAdapterPackageName");

    /** Column names in declaration order. */
    public static final String[] names;

    static {
        TaskListColumn[] columns = values();
        names = new String[columns.length];
        for (int i = 0; i < columns.length; i++)
            names[i] = columns[i].column;
    }

    public final String column;

    TaskListColumn(String column) {
        this.column = column;
    }
}
