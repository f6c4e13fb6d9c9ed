/*
 * Creates "mobi"-prefixed log tags and forwards messages to LogWriter, building a LogWriter
 * instance lazily on the first isLoggable or log call.
 */
package app.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;

import app.tasks.data.LogWriter;

public abstract class Logger {
    /**
     * This set must be initialised before logTag, because registerTag reads it and adds to it
     * during class initialisation.
     */
    public static final HashSet loggedTags = new HashSet<>();
    public static final String logTag = Logger.registerTag("Log");

    static {
        new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
    }

    public static LogWriter logger;

    public static boolean isLoggable(final String tag, final int n) {
        if (logger == null) {
            logger = new LogWriter();
        }
        return Log.isLoggable(tag, n);
    }

    public static void log(final int n,final String tag, final String s) {
        if (logger == null) {
            logger = new LogWriter();
        }
        LogWriter.write(tag, n, s, (Throwable)null);
    }
    public static final String registerTag(final String s) {
        final String withPrefix = "mobi".concat(s);
        // Level 3 is Log.DEBUG. The set stops each prefixed tag from being announced more than
        // once, e.g. registering "Ui" twice logs "Log tag: mobiUi" once.
        if (Logger.isLoggable(Logger.logTag, 3) && !Logger.loggedTags.contains(withPrefix)) {
            Logger.loggedTags.add(withPrefix);
            Logger.log(3, Logger.logTag, "Log tag: ".concat(withPrefix));
        }
        return withPrefix;
    }
}
