/*
 * Opens the system share chooser with a plain-text message about a finished task; one instance is
 * made on the first get and reused after that.
 */
package com.ixvoria.zime;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a done task through the system share sheet.
 */
public class ZimeSocialShare {

	private static ZimeSocialShare sInstance;

	public static ZimeSocialShare get() {
		if (sInstance == null) {
			sInstance = new ZimeSocialShare();
		}
		return sInstance;
	}

	public void shareTaskDone(Context context, String taskName) {
		// taskName must not be null; it is trimmed before being put into the message.
		String text = context.getString(R.string.share_task_done, taskName.trim());
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(sendIntent, null);
		// Needed because the context may not be an activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
