/*
 * Runs the system-triggered sync of an account's subscriptions. Under a lock on the class, it
 * checks that Google Play services are usable; if not, it posts a notification leading to the
 * authenticator and aborts. Otherwise it builds the remote service for the account's server URL, a
 * local SubscriptionService and a SyncService, then pulls every subscription from the server
 * before pushing local new ones. Errors are not rethrown: they are logged and counted in the
 * SyncResult stats, with recoverable auth problems also surfaced as a notification.
 */
package com.ixvoria.subscription.sync;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixvoria.lib.subscriptionprovider.R;
import com.ixvoria.lib.tasksprovider.ui.utils.CompatUtils;
import com.ixvoria.logger.Log;
import com.ixvoria.subscription.provider.GooglePlayUtils;
import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.tasks.adapter.common.SyncException;
import com.ixvoria.zendayclub.authenticator.AuthenticatorActivity;

import java.io.IOException;

/**
 * Sync adapter synchronizing the account's subscriptions with the remote service.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = Log.tag( "SyncAdapter" );

    /**
     * Set by tests so that onPerformSync returns at once without touching the network.
     */
    static public boolean IN_UNIT_TEST = false;
    /**
     * Recomputed from the account at the start of every sync.
     */
    String mServerUrl;
    
    /**
     * Constructor.
     * 
     * @param autoInitialize
     *            indicates whether a sync handler should be constructed via
     *            <code>new</code> if none exists when a sync request occurs.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Called by the Android system in response to a request to run the sync
     * adapter.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Locking on the class serializes syncs across all adapter instances and accounts.
        synchronized ( SyncAdapter.class ) {

            Log.i(TAG, String.format("onPerformSync %s", account.name));
            if ( Log.isLoggable(TAG, android.util.Log.INFO) ) Log.i(TAG, String.format("onPerformSync %s", account.name));
            
            if ( IN_UNIT_TEST ) {
                Log.i(TAG, "Sync disabled while unit testing");
                return;
            }
                        
            int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable( getContext() );
            // When this check fails, the sync shows a notification and stops before any remote
            // call.
            boolean validOrDebugEmulator = GooglePlayUtils.validOrDebugEmulator( isGooglePlayServicesAvailable );
            try {
                if ( !validOrDebugEmulator ) {
                    Resources res = getContext().getResources();
                    NotificationManager notificationManager = (NotificationManager) getContext().getSystemService( Context.NOTIFICATION_SERVICE );
                    // NEW_TASK is needed because the activity is started from a notification
                    // rather than from an activity.
                    Intent notificationIntent = new Intent(getContext(), AuthenticatorActivity.class);
                    notificationIntent
                        .addFlags( Intent.FLAG_ACTIVITY_NEW_TASK )
                        .addFlags( Intent.FLAG_FROM_BACKGROUND )
                        .addFlags( Intent.FLAG_ACTIVITY_NEW_TASK )
                        ;
                    // FLAG_IMMUTABLE keeps the notification's intent from being altered when it is
                    // sent.
                    PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                    
                    Notification.Builder builder = new Notification.Builder(getContext())
                    .setSmallIcon( android.R.drawable.ic_dialog_alert )
                    .setTicker( res.getString(R.string.club_error_google_play_not_available) )
                        .setContentTitle( res.getString(R.string.app_name) )
                        .setContentText( res.getString(R.string.club_error_google_play_not_available)  )
                        .setContentIntent(contentIntent)
                        .setAutoCancel( true )
                        ;
                    Notification notification = CompatUtils.notificationBuild( builder );
                    
                    // The fixed id 1 means repeated failures replace the same notification instead
                    // of stacking new ones.
                    notificationManager.notify( 1, notification );
                    
                    // Thrown inside the try, it is caught by the SyncException handler below, so
                    // the sync ends with an error count rather than an exception.
                    throw ZenDayCloudException.newSyncException( new Exception( "missing google play" ));
                }
                
                mServerUrl = ZenDayCloudRemoteService.getServerUrl(getContext(), account);
                ZenDayCloudRemoteService remoteService = ZenDayCloudRemoteService.create(
                        getContext(), 
                        mServerUrl, 
                        account.name
                        );
                
                SubscriptionService subscriptionService = new SubscriptionService(getContext());
                SyncService syncService = new SyncService(getContext(), remoteService, subscriptionService );
                
                // The server state of each subscription is pulled first, then local new
                // subscriptions are pushed for all names.
                syncService.syncAccountFromServer();

                syncService.syncAccountToServer();
                        
                Log.d(TAG, String.format("onPerformSync:done %s", account.name) );
            } catch (SyncException exception) {
                // A recoverable auth failure, such as a missing permission, gets a notification so
                // the user can grant access.
                if ( exception.getCause() instanceof UserRecoverableAuthException ) {
                    UserRecoverableAuthException recoverableAuthException = (UserRecoverableAuthException) exception.getCause();
                    ZenDayCloudRemoteService.uiShowNotification( getContext(), recoverableAuthException, account.name);
                }
                
                // I/O errors count as soft errors in SyncResult, which the system may retry, while
                // other sync failures count as parse errors, which are hard errors.
                if ( exception.getCause() instanceof IOException ) {
                    Log.e( TAG, "IOException", exception.getCause() );
                    ++syncResult.stats.numIoExceptions;
                } else {
                    Log.e( TAG, "SyncException", exception );
                    ++syncResult.stats.numParseExceptions;
                }
            } catch (IllegalArgumentException exception) {
                // Bad arguments are counted as a hard parse error, like a non-I/O SyncException.
                Log.e( TAG, "IOException", exception );
                ++syncResult.stats.numParseExceptions;
            } catch (Exception exception) {
                if (Log.isLoggable(TAG, android.util.Log.DEBUG)) exception.printStackTrace();
                Log.e( TAG, "Exception", exception );
                ++syncResult.stats.numIoExceptions;
            }
        }
    }

}
