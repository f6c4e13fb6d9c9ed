/*
 * Backs club membership with a SubscriptionService. initCurrentUser must run first, because it
 * sets the service and the account name that every status lookup needs. checkPremiumType probes
 * three subscription names in a fixed order, and isPremium turns each cached status into enabled
 * or disabled premium features. A purchase goes through setUserSubscription, which stores a
 * NewSubscription locally and then syncs the account to the server on a background task, reporting
 * the outcome to the calling activity. Account choice takes two steps: selectAccountName starts an
 * auth request, and the activity result must be handed back through matchesAuthRequest.
 */
package com.ixvoria.zime.lib.club.user;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.ixvoria.cloud.zenday.model.SubscriptionKey;
import com.ixvoria.lib.inappbilling.util.Purchase;
import com.ixvoria.lib.tasksprovider.ui.thread.BgTask;
import com.ixvoria.logger.Log;
import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.subscription.service.SubscriptionStatus;
import com.ixvoria.subscription.service.ui.SubscriptionServiceUiHelper;
import com.ixvoria.subscription.sync.NewSubscription;
import com.ixvoria.subscription.sync.SyncService;
import com.ixvoria.subscription.sync.ZenDayCloudRemoteService;
import com.ixvoria.tasks.adapter.common.SyncException;
import com.ixvoria.zenday.cloud.shared.Subscription;

import java.util.Date;

public class CloudClubUser extends ClubUser {

    static String TAG = Log.tag("Club"); //$NON-NLS-1$
    static boolean LOGV = Log.isLoggable(TAG, 2);

    /**
     * Null until initCurrentUser runs; getSubscriptionStatusForSubscription checks for null and
     * returns null, so the user then reads as not premium.
     */
    private SubscriptionService mSubscriptionService;

    /**
     * Taken from the activity in setUserSubscription and called once the background sync has
     * finished.
     */
    private OnAccountSyncedListener mAccountSyncedListener;

    /**
     * Non-null only between selectAccountName and the matchesAuthRequest call that consumes it.
     */
    private SubscriptionServiceUiHelper.AuthentificationRequest mAuthentificationRequest;

    public CloudClubUser(Context theContext) {
        super(theContext);
    }

    @Override
    public SubscriptionType initCurrentUser(Context theContext) {
        mSubscriptionService = SubscriptionService.get(theContext);
        mAccountName = mSubscriptionService.getAccountName();
        if (LOGV) {
            Log.d(TAG, "initCurrentUser: " + theContext); //$NON-NLS-1$
            Log.d(TAG, "mSubscriptionService: " + mSubscriptionService); //$NON-NLS-1$
            Log.v(TAG, "mAccountName: " + mAccountName); //$NON-NLS-1$
        }
        return checkPremiumType();
    }

    @Override
    public SubscriptionType checkPremiumType() {
        // The first name that matches wins, and each isPremium call has side effects. If only
        // AppPremium is active, the first two calls disable the premium features, and the third
        // re-enables them, sets the subscription name and yields APP_PREMIUM. If nothing matches,
        // the features end up disabled and the stored subscription name is left unchanged.
        return isPremium(Subscription.ClubPremium.NAME) ? SubscriptionType.OLD_CLUB :
               isPremium(Subscription.ClubPremium2.NAME) ? SubscriptionType.NEW_CLUB :
               isPremium(Subscription.AppPremium.NAME) ? SubscriptionType.APP_PREMIUM :
               SubscriptionType.NO_SUBSCRIPTION;
    }

    protected boolean isPremium(String theSubscriptionName) {
        SubscriptionStatus subscriptionStatus = getSubscriptionStatusForSubscription(theSubscriptionName);

        if (LOGV) {
            Log.d(TAG, "SubscriptionName: " + theSubscriptionName); //$NON-NLS-1$
            Log.d(TAG, "mSubscriptionStatus: " + subscriptionStatus); //$NON-NLS-1$
            if (subscriptionStatus != null) {
                Log.d(TAG, "subscriptionStatus isActive: " + subscriptionStatus.isActive()); //$NON-NLS-1$
                Log.d(TAG, "subscriptionStatus isNew: " + subscriptionStatus.isNew()); //$NON-NLS-1$
            }
        }
        final boolean isPremium;
        // A null status means the service or the account name is missing, and an unknown status is
        // treated the same way.
        if (subscriptionStatus == null || subscriptionStatus.isUnknown()) {
            isPremium = false;
            disableClubPremiumFeatures();
        } else {
            Date lastCheckDate = subscriptionStatus.getLastCheckDate();
            // 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int, so the threshold is
            // exactly seven days before now.
            Date thresholdDate = new Date(new Date().getTime() - 1000 * 60 * 60 * 24 * 7); // 1 week
            // An active status last checked more than a week ago starts a sync for the account.
            // The result below still comes from the cached status, not from the refreshed one.
            if (subscriptionStatus.isActive() && lastCheckDate.before(thresholdDate)) {
                mSubscriptionService.requestSync(mAccountName);
            }
            // A new subscription counts as premium even before it is reported active.
            isPremium = subscriptionStatus.isActive() || subscriptionStatus.isNew();
            if (LOGV) {
                Log.d(TAG, "Subscription: " + theSubscriptionName); //$NON-NLS-1$
                Log.d(TAG, "isPremium: " + isPremium); //$NON-NLS-1$
            }
            if (isPremium) {
                setSubscriptionName(theSubscriptionName);
                enableClubPremiumFeatures();
            } else {
                disableClubPremiumFeatures();
            }
        }
        return isPremium;
    }

