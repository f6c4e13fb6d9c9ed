/*
 * Static helpers: defaults for null boxed numbers, empty-string normalisation, checks for
 * installed packages and accounts, clamping to a range, and SQL selection fragments for the
 * account columns.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Utils {
    /**
     * Unboxes value, or returns def for null; e.g. longValue(null, 5) returns 5.
     */
    public static long longValue(Long value, long def) {
        if (value == null)
            return def;
        else
            return value;
    }

    public static int intValue(Integer value, int def) {
        if (value == null)
            return def;
        else
            return value;
    }

    /**
     * Both null and "" come back as "", so callers never receive null.
     */
    public static String nonEmpty(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        else
            return value;
    }

    public static boolean packageExists(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // A NameNotFoundException means the package is not installed. Flags 0 requests no
            // extra package details.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Two nulls are equal. Otherwise a's own equals decides, so a String and a StringBuilder
     * holding the same characters compare unequal.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == null)
            return b == null;
        else
            return a.equals(b);
    }

    static public boolean accountExists(Context context, Account account) {
        // Fetches only accounts of the same type, then compares each by name and type.
        Account[] existingAccounts = AccountManager.get(context).getAccountsByType(account.type);
        for (Account existingAccount : existingAccounts) {
            if (existingAccount.equals(account))
                return true;
        }
        return false;
    }

    /**
     * Clamps val into min..max; for example, inMixMax(20, 0, 10) returns 10. Because min is
     * checked first, a min above max returns min for values below it.
     */
    public static long inMixMax(long val, long min, long max) {
        if (val < min)
            return min;
        if (val > max)
            return max;
        return val;
    }

    public static int inMixMax(int val, int min, int max) {
        if (val < min)
            return min;
        if (val > max)
            return max;
        return val;
    }


    /**
     * Fragments use "?" placeholders, so selection arguments must follow their order;
     * ACCOUNT_TYPE_NAME_EQUALS takes the type first, then the name.
     */
    static class Sql {
        public static final String EQUALS = " = ?";
        public static final String AND  = " AND ";
        public static final String OR  = " OR ";
        public static final String IS_NULL = " IS NULL";
        public static final String NOT_NULL = " NOT NULL";
        public static final String VALUE_TRUE = " > 0";

        public static final String ACCOUNT_NAME_NULL = "acName" + IS_NULL;
        public static final String ACCOUNT_NAME_EQUALS = "acName" + EQUALS;
        public static final String ACCOUNT_TYPE_EQUALS = "acType" + EQUALS;
        public static final String ACCOUNT_TYPE_NAME_EQUALS = ACCOUNT_TYPE_EQUALS + AND + ACCOUNT_NAME_EQUALS;
        public static final String ACCOUNT_TYPE_EQUALS_NAME_NULL = ACCOUNT_TYPE_EQUALS + AND + ACCOUNT_NAME_NULL;

    }

}
