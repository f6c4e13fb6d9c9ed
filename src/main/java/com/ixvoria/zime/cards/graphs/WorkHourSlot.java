/*
 * Holds one slot as a pair of start and stop long values.
 */
package com.ixvoria.zime.cards.graphs;

class WorkHourSlot {

	long mStart;
	long mStop;

	WorkHourSlot(long start, long stop) {
		mStart = start;
		mStop = stop;
	}
}
