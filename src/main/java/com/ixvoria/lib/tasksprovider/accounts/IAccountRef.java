package com.ixvoria.lib.tasksprovider.accounts;

import android.accounts.Account;

import org.json.JSONObject;

/**
 * Parent account to a task.
 * 
 * Allow to keep both provider id and account user friendly properties
 *
 */
public interface IAccountRef {
    /**
     * _ID in the account table of the task provider
     * 
     * Main property
     */
    long getAccountId();
    
    /**
     * Android native representation of account 
     */
    Account getAccount();
    
    /**
     * For serialization
     */
    JSONObject toJson();
}
