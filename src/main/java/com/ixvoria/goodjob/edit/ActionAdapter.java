/*
 * Feeds an action picker in the edit screen. The constructor copies the shared action list into
 * its own vector, with a "none" entry first, and the adapter serves rows and positions from that
 * vector. The closed view and the dropdown view both go through one row builder. getPosition maps
 * an ActionInfo back to its row so that a current choice can be preselected.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.ActionInfoManager;
import com.ixvoria.zime.R;

import java.util.Vector;

class ActionAdapter extends ArrayAdapter<ActionInfo> {

	private final Vector<ActionInfo> mActions;
	private final Activity mActivity;
	
	/**
	 * Passes no items to ArrayAdapter. getCount and getItem are overridden to read mActions
	 * instead, so the listed actions are fixed when the adapter is built.
	 */
	ActionAdapter(Activity activity, Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mActivity = activity;
		final ActionInfoManager actionInfoManager =
			SharedInstances.get(context).getActionInfoManager();
		Vector<ActionInfo> actions = actionInfoManager.getActions();
		// action type 0 stands for "no action"
		final ActionInfo nullAction = new ActionInfo(context, 0, "none", "", R.raw.black, R.raw.black, R.raw.black, ActionInfoManager.sDefaultDuration, false);
		mActions = new Vector<ActionInfo>();
		// Added first so that index 0 is the "none" row. getPosition also returns 0 for a null or
		// unmatched action.
		mActions.add(nullAction);
		for (int i = 0; i < actions.size(); i++) {
			ActionInfo action = actions.get(i);
            // Only actions flagged for display in edition are listed, so hidden ones cannot be
            // picked here.
            if (action.shouldDisplayInEdition()) {
				mActions.add(action);
            }
		}
	}
	
	@Override
	public int getCount() {
		return mActions.size();
	}

	@Override
	public ActionInfo getItem(int i) {
		return mActions.get(i);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) { 
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView,  ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	private View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View row = null;
		// Reuses the recycled row when there is one. A fresh row is inflated only when convertView
		// is null.
		if (convertView != null) {
			row = convertView;
		} else {
			row = inflater.inflate(R.layout.completion_item, null);
		}
		TextView actionTitle = (TextView) row.findViewById(R.id.actionTitle);
		ImageView actionIcon = (ImageView) row.findViewById(R.id.actionIcon);
		// Visibility is reset because a recycled row may have been the "none" row, whose icon is
		// set to GONE below.
		actionIcon.setVisibility(View.VISIBLE);

		ActionInfo actionInfo = getItem(position);
		actionTitle.setText(actionInfo.getTitleText());
		actionIcon.setImageResource(actionInfo.getResourceIdDark());
		
		// Type 0 is the "none" entry: its icon is hidden and its title is replaced by the
		// localized string.
		if (actionInfo.getActionType() == 0) {
			actionIcon.setVisibility(View.GONE);
			actionTitle.setText(R.string.action_none);
		}

		return row;
	}

	@Override
	public int getPosition(ActionInfo actionInfo) {
		if (actionInfo == null) {
			return 0;
		}
		for (int i = 0; i < mActions.size(); i++) {
			ActionInfo current = mActions.get(i);
			// Matches on type plus title rather than on identity, so an equal action built
			// elsewhere still finds its row.
			if (actionInfo.getActionType() == current.getActionType() &&
					actionInfo.getTitleText().equals(current.getTitleText())) {
				return i;
			}
		}
		return 0;
	}
}
