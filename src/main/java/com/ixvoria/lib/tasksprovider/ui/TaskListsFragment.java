/*
 * Lists task lists from the provider's account-task-list view, filtered by a controller type and
 * optionally by one account, and writes a list's settings back when a row is clicked. The type,
 * passed as an argument, picks the row layout, the query filter, how TaskListItemView binds rows
 * and what a click writes. SELECT only reports the item, SELECT_VISIBLE toggles tlVisible,
 * SELECT_TO_SYNC toggles tlSynced together with tlVisible, and SELECT_COLORS opens a colour picker
 * and stores tlColor. The adapter wraps the cursor in one shared TaskListsCursorInfo that clicks
 * reuse, and resets it on each swap. The default list named by the launching intent cannot be
 * toggled off and is forced visible on bind.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.accounts.Account;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.lib.tasksprovider.ui.activity.BaseListFragment;
import com.ixvoria.lib.tasksprovider.ui.item.TaskListCursorItem;
import com.ixvoria.lib.tasksprovider.ui.item.TaskListsCursorInfo;
import com.ixvoria.lib.tasksprovider.ui.layout.TaskListItemView;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;

public class TaskListsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
    static final String TAG = LogUtils.tag("TaskListsFragment");
    
    public static enum ControllerType
    {
        SELECT, SELECT_VISIBLE, SELECT_TO_SYNC, SELECT_COLORS
    };
    
    /**
     * Argument keys; the controller type is stored by enum ordinal.
     */
    static class Extra
    {
        static final String CONTROLLER_TYPE = "controller-type";
    }
    
    private Adapter simpleCursorAdapter;
    /**
     * Read when the loader is created; null means no account filter.
     */
    private Account account;
    /**
     * From the launching intent's task-list-id extra, -1 when absent; clicks never toggle that
     * list, and binding turns it visible.
     */
    long defaultTaskListId = -1;
    
    public ControllerType controllerType;
    
    int itemLayoutId;
    
    /**
     * Built from the first row bound after a swap and cleared on every swap; onItemClick reads the
     * clicked row through it.
     */
    TaskListsCursorInfo cursorInfo;
    
    public static TaskListsFragment newInstance(ControllerType ct)
    {
        TaskListsFragment f = new TaskListsFragment();
        
        Bundle args = new Bundle();
        args.putInt(Extra.CONTROLLER_TYPE, ct.ordinal());
        f.setArguments(args);
        
        return f;
    }
    
    private void setControllerType(ControllerType controllerType)
    {
        this.controllerType = controllerType;
    }
    
    public void setAccount(Account account)
    {
        this.account = account;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // A missing argument falls back to SELECT.
        setControllerType(ControllerType.values()[getArguments().getInt(Extra.CONTROLLER_TYPE, ControllerType.SELECT.ordinal())]);
        
        // SELECT_VISIBLE and SELECT_TO_SYNC keep this multi-select layout.
        int itemLayout = R.layout.task_list_item_select_multi;
        switch (controllerType)
        {
            case SELECT:
                itemLayout = R.layout.task_list_item_select;
                break;
            case SELECT_COLORS:
                itemLayout = R.layout.task_list_item_select_colors;
                break;
        }
        
        defaultTaskListId = getActivity().getIntent().getLongExtra("task-list-id", -1);
        
        // The empty from and to arrays mean SimpleCursorAdapter maps no columns itself, so all
        // binding happens in Adapter.bindView; the cursor arrives later from the loader.
        setListAdapter(simpleCursorAdapter = new Adapter(getActivity(), itemLayout, null, new String[0], new int[0]));
        
        getLoaderManager().initLoader(TASK_LISTS_LOADER, null, this);
        
        View emptyView = View.inflate(getActivity(), R.layout.empty_list_item, null);
        // Add to the parent of the listview
        ((ViewGroup)getListView().getParent()).addView(emptyView);
        // The shared empty layout gets a task-list message only if it has a text view with that
        // id.
        TextView textView = (TextView)emptyView.findViewById(R.id.text);
        if (textView != null)
        {
            textView.setText(R.string.task_lists_empty);
        }
        getListView().setEmptyView(emptyView);
        // Hidden at first; the list shows it once the adapter reports no rows.
        emptyView.setVisibility(View.GONE);
    }
    
    private static final int TASK_LISTS_LOADER = 0;
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String[] projection = TaskListsCursorInfo.getProjection(TaskListsCursorInfo.Column.NAMES);
        
        // Every constant appends a condition, so the trailing AND is always completed. SELECT
        // keeps visible lists with access level 500 or more. SELECT_VISIBLE keeps synced lists of
        // synced accounts plus lists of non-syncable accounts. SELECT_TO_SYNC keeps all lists of
        // synced accounts. SELECT_COLORS keeps visible lists.
        String where = "tlType = 'tasklist' AND ";
        switch (controllerType)
        {
            case SELECT:
                where += "tlVisible > 0 AND tlAccessLevel >= 500";
                break;
            case SELECT_VISIBLE:
                where += "((acSynced>0 AND tlSynced>0) OR acSyncable = 0)";
                break;
            case SELECT_TO_SYNC:
                where += "acSynced>0";
                break;
            case SELECT_COLORS:
                where += "tlVisible>0";
                break;
        }
        String[] whereArgs = null;
        
        if (account != null)
        {
            where = String.format("(%s) AND (%s = ? AND %s = ?)", where, "acType", "acName");
            whereArgs = new String[] { account.type, account.name };
        }
        
        // No sort order is given, so rows come in the provider's default order.
        return new CursorLoader(getActivity(), TasksContract.AccountTaskLists.CONTENT_URI, projection, where, whereArgs, null);
        
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        //Some debug
        if (LogUtils.isLoggable(TAG, Log.VERBOSE))
        {
            // Dumps every row to the log only when verbose logging is on for this tag.
            DatabaseUtils.dumpCursor(data);
        }
        
        simpleCursorAdapter.swapCursor(data);
        
        // The listener is attached only once data is in, since onItemClick reads through
        // cursorInfo.
        getListView().setOnItemClickListener(this);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Releases the cursor the loader is about to close.
        simpleCursorAdapter.swapCursor(null);
    }
    
    private void setVisible(long taskListId, boolean visible)
    {
        ContentValues values = new ContentValues();
        values.put("tlVisible", visible ? 1 : 0);
        // Each setter updates one task-list row, addressed by appending its id to the task-lists
        // URI.
        Uri taskListUri = ContentUris.withAppendedId(TasksContract.TaskLists.CONTENT_URI, taskListId);
        getActivity().getContentResolver().update(taskListUri, values, null, null);
    }
    
    private void setSynced(long taskListId, boolean synced)
    {
        ContentValues values = new ContentValues();
        values.put("tlSynced", synced ? 1 : 0);
        // Visibility follows sync state, so syncing a list shows it and unsyncing hides it.
        values.put("tlVisible", synced ? 1 : 0);
        Uri taskListUri = ContentUris.withAppendedId(TasksContract.TaskLists.CONTENT_URI, taskListId);
        getActivity().getContentResolver().update(taskListUri, values, null, null);
    }
    
    private void setColorId(long taskListId, int colorId)
    {
        ContentValues values = new ContentValues();
        values.put("tlColor", colorId);
        Uri taskListUri = ContentUris.withAppendedId(TasksContract.TaskLists.CONTENT_URI, taskListId);
        getActivity().getContentResolver().update(taskListUri, values, null, null);
    }
    
    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id)
    {
        // Places the shared cursor on the clicked row before the item is built from cursorInfo.
        cursorInfo.getCursor().moveToPosition(position);
        TaskListCursorItem item;
        item = new TaskListCursorItem(cursorInfo);
        
        Log.i(TAG, "click " + item);
        
        if (callbacks != null)
        {
            callbacks.onItemSelected(item);
        }
        
        switch (controllerType)
        {
            case SELECT_COLORS:
                
                // A list without a colour id passes -1, which leaves no row checked in the picker.
                int selectedColorId = -1;
                Long colorId = item.getColorId();
                if (colorId != null)
                {
                    selectedColorId = colorId.intValue();
                }
                
                TaskListColorSelect.selectColor(getActivity(), TasksProviderUiGlobals.getInstance().getTaskListColors(), selectedColorId, new TaskListColorSelect.Listener()
                {
                    @Override
                    public void onSelectColor(int newColorId)
                    {
                        // Runs later, from the dialog; the captured item makes the write target
                        // the clicked list, whatever row the cursor is on by then.
                        setColorId(item.getId(), newColorId);
                    }
                });
                
                break;
            
            case SELECT_TO_SYNC:
                // The default list is skipped so it can't be unsynced here; any other list flips,
                // so a synced one is written with tlSynced and tlVisible set to 0.
                if (item.getId() != defaultTaskListId)
                {
                    boolean synced = item.isSynced();
                    setSynced(item.getId(), !synced);
                }
                break;
            
            case SELECT_VISIBLE:
                // Same guard as for syncing: the default list can't be hidden from here.
                if (item.getId() != defaultTaskListId)
                {
                    boolean visible = item.isVisible();
                    setVisible(item.getId(), !visible);
                }
                break;
        }
    }
    
    public boolean isSingleChoice()
    {
        return false;
    }
    
    /**
     * Binds rows through TaskListItemView and shares one TaskListsCursorInfo across all rows of
     * the same cursor.
     */
    class Adapter extends SimpleCursorAdapter
    {
        public Adapter(Context context, int layout, Cursor c, String[] from, int[] to)
        {
            super(context, layout, c, from, to, 0);
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            super.bindView(view, context, cursor);
            
            TaskListItemView itemView = (TaskListItemView)view;
            
            // On the first bind after a swap the info object is created, its headers are set up
            // once and it learns the default list id.
            if (cursorInfo == null)
            {
                cursorInfo = new TaskListsCursorInfo(cursor);
                cursorInfo.initHeaders();
                cursorInfo.setDefaultTaskListId(defaultTaskListId);
            }
            
            switch (controllerType)
            {
                case SELECT:
                    itemView.onBindSelect(cursorInfo);
                    break;
                case SELECT_VISIBLE:
                    itemView.onBindVisible(cursorInfo);
                    break;
                case SELECT_TO_SYNC:
                    itemView.onBindToSync(cursorInfo);
                    break;
                case SELECT_COLORS:
                    itemView.onBindColors(cursorInfo);
                    break;
            }
            
            // Keep the default task list visible
            TaskListCursorItem item = itemView.getItem();
            // Checked on every bind, whatever the controller type, so a hidden default list is
            // made visible as soon as its row is drawn.
            if (item.getId() == defaultTaskListId && !item.isVisible())
            {
                setVisible(item.getId(), true);
            }
        }
        
        @Override
        public Cursor swapCursor(Cursor cursor)
        {
            // Clearing first makes the next bindView wrap the new cursor instead of the old one.
            cursorInfo = null;
            return super.swapCursor(cursor);
        }
    };
    
}
