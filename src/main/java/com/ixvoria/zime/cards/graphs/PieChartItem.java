/*
 * Holds one slice of the pie: its type, the list it belongs to, its start and stop angles and the
 * gap between slices, its colours, and its busy minutes and share. The chart data fills the
 * setters, and the two views read the getters to draw, to hit test and to build the caption.
 * getListName turns the type and list id into a display label.
 */
package com.ixvoria.zime.cards.graphs;

import android.content.Context;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.TaskListInfo;
import com.ixvoria.zime.R;

public class PieChartItem
{
	public enum PieItemType
	{
		PASTTIME,
		EVENT,
		TASK,
		FREETIME
	}

	private int			mEventColor;
	private int			mBackgroundColor;
	private float		mStartAngle;
	private float		mStopAngle;
	private float		mAngleBetweenParts;
	private int			mBusyMinutes;
	private float		mBusyPercent;
	private float		mDistancePercent;

	private PieItemType	mPieItemType;
	/**
	 * Read only for EVENT and TASK items, where it is the id of a calendar or of a task list.
	 */
	private long		mListId;

	/**
	 * Defaults the type to PASTTIME; the public constructor overwrites it straight away.
	 */
	private PieChartItem()
	{
		mPieItemType = PieItemType.PASTTIME;
	}

	public PieChartItem(PieItemType type)
	{
		this();
		mPieItemType = type;
	}

	public void setListId(long listId)
	{
		mListId = listId;
	}

	public long getListId()
	{
		return mListId;
	}

	public void setColors(int eventColor, int backgroundColor)
	{
		mEventColor = eventColor;
		mBackgroundColor = backgroundColor;
	}

	public void setPercent(float start, float stop, float distancePercent, float angleBetweenParts)
	{
		mStartAngle = start;
		mStopAngle = stop;
		mDistancePercent = distancePercent;
		mAngleBetweenParts = angleBetweenParts;
	}

	public void setBusyValues(int minutes, float percent)
	{
		mBusyMinutes = minutes;
		mBusyPercent = percent;
	}

	public int getBusyMinutes()
	{
		return mBusyMinutes;
	}

	public float getBusyPercent()
	{
		return mBusyPercent;
	}

	public PieItemType getType()
	{
		return mPieItemType;
	}

	public float getStartAngle()
	{
		return mStartAngle;
	}

	public float getStopAngle()
	{
		return mStopAngle;
	}

	public float getAngleBetweenParts()
	{
		return mAngleBetweenParts;
	}

	public int getEventColor()
	{
		return mEventColor;
	}

	public int getBackgroundColor()
	{
		return mBackgroundColor;
	}

	public float getDistancePercent()
	{
		return mDistancePercent;
	}

	/**
	 * EVENT and TASK look up the calendar or task list by mListId and wrap its display name in a
	 * format string. If the lookup returns null, the case breaks out and the method returns an
	 * empty string. PASTTIME and FREETIME return fixed strings.
	 */
	public String getListName(Context context)
	{
		switch (mPieItemType)
		{
		case EVENT:
		{
			CalendarInfo calendarInfo = SharedInstances.get(context).getCalendarRequestManager().getCalendarInfo(mListId);
			if (calendarInfo != null)
			{
				return String.format(context.getString(R.string.piechart_calendarformat), calendarInfo.getDisplayName());
			}
		}
		break;

		case TASK:
		{
			TaskListInfo taskListInfo = SharedInstances.get(context).getTaskRequestManager().getTaskListInfo(mListId);
			if (taskListInfo != null)
			{
				return String.format(context.getString(R.string.piechart_tasklistformat), taskListInfo.getDisplayName());
			}
		}
		break;

		case PASTTIME:
		{
			return context.getString(R.string.piechart_elapsedtime);
		}

		case FREETIME:
		{
			return context.getString(R.string.piechart_availabletime);
		}
		
		default:
		{
			Debug.assertTrue(false);
		}
		break;
		}

		return "";
	}
}
