/*
 * List fragment base holding a Callbacks listener, set by the host through setCallbacks, that
 * subclasses can notify with the selected cursor item.
 */
package com.ixvoria.lib.tasksprovider.ui.activity;

import android.app.ListFragment;

import com.ixvoria.lib.tasksprovider.ui.item.BaseCursorItem;

public class BaseListFragment extends ListFragment
{
    protected Callbacks callbacks;

    public interface Callbacks
    {
        void onItemSelected(BaseCursorItem cursorItem);
    }
    public void setCallbacks(Callbacks callbacks)
    {
        this.callbacks = callbacks;
    }
}
