package app.jobs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;

/**
 * API 26 calls kept apart from their callers: the app's notification channel and JobScheduler work
 * items. Callers must only reach them on API 26 or later.
 */
public final class JobWorkItemHelper {
    /** The channel every notification of the app is posted on (see NotificationCenter). */
    public static NotificationChannel createChannel() {
        return new NotificationChannel("ZendayChannel", "Zenday", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** Lets the channel use the light colour set on it. */
    public static void configureChannelSound(NotificationChannel channel) {
        channel.enableLights(true);
    }

    /** Lets the channel use the vibration pattern set on it. */
    public static void configureChannelVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static JobWorkItem createWorkItem(Intent work) {
        return new JobWorkItem(work);
    }

    public static void enqueueWorkItem(JobScheduler scheduler, JobInfo jobInfo, JobWorkItem item) {
        scheduler.enqueue(jobInfo, item);
    }
}
