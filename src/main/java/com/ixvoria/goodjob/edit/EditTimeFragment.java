/*
 * Shows a time picker for editing one hour-and-minute value of an event or task that is being
 * edited, and writes the chosen time back into that item. Hour, minute, action and task flag are
 * restored from the activity's StateKeeper bundle stored under this fragment's name, and getBundle
 * writes them back under the same keys. The restore must run before the picker is configured,
 * because the action string decides the 24-hour mode. Picker changes update mHour and mMinute.
 * Validating rewrites the "NewEvent" EventInfo in the "EditMoreTask" or "EditMoreEvent" bundle
 * according to the action, then returns through backFromEditTime.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.zime.R;
import com.ixvoria.zime.StateKeeper;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.cards.ZimeFragment;

import java.util.Calendar;

public class EditTimeFragment extends ZimeFragment implements TimePicker.OnTimeChangedListener {
	public final static String SELECTED_HOUR = "SELECTED_HOUR";
	public final static String SELECTED_MINUTE = "SELECTED_MINUTE";
	public final static String IS_TASK = "ISTASK";
	/**
	 * Current picker value: set by the restore and by onTimeChanged, then read by onValidate and
	 * getBundle.
	 */
	private int mHour, mMinute;
	/**
	 * Action string that onValidate branches on, such as "EDITSTARTTIME" or "EDITDURATIONTIME"; it
	 * comes only from the restored bundle.
	 */
	private String mAction;
	private View mView;
	/**
	 * Chooses which StateKeeper bundle onValidate edits, and is passed on to backFromEditTime.
	 */
	private boolean mIsTask = false;

	@Override
	public String getFragmentName() {
		return "EditTime";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.edit_time, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// capture clicks to avoid
				// pressing accidentally bottom
				// view
			}
		});
		
		// restore time
		restoreStateFromStateKeeper();
		
		// Configure TimePicker
		TimePicker timePicker = (TimePicker) mView.findViewById(R.id.timePicker);
		// A duration is always shown in 24-hour form, so a value of 13:30 reads as 13 h 30 min and
		// not as 1:30 PM; mAction must already be restored at this point.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()) || mAction.equals("EDITDURATIONTIME"));
		// setCurrentHour takes 0–23 whatever the display mode.
		timePicker.setCurrentHour(mHour);
		timePicker.setCurrentMinute(mMinute);
		timePicker.setOnTimeChangedListener(this);
		
		// Configure Validate button
		Button validate = (Button) mView.findViewById(R.id.imageButtonValidate);
		validate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValidate();
			}
		});
		
		// Configure Cancel button
		Button cancel = (Button) mView.findViewById(R.id.imageButtonCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancel();
			}
		});
	}

	@Override
	public Bundle getBundle(Context context) {
		Bundle bundle = new Bundle();
		// These keys match the ones restoreStateFromStateKeeper reads, so a bundle built here
		// restores this fragment.
		bundle.putString("Fragment", getFragmentName());
		bundle.putString("ACTION", mAction);
		bundle.putInt(EditTimeFragment.SELECTED_HOUR, mHour);
		bundle.putInt(EditTimeFragment.SELECTED_MINUTE, mMinute);
		bundle.putBoolean(EditTimeFragment.IS_TASK, mIsTask);
		return bundle;
	}

	/**
	 * If there is no activity or no saved bundle, the fields keep their current values, which
	 * start as 0, null and false.
	 */
	private void restoreStateFromStateKeeper() {
		ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity == null)
			return;
		StateKeeper states = activity.getStateKeeper();
		Bundle bundle = states.getBundle(this.getFragmentName());
		if (bundle == null)
			return;
		mHour = bundle.getInt(SELECTED_HOUR);
		mMinute = bundle.getInt(SELECTED_MINUTE);
		mAction = bundle.getString("ACTION");
		mIsTask = bundle.getBoolean(IS_TASK);
	}

	/**
	 * Applies mHour and mMinute to the pending task or event according to mAction, stores the
	 * result back in its bundle, and leaves with the validated flag even when the state keeper is
	 * missing.
	 */
	private void onValidate() {
		// called when user validates his new time
		
		ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity == null) return;
		
		Context context = activity;
		StateKeeper states = activity.getStateKeeper();
		if (states != null) {
		
		if (mIsTask) {
			Bundle bundle = states.getBundle("EditMoreTask");
			if (bundle != null) {
				// The pending item is deserialized here, so the changes below reach the edit
				// screen only through the addToBundle call that follows.
				EventInfo tempEventInfo = BundleHelper.getFromBundle(activity, bundle, "NewEvent");
				TaskEvent task = (tempEventInfo != null) ? tempEventInfo.getTaskEvent() : null;
				
				if (task != null) {
					// Task duration edit: the start keeps its day but takes the picked clock time,
					// and the stop moves by the old fixed span, e.g. 09:00–10:30 with 14:15 picked
					// gives 14:15–15:45.
					if (mAction.equals("EDITDURATIONTIME")) {
					    long newStartTime = task.getFixedTimeStart();
                        TimeCursor newStart = (TimeCursor) Pool.getObject(TimeCursor.class);
                        newStart.copyFrom(newStartTime);
                        newStart.set(Calendar.HOUR_OF_DAY, mHour);
                        newStart.set(Calendar.MINUTE, mMinute);
                        newStartTime = newStart.getTimeInMillis();
                        long oldDuration = task.getFixedTimeStop() - task.getFixedTimeStart();
                        long newStopTime = newStartTime + oldDuration;
						task.updateStartAndStop(context, newStartTime, newStopTime);
						task.setFixedTime(newStartTime, newStopTime);
						Pool.recycleObject(newStart);
					} else if (mAction.equals("EDITSTARTTIME")) {
						// Unlike the duration branch, the stop here is derived from
						// getTaskDuration rather than from the fixed start and stop.
						long duration = task.getTaskDuration();
					    long newStartTime = task.getFixedTimeStart();
                        TimeCursor newStart = (TimeCursor) Pool.getObject(TimeCursor.class);
                        newStart.copyFrom(newStartTime);
                        newStart.set(Calendar.HOUR_OF_DAY, mHour);
                        newStart.set(Calendar.MINUTE, mMinute);
                        newStartTime = newStart.getTimeInMillis();
                        long newStopTime = newStartTime + duration;
                        task.updateStartAndStop(context, newStartTime, newStopTime);
                        Pool.recycleObject(newStart);
                    } else if (mAction.equals("EDITBEGINLINETIME")) {
                        long oldBeginLine = task.getBeginLineTime();
                        TimeCursor newBeginLine = (TimeCursor) Pool.getObject(TimeCursor.class);
                        newBeginLine.copyFrom(oldBeginLine);
                        newBeginLine.set(Calendar.HOUR_OF_DAY, mHour);
                        newBeginLine.set(Calendar.MINUTE, mMinute);
                        oldBeginLine = newBeginLine.getTimeInMillis();
                        task.updateBeginLine(context, oldBeginLine);
                        Pool.recycleObject(newBeginLine);
					} else if (mAction.equals("EDITDEADLINETIME")) {
						long oldDeadLine = task.getDeadlineTime();
						TimeCursor newDeadLine = (TimeCursor) Pool.getObject(TimeCursor.class);
						newDeadLine.copyFrom(oldDeadLine);
						newDeadLine.set(Calendar.HOUR_OF_DAY, mHour);
						newDeadLine.set(Calendar.MINUTE, mMinute);
						// The deadline is handed over as the TimeCursor itself, so the update must
						// happen before the cursor goes back to the Pool.
						task.updateDeadline(newDeadLine);
						Pool.recycleObject(newDeadLine);
					} else {
						// An unknown action triggers a debug assertion and leaves the task
						// unchanged.
						Debug.assertTrue(false);
					}
				}
				// Written back whether or not a task was found.
				BundleHelper.addToBundle(activity, bundle, "NewEvent", tempEventInfo);
			}
		} else {
			Bundle bundle = states.getBundle("EditMoreEvent");
			if (bundle != null) {
				EventInfo tempEventInfo = BundleHelper.getFromBundle(activity, bundle, "NewEvent");
				if (tempEventInfo != null) {
	                long oldTime = 0;
	                TimeCursor newStart = null;
					
					// init time depending on action
					if (mAction.equals("EDITDURATIONTIME")) {
						// directly set new duration
						long newDuration = mHour * TimeCursor.MILLISECONDS_PER_HOUR
								+ mMinute * TimeCursor.MILLISECONDS_PER_MINUTE;
						long newStartTime = tempEventInfo.getStartTime();
						long newStopTime = newStartTime + newDuration;
						tempEventInfo.updateStartAndStop(context, newStartTime, newStopTime);
					} else {
	
						if (mAction.equals("EDITSTARTTIME")) {
							oldTime = tempEventInfo.getStartTime();
						} else if (mAction.equals("EDITSTOPTIME")) {
							oldTime = tempEventInfo.getStopTime();
						} else {
							Debug.assertMessage("No Action defined in Bundle for EditTimeFragment.onValidate");
						}
	
                        // compute new time (with new hour/min but with days of original time)
                        newStart = (TimeCursor) Pool.getObject(TimeCursor.class);
                        // Keeps the date of the old time and replaces only its hour and minute.
                        newStart.copyFrom(oldTime);
                        newStart.set(Calendar.HOUR_OF_DAY, mHour);
                        newStart.set(Calendar.MINUTE, mMinute);
                        oldTime = newStart.getTimeInMillis();
						
						// edit time depending on action
						if (mAction.equals("EDITSTARTTIME")) {
	                        // change start and keep same duration
				            long oldDuration = tempEventInfo.getStopTime() - tempEventInfo.getStartTime();
				            long newStopTime = oldTime + oldDuration;
							tempEventInfo.updateStartAndStop(context, oldTime, newStopTime);
						} else {
						    // change stop and update timespent
				            long newStartTime = tempEventInfo.getStartTime();
					        // A stop that falls before the start pulls the start to one hour
					        // before the stop: a start of 10:00 with a new stop of 09:00 gives
					        // 08:00–09:00.
					        if (oldTime < newStartTime) {
					            newStartTime = oldTime-TimeCursor.MILLISECONDS_PER_HOUR;
					        }
                            tempEventInfo.updateStartAndStop(context, newStartTime, oldTime);
						}
                        // The cursor is taken from the Pool only in this branch, so it is returned
                        // only here.
                        Pool.recycleObject(newStart);
					}
					
					BundleHelper.addToBundle(activity, bundle, "NewEvent", tempEventInfo);
				}
			}
		}
		}
		// remove this fragment 
		activity.backFromEditTime(mIsTask, true);
	}

	private void onCancel() {
		// called if user does not validate his new time
		// thus fragment should be removed and previous view restored
		ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity != null)
			activity.backFromEditTime(mIsTask, false);
	}

	@Override
	public boolean onBackPressed() {
		// Back is always consumed and handled exactly like Cancel.
		boolean consumed = true; // onBackPressed is consumed
		onCancel();
		return consumed;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		// Keeps the latest picker value so that Validate and getBundle use it.
		mHour = hour;
		mMinute = minute;
	}
}
