/*
 * Runs one of two background jobs, chosen by kind. Kind 0 is a polling loop for a
 * CalendarRequestManager that turns change notifications into throttled refreshes. Any other kind
 * does the startup registration of a TasksProvider.
 */
package calendar;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

import app.pool.FragmentRegistry;
import app.log.Logger;
import app.navigation.BroadcastHandler;
import app.calendar.view.CalendarController;

public final class WorkerThread extends Thread {

    public final Object payload;
    public final int kind;

    public WorkerThread(int workerType, Object payload2) {
        this.kind = workerType;
        this.payload = payload2;
	}

    @Override
    public void run() {
        switch (kind) {
            case 0:
                runCalendarRequest();
                break;
            default:
                runPostInitialize();
                break;
        }
    }

    /**
     * Polls the manager every 200 ms. When a change is newer than the last refresh and 1500 ms
     * have passed since that refresh, it flags every listener, refreshes the registry core and
     * then pauses for a second. As a result, bursts of changes produce one refresh per 1.5 seconds
     * at most. The loop ends only after the manager's checkThread no longer refers to this thread.
     */
    private void runCalendarRequest() {
        boolean done;
        done = false;
        while (!done) {
            long lastChangeTime;
            long CurrentTime;

            lastChangeTime = ((CalendarRequestManager) payload).lastChangeTime;
            CurrentTime = System.currentTimeMillis();
            if (lastChangeTime != 0) {
                long timeWindow = 1500;
                CalendarRequestManager mgr = (CalendarRequestManager) payload;
                if (lastChangeTime > mgr.lastUpdateTime && CurrentTime >= mgr.lastUpdateTime + timeWindow) {
                    long gracePeriod = 1000;

                    synchronized (mgr.listeners) {
                        for (int i = 0; i < mgr.listeners.size(); i++) {
                            ((CalendarController) mgr.listeners.get(i)).refreshRequested = true;
                        }
                    }

                    FragmentRegistry registry = FragmentRegistry.peekInstance();
                    if (registry != null) {
                        Context appContext = (Context) registry.context;
                        registry.getCore().refresh(appContext);
                    }
                    mgr.lastUpdateTime = CurrentTime;

                    try {
                        sleep(gracePeriod);
                    } catch (InterruptedException e) {
                    }
                    // After a refresh the loop starts again straight away, so the exit check below
                    // runs only on idle passes.
                    continue;
                }
            }

            try {
                sleep(200);
            } catch (InterruptedException e) {
            }

            // Stop once this thread is no longer the manager's check thread.
            if (((CalendarRequestManager) payload).checkThread != this) {
                done = true;
            }
        }
    }

    private void runPostInitialize() {
        TasksProvider p = (TasksProvider) payload;
        Logger.log(3, TasksProvider.logTag, "PostInitializeThread");
        // Priority 10 is Android's background thread priority.
        Process.setThreadPriority(10);
        // Registers the provider as an account listener with no handler, then reloads its sync
        // packages and its accounts.
        AccountManager.get(p.getContext()).addOnAccountsUpdatedListener(p, null, false);
        if (p.syncState == null) {
            p.syncState = new BroadcastHandler(2, p);
        }
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package: data URI, so the filter needs this scheme to
        // match them.
        intentfilter.addDataScheme("package");
        p.getContext().registerReceiver(p.syncState, intentfilter);
        p.refreshSyncPackages();
        p.refreshAccounts(AccountManager.get(p.getContext()).getAccounts());
    }
}
