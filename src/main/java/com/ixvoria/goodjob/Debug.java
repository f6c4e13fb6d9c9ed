/*
 * Gathers app-wide debugging helpers as static members: per-category logging gated by each tag's
 * loggable level, a selector for which on-screen debug readout is active, uptime-based timing of
 * labelled sections, and thread identity checks. Each LogType computes its tag once. The log, warn
 * and error methods ask LogUtils whether that tag is loggable at the matching Android level before
 * writing. The DisplayType predicates all read the shared sDisplayDebugInfo integer. The thread
 * checks depend on setThreadId having first been called from the thread in question.
 */
package com.ixvoria.goodjob;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ixvoria.tasks.adapter.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class Debug
{
    public static final boolean DATE_LIMITATION = false;
    public static final boolean MONKEY_TEST = false;
    public static final boolean MONKEY_ENTERS_DEBRIEFING = false;

    public static enum LogType
    {
        ASSERT, ACTIVITY, CALENDAR, CONTACT, LOADSAVE, MAININFO, OPENGL, PERF, TASK, TOUCH, UNDO, VIEW, WIDGET, XML, ZIMECARD;

        private final String mTag;

        LogType()
        {
            // The tag is derived once per constant from its name, so every log call for a category
            // reuses the same string.
            mTag = LogUtils.tag(this.name());
        }
    }

    public static enum DisplayType
    {
        NONE(0),
        EDITED_EVENT(1), // Display details of last event edited
        ZOOM(2), // Display the zoom level
        BITMAP_MEMORY(3), // Display information about memory used by the Recycler in bitmaps
        CALENDAR(4), // Display information about the current calendar category
        FPS_METER(5), // Display information about the rate of frame per second

        MAX(6);

        /**
         * Numeric code that the predicates below compare against sDisplayDebugInfo; the codes run
         * from 0 to 6 in declaration order.
         */
        private final int mType;

        DisplayType(int type)
        {
            mType = type;
        }

        public int getType()
        {
            return mType;
        }

        public static boolean isEditedEvent()
        {
            return (sDisplayDebugInfo == EDITED_EVENT.getType());
        }

        public static boolean isZoom()
        {
            return (sDisplayDebugInfo == ZOOM.getType());
        }

        public static boolean isBitmapMemory()
        {
            return (sDisplayDebugInfo == BITMAP_MEMORY.getType());
        }

        public static boolean isCalendar()
        {
            return (sDisplayDebugInfo == CALENDAR.getType());
        }

        public static boolean isFPSMeter()
        {
            return (sDisplayDebugInfo == FPS_METER.getType());
        }

        public static boolean isNone()
        {
            // Out-of-range codes count as none: with sDisplayDebugInfo at 7, every other predicate
            // is false and this one returns true. A negative code makes all six predicates return
            // false.
            return (sDisplayDebugInfo == NONE.getType() || sDisplayDebugInfo >= MAX.getType());
        }
    }

    private static final Map<String, Long> sMeasure = new HashMap<String, Long>();

    /**
     * Selected readout code, written directly by callers and not validated, which is why isNone
     * also accepts values at or above MAX.
     */
    public static int sDisplayDebugInfo;

    public static boolean isLoggableDebug(LogType type)
    {
        return LogUtils.isLoggable(type.mTag, Log.DEBUG);
    }

    public static void log(LogType type, String msg)
    {
        // Checking loggability first keeps filtered categories from reaching Log.d; error and warn
        // use the same guard.
        if (isLoggableDebug(type))
        {
            Log.d(type.mTag, msg);
        }
    }

    public static boolean isLoggableError(LogType type)
    {
        return LogUtils.isLoggable(type.mTag, Log.ERROR);
    }

    public static void error(LogType type, String msg)
    {
        if (isLoggableError(type))
        {
            Log.e(type.mTag, msg);
        }
    }

    public static boolean isLoggableWarning(LogType type)
    {
        return LogUtils.isLoggable(type.mTag, Log.WARN);
    }

    public static void warn(LogType type, String msg)
    {
        if (isLoggableWarning(type))
        {
            Log.w(type.mTag, msg);
        }
    }

    public static void assertTrue(boolean condition)
    {
    }

    public static boolean dateHasExpired()
    {
        return false;
    }

    public static void assertMessage(String msg)
    {
        // Assertion messages go to the ASSERT category at debug level, so they appear only when
        // that tag is loggable for DEBUG.
        log(LogType.ASSERT, msg);
    }

    @Deprecated
    public static void perfStart(String info)
    {
        // The start time is stored under the label; starting the same label again overwrites it,
        // so only the latest start is measured.
        long time = SystemClock.uptimeMillis();
        sMeasure.put(info, time);
    }

    @Deprecated
    public static void perfStop(String info)
    {
        Long before = sMeasure.get(info);
        long time = SystemClock.uptimeMillis();
        // Elapsed uptime in milliseconds: a start at 1000 and a stop at 1250 logs 250 ms. The
        // entry stays in the map after the stop.
        long delta = time - before.longValue();

        Log.i(LogUtils.tag("perf"), info + " took " + delta + " ms");
    }

    public static enum ThreadName
    {
        OPENGL, MAIN
    };

    /**
     * A value of -1 means setThreadId has not yet run for that thread name.
     */
    private static long sThreadOpenGLId = -1;
    private static long sThreadMainId = -1;

    public static void setThreadId(ThreadName threadName)
    {
        switch (threadName)
        {
            case OPENGL:
                // Records the calling thread, so this must be invoked from the thread being
                // registered.
                sThreadOpenGLId = Thread.currentThread().getId();
                break;
            case MAIN:
                sThreadMainId = Thread.currentThread().getId();
                break;
            default:
                break;
        }
    }

    public static boolean isThread(ThreadName threadName)
    {
        boolean b_yes = true;
        long threadId = Thread.currentThread().getId();
        long threadIdSet = -1;
        switch (threadName)
        {
            case OPENGL:
                threadIdSet = sThreadOpenGLId;
                break;

            case MAIN:
                threadIdSet = sThreadMainId;
                break;

            default:
                break;
        }

        // specific thread id not set yet, we return that calling thread is matching
        if (threadIdSet >= 0 && threadIdSet != threadId)
            b_yes = false;

        return b_yes;
    }

    public static boolean isMainThread()
    {
        Looper mainLooper = Looper.getMainLooper();
        Looper currentLooper = Looper.myLooper();
        // A thread without a Looper gets null from myLooper, so it is reported as not main; unlike
        // isThread, this check needs no prior registration.
        return (currentLooper == mainLooper);
    }
}
