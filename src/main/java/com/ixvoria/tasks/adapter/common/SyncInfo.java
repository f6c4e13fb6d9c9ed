/*
 * Adds one account's name to the account-type sync information. It rebuilds an Account from the
 * stored name and the inherited type, and marks provider URIs as sync-adapter requests for that
 * account.
 */
package com.ixvoria.tasks.adapter.common;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;

import com.ixvoria.goodjob.tasksprovider.TasksContract;

/**
 * sync information bound to a single account
 */
public class SyncInfo extends TypeSyncInfo {
    private String mAccountName;

    public SyncInfo(TasksProviderContext context, String packageName, Account account) {
        super(context, packageName, account.type);
        mAccountName = account.name;
    }

    /**
     * Takes a plain Context and an explicit provider version instead of a TasksProviderContext.
     */
    public SyncInfo(Context context, String packageName, Account account, Long tasksProviderVersion) {
        super(context, tasksProviderVersion, packageName, account.type);
        mAccountName = account.name;
    }

    public Uri asSyncAdapter(Uri uri) {
        // Delegates to TasksContract.asSyncAdapter with this account's type and name.
        return TasksContract.asSyncAdapter(uri, getAccountType(), getAccountName());
    }

    public Account getAccount() {
        // Creates a new Account on each call from the stored name and the inherited type.
        return new Account(getAccountName(), getAccountType());
    }

    public String getAccountName() {
        return mAccountName;
    }

}
