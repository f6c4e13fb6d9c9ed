/*
 * Routes work intents to a WorkEnqueuer per component, kept in a static map. It creates a
 * JobScheduler-based enqueuer on API 26 and newer, and a legacy one below that.
 */
package app.jobs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.HashMap;

public abstract class JobIntentService extends Service {

    public static final Object lock = new Object();
    public static final HashMap<ComponentName, WorkEnqueuer> workers = new HashMap<>();

    public static void enqueueWork(
              @NonNull final Context context,
              @NonNull final Class<?> service,
                       final int jobId,
              @NonNull final Intent work) {
        final ComponentName component = new ComponentName(context, service);
        // lock serializes lookup, creation and enqueueing, so two threads cannot create separate
        // enqueuers for the same component.
        synchronized(lock) {
            WorkEnqueuer we = workers.get(component);
            if(we == null) {
                if(Build.VERSION.SDK_INT >= 26) {
                    we = new JobSchedulerWorkEnqueuer(context, component, jobId);
                } else {
                    we = new LegacyWorkEnqueuer(context, component);
                }
                workers.put(component, we);
            }

            // A component keeps the job id it was first enqueued with. A different id later throws
            // IllegalArgumentException before the intent is queued.
            we.ensureJobId(jobId);
            we.enqueue(work);
        }
    }

}
