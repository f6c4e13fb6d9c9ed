/*
 * Wraps one row of the accounts cursor and reads the account's name, type and sync flags through
 * the column map held by AccountsCursorInfo.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

public class AccountCursorItem extends BaseCursorItem
{
    protected AccountsCursorInfo getCursorInfo()
    {
        return (AccountsCursorInfo)super.getBaseCursorInfo();
    }

    public AccountCursorItem(AccountsCursorInfo cursorInfo)
    {
        super(cursorInfo);
    }

    public String getTitle()
    {
        return getString(AccountsCursorInfo.Column.NAME);
    }

    public String getName()
    {
        return getString(AccountsCursorInfo.Column.NAME);
    }

    public String getType()
    {
        return getString(AccountsCursorInfo.Column.TYPE);
    }

    /**
     * A NULL SYNCED value counts as 0, so the account is not synced; any positive value means
     * synced, and isSyncable follows the same rule.
     */
    public boolean isSynced()
    {
        return 0 < getLong(AccountsCursorInfo.Column.SYNCED, 0);
    }

    public boolean isSyncable()
    {
        return 0 < getLong(AccountsCursorInfo.Column.SYNCABLE, 0);
    }
}
