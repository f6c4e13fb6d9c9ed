/*
 * Immutable holder for one grid cell's day id, fixed at construction.
 */
package com.ixvoria.zime.month;

public class MonthCellInfo {

	private final int mDayId;

	public MonthCellInfo(int dayId) {
		mDayId = dayId;
	}

	public int getDayId() {
		return mDayId;
	}
}
