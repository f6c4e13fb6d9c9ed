/*
 * Syncs one subscription name for the account between the remote service and the local
 * SubscriptionService. The pull fetches the remote subscription, treating NOT_FOUND as absent, and
 * then clears, overwrites or keeps the local record depending on both states. The push sends a
 * pending local new subscription's key to the server and stores the state the server returns. Both
 * passes hold a lock on the class, read the user cached by SyncService, and turn local provider
 * failures into SyncExceptions through ZenDayCloudException.
 */
package com.ixvoria.subscription.sync;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.api.client.util.DateTime;
import com.ixvoria.cloud.zenday.model.Subscription;
import com.ixvoria.cloud.zenday.model.User;
import com.ixvoria.logger.Log;
import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.subscription.service.SubscriptionStatus;
import com.ixvoria.tasks.adapter.common.SyncException;

import java.util.Date;

public class SyncSubscriptionService {
    static final String TAG = Log.tag("SyncSubsSrvc");

    /**
     * The owning SyncService supplies the context, remote service, local store and cached user.
     */
    SyncService syncService;
    
    public SyncService getSyncService() {
        return syncService;
    }

    public Context getContext() {
        return getSyncService().getContext();
    }

    public ZenDayCloudRemoteService getRemoteService() {
        return getSyncService().getRemoteService();
    }

    String subscriptionName;

    public SyncSubscriptionService(SyncService syncService, String subscriptionName) {
        super();
        this.syncService = syncService;
        this.subscriptionName = subscriptionName;
    }
    
    /**
     * Writes the server's view of the subscription locally, with the current time as the sync
     * time, then returns the local status read back after that write.
     */
    private SubscriptionStatus updateSubscription( String userId, Subscription remoteSubscription ) throws SyncException {
        final String foreignAccount = getAccountName();
        DateTime expirationDate = remoteSubscription.getExpirationDate();
        Long expirationTime;
        // A subscription with no expiration date is stored with a null time rather than zero.
        if (expirationDate == null ) expirationTime = null;
        else expirationTime = expirationDate.getValue();
        try {
            getSubscriptionService().syncAddSubscription(userId, foreignAccount, subscriptionName
                    , remoteSubscription.getId(), remoteSubscription.getStatus(), expirationTime, new Date().getTime() // syncTime
                    );
            
            // Update local status
            return getSubscriptionService().getStatus(foreignAccount, subscriptionName);
        } catch (RemoteException e) {
            throw ZenDayCloudException.newSyncException(e);
        } catch (OperationApplicationException e) {
            throw ZenDayCloudException.newSyncException(e);
        }
    }
    

    public void syncAccountFromServer() throws SyncException {
        // The class-wide lock keeps pulls and pushes for different names or instances from
        // interleaving.
        synchronized ( SyncSubscriptionService.class ) {
            ZenDayCloudRemoteService remoteService = getRemoteService();
            SubscriptionService subscriptionService = getSubscriptionService();
            User user = getSyncService().remoteGetUser();
            String userId = user.getId();
    
            Subscription remoteSubscription = null;
            try {
                remoteSubscription = remoteService.getSubscription( subscriptionName );
            } catch (ZenDayCloudException e) {
                // Only NOT_FOUND means there is no remote subscription; any other server error
                // aborts the sync.
                if ( e.getCode() != ZenDayCloudException.NOT_FOUND ) {
                    throw e;
                }
                // not found: remoteSubscription stays null
            }
            
            String foreignAccount = getAccountName();
            SubscriptionStatus subscriptionStatus = subscriptionService.getStatus(foreignAccount, subscriptionName);
            if (remoteSubscription == null) {
                // With no remote copy, the local record is cleared unless its status is unknown or
                // new. This keeps a purchase made on the device that is not yet uploaded, while a
                // missing status or any other status is cleared.
                if ( (subscriptionStatus == null) || ( !(subscriptionStatus.isUnknown() || subscriptionStatus.isNew() ) ) ) {
                    try {
                        subscriptionService.syncClearSubscription(userId, foreignAccount, subscriptionName);
                    } catch (RemoteException e) {
                        throw ZenDayCloudException.newSyncException(e);
                    } catch (OperationApplicationException e) {
                        throw ZenDayCloudException.newSyncException(e);
                    }
                }
            } else {
                // The remote copy overwrites the local one unless the local status is new and the
                // remote status is not ACTIVE. For example, a local new subscription and a remote
                // pending one leaves the local record for the push, while a remote ACTIVE one
                // replaces it.
                boolean forceAdd = subscriptionStatus == null || !subscriptionStatus.isNew(); // a local new subscription is kept until the remote one is active
                forceAdd = forceAdd || com.ixvoria.zenday.cloud.shared.Subscription.Status.ACTIVE.equals( remoteSubscription.getStatus() );
                
                if ( forceAdd ) {
                    DateTime expirationDate = remoteSubscription.getExpirationDate();
                    Long expirationTime;
                    if (expirationDate == null ) expirationTime = null;
                    else expirationTime = expirationDate.getValue();
                    try {
                        subscriptionService.syncAddSubscription(userId, foreignAccount, subscriptionName
                                , remoteSubscription.getId(), remoteSubscription.getStatus(), expirationTime, new Date().getTime() // syncTime
                                );
                    } catch (RemoteException e) {
                        throw ZenDayCloudException.newSyncException(e);
                    } catch (OperationApplicationException e) {
                        throw ZenDayCloudException.newSyncException(e);
                    }
                }
            }
        }
    }

    private SubscriptionService getSubscriptionService() {
        return getSyncService().getSubscriptionService();
    }

    public String getAccountName() {
        return getRemoteService().getAccountName();
    }

    
    public void syncAccountToServer() throws SyncException {
        synchronized ( SyncSubscriptionService.class ) {
            ZenDayCloudRemoteService remoteService = getRemoteService();
            SubscriptionService subscriptionService = getSubscriptionService();
            String foreignAccount = getAccountName();
            User user = getSyncService().remoteGetUser();
            String userId = user.getId();
            
            // Nothing is sent when no local new subscription is pending for this account and name.
            NewSubscription newSubscription = subscriptionService.getNewSubscription( foreignAccount, subscriptionName );
            if ( newSubscription != null ) {
                try {
                    Subscription remoteSubscription = remoteService.putSubscription(userId
                            , subscriptionName, newSubscription.getSubscriptionKey()
                            );
                    // A null reply leaves the local record unchanged.
                    if ( remoteSubscription != null ) {
                        // Update local status
                        updateSubscription(userId, remoteSubscription);
                    }
                } catch (ZenDayCloudException e) {
                    // A NOT_FOUND reply is ignored and the local new subscription stays pending
                    // for a later sync.
                    if ( e.getCode() != ZenDayCloudException.NOT_FOUND ) {
                        throw e;
                    }
                }
            }

        }
    }

}
