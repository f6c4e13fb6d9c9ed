/*
 * Holds one candidate target for an action: the main text that is handed to the launcher, a
 * subtitle shown as its label, and an optional ActionInfo.
 */
package com.ixvoria.goodjob.edit;

import com.ixvoria.goodjob.calendar.ActionInfo;

public class ActionItem {
	private String mMainText;
	private String mSubtitle;
	private ActionInfo mAction;
	public String getMainText() {
		return mMainText;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public ActionInfo getAction() {
		return mAction;
	}

	private ActionItem() {
	}
	
	public ActionItem(String mainText, String subtitle, ActionInfo action) {
		this();
		mMainText = mainText;
		mSubtitle = subtitle;
		mAction = action;
	}
}
