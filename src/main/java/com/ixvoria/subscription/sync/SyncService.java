/*
 * Drives the sync of a fixed list of subscription names between one remote service and the local
 * subscription store. The list is chosen once at class load: debug builds add the test
 * subscriptions to the release ones. Each pass creates a SyncSubscriptionService per name, which
 * reads this instance's remote service, subscription service, context and cached user.
 */
package com.ixvoria.subscription.sync;

import android.content.Context;

import com.ixvoria.build.BuildConfig;
import com.ixvoria.cloud.zenday.model.User;
import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.tasks.adapter.common.SyncException;
import com.ixvoria.zenday.cloud.shared.Subscription;

public class SyncService {
    /**
     * Names are processed in this order, so an exception on an earlier name skips the later ones.
     */
    public static String[] SUBSCRIPTIONS_RELEASE = {
        Subscription.ClubPremium2.NAME,
        Subscription.ClubPremium.NAME,
        Subscription.AppPremium.NAME,
        };
    public static String[] SUBSCRIPTIONS_DEBUG = {
        Subscription.ClubPremium2.NAME,
        Subscription.ClubPremium.NAME,
        Subscription.AppPremium.NAME,
        Subscription.ClubTest2.NAME,
        Subscription.ClubTest.NAME,
        Subscription.AppTest.NAME,
        };
    public static String[] SUBSCRIPTIONS;
    
    static {
        // Chosen once when the class loads and shared by every instance.
        if ( BuildConfig.DEBUG ) SUBSCRIPTIONS = SUBSCRIPTIONS_DEBUG;
        else SUBSCRIPTIONS = SUBSCRIPTIONS_RELEASE;
    }
    
    ZenDayCloudRemoteService remoteService;
    SubscriptionService subscriptionService;
    private Context context;
    /**
     * SyncAdapter builds a new SyncService for each sync, so the user is fetched at most once per
     * sync run.
     */
    User user;
    
    /**
     * Cache the current user, fetched once from the remote service.
     */
    protected User remoteGetUser() throws SyncException {
        // The second null check inside the lock stops two threads from both fetching the user. A
        // null reply is not cached, so the next call asks again.
        if ( user == null ) synchronized (SyncService.class) {
            if (user == null ) user = remoteService.getCurrentUser();
        }
        return user;
    }
    
    public Context getContext() {
        return context;
    }

    public SyncService(Context context, ZenDayCloudRemoteService remoteService, SubscriptionService subscriptionService) {
        super();
        this.context = context.getApplicationContext();
        this.remoteService = remoteService;
        this.subscriptionService = subscriptionService;
    }
    
    public void syncAccountFromServer() throws SyncException {
        for ( String subscriptionName : SUBSCRIPTIONS ) {
            SyncSubscriptionService syncSubscriptionService = new SyncSubscriptionService(this, subscriptionName);
            syncSubscriptionService.syncAccountFromServer();
        }
    }

    public void syncAccountToServer() throws SyncException {
        for ( String subscriptionName : SUBSCRIPTIONS ) {
            SyncSubscriptionService syncSubscriptionService = new SyncSubscriptionService(this, subscriptionName);
            syncSubscriptionService.syncAccountToServer();
        }
    }

    public ZenDayCloudRemoteService getRemoteService() {
        return remoteService;
    }

    public SubscriptionService getSubscriptionService() {
        return subscriptionService;
    }

    /**
     * Pulls all names before pushing any, whereas the single-name overload pulls and pushes just
     * that one name.
     */
    public void syncAccount() throws SyncException {
        syncAccountFromServer();
        syncAccountToServer();
    }

    public void syncAccount(String subscriptionName) throws SyncException {
        new SyncSubscriptionService(this, subscriptionName).syncAccountFromServer();
        new SyncSubscriptionService(this, subscriptionName).syncAccountToServer();
    }

}