    @Override
    public void setUserSubscription(Activity activity, Purchase purchase) {

        if (LOGV) {
            Log.d(TAG, "setSubscription: " + purchase); //$NON-NLS-1$
        }
        try {
            // The activity doubles as the listener; any activity that does not implement it is
            // rejected with a clearer message.
            mAccountSyncedListener = (OnAccountSyncedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAccountSyncedListener"); //$NON-NLS-1$
        }
        // Uses the name that setSubscription stored just before this call, which is null when
        // there was no purchase or the sku is unknown.
        NewSubscription newSubscription = new NewSubscription(getSubscriptionName());
        SubscriptionKey subscriptionKey = newSubscription.getSubscriptionKey();
        // Without a purchase, the key keeps whatever NewSubscription put there.
        if (purchase != null) {
            subscriptionKey.setPackageName(purchase.getPackageName());
            subscriptionKey.setToken(purchase.getToken());
            subscriptionKey.setSubscriptionId(purchase.getSku());
            subscriptionKey.setSignature(purchase.getSignature());
            subscriptionKey.setPayload(purchase.getDeveloperPayload());
        }
        // A failure to store the subscription is only printed, and the server sync below still
        // runs.
        try {
            mSubscriptionService.addNewSubscription(mAccountName, newSubscription);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // doInBackground runs off the calling thread; onPostExecute runs afterwards and reads ok,
        // which stays false if the sync throws.
        new BgTask("sync purchase complete") {

            boolean ok = false;

            @Override
            protected void doInBackground() {
                try {
                    SyncService syncService = new SyncService(
                            activity,
                            createZenDayCloudRemoteService(activity),
                            mSubscriptionService);
                    syncService.syncAccountToServer();
                    ok = true;
                } catch (SyncException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute() {
                if (LOGV) {
                    Log.d(TAG, "afterSyncAccountToServer"); //$NON-NLS-1$
                    Log.d(TAG, "mSubscriptionStatus: " + String.valueOf(getSubscriptionStatusForSubscription(getSubscriptionName()))); //$NON-NLS-1$
                }
                // Premium features are enabled even when the sync failed; only the listener is
                // told the outcome.
                enableClubPremiumFeatures();
                if (mAccountSyncedListener != null) {
                    mAccountSyncedListener.onAccountSyncedToServer(ok);
                }
            }
        }.execute();
    }

    @Override
    public Date getExpirationDate() {
        SubscriptionStatus subscriptionStatus = getSubscriptionStatusForSubscription(getSubscriptionName());
        // A missing or new status gives a date 15 days ahead: 14*24*60*60*1000L = 1,209,600,000 ms
        // plus 86,400,000 ms for one extra day. The long literals keep the product out of int
        // range. Any other status gives the service's own expiration date.
        return subscriptionStatus == null || subscriptionStatus.isNew() ? new Date(new Date().getTime() + (14 * 24 * 60 * 60 * 1000L)
                + (24 * 60 * 60 * 1000L))
                : subscriptionStatus
                        .getExpirationDate()
                ;
    }

    @Override
    public void selectAccountName(Activity activity, int requestCode) {
        final SubscriptionServiceUiHelper helper = new SubscriptionServiceUiHelper(activity, mSubscriptionService);
        // The request is kept so matchesAuthRequest can recognise the result that comes back for
        // this requestCode.
        mAuthentificationRequest = helper.newAuthentificationRequest(requestCode);
        mAuthentificationRequest.start(activity);
    }

    @Override
    public String getPayloadForSubscription(String subscriptionId) {
        return mSubscriptionService.getDeveloperPayload(getAccountName(), subscriptionId);
    }

    public boolean matchesAuthRequest(int requestCode, int resultCode, Intent data) {
        // On a match, the request is cleared whether or not it succeeded, and the account name
        // changes only on success. Premium type is not rechecked here, so callers must call
        // checkPremiumType to apply the new account.
        if (SubscriptionServiceUiHelper.matches(mAuthentificationRequest, requestCode, resultCode, data)) {
            if (mAuthentificationRequest.isResultOk()) {
                mAccountName = mAuthentificationRequest.getSelectedName();
            }
            mAuthentificationRequest = null;
            return true;
        } else {
            return false;
        }
    }

    private SubscriptionStatus getSubscriptionStatusForSubscription(String theSubscriptionName) {
        return mSubscriptionService != null && mAccountName != null ?
                mSubscriptionService.getStatus(mAccountName, theSubscriptionName) : null;
    }

    /**
     * The server URL is derived from the platform Account looked up for the current account name,
     * so mAccountName must be set first.
     */
    private ZenDayCloudRemoteService createZenDayCloudRemoteService(Activity activity) throws SyncException {
        Account account = mSubscriptionService.getAccount(mAccountName);
        String url = ZenDayCloudRemoteService.getServerUrl(activity, account);
        return ZenDayCloudRemoteService.create(activity, url, mAccountName);
    }

}
