/*
 * Lists task instances loaded by a CursorLoader from TasksContract.Instances and binds each row
 * into a TaskItemView. Both onCreate and onActivityCreated build an adapter with empty column
 * mappings and start the same loader; onActivityCreated also adds a hidden empty view.
 * onLoadFinished clears cursorInfo and swaps in the new cursor, and the adapter's bindView
 * rebuilds cursorInfo from the first row it binds. Item clicks are only logged.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.lib.tasksprovider.ui.item.TasksCursorInfo;
import com.ixvoria.lib.tasksprovider.ui.layout.TaskItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TasksFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    static final String TAG = "gjTaskFragment";
    private Adapter simpleCursorAdapter;
    /**
     * Same id in both lifecycle callbacks, so initLoader reuses the existing loader instead of
     * starting a second one.
     */
    private static final int TASKS_LOADER = 0;
    /**
     * Shared between onLoadFinished and Adapter.bindView; null means the column info must be
     * rebuilt from the current cursor.
     */
    TasksCursorInfo cursorInfo;
    int taskDateCursorIndex;
    int taskTitleCursorIndex;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Empty from/to arrays mean SimpleCursorAdapter binds no columns itself; TaskItemView does
        // all binding, and this adapter replaces the one built in onCreate.
        simpleCursorAdapter = new Adapter(getActivity(), R.layout.task_item, null, new String[0], new int[0]);
        setListAdapter(simpleCursorAdapter);
        getLoaderManager().initLoader(TASKS_LOADER, null, this);
        
        // The empty view is not part of the list layout, so it is added to the list's parent to be
        // shown in place of the list.
        View view = View.inflate(getActivity(), R.layout.empty_list_item, null);
		// Add in the layout
		((ViewGroup)getListView().getParent()).addView(view);
		getListView().setEmptyView(view);
		
    	// hide the empty view until the list is filled
		view.setVisibility(View.GONE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same setup as onActivityCreated but with the task_list_item layout.
        simpleCursorAdapter = new Adapter(getActivity(), R.layout.task_list_item, null, new String[0], new int[0]);
        setListAdapter(simpleCursorAdapter);
        getLoaderManager().initLoader(TASKS_LOADER, null, this);
    }
    
    /**
     * Always false in this class.
     */
    public boolean isSingleChoice(){
        return false;
    }
    
    /*****************************************************************/
    /* Adapter */

    class Adapter extends SimpleCursorAdapter {
    
        public Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // Flags 0 register no content observer; refreshed data arrives through the loader
            // instead.
            super(context, layout, c, from, to, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            // The item layout's root must be a TaskItemView, otherwise this cast throws.
            TaskItemView taskItemView = (TaskItemView) view;
            
        	// Column info is built from the first row bound after each load, and reused for the
        	// remaining rows of that cursor.
        	if (cursorInfo == null)
    			cursorInfo = new TasksCursorInfo(cursor);
        	taskItemView.onBind(cursorInfo);
        	
        }
    }
    
    /*****************************************************************/
    /* Loader */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        List<String> projection = new ArrayList<String>();
        // The names are copied into a new list because Arrays.asList writes through, and the set
        // below would otherwise change the shared NAMES array.
        projection.addAll(Arrays.asList(TasksCursorInfo.Column.NAMES));
        // We add the _id column to make the query works.
        projection.set(0, projection.get(0)+" as _id");
        // No selection, arguments or sort order, so every instance is returned in the provider's
        // order.
        return new CursorLoader(getActivity(), TasksContract.Instances.CONTENT_URI, projection.toArray(new String[0]), null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Set to -1 when the cursor has no title column.
        taskTitleCursorIndex = cursor.getColumnIndex("title");
        Log.v(TAG, "# New Cursor");
        // Cleared before the swap so the first bindView on the new cursor rebuilds column info
        // against its columns.
        cursorInfo = null;
        // swapCursor leaves the old cursor open; the loader owns and closes it.
        simpleCursorAdapter.swapCursor(cursor);
        
		getListView().setOnItemClickListener(this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference when the loader's cursor is about to be closed.
        simpleCursorAdapter.swapCursor(null);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the cursor moved to that row, so the log prints the cursor object.
        Log.i(TAG, "click "+simpleCursorAdapter.getItem(position));
    }
}
