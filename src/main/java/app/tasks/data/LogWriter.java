/*
 * Sends one entry to the Android log at the given priority, with any throwable's stack trace
 * appended.
 */
package app.tasks.data;

import android.util.Log;

/**
 * Writes log lines to the Android log.
 */
public final class LogWriter {

    public static void write(String tag, int level, String msg, Throwable t) {
        String text = msg == null ? "" : msg;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(level, tag, text);
    }
}
