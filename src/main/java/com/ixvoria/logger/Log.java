/*
 * Passes logging calls to android.util.Log unchanged, adding level constants and isLoggable so
 * callers can check a level before building a message; tag names come from LogUtils.tag.
 */
package com.ixvoria.logger;

import com.ixvoria.tasks.adapter.common.utils.LogUtils;

/**
 * The app's logging front: android.util.Log under tags made by LogUtils.tag.
 */
public final class Log {
    /**
     * Equal to the platform levels, so these can be passed straight to isLoggable.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * No instances: every member is static.
     */
    private Log() {
    }

    public static String tag(String name) {
        return LogUtils.tag(name);
    }

    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    /**
     * Each print method returns what android.util.Log returns, the number of bytes written.
     */
    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return android.util.Log.d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    /**
     * Logs only the throwable's stack trace, with no message.
     */
    public static int w(String tag, Throwable tr) {
        return android.util.Log.w(tag, tr);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return android.util.Log.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }
}
