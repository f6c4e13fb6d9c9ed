/*
 * Holds one week's bounds and rating counts with its percent; reset keeps the bounds.
 */
package com.ixvoria.goodjob.debriefing;

class ScoreInfo
{
	long mBegin;
	long mEnd;

	public void	reset()
	{
		mNbLate = 0;
		mNbNotRated = 0;
		mNbOnTime = 0;
		mPercent = 0;
	}

	public void setBoundaries(long begin, long end)
	{
		mBegin = begin;
		mEnd = end;
	}
	
	int mNbLate;
	int mNbNotRated;
	int mNbOnTime;
	int mPercent;
}
