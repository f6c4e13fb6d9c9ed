/*
 * Implements the account authenticator for the club account type: adding an account returns an
 * intent to AuthenticatorActivity for the account manager to start, carrying the response so that
 * activity can report back. Other requests throw, return null or report no features;
 * initAccountParam is a static helper that turns on syncing of the subscription authority for an
 * existing account.
 */
package com.ixvoria.zendayclub.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvoria.subscription.provider.SubscriptionContract;
import com.ixvoria.zendayclub.SubscriptionConstants;

/**
 * Authenticator of the club account type: adding an account opens AuthenticatorActivity, which signs in
 * and checks the account against the cloud server. The account holds no password and gives no token.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Lets the subscriptions of a new account sync on their own, once a day.
     */
    public static void initAccountParam(Account account) {
        // Marks the account as syncable for the subscription authority, then turns on automatic
        // sync and a periodic sync with no extras at the interval DEFAULT_SYNC_FREQUENCY, which
        // ContentResolver reads as seconds.
        ContentResolver.setIsSyncable(account, SubscriptionContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, SubscriptionContract.AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, SubscriptionContract.AUTHORITY, new Bundle(),
                SubscriptionConstants.DEFAULT_SYNC_FREQUENCY);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Returning KEY_INTENT instead of an account result tells the account manager to start
        // that screen.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // No tokens are issued; any request for one throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Any feature list, empty included, is answered as not supported.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
