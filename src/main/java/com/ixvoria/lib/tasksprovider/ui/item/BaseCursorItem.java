/*
 * Row wrapper that forwards typed reads to its BaseCursorInfo, so values come from whichever row
 * the shared cursor currently points at.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import android.database.Cursor;

public class BaseCursorItem
{
    protected BaseCursorInfo getBaseCursorInfo()
    {
        return cursorInfo;
    }

    protected BaseCursorInfo cursorInfo;

    protected BaseCursorItem(BaseCursorInfo cursorInfo)
    {
        this.cursorInfo = cursorInfo;
    }

    public String getString(BaseCursorInfo.IColumn column)
    {
        return cursorInfo.getString(column);
    }

    public long getLong(BaseCursorInfo.IColumn column, long defaultValue)
    {
        return cursorInfo.getLong(column, defaultValue);
    }

    public int getColumnIndex(BaseCursorInfo.IColumn column)
    {
        return cursorInfo.getCursorIndex(column);
    }

    public Cursor getCursor()
    {
        return cursorInfo.getCursor();
    }

    /**
     * Reads cursor index 0, where addColumns places the id column.
     */
    public long getId()
    {
        return getCursor().getLong(0);
    }
}
