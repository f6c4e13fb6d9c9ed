/*
 * Edit fragment for events at a fixed time: the caption shows the start date, start time and
 * duration through a localized template. It allows sliding the event, changing its date and
 * changing its stop time, but leaves the start-time permission to the base class.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

public class Edit3D_FixedScheduling extends Edit3D_BaseFragment
{
	public static final String FRAGNAME = "FixedScheduling";

	@Override
	public String getFragmentName()
	{
		return FRAGNAME;
	}

	@Override
	protected void refreshDisplay(EventInfo ei, TextView commonCaption)
	{
		super.refreshDisplay(ei, commonCaption);

		Context context = getActivity();

		if (context != null)
		{
			// Display fixed scheduling events date and time, by instance: On 01/12/2013 at 16h0 for 1 hour
			long startDate = ei.getStartTime();

			String dateStr = TimeCursor.displayDateForEdition(startDate);
			String timeStr = TimeCursor.getAdaptativeTime(startDate, context);
			// The duration comes from the event, not from a stop time, so the caption reads as a
			// length, for example one hour, rather than an end time.
			long duration = ei.getEventDuration();
			String durationStr = TimeCursor.getAdaptativeDuration(duration);
			String text = context.getString(R.string.edit_fixed_scheduling);
			text = text.replace("/DATE", dateStr).replace("/TIME", timeStr).replace("/DURATION", durationStr);

			commonCaption.setText(text);
		}
	}

	@Override
	public boolean canSlideDate(EventInfo event)
	{
		return true;
	}

	@Override
	public boolean canChangeDate(EventInfo event)
	{
		return true;
	}

	@Override
	public boolean canChangeStopTime(EventInfo event)
	{
		return true;
	}
}
