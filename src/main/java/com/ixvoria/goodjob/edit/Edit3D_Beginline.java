/*
 * Edit fragment for a task's beginline: the caption fills the /DATE and /TIME tokens of a
 * localized template from the task's beginline time. Only the startline permission is enabled.
 * ei.getTaskEvent() is used without a check, so the event given must be a task.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

public class Edit3D_Beginline extends Edit3D_BaseFragment
{
	public static final String FRAGNAME = "Beginline";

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
			// Display task beginline date and time, by instance: On 01/12/2013 at 16h0
			long beginTime = ei.getTaskEvent().getBeginLineTime();

			String dateStr = TimeCursor.displayDateForEdition(beginTime);
			String timeStr = TimeCursor.getAdaptativeTime(beginTime, context);
			String text = context.getString(R.string.edit_beginline);
			text = text.replace("/DATE", dateStr).replace("/TIME", timeStr);

			commonCaption.setText(text);
		}
	}

	@Override
	public boolean canChangeStartline(EventInfo event)
	{
		// This is the only capability this fragment enables.
		return true;
	}
}
