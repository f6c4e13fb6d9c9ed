/*
 * Wraps one row of the tasks cursor and reads the title, the list and account ids and the display
 * strings through TasksCursorInfo's column map.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import com.ixvoria.lib.tasksprovider.ui.utils.TasksUtils;

public class TaskCursorItem extends BaseCursorItem
{
    TasksCursorInfo getCursorInfo()
    {
        return (TasksCursorInfo)super.getBaseCursorInfo();
    }

    public TaskCursorItem(TasksCursorInfo cursorInfo)
    {
        super(cursorInfo);
    }

    public String getTitle()
    {
        return getString(TasksCursorInfo.Column.TITLE);
    }

    /**
     * A NULL list id comes back as -1, and getAccountId does the same for a NULL account id.
     */
    public long getTaskListId()
    {
        return getLong(TasksCursorInfo.Column.TASK_LIST_ID, -1);
    }

    public long getAccountId()
    {
        return getLong(TasksCursorInfo.Column.ACCOUNT_ID, -1);
    }

    public String getTaskListDisplayName()
    {
        return TasksUtils.getDisplayName(getCursor(),
                getColumnIndex(TasksCursorInfo.Column.TASK_LIST_NAME),
                getColumnIndex(TasksCursorInfo.Column.TASK_LIST_DISPLAY_NAME));
    }

    /**
     * Joins type and name with a slash; a NULL value appears as the text "null", because string
     * concatenation turns null into that text.
     */
    public String getAccountDisplayName()
    {
        return getString(TasksCursorInfo.Column.ACCOUNT_TYPE)+"/"+
                getString(TasksCursorInfo.Column.ACCOUNT_NAME);
    }
}
