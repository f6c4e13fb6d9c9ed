package app.pool;

import android.os.Looper;

import java.util.HashMap;

public abstract class ThreadUtil {
    /**
     * Assigned once, to 0, in the static initializer below.
     */
    public static final int DEBUG;

    static {
        DEBUG = 0;
        new HashMap();
    }

    public static void checkLooper(){
        Looper.myLooper();
        Looper.getMainLooper();
    }
}
