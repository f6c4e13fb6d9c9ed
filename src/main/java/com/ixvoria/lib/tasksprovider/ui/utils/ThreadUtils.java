/*
 * True when the caller runs on the main Looper's thread.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.os.Looper;

public class ThreadUtils {
	
	public static boolean isUiThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

}
