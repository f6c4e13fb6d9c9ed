/*
 * Edit fragment for events with a free start and stop: the caption fills numbered date and time
 * tokens from the event's start and stop times. It enables sliding the whole event, changing its
 * date and changing both start and stop times.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

public class Edit3D_EventScheduling extends Edit3D_BaseFragment
{
	public static final String FRAGNAME = "EventScheduling";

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
			// Display event start and stop date and time, by instance: From 01/12/2013 at 16h0 to 03/12/2013 at 16h0
			long startDate = ei.getStartTime();
			long stopDate = ei.getStopTime();

			String startDateStr = TimeCursor.displayDateForEdition(startDate);
			String startTimeStr = TimeCursor.getAdaptativeTime(startDate, context);
			String stopDateStr = TimeCursor.displayDateForEdition(stopDate);
			String stopTimeStr = TimeCursor.getAdaptativeTime(stopDate, context);
			String text = context.getString(R.string.edit_event_scheduling);
			// The tokens carry the suffixes 1 and 2 so that each replace hits only its own slot; a
			// plain /DATE token would also match inside /DATE1.
			text = text.replace("/DATE1", startDateStr).replace("/TIME1", startTimeStr).replace("/DATE2", stopDateStr).replace("/TIME2", stopTimeStr);

			commonCaption.setText(text);
		}
	}


	/**
	 * Together with the three overrides below, this lets the user move the event and edit both its
	 * ends.
	 */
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

	@Override
	public boolean canChangeStartTime(EventInfo event)
	{
		return true;
	}
}
