/*
 * Refreshes the home-screen widget lists when a watched content URI changes, using JobScheduler
 * content triggers. onStartJob tells AppWidgetManager that the list data of every widget instance
 * has changed. It then schedules a new job on the subclass's URI, since a content-trigger job
 * fires once and has to be scheduled again to keep watching. UpdateTaskJob watches the tasks
 * provider and UpdateCalendarJob the calendars table.
 */
package com.ixvoria.goodjob.widget;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.zime.R;

import app.widget2.ListUtils;

public abstract class WidgetsUpdateJob extends JobService {
    private static final String TAG = "Widget";



    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        //invoke widgets for refresh
        AppWidgetManager cManager = AppWidgetManager.getInstance(this);
        ComponentName[] components = ListUtils.getWidgetComponents(this);

        // If no components are returned, no widget is notified, but the job is still rescheduled
        // below.
        if (components != null)
            for (ComponentName componentName : components) {
                int[] appWidgetIds = cManager.getAppWidgetIds(componentName);
                // Makes the factory behind widget_listview in each instance reload its data.
                cManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);
            }

        // Each run schedules a job with a new id two higher, for example job 10 schedules job 12.
        int newJobId = params.getJobId() + 2;
        scheduleJob(getUri(), newJobId);


        // All work above runs synchronously, so returning false ends the job without a jobFinished
        // call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * URI whose changes trigger the next run; each subclass returns a fixed one.
     */
    protected abstract Uri getUri();


    private void scheduleJob(Uri uri, int jobNumber) {
        // FLAG_NOTIFY_FOR_DESCENDANTS also fires for changes to URIs below this one, such as
        // single rows.
        JobInfo.TriggerContentUri jobTrigger = new JobInfo.TriggerContentUri(uri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);
        // this.getClass() makes each subclass reschedule itself, so each subclass has to be
        // declared as a job service.
        JobInfo.Builder builder = new JobInfo.Builder(jobNumber, new ComponentName(this, this.getClass()));

        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(false);
            builder.setRequiresStorageNotLow(false);
        }
        builder.addTriggerContentUri(jobTrigger);
        JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (mJobScheduler != null) {
            try {
                // schedule can throw IllegalStateException, for instance when the app has too many
                // pending jobs; the trace is printed and no further job is scheduled.
                mJobScheduler.schedule(builder.build());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static class UpdateTaskJob extends WidgetsUpdateJob {
        @Override
        protected Uri getUri() {
            return TasksContract.CONTENT_URI;
        }
    }

    public static class UpdateCalendarJob extends WidgetsUpdateJob {
        @Override
        protected Uri getUri() {
            return CalendarContract.Calendars.CONTENT_URI;
        }
    }
}
