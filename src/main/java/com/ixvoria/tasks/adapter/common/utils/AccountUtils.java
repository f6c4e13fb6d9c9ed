/*
 * Small static helpers for Android accounts: a null-tolerant array count and an existence check
 * that asks AccountManager for all accounts of one type.
 */
package com.ixvoria.tasks.adapter.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountUtils {
    public static int count(Account[] accounts) {
        // A null array counts as zero, so callers need no separate null check.
        return (accounts == null) ? 0 : accounts.length;
    }

    /**
     * Account must be non-null, since its type is read before the lookup; a match needs equals on
     * the listed Account.
     */
    public static boolean accountExists(Context context, Account account) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(account.type);
        for (Account acc : accounts) {
            if (acc.equals(account)) {
                return true;
            }
        }

        return false;
    }
}
