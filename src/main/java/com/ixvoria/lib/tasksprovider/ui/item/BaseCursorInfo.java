/*
 * Maps enum columns to cursor column indexes so that rows can be read by constant rather than by
 * column name. setCursor stores the cursor and creates one empty slot per column, sized by
 * getColumnCount; addColumns then fills each slot, at the enum's ordinal position, with a
 * ColumnInfo holding the name and the index resolved from the cursor. addColumns maps the first
 * column to index 0, which matches getProjection's aliasing of the first name as _id. getString
 * and getLong read from the cursor's current row.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import android.database.Cursor;

import com.ixvoria.lib.tasksprovider.ui.TasksProviderUiGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class BaseCursorInfo
{
    TasksProviderUiGlobals uiGlobals = TasksProviderUiGlobals.getInstance();

    public TasksProviderUiGlobals getUiGlobals()
    {
        return uiGlobals;
    }

    static public interface IColumn
    {
        int getValue();
        int getCount();
    }

    /**
     * Copies the names and appends " as _id" to the first one, so "_tlId" becomes "_tlId as _id";
     * an empty argument list throws on get(0).
     */
    static public String[] getProjection(String ... columnNameList)
    {
        final List<String> resultList = new ArrayList<String>();
        resultList.addAll(Arrays.asList(columnNameList));

        resultList.set(0, resultList.get(0)+" as _id");

        return resultList.toArray(new String[0]);
    }

    private Cursor cursor;

    public Cursor getCursor()
    {
        return cursor;
    }

    /**
     * Replacing the cursor also discards every column mapping, so addColumns must run again
     * afterwards; a slot left null makes getColumnInfo throw.
     */
    public void setCursor(Cursor cursor)
    {
        this.cursor = cursor;

        final int columnCount = getColumnCount();
        columns = new ArrayList<ColumnInfo>(columnCount);
        for(int i = 0; i<columnCount; i++)
        {
            columns.add(null);
        }
    }

    public BaseCursorInfo()
    {

    }

    public BaseCursorInfo(Cursor cursor)
    {
        setCursor(cursor);
    }

    /**
     * Holds one slot per column, indexed by the enum ordinal; a slot stays null until its column
     * is added.
     */
    ArrayList<ColumnInfo> columns;

    public abstract int getColumnCount();

    static public class ColumnInfo
    {
        String name;
        int index;

        private ColumnInfo()
        {
        }

        public ColumnInfo(Cursor cursor, String name)
        {
            this.name = name;
            // getColumnIndex returns -1 when the cursor has no column of that name.
            this.index = cursor.getColumnIndex(name);
        }


        @Override
        public String toString()
        {
            return String.format(Locale.getDefault(), "%d-%s", index, name);
        }
    }

    static public class IdColumnInfo extends ColumnInfo
    {
        public IdColumnInfo(String name)
        {
            this.name = name;
            this.index = 0;
            //in order to make _id column much easier, it always takes the first position in the cursor
        }
    }

    public ColumnInfo getColumnInfoAtPosition(int position)
    {
        return columns.get(position);
    }

    public int getCursorIndexAtPosition(int position)
    {
        // There is no null check here, so an unset slot gives a NullPointerException rather than
        // the named error from getColumnInfo.
        return getColumnInfoAtPosition(position).index;
    }

    public void addColumnAtPosition(int position, String columnName)
    {
        final ColumnInfo columnInfo = new ColumnInfo(cursor, columnName);
        columns.set(position, columnInfo);
    }

    public String getStringAtPosition(int position)
    {
        return cursor.getString(getCursorIndexAtPosition(position));
    }

    static private int getColumnPosition(IColumn column)
    {
        return column.getValue();
    }

    /**
     * Throws with the column's name when its slot was never filled, for example when addColumns
     * was not called after setCursor.
     */
    private ColumnInfo getColumnInfo(IColumn column)
    {
        final int position = getColumnPosition(column);
        final ColumnInfo columnInfo= getColumnInfoAtPosition(position);
        if (null == columnInfo)
        {
            throw new RuntimeException("IColumn "+column+" cannot be found");
        }
        return columnInfo;
    }

    public int getCursorIndex(IColumn column)
    {
        return getColumnInfo(column).index;
    }

    /**
     * columnNameList needs at least as many entries as columnList. Name i goes into the slot of
     * columnList[i], and name 0 becomes the id column at cursor index 0.
     */
    public void addColumns(IColumn[] columnList, String ... columnNameList)
    {
        for(int i = 0; i<columnList.length; i++)
        {
            if(0==i)
            {
                addColumn(columnList[i], new IdColumnInfo(columnNameList[i]));
            }
            else
            {
                addColumn(columnList[i], columnNameList[i]);
            }
        }
    }

    public void addColumn(IColumn column, String columnName)
    {
        final ColumnInfo columnInfo = new ColumnInfo(cursor, columnName);
        addColumn(column, columnInfo);
    }

    public void addColumn(IColumn column, ColumnInfo columnInfo)
    {
        final int position = getColumnPosition(column);
        columns.set(position, columnInfo);
    }

    public String getString(IColumn column)
    {
        return cursor.getString(getCursorIndex(column));
    }

    /**
     * Returns defaultValue for SQL NULL; for example, a NULL tlColor read with a default of -1
     * gives -1.
     */
    public long getLong(IColumn column, long defaultValue)
    {
        final int index = getCursorIndex(column);

        if (cursor.isNull(index))
        {
            return defaultValue;
        }
        else
        {
            return cursor.getLong(index);
        }
    }


}
