/*
 * Base for per-component work queues, holding the component and the job id that all later work
 * must reuse.
 */
package app.jobs;

import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.NonNull;

public abstract class WorkEnqueuer {

    @NonNull
    public final ComponentName    componentName;

    public boolean  hasJobId;
    public int jobId;

    public WorkEnqueuer(@NonNull final ComponentName component) {
        this.componentName = component;
    }

    /**
     * The first call stores the id, and after that only the same id is accepted. So 1000 followed
     * by 1001 throws "Given job ID 1001 is different than previous 1000".
     */
    public final void ensureJobId(final int jobId) {
        if(!hasJobId) {
            hasJobId = true;
            this.jobId = jobId;
        }
        else if(this.jobId != jobId) {
            throw new IllegalArgumentException("Given job ID " + jobId + " is different than previous " + this.jobId);
        }
    }

    public abstract void enqueue(@NonNull Intent work);

}
