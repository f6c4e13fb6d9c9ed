/*
 * Counter fires after count calls in a row, each within dms milliseconds of the one before.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.os.SystemClock;

public class DebugUtils {

	public static class Counter {

		public static int DEFAULT_COUNT = 6;
		public static long DEFAULT_DMS = 1000;

		int count = DEFAULT_COUNT;
		long dms = DEFAULT_DMS;
		public long lastMs = 0;
		public int currentCount;

		public Counter() {
		}

		public Counter(long dms) {
			this.dms = dms;
		}

		public boolean activate(long ms) {
			boolean activate = false;
			long dt = ms - lastMs;
			// A longer gap, or time running backwards, restarts the run at 1. With the defaults,
			// six calls under a second apart return true on the sixth, and the run then restarts
			// from 0.
			if (dt < 0 || dt > dms) {
				currentCount = 1;
			} else {
				currentCount ++;
				if (currentCount >= count) {
					currentCount = 0;
					activate = true;
				}
			}
			lastMs = ms;
			return activate;
		}

		public boolean activate() {
			return activate(SystemClock.elapsedRealtime());
		}

	}

}
