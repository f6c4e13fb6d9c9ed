/*
 * Counts created, started and resumed activities from the Application lifecycle callbacks, and
 * calls onForeground when the app becomes visible again after a long enough time in the
 * background. The started count rising from 0 to 1 marks a return to view, and its falling to 0
 * stamps the background time. When one activity starts before another stops during a switch, the
 * count stays above zero, so no background period is recorded.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.ixvoria.tasks.adapter.common.utils.LogUtils;

public class AppLifecycle implements Application.ActivityLifecycleCallbacks
{
    public static final String LOG_PREFIX = "zime";
    
    static final String LOG_TAG = LogUtils.tag("AppLifecycle");
    
    /**
     * Both flags are evaluated once when the class loads, so later log-level changes take effect
     * only in a new process.
     */
    public static boolean LOG_ENABLE = LogUtils.isLoggable(LOG_TAG, Log.DEBUG);
    public static boolean LOG_V_ENABLE = LogUtils.isLoggable(LOG_TAG, Log.VERBOSE);
    
    int createdActivities = 0;
    int startedActivities = 0;
    int activeActivities = 0;
    
    // Minimum time spent in background before a return counts as coming to the foreground
    static final long BACKGROUND_IDLE_TIME_MIN = 30 * 1000;
    /**
     * Starting at minus the minimum makes the first start always qualify: at 5000 ms since boot
     * the idle time is 5000 + 30000 = 35000 ms.
     */
    long lastBackgroundTime = -BACKGROUND_IDLE_TIME_MIN;
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        ++createdActivities;
        if (LOG_V_ENABLE)
        {
            Log.v(LOG_TAG, String.format("Activity Created %s", activity.getClass().getSimpleName()));
        }
    }
    
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        --createdActivities;
        if (LOG_V_ENABLE)
        {
            Log.v(LOG_TAG, String.format("Activity Destroyed %s", activity.getClass().getSimpleName()));
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity)
    {
        --activeActivities;
        if (LOG_V_ENABLE)
        {
            Log.v(LOG_TAG, String.format("Activity Paused %s (%d)", activity.getClass().getSimpleName(), activeActivities));
        }
    }
    
    @Override
    public void onActivityResumed(Activity activity)
    {
        ++activeActivities;
        if (LOG_V_ENABLE)
        {
            Log.v(LOG_TAG, String.format("Activity Resumed %s (%d)", activity.getClass().getSimpleName(), activeActivities));
        }
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        if (LOG_V_ENABLE)
        {
            Log.v(LOG_TAG, String.format("Activity SaveInstanceState %s", activity.getClass().getSimpleName()));
        }
    }
    
    @Override
    public void onActivityStarted(Activity activity)
    {
        // The post-increment tests the old count, so only the first started activity checks the
        // idle time.
        if (startedActivities++ == 0)
        {
            long backgroundIdleTime = SystemClock.elapsedRealtime() - lastBackgroundTime;
            // If the app was stopped at 100000 ms and restarted at 120000 ms, the idle time is
            // 20000 ms, below 30000, so onForeground is not called.
            if (backgroundIdleTime >= BACKGROUND_IDLE_TIME_MIN)
            {
                onForeground();
            }
        }
        if (LOG_ENABLE)
        {
            Log.d(LOG_TAG, String.format("Activity Started %s (%d)", activity.getClass().getSimpleName(), startedActivities));
        }
    }
    
    @Override
    public void onActivityStopped(Activity activity)
    {
        // The pre-decrement means the background time is stamped only when the last started
        // activity stops.
        if (--startedActivities == 0)
        {
            lastBackgroundTime = SystemClock.elapsedRealtime();
        }
        if (LOG_ENABLE)
        {
            Log.d(LOG_TAG, String.format("Activity Stopped %s (%d)", activity.getClass().getSimpleName(), startedActivities));
        }
    }
    
    /**
     * Only logs here; a subclass can override it to act on a return to the foreground.
     */
    public void onForeground()
    {
        if (LOG_ENABLE)
        {
            Log.d(LOG_TAG, String.format("onForeground"));
        }
    }
}
