/*
 * Queues work intents with the platform JobScheduler, using one fixed JobInfo per component and
 * job id.
 */
package app.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public final class JobSchedulerWorkEnqueuer extends WorkEnqueuer {

    @NonNull
    public final JobInfo   jobInfo;

    @NonNull
    public final JobScheduler jobScheduler;

    public JobSchedulerWorkEnqueuer(@NonNull final Context context,
                                    @NonNull final ComponentName component,
                                             final int jobId) {
        super(component);

        // Recording the id here lets the ensureJobId call that enqueueWork makes right afterwards
        // succeed for the same id.
        ensureJobId(jobId);

        final JobInfo.Builder builder = new JobInfo.Builder(jobId, component);
        // An override deadline of 0 lets the job run as soon as possible rather than waiting on
        // other constraints.
        builder.setOverrideDeadline(0);

        jobInfo = builder.build();
        jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService("jobscheduler");
    }

    @Override
    public void enqueue(@NonNull final Intent work) {
        JobWorkItemHelper.enqueueWorkItem(
                 jobScheduler,
                 jobInfo,
                 JobWorkItemHelper.createWorkItem(work)
        );
    }

}
