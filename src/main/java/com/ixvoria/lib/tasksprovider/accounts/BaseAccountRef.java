/*
 * Pairs a task-provider account id with its Android Account and converts the pair to and from JSON
 * under the keys id, name and type.
 */
package com.ixvoria.lib.tasksprovider.accounts;

import android.accounts.Account;

import com.ixvoria.lib.tasksprovider.ui.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAccountRef implements IAccountRef {

    long mAccountId;
    Account mAccount;

    public BaseAccountRef(long accountId, Account account) {
        super();
        this.mAccountId = accountId;
        this.mAccount = account;
    }

    @Override
    public long getAccountId() {
        return mAccountId;
    }

    @Override
    public Account getAccount() {
        return mAccount;
    }

    @Override
    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            // toString returns this same JSON text.
            root.put(ID, getAccountId());
            root.put(NAME, getAccount().name);
            root.put(TYPE, getAccount().type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }


    static String ID = "id";
    static String NAME = "name";
    static String TYPE = "type";

    public static IAccountRef fromJson(String s) {
        // Parses the string with JsonUtils.getJson; a null result gives a null reference.
        return fromJson(JsonUtils.getJson(s));
    }

    public static IAccountRef fromJson(JSONObject root) {
        if (root == null) return null;

        try {
            // A missing id becomes -1. A missing name or type throws JSONException, which is
            // caught, so the method returns null.
            long accountId = root.optLong(ID, -1);
            String name = root.getString(NAME);
            String type = root.getString(TYPE);
            return new BaseAccountRef(accountId, new Account(name, type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
    
    /**
     * Returns null when the reference or its Account is null.
     */
    public static String getName(IAccountRef accountRef) {
        Account account = getAccount(accountRef);
        if (account != null) {
            return account.name;
        }
        return null;
    }
    
    /**
     * Null-safe accessor that getName relies on.
     */
    public static Account getAccount(IAccountRef accountRef) {
        if (accountRef != null) {
            return accountRef.getAccount();
        }
        return null;
    }
}
