/*
 * Summarizes one week of debriefed items. It is built from a separator item and derives the week
 * number and label, and whether this is the current week and whether that week is over. After that
 * it counts tasks, events and event hours as addDebriefingData is called for each event item. It
 * picks a sentence resource after every addition.
 */
package com.ixvoria.goodjob.debriefing;

import android.content.Context;

import app.pool.ObjectPool;

import calendar.CalendarEvent2;
import calendar.TimeCursor;

import com.ixvoria.zime.R;

import java.util.Calendar;

public class DebriefingStats
{
    private int mNbEventsDone;
    private int mEventsDoneDuration;
    private int mNbTasksDone;
    private String mWeekName;
    private int mWeekNumber;
    private boolean mCurrentWeek;
    private boolean mWeekOver;
    private int mMagicSentenceId;
    
    private final static int LOW_ACTIVITY = 5;
    private final static int MED_ACTIVITY = 10;
    
    DebriefingStats (Context context, DebriefingItem setItem)
	{
    	// Week info must come first because setWorkingWeek compares today's week with mWeekNumber.
    	setWeekInfo (context, setItem.getSeparatorDate ());
    	setWorkingWeek (context);
    	setMagicSentence ();

    	mNbEventsDone = 0;
	    mEventsDoneDuration = 0;
	    mNbTasksDone = 0;
	}
	
	public void addDebriefingData(DebriefingItem item)
	{
		// Expects an event item; a separator has no event.
		CalendarEvent2 event = item.getEvent();
		
		if (event.isTask())
		{
			mNbTasksDone++;
		}
		else
		{
			mNbEventsDone++;
			addEventsDoneDuration (event.duration ());
		}
		
		setMagicSentence();
	}
		
	public boolean isWeekOver()
	{
		return mWeekOver;
	}
	
	public String getWeekName() 
	{
		return mWeekName;
	}

	public int getWeekNumber() 
	{
		return mWeekNumber;
	}

	public int getNbEventsDone() 
	{
		return mNbEventsDone;
	}

	public int getEventsDoneDuration()
	{
		return mEventsDoneDuration;
	}

	public int getNbTasksDone()
	{
		return mNbTasksDone;
	}

	public int getMagicSentenceId() 
	{
		return mMagicSentenceId;
	}

	private void setMagicSentence() 
	{
		// Thresholds: the current week uses high only above 10 items, so 11 is high and 10 is low;
		// a past week is low below 5, medium for 5 to 9, and high at 10 or more.
		int nbActivity = mNbTasksDone + mNbEventsDone;
		
		if (mCurrentWeek)
		{
			if (nbActivity > MED_ACTIVITY)
			{
				mMagicSentenceId = R.string.debriefcard_stats_current_week_high;
			}
			else
			{
				mMagicSentenceId = R.string.debrief_stats_current_week_low;
			}
		}
		else
		{
			if (nbActivity < LOW_ACTIVITY)
			{
				mMagicSentenceId = R.string.debriefcard_stats_past_week_low;
			}
			else if (nbActivity < MED_ACTIVITY)
			{
				mMagicSentenceId = R.string.debriefcard_stats_past_week_med;				
			}
			else
			{
				mMagicSentenceId = R.string.debriefcard_stats_past_week_high;
			}
		}
	}

	private void setWeekInfo(Context context, TimeCursor tcEnd)
	{
		TimeCursor tcWork = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
		// The separator date marks the week's end, so going back seven days gives the start, whose
		// week number names the week.
		tcWork.copyFrom(tcEnd);
		tcWork.addDays(-7);

		mWeekNumber = tcWork.get(Calendar.WEEK_OF_YEAR);

		mWeekName = tcEnd.formatWeekRange(context, mWeekNumber);

		ObjectPool.recycle(tcWork);
	}

	private void setWorkingWeek(Context context)
	{
		mWeekOver = true;
		mCurrentWeek = false;
		
		TimeCursor tc = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
		tc.setToNow();

		// Only the current week can be unfinished: from today the cursor moves forward a day at a
		// time, stopping at the next week start. When a day has later events, the week is not
		// over. If today is itself a week start, the loop stops at once and the week counts as
		// over.
		if (tc.get(Calendar.WEEK_OF_YEAR) == mWeekNumber)
		{
			mCurrentWeek = true;
			
			while (true)
			{
				if (tc.isWeekStart())
				{
					break;
				}

				if( tc.hasEventsAfter( context ) )
				{
					mWeekOver = false;
					break;
				}
				tc.addDays(1);
			}
		}

		ObjectPool.recycle(tc);
	}

	public void addEventsDoneDuration(long duration)
	{
		// Integer division truncates before rounding, so 5,400,000 ms (1.5 h) adds 1 hour.
		int durationInHours = Math.round(duration / 3600000);
		mEventsDoneDuration += durationInHours;
	}
}
