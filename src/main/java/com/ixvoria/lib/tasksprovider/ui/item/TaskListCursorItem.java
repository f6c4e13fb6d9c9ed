/*
 * Wraps one row of the task lists cursor and exposes its color, account, sync and visibility
 * fields, plus a display name with fallbacks.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.text.TextUtils;

import com.ixvoria.lib.tasksprovider.ui.R;
import com.ixvoria.lib.tasksprovider.ui.utils.TasksUtils;

public class TaskListCursorItem extends BaseCursorItem
{
    TaskListsCursorInfo getCursorInfo()
    {
        return (TaskListsCursorInfo)super.getBaseCursorInfo();
    }

    public TaskListCursorItem(TaskListsCursorInfo cursorInfo)
    {
        super(cursorInfo);
    }

    /**
     * -1 serves both as the NULL default and as the no-color marker, so a stored color of -1 also
     * comes back as null.
     */
    public Long getColorId()
    {
        final long color = getLong(TaskListsCursorInfo.Column.COLOR_ID, -1);

        return (-1 == color) ? null : color;
    }

    public String getAccountType()
    {
        return getString(TaskListsCursorInfo.Column.ACCOUNT_TYPE);
    }

    public String getAccountName()
    {
        return getString(TaskListsCursorInfo.Column.ACCOUNT_NAME);
    }

    public String getSyncAdapterPackageName()
    {
        return getString(TaskListsCursorInfo.Column.ACCOUNT_SYNC_ADAPTER_PACKAGE_NAME);
    }

    /**
     * Searches linearly by account type and throws when no authenticator matches, instead of
     * returning null.
     */
    static public AuthenticatorDescription getAuthenticatorDescription(String accountType, AuthenticatorDescription[] authenticatorList)
    {
        for (int index = 0; index < authenticatorList.length; index++)
        {
            if (authenticatorList[index].type.equals(accountType))
            {
                return authenticatorList[index];
            }
        }
        throw new RuntimeException("Unable to find matching authenticator");
    }

    /**
     * Tries the list's name fields first, then the default list title for accounts of type
     * "default", and finally the unknown-name text built from the list id.
     */
    public String getTaskListDisplayName(Context context)
    {
        String result = TasksUtils.getDisplayName(getCursor(),
                getColumnIndex(TaskListsCursorInfo.Column.NAME),
                getColumnIndex(TaskListsCursorInfo.Column.DISPLAY_NAME));

        // unnamed lists of the local account get the default list title
        if(TextUtils.isEmpty(result))
        {
            final String accountType = getString(TaskListsCursorInfo.Column.ACCOUNT_TYPE);
            if(null != accountType && accountType.equals("default"))
            {
                result = context.getString(R.string.default_list_title);
            }
        }

        // Any result that is still empty falls back to the unknown-name text; a NULL list id is
        // passed on as -1.
        return TextUtils.isEmpty(result) ? TasksUtils.getTaskListUnknownDisplayName(context,
                getLong(TaskListsCursorInfo.Column.TASK_LIST_ID, -1)): result;
    }

    public boolean isVisible()
    {
        // A NULL flag counts as 0, so the list is hidden; isSynced and isSyncable follow the same
        // rule.
        return 0 < getLong(TaskListsCursorInfo.Column.VISIBLE, 0);
    }

    public boolean isSynced()
    {
        return 0 < getLong(TaskListsCursorInfo.Column.SYNCED, 0);
    }

    public boolean isSyncable()
    {
        return 0 < getLong(TaskListsCursorInfo.Column.ACCOUNT_SYNCABLE, 0);
    }
}
