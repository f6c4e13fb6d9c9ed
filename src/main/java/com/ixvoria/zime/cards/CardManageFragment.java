/*
 * Shows a card listing tasks from a ManagedTaskAdapter, where rows can be dragged to reorder them
 * or tapped to open a quick edit. onCreateView inflates and keeps the root view. onViewCreated
 * then builds a new adapter and routes the list's drop events to its moveTask, and onDestroyView
 * detaches that adapter from the task request manager. Back presses go to the adapter, and saved
 * state holds only the fragment name.
 */
package com.ixvoria.zime.cards;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.edit.QuickEdit;
import com.ixvoria.zime.R;

public class CardManageFragment extends ZimeFragment {

    private ViewGroup mView;
    private ManagedTaskAdapter mTaskAdapter;


    public CardManageFragment() {
        super();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Merged into the outgoing bundle before super runs; nothing is added when either bundle
        // is null.
        Bundle savedState = getBundle(getActivity());
        if (savedInstanceState != null && savedState != null) {
            savedInstanceState.putAll(savedState);
        }
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public Bundle getBundle(Context ctx)
    {
        Bundle b = new Bundle();

        // The only key written; its value is the name from getFragmentName.
        b.putString("Fragment", getFragmentName());

        return b;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Create view
        mView = (ViewGroup) inflater.inflate(R.layout.card_zenday_manage, container, false);

        setCardActionBar(mView);

        return mView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshTaskListView();
    }


    @Override
    public void onDestroyView() {
        // The adapter made for this view stops listening to task requests with it.
        SharedInstances.get(getActivity()).getTaskRequestManager().removeListener(mTaskAdapter);
        super.onDestroyView();
    }


    @Override
    public boolean onBackPressed() {
        // Null until onViewCreated has built the adapter, in which case the press is not consumed.
        if (mTaskAdapter != null) {
            return mTaskAdapter.onBackPressed();
        }
        return false;
    }


    /**
     * Needs mView from onCreateView, so it must run after the view is inflated.
     */
    private void refreshTaskListView()
    {
        FragmentActivity activity = getActivity();

        TouchListView list = (TouchListView) mView.findViewById(R.id.taskListView);

        // Setup position requester for quick edit
        list.requestDrop();
        list.setParentView(QuickEdit.findParentRelativeLayout(mView));

        // Setup listener for mvt
        list.setDropListener(new TouchListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                Log.i("zenday", "Drop from " + from + " to " + to);
                mTaskAdapter.moveTask(from, to);
            }
        });

        // A fresh adapter per view; its constructor registers it with the task request manager,
        // which onDestroyView undoes.
        mTaskAdapter = new ManagedTaskAdapter(activity, mView);
        list.setAdapter(mTaskAdapter);
    }


    @Override
    public String getFragmentName() {
        return "ManageCard";
    }
}
