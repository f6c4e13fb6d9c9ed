/*
 * Holds the process-wide WorkHours. They are loaded from Config, or set to defaults in test mode.
 * Replacing them sets TasksProvider.sPendingOrdering, flagging that task ordering is pending.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import android.content.Context;

import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;

public class ConfigCommon {

    public synchronized WorkHours getWorkHours() {
        return workHours;
    }

    public synchronized void setWorkHours(WorkHours workHours) {
        this.workHours = workHours;
        TasksProvider.sPendingOrdering = true;
    }

    WorkHours workHours;

    private static volatile ConfigCommon instance;

    private ConfigCommon(Context context, boolean forTest) {
        if (!forTest) {
            workHours = Config.getWorkHours(context);
        } else {
            workHours = new WorkHours();
            workHours.initDefault();
        }
    }

    /**
     * Uses double-checked locking on the volatile instance. Only the first call's context and
     * forTest decide how the values are loaded; later calls ignore both arguments.
     */
    public static ConfigCommon getInstance(Context context, boolean forTest) {
        if (instance == null) {
            synchronized (ConfigCommon.class) {
                if (instance == null) {
                    instance = new ConfigCommon(context, forTest);
                }
            }
        }

        return instance;
    }

    public static ConfigCommon getInstance(Context context) {
        return getInstance(context, false);
    }
}
