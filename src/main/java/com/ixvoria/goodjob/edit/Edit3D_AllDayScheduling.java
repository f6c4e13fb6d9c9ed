/*
 * Edit fragment for all-day events: its caption shows either a single date or a date range with a
 * day count, built from the event's start and stop times through localized templates. Its only
 * permission override allows changing the date.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.widget.TextView;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

public class Edit3D_AllDayScheduling extends Edit3D_BaseFragment
{
	public static final String FRAGNAME = "AllDayScheduling";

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
			TimeCursor tc = (TimeCursor) Pool.getObject(TimeCursor.class);
			long startDate = ei.getStartTime();
			long stopDate = ei.getStopTime();

			tc.copyFrom(startDate);
			// One pooled cursor is reused for both conversions, so each day id must be read before
			// the next copyFrom.
			int startDay = tc.getDayId();
			tc.copyFrom(stopDate);
			int stopDay = tc.getDayId();

			Pool.recycleObject(tc);

			// Start date (used in both here anb in several days display)
			String startDateStr = TimeCursor.displayDateForEdition(startDate);

			// The stop is treated as an exclusive end: an event starting on the 6th with its stop
			// on the 7th gives 1 and takes the single-date branch.
			int nbDays = stopDay - startDay;

			if (nbDays == 1)
			{
				// display "On 06/12/2013" by instance
				String text = context.getString(R.string.edit_allday_oneday).replace("/DATE", startDateStr);
				commonCaption.setText(text);
			}
			else
			{
				// display "From 06/12/2013 to 10/12/2013, 5 days" by instance
				String stopDateStr = TimeCursor.displayDateForEdition(stopDate - TimeCursor.MILLISECONDS_PER_HOUR * 12L);
				String commonCaptionMask = context.getString(R.string.edit_allday_several_days).replace("/DATE1", startDateStr).replace("/DATE2", stopDateStr);
				String commonCaptionFull = commonCaptionMask.replace("/DAYS", "" + nbDays);
				commonCaption.setText(commonCaptionFull);
			}
		}
	}

	@Override
	public boolean canChangeDate(EventInfo event)
	{
		return true;
	}
}
