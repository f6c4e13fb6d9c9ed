/*
 * Debug helpers for the club code. Log messages go to the logger only when verbose logging is
 * enabled for the club tag. sendByMail gathers the popup log strings into one message and opens a
 * mail chooser with it. The two click handlers in this package call removeAllFromPrefs and
 * sendByMail.
 */
package com.ixvoria.zime.lib.club;

import android.content.Context;
import android.content.Intent;

import com.ixvoria.logger.Log;

import java.util.Vector;

import org.json.JSONObject;

public class ClubDebugTool {

	// ///////// Used for Debug

	public static final boolean LOG_TO_POPUP_ACTIVATION = false;

	private static final String LOG_TO_POP_PREF = "LogToPopup";
	private static final String LOG_TO_POP_JSONARRAY = "JsonArray";

	private static final String TAG = Log.tag("Club");
	/**
	 * Read once when the class loads, so changing the log level later does not affect
	 * logToPop_AddLog.
	 */
	private static final boolean LOGV = Log.isLoggable(TAG, android.util.Log.VERBOSE);

    public static void logToPop_DisplayPopup(Context activity) {}

    private static JSONObject logToPop_GetFromPrefs(Context activity) {
        return null;
    }

    static void logToPop_removeAllFromPrefs(Context activity) {}

    private static Vector<String> logToPop_GetStrings(Context activity) {return null;}

    public static void logToPop_AddLog(Context context, String msg) {
		if (!LOGV)
			return;

		Log.d(TAG, msg);
	}

    private static void logToPop_SaveToPrefs(Context activity,
            JSONObject jAll) {
	}

	/**
	 * Sends the stored logs by e-mail.
	 */
    static void logToPop_sendByMail(Context activity)
    {
        Vector<String> logs = logToPop_GetStrings(activity);

        String message = "";
        // With no log list the body stays empty, but the mail chooser still opens.
        if(logs != null)
        {
            for(String buffer : logs)
            {
                // Each entry ends with a newline, so entries "a" and "b" give the body "a\nb\n".
                message += buffer+"\n";
            }
        }

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html"); // "text/plain" or "text/html"
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "logs@support.example" });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Logs for Purchase");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));

    }

}
