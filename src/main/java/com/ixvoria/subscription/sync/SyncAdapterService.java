package com.ixvoria.subscription.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the subscriptions sync adapter to the system; one adapter serves every sync.
 */
public class SyncAdapterService extends Service {
    private static final Object sLock = new Object();
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        synchronized (sLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
