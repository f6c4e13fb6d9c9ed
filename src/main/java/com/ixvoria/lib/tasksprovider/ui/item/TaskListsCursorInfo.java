/*
 * Describes the task lists cursor layout and adds helpers that depend on the whole cursor.
 * initHeaders walks every row once and records the list id of the first row in each run of equal
 * account ids. Rows must therefore be grouped by account to get one header per account, and
 * isHeader needs initHeaders to have run first. getAuthenticatorDescription loads all
 * authenticator types from AccountManager on its first call and keeps them in a map keyed by type.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TaskListsCursorInfo extends BaseCursorInfo
{
    public enum Column implements IColumn
    {
        TASK_LIST_ID,
        ACCOUNT_TYPE,
        ACCOUNT_NAME,
        ACCOUNT_SYNC_ADAPTER_PACKAGE_NAME,
        NAME,
        DISPLAY_NAME,
        SYNCED,
        VISIBLE,
        ACCOUNT_ID,
        ACCOUNT_SYNCABLE,
        COLOR_ID,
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
         * The order must match the Column constants; getProjection turns the first name into the
         * _id alias.
         */
        static public String[] NAMES = new String[]
        {
            "_tlId",
            "acType",
            "acName",
            "acSyncAdapterPackageName",
            "tlName",
            "tlDisplayName",
            "tlSynced",
            "tlVisible",
            "tlAccountId",
            "acSyncable",
            "tlColor",
        };
    }

    private long defaultTaskListId;

    public long getDefaultTaskListId()
    {
        return defaultTaskListId;
    }

    public void setDefaultTaskListId(long defaultTaskListId)
    {
        this.defaultTaskListId = defaultTaskListId;
    }


    public TaskListsCursorInfo(Cursor cursor)
    {
        super(cursor);
        addColumns(Column.values(), Column.NAMES);
    }

    Set<Long> headers;

    Map<String,AuthenticatorDescription> accountTypeDescription;

    /**
     * The cursor's original position is restored at the end, because the loop moves the cursor and
     * callers read rows from its current position.
     */
    public void initHeaders()
    {
        final Cursor cursor = getCursor();
        final int position = cursor.getPosition();

        headers = new HashSet<>();
        if (cursor.moveToFirst())
        {
            // -1 stands for no previous account, so the first row starts a header unless its
            // account id is also -1, which is what a NULL id reads as.
            long accountId = -1;
            do
            {
                final long currentAccountId = getAccountId();
                // For example, account ids 1, 1, 2 on lists 10, 11, 12 give the headers {10, 12}.
                if(accountId != currentAccountId)//first task list of an account
                {
                    accountId = currentAccountId;
                    headers.add(getTaskListId());
                }
            }
            while(cursor.moveToNext());
        }
        cursor.moveToPosition(position);
    }

    public boolean isHeader(long taskListId)
    {
        return headers.contains(taskListId);
    }

    public long getTaskListId()
    {
        return getLong(Column.TASK_LIST_ID, -1);
    }

    public long getAccountId()
    {
        return getLong(Column.ACCOUNT_ID, -1);
    }

    public String getSyncAdapterPackageName()
    {
        return getString(Column.ACCOUNT_SYNC_ADAPTER_PACKAGE_NAME);
    }

    @Override
    public int getColumnCount()
    {
        return Column.values().length;
    }

    static public String [] getProjection()
    {
        return getProjection(Column.NAMES);
    }

    /**
     * The map is filled only once, so authenticators added later are not seen; a type that is not
     * in the map gives null.
     */
    public AuthenticatorDescription getAuthenticatorDescription(Context context, String accountType)
    {
        if(null == accountTypeDescription)
        {
            AuthenticatorDescription[] accountList = AccountManager.get(context).getAuthenticatorTypes();

            accountTypeDescription = new HashMap<String, AuthenticatorDescription>(accountList.length);

            for(int i = 0; i < accountList.length; i++)
            {
                accountTypeDescription.put(accountList[i].type, accountList[i]);
            }
        }
        return accountTypeDescription.get(accountType);
    }


}
