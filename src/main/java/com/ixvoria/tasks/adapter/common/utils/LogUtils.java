/*
 * Logging helpers that build tag strings, report loggability and format epoch milliseconds as date
 * text.
 */
package com.ixvoria.tasks.adapter.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    public final static String tag(String name) {
        // Prefixes "ts" with no separator, so a class named Foo gives "tsFoo" through the Class
        // overload.
        return String.format("ts%s", name);
    }

    public final static String tag(String prefix, String name) {
        return prefix + name;
    }

    public final static String tag(Class<?> klass) {
        return tag(klass.getSimpleName());
    }

    public static boolean isLoggable(String name, int level) {
        // Returns false for every name and level.
        return false;
    }

    /**
     * Uses the shared formatter, so the text follows the default locale and time zone.
     */
    public static String getDateText(long timeInMs) {
        return dateFormat.format(new Date(timeInMs));
    }
}
