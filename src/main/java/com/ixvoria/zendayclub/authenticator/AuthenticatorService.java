/*
 * Creates one Authenticator per service instance in onCreate and gives its binder to each client
 * that binds, so the account manager can reach it.
 */
package com.ixvoria.zendayclub.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the club account authenticator to the system.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
