/*
 * When testSlowDelay is set, asyncTaskSleep blocks the calling thread for that many milliseconds;
 * null skips the delay.
 */
package com.ixvoria.lib.tasksprovider.ui.test;

public class Test {
	public static Long testSlowDelay = null;

	public static void asyncTaskSleep() {
	    if (testSlowDelay != null) {
	        try {
                Thread.sleep(testSlowDelay);
            } catch (InterruptedException e) {
            }
	    }
	}

	static void setup() {
	}

}
