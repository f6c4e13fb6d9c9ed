/*
 * Edit panel for tasks. The secondary line shows only the duration for a floating task, and the
 * date, start time and duration for a fixed task. Sliding or changing the date is allowed only for
 * fixed tasks. The stop time, and with it the duration, can change for any non-null event.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

public class Edit3D_Task extends Edit3D_BaseFragment {

	public static final String FRAGNAME = "Edit3DTask";

	@Override
	public String getFragmentName() {
		return FRAGNAME;
	}

	@Override
	protected void refreshDisplay(EventInfo event, TextView textbox) {
		super.refreshDisplay(event, textbox);
		TaskEvent task = event.getTaskEvent();
		// The secondary line follows the floating or fixed state, which the base class's switch
		// toggles before it refreshes this line.
		if (task.isFloating())
			refreshDisplay_Floating(task, textbox);
		else
			refreshDisplay_Fixed(task, textbox);
	}

	@Override
	public boolean canSlideDate(EventInfo editedEvent) {
		// This assumes that every edited event reaching this panel carries a task.
		return editedEvent != null && editedEvent.getTaskEvent().isFixed();
	}

	@Override
	public boolean canChangeDate(EventInfo editedEvent) {
		return editedEvent != null && editedEvent.getTaskEvent().isFixed();
	}

	private void refreshDisplay_Floating(TaskEvent task, TextView textbox) {
		Context context = getActivity();
		if (context == null)
			return;

		long duration = task.getEventDuration();
		// The duration is formatted with a static TimeCursor helper, so no pooled cursor is
		// needed.
		String stringDuration = TimeCursor.getAdaptativeDuration(duration);

		String display = context.getString(
				R.string.edit_float_duration).replace("/DURATION",
				stringDuration);
		textbox.setText(display);
	}

	private void refreshDisplay_Fixed(TaskEvent task, TextView textbox) {
		Context context = getActivity();
		if (context == null)
			return;

		// A fixed task shows its fixed start moment, formatted as both date and time, followed by
		// its duration.
		long date = task.getFixedTimeStart();
		String stringDate = TimeCursor.displayDateForEdition(date);
		String stringTime = TimeCursor.getAdaptativeTime(date, context);

		long duration = task.getEventDuration();
		String stringDuration = TimeCursor.getAdaptativeDuration(duration);
		String display = context.getString(
				R.string.edit_fixed_scheduling).replace("/DATE", stringDate)
				.replace("/TIME", stringTime)
				.replace("/DURATION", stringDuration);

		textbox.setText(display);
	}

	@Override
	public boolean canChangeStopTime(EventInfo event) {
		return event != null;
	}

}
