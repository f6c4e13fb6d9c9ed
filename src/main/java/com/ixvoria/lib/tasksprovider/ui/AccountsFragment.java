/*
 * Shows the tasks provider's accounts in a list loaded through a CursorLoader, optionally
 * restricted to one account type and sorted by type, then name. A controller type passed as an
 * argument picks the row layout, how rows bind and what a click does. SELECT only reports the
 * clicked account to callbacks. SELECT_TO_SYNC also flips the account's acSynced flag in the
 * provider. The adapter wraps the current cursor in one shared AccountsCursorInfo, which
 * onItemClick reuses and which is dropped whenever the cursor is swapped.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.lib.tasksprovider.ui.activity.BaseListFragment;
import com.ixvoria.lib.tasksprovider.ui.item.AccountCursorItem;
import com.ixvoria.lib.tasksprovider.ui.item.AccountsCursorInfo;
import com.ixvoria.lib.tasksprovider.ui.item.BaseCursorAdapter;
import com.ixvoria.lib.tasksprovider.ui.layout.AccountItemView;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;

public class AccountsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
    public static String TAG = LogUtils.tag("AccountsFragment");
    /**
     * Chooses row layout and click behaviour; kept in the arguments by ordinal, so reordering the
     * constants changes what stored arguments restore.
     */
    public static enum ControllerType
    {
        SELECT, SELECT_TO_SYNC
    };
    
    private Adapter simpleCursorAdapter;
    private String mAccountType;
    /**
     * Taken from the launching intent's task-list-id extra in onActivityCreated, -1 when the extra
     * is absent, and handed to each new AccountsCursorInfo.
     */
    long mDefaultAccountId = -1;
    public ControllerType mControllerType;
    
    /**
     * Built by the adapter from the first row it binds and cleared on every cursor swap;
     * onItemClick reads the clicked row through it.
     */
    AccountsCursorInfo cursorInfo;
    
    /**
     * The type is stored as its ordinal in the fragment arguments so it survives the system
     * re-creating the fragment.
     */
    public static AccountsFragment newInstance(ControllerType ct)
    {
        AccountsFragment f = new AccountsFragment();
        
        Bundle args = new Bundle();
        args.putInt("controller-type", ct.ordinal());
        f.setArguments(args);
        
        return f;
    }
    
    private void setControllerType(ControllerType ctrType)
    {
        mControllerType = ctrType;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // A missing argument falls back to SELECT; an argument of 1 restores SELECT_TO_SYNC.
        setControllerType(ControllerType.values()[getArguments().getInt("controller-type", ControllerType.SELECT.ordinal())]);
        
        // The multi-select layout stays for every type but SELECT.
        int itemLayout = R.layout.account_list_item_select_multi;
        switch (mControllerType)
        {
            case SELECT:
                itemLayout = R.layout.account_list_item_select;
                break;
        }
        
        mDefaultAccountId = getActivity().getIntent().getLongExtra("task-list-id", -1);
        
        setListAdapter(simpleCursorAdapter = new Adapter(getActivity(), itemLayout));
        
        // The adapter has no cursor until onLoadFinished swaps one in, so the list starts empty.
        getLoaderManager().initLoader(ACCOUNT_LOADER, null, this);
        
        View emptyView = View.inflate(getActivity(), R.layout.empty_list_item, null);
        // Add to the parent of the listview
        ((ViewGroup)getListView().getParent()).addView(emptyView);
        // The empty view has to be in the view tree to show, which is why it is added beside the
        // list before setEmptyView.
        getListView().setEmptyView(emptyView);
        // Hidden at first; the list then switches between itself and this view as the adapter
        // reports its contents.
        emptyView.setVisibility(View.GONE);
    }
    
    public String getAccountType()
    {
        // Reads the launching intent on each call; the loader filters on the value given to
        // setAccountType instead.
        return getActivity().getIntent().getStringExtra("account-type");
    }
    
    private static final int ACCOUNT_LOADER = 0;
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // A null type loads every account; any other value keeps only rows whose acType equals it.
        String accType = mAccountType;
        
        String[] projection = AccountsCursorInfo.getProjection(AccountsCursorInfo.Column.NAMES);
        
        if (accType == null)
        {
            return new CursorLoader(getActivity(), TasksContract.Accounts.CONTENT_URI, projection, null, null, "acType ASC, acName ASC");
        }
        
        // Restrict to the requested account type
        String selection = "acType = ?";
        String[] selectionArgs = new String[] { accType };
        
        return new CursorLoader(getActivity(), TasksContract.Accounts.CONTENT_URI, projection, selection, selectionArgs, "acType ASC, acName ASC");
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // swapCursor leaves the previous cursor open because the loader owns and closes it; the
        // adapter override also clears cursorInfo.
        simpleCursorAdapter.swapCursor(data);
        
        // The click listener is attached only once data has arrived, since onItemClick reads
        // through cursorInfo.
        getListView().setOnItemClickListener(this);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the cursor the loader is about to close so the list never reads from a closed
        // cursor.
        simpleCursorAdapter.swapCursor(null);
    }
    
    ContentResolver getContentResolver()
    {
        return getActivity().getContentResolver();
    }
    
    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id)
    {
        // Moves the shared cursor to the clicked row before the AccountCursorItem is built from
        // cursorInfo.
        cursorInfo.getCursor().moveToPosition(position);
        AccountCursorItem item;
        item = new AccountCursorItem(cursorInfo);
        
        Log.i(TAG, "click " + item);
        
        // Callbacks hear of every click, whatever the controller type.
        if (callbacks != null)
        {
            callbacks.onItemSelected(item);
        }
        
        Uri accountUri;
        switch (mControllerType)
        {
            case SELECT_TO_SYNC:
                // Non-syncable accounts are left alone; for the others acSynced is written as the
                // inverse of its current value, so a synced account gets 0.
                if (item.isSyncable())
                {
                    boolean sync = item.isSynced() ? false : true;
                    
                    ContentValues values = new ContentValues();
                    values.put("acSynced", sync ? 1 : 0);
                    // The adapter's row id for the clicked position addresses the account row in
                    // the provider.
                    accountUri = ContentUris.withAppendedId(TasksContract.Accounts.CONTENT_URI, id);
                    
                    getContentResolver().update(accountUri, values, null, null);
                }
                break;
        }
        
    }
    
    public void setAccountType(String value)
    {
        mAccountType = value;
    }
    
    /**
     * Binds each row through AccountItemView, picking onBindToSync or onBindSelect by controller
     * type.
     */
    class Adapter extends BaseCursorAdapter
    {
        public Adapter(Context context, int layout)
        {
            super(context, layout);
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            super.bindView(view, context, cursor);
            
            // Created once per cursor from whichever cursor bindView receives, so all rows share
            // one info object.
            if (cursorInfo == null)
            {
                cursorInfo = new AccountsCursorInfo(cursor);
                cursorInfo.setDefaultAccountId(mDefaultAccountId);
            }
            
            AccountItemView itemView = (AccountItemView)view;
            switch (mControllerType)
            {
                case SELECT_TO_SYNC:
                    itemView.onBindToSync(cursorInfo);
                    break;
                case SELECT:
                    itemView.onBindSelect(cursorInfo);
                    break;
            }
        }
        
        @Override
        public Cursor swapCursor(Cursor cursor)
        {
            // Clearing first makes the next bindView wrap the new cursor instead of reading
            // through the old one.
            cursorInfo = null;
            return super.swapCursor(cursor);
        }
    }
}
