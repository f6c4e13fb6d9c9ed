/*
 * Prepends "zui" to a string, e.g. withPrefix("Tag") returns "zuiTag"; a null argument throws
 * NullPointerException from concat.
 */
package app.text;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class PrefixUtils {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
    }

    public static final String withPrefix(String s) {
        return "zui".concat(s);
    }


}
