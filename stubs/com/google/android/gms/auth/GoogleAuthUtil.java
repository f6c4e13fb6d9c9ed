// Stand-in for Play services' GoogleAuthUtil (only the members the credential of google-api-client-android
// calls). A sign-in stand-in: it hands out a token for a Google account that is on the device (the token names
// the account, which the local cloud server stand-in reads), and refuses an account that is not there.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName != null) {
            for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
                if (account.name.equals(accountName)) {
                    return "local:" + accountName;
                }
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    /** Tokens are not cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}
