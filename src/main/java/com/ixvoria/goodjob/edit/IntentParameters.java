package com.ixvoria.goodjob.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Holds an edit request parsed from an Intent: event id, start and stop times, and the action.
 */
public class IntentParameters {
	/**
	 * Bundle Key for the event id passed in a bundle by the caller application
	 */
	public static final String BUNDLE_KEY_EVENT_ID = "key_event_id";
	private static final String INTENT_ACTION_FULLEDIT_EVENT = "FULLEDIT_EVENT";
	public static final String INTENT_ACTION_FULLEDIT_TASK = "FULLEDIT_TASK";
	public static final String INTENT_ACTION_QUICKEDIT_EVENT = "QUICKEDIT_EVENT";
	public static final String INTENT_ACTION_QUICKEDIT_TASK = "QUICKEDIT_TASK";
	public static final String INTENT_ACTION_CREATEANDEDIT_EVENT = "CREATEEDIT_EVENT";
	public static final String INTENT_ACTION_CREATEANDEDIT_TASK = "CREATEEDIT_TASK";
	/**
	 * Uri Event View action
	 */
	private static final String VIEW = "android.intent.action.VIEW";
	/**
	 * Uri Event Edit action
	 */
	private static final String EDIT = "android.intent.action.EDIT";

	private long mEventId;
	private String mAction;

	private long mStartTime;
	private long mStopTime;

	/**
	 * @return the id of the event extracted from the uri
	 */
	public long getEventId() {
		return mEventId;
	}

	/**
	 * @return the start DateTime of the event extracted from the uri
	 */
	public long getStartTime() {
		return mStartTime;
	}

	/**
	 * @return the stop DateTime of the event extracted from the uri
	 */
	public long getStopTime() {
		return mStopTime;
	}

	private IntentParameters() {
	}

	public IntentParameters(long eventId, long startTime, long stopTime,
			String action) {
		this();
		mEventId = eventId;
		mAction = action;
		mStartTime = startTime;
		mStopTime = stopTime;
	}

	/**
	 * This returns null unless all of these hold: the action and extras are both present, the
	 * action is a known one, and the event id, start and stop all end up non-zero.
	 */
	public static IntentParameters createParameters(Intent intent) {

		IntentParameters params = null;
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();

		if (action != null && bundle != null) {
			// VIEW and EDIT both become a full event edit.
			if (action.equals(IntentParameters.VIEW)
					|| action.equals(IntentParameters.EDIT)) {
				/**
				 * Intent should be one view or edit type
				 */
				action = INTENT_ACTION_FULLEDIT_EVENT;
			}

			if (action.equals(IntentParameters.INTENT_ACTION_QUICKEDIT_TASK)
					|| action
							.equals(IntentParameters.INTENT_ACTION_QUICKEDIT_EVENT)
					|| action.equals(IntentParameters.INTENT_ACTION_FULLEDIT_EVENT)
					|| action.equals(IntentParameters.INTENT_ACTION_FULLEDIT_TASK)
					|| action.equals(IntentParameters.INTENT_ACTION_CREATEANDEDIT_TASK)
					|| action.equals(IntentParameters.INTENT_ACTION_CREATEANDEDIT_EVENT)) {
				/**
				 * extract the event id
				 */

				long eventId = 0;
				long startTime = 0;
				long stopTime = 0;
				Uri uri = intent.getData();
				if (uri != null) {
					// Parse the URI
					try {
						List<String> path = uri.getPathSegments();
						int size = path.size();

						// The loop stops one short of the end so that i + 1 is always valid;
						// "EventTime" also needs i + 2. Segments events/42/EventTime/1000/2000
						// give id 42, start 1000 and stop 2000.
						for (int i = 0; i < (size - 1); ++i) {
							String path_seg = path.get(i);
							if (path_seg.equalsIgnoreCase("events")) {
								eventId = Long.parseLong(path.get(i + 1));
							}
							if (path_seg.equalsIgnoreCase("EventTime")) {
								if (i < (size - 2)) {
									startTime = Long.parseLong(path.get(i + 1));
									stopTime = Long.parseLong(path.get(i + 2));
								}
							}
						}
					} catch (NumberFormatException ex) {
						// stop parsing at the first malformed segment, keeping the values read so far
					}
				}
				// get the event id from the extras
				if (eventId == 0)
					eventId = bundle.getLong(BUNDLE_KEY_EVENT_ID, 0);

				// If either time is missing, both are re-read, with the current values as
				// defaults.
				if (startTime == 0 || stopTime == 0) {
					startTime = intent.getLongExtra("beginTime", startTime);
					stopTime = intent.getLongExtra("endTime", stopTime);
				}
				
				// Create actions get -1 whatever the URI or extras carried, and -1 also passes the
				// non-zero check below.
				if (action.equals(IntentParameters.INTENT_ACTION_CREATEANDEDIT_TASK)
						|| action.equals(IntentParameters.INTENT_ACTION_CREATEANDEDIT_EVENT)) {
					eventId = -1;
				}

				if (eventId != 0 && startTime != 0 && stopTime != 0) {
					params = new IntentParameters(eventId, startTime, stopTime,
							action);
				}
			}
		}

		return params;
	}

	/**
	 * @return True when a quick task edit action
	 */
	public boolean isQuickEditTask() {
		// This and the is* methods below expect mAction to be non-null.
		return mAction
				.equals(IntentParameters.INTENT_ACTION_QUICKEDIT_TASK);
	}

	/**
	 * @return True when a quick event edit action
	 */
	public boolean isQuickEditEvent() {
		return mAction
				.equals(IntentParameters.INTENT_ACTION_QUICKEDIT_EVENT);
	}

	/**
	 * @return True when a full edit event action
	 */
	public boolean isFullEditEvent() {
		return mAction
				.equals(IntentParameters.INTENT_ACTION_FULLEDIT_EVENT);
	}

	/**
	 * @return True when a full edit task action
	 */
	public boolean isFullEditTask() {
		return mAction
				.equals(IntentParameters.INTENT_ACTION_FULLEDIT_TASK);
	}
	
	/**
	 * @return True when a create and edit task action
	 */
	public boolean isCreateAndEditTask() {
		return mAction
				.equals(IntentParameters.INTENT_ACTION_CREATEANDEDIT_TASK);
	}

	/**
	 * @return True when a create and edit event action
	 */
	public boolean isCreateAndEditEvent() {
		return mAction
				.equals(IntentParameters.INTENT_ACTION_CREATEANDEDIT_EVENT);
	}
}
