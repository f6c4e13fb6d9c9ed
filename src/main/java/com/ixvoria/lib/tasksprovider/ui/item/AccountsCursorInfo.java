/*
 * Describes the accounts cursor layout. Each Column constant's ordinal is its slot in the column
 * map, and NAMES holds the cursor column name at the same index, so the two must stay in the same
 * order.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import android.database.Cursor;

public class AccountsCursorInfo extends BaseCursorInfo
{
    public enum Column implements IColumn
    {
        ID,
        TYPE,
        NAME,
        SYNCABLE,
        SYNCED,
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
         * addColumns maps the first name to the id column at cursor index 0 instead of looking it
         * up by name.
         */
        static public String[] NAMES = new String[]
        {
            "_acId",
            "acType",
            "acName",
            "acSyncable",
            "acSynced",
        };
    }

    private long mDefaultAccountId;

    public long getDefaultAccountId()
    {
        return mDefaultAccountId;
    }

    public void setDefaultAccountId(long defaultAccountId)
    {
        this.mDefaultAccountId = defaultAccountId;
    }

    /**
     * Leaves the cursor and column list unset, so setCursor must be called before any column is
     * read.
     */
    protected AccountsCursorInfo() {/*hidden*/}

    public AccountsCursorInfo(Cursor cursor)
    {
        // setCursor must run first: it sizes the column list from getColumnCount, and addColumns
        // then fills that list.
        setCursor(cursor);
        addColumns(Column.values(), Column.NAMES);
    }

    @Override
    public int getColumnCount()
    {
        return Column.values().length;
    }
}
