/*
 * Sets up process-wide state once when the application starts. On API 26 and later it takes a
 * notification channel from JobWorkItemHelper, gives it the default ringtone-manager sound with
 * fixed audio attributes, a vibration pattern and the accent light color, and registers it with
 * the NotificationManager. On every API level it then fills TimeCursor's static noon time and week
 * label, and creates Analytics with this context.
 */
package com.ixvoria.goodjob.app;

import com.ixvoria.goodjob.analytics.Analytics;
import app.jobs.ColorResources;
import app.jobs.JobWorkItemHelper;

import compat.PlatformApiHelper;


import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import calendar.TimeCursor;

import com.ixvoria.goodjob.R;

public class App extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // NotificationChannel exists only from API 26, so older devices skip the block and get no
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel createChannel = JobWorkItemHelper.createChannel();
            createChannel.setSound(RingtoneManager.getDefaultUri(2), new AudioAttributes.Builder().setUsage(5).setContentType(4).build());
            JobWorkItemHelper.configureChannelSound(createChannel);
            // Vibration patterns alternate off and on durations in milliseconds: wait 500, vibrate
            // 500, wait 500, vibrate 500.
            createChannel.setVibrationPattern(new long[]{500, 500, 500, 500});
            JobWorkItemHelper.configureChannelVibration(createChannel);
            createChannel.setLightColor(ColorResources.getColor(this, R.color.generic_accent));
            ((NotificationManager) PlatformApiHelper.getNotificationManager(this)).createNotificationChannel(createChannel);
        }
        // These static fields are filled once per process, before any activity or service of the
        // app runs.
        TimeCursor.noonMillis = TimeCursor.getNoonMillis();
        TimeCursor.weekLabel = getResources().getString(R.string.week_label);
        Analytics.create(this);
    }
}
