package app.tasks.data;

import android.accounts.Account;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

/**
 * Drops the provider accounts that left AccountManager, off the thread that reported the change.
 */
public final class DrawRequest extends Thread {
    public final TasksProvider provider;
    public final Account[] accounts;

    public DrawRequest(TasksProvider provider, Account[] accounts) {
        this.provider = provider;
        this.accounts = accounts;
    }

    @Override
    public void run() {
        provider.refreshAccounts(accounts);
    }
}
