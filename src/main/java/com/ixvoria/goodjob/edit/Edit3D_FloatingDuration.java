/*
 * Edit fragment for floating events, where only a length matters: the caption shows the event
 * duration through a localized template. Changing the stop time is the only permission it enables.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

public class Edit3D_FloatingDuration extends Edit3D_BaseFragment
{
	public static final String FRAGNAME = "FloatingDuration";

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
			// Ceci est le label COMMUN.
			// Display duration, by instance: Duration: 3h15
			long duration = ei.getEventDuration();
			// getAdaptativeDuration turns the millisecond duration into the text placed at
			// /DURATION, for example 3h15.
			String durationStr = TimeCursor.getAdaptativeDuration(duration);
			String text = context.getString(R.string.edit_float_duration);
			text = text.replace("/DURATION", durationStr);

			commonCaption.setText(text);
		}
	}

	@Override
	public boolean canChangeStopTime(EventInfo event)
	{
		return true;
	}
}
