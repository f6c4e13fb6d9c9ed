/*
 * Describes the tasks cursor layout. Column ordinals are slots in the column map, and NAMES holds
 * the matching cursor column names in the same order, with the first one mapped to cursor index 0
 * as the row id.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import android.database.Cursor;

public class TasksCursorInfo extends BaseCursorInfo
{
    public enum Column implements IColumn
    {
        TASK_ID,
        TITLE,
        TASK_LIST_NAME,
        TASK_LIST_DISPLAY_NAME,
        TASK_LIST_ID,
        ACCOUNT_ID,
        ACCOUNT_NAME,
        ACCOUNT_TYPE,
        ;
        @Override
        public int getValue()
        {
            return this.ordinal();
        }

        @Override
        public int getCount()
        {
            return values().length;
        }

        /**
         * Here the first name is the task instance id, not a list id; _tlId is an ordinary column
         * that is looked up by name.
         */
        static public String[] NAMES = new String[]
        {
            "instanceTaskId",
            "title",
            "tlName",
            "tlDisplayName",
            "_tlId",
            "tlAccountId",
            "acName",
            "acType",
        };
    }

    public TasksCursorInfo(Cursor cursor)
    {
        super(cursor);
        addColumns(Column.values(), Column.NAMES);
    }

    @Override
    public int getColumnCount()
    {
        return Column.values().length;
    }

}
