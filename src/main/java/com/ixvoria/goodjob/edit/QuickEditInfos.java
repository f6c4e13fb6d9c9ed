/*
 * Holds the data for one quick-edit display: an event, a vertical screen position, an orientation
 * flag, alternative actions with their icon, subtasks and a linked mail URL. Each setter stores
 * the given reference and each getter returns it unchanged; fields that were never set stay null,
 * 0 or false. The class adds no logic, so callers decide what each value means and which ones to
 * fill.
 */
package com.ixvoria.goodjob.edit;

import android.graphics.Bitmap;

import com.ixvoria.goodjob.calendar.AltAction;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;

import java.util.Vector;

public class QuickEditInfos {
	private EventInfo mEventInfo;
	/**
	 * Stored and returned as given; nothing here interprets or range-checks it.
	 */
	private float mYScreen;
	private boolean mNormalOrientation;
	private Vector<AltAction> mAltActions;
	private Vector<TaskEvent> mSubtasks;
	private String mLinkedMailUrl;
	private Bitmap mAltActionIcon;
	
	public void setEventInfo(EventInfo eventInfo) {
		this.mEventInfo = eventInfo;
	}
	public void setYScreen(float yScreen) {
		this.mYScreen = yScreen;
	}
	public void setNormalOrientation(boolean normalOrientation) {
		this.mNormalOrientation = normalOrientation;
	}
	public void setAlternativeActions(Vector<AltAction> altActions) {
		this.mAltActions = altActions;
	}
	public void setSubtasks(Vector<TaskEvent> subtasks) {
		this.mSubtasks = subtasks;
	}
	public void setLinkedMailUrl(String linkedMailUrl) {
		this.mLinkedMailUrl = linkedMailUrl;
	}
	
	public EventInfo getEventInfo() {
		return mEventInfo;
	}
	public float getYScreen() {
		return mYScreen;
	}
	public boolean isNormalOrientation() {
		return mNormalOrientation;
	}
	public Vector<AltAction> getAltActions() {
		return mAltActions;
	}
	public Vector<TaskEvent> getSubtasks() {
		return mSubtasks;
	}
	public String getLinkedMailUrl() {
		return mLinkedMailUrl;
	}
	public void setAlternativeActionIcon(Bitmap bmp) {
		this.mAltActionIcon = bmp;
	}
	public Bitmap getAlternativeActionIcon() {
		return this.mAltActionIcon;
	}
}
