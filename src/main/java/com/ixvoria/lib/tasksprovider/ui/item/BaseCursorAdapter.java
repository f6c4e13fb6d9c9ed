/*
 * Builds list rows from a cursor: newView inflates one row from the layout given at construction,
 * and bindView, empty here, is where subclasses fill that row from the cursor's current position.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * Cursor adapter whose rows are inflated from one layout; subclasses bind them.
 */
public class BaseCursorAdapter extends CursorAdapter
{
    protected final int layout;

    public BaseCursorAdapter(Context context, int layout)
    {
        // Starts with no cursor and flags 0, so there is no auto-requery and no content observer;
        // rows appear only once a cursor is swapped in.
        super(context, null, 0);
        this.layout = layout;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
    }
}
