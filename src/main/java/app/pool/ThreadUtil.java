package app.pool;

import android.os.Looper;

import java.util.HashMap;

public abstract class ThreadUtil {
    /**
     * Assigned once, to 0, in the static initializer below.
     */
    public static final int DEBUG;

    /** Log levels read by the logging calls the build leaves out; all off. */
    public static final int UNSET = 0;
    public static final int debugLevel = 0;
    public static final int level = 0;
    public static final int logLevel = 0;
    public static final int mode = 0;

    static {
        DEBUG = 0;
        new HashMap();
    }

    public static void checkLooper(){
        Looper.myLooper();
        Looper.getMainLooper();
    }

    public static void checkThread() {
        checkLooper();
    }
}
