/*
 * Wraps a generated Zenday API client for one account, sending user and subscription requests and
 * turning IOExceptions into SyncExceptions. create parses the account string and builds the client
 * through createZenDayClient. On a debug emulator without Google Play, create also finds or
 * creates the user by name. The user and subscription sub-clients are built on first use and
 * reused, and requests carry the stored user id. Most calls bump a remote call counter that
 * callers can read and reset. uiShowNotification is a static helper that asks the user to grant a
 * pending account permission.
 */
package com.ixvoria.subscription.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.ixvoria.cloud.zenday.Zenday;
import com.ixvoria.cloud.zenday.model.CollectionResponseUser;
import com.ixvoria.cloud.zenday.model.Subscription;
import com.ixvoria.cloud.zenday.model.SubscriptionKey;
import com.ixvoria.cloud.zenday.model.User;
import com.ixvoria.lib.subscriptionprovider.R;
import com.ixvoria.lib.tasksprovider.ui.utils.BuildUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.CompatUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.StringUtils;
import com.ixvoria.logger.Log;
import com.ixvoria.subscription.utils.NotificationUtils;
import com.ixvoria.subscription.utils.Utils;
import com.ixvoria.tasks.adapter.common.SyncException;
import com.ixvoria.zenday.cloud.shared.encrypt.Hash;

import java.io.IOException;
import java.util.Arrays;

public class ZenDayCloudRemoteService {
    static final String TAG = Log.tag("RemoteService");
    Zenday zenday;
    private String mUserId;
    private String mAccountName;
    /**
     * Number of requests counted by incrementRemoteCalls; setStatRemoteCalls lets a caller reset
     * it, for example to 0 before a sync pass.
     */
    protected int statRemoteCalls;
    private Zenday.Subscription mSubscriptionClient;
    private Zenday.User mUserClient;

    public String getAccountName() {
        return mAccountName;
    }

    public int getStatRemoteCalls() {
        return statRemoteCalls;
    }

    public void setStatRemoteCalls(int statRemoteCalls) {
        this.statRemoteCalls = statRemoteCalls;
    }

    private void incrementRemoteCalls() {
        statRemoteCalls++;
    }

    /**
     * Built from zenday on the first call and cached, so later requests reuse the same sub-client;
     * getUserClient does the same for the user endpoints.
     */
    private Zenday.Subscription getSubscriptionClient() {
        if( null != mSubscriptionClient )
            return mSubscriptionClient;
        mSubscriptionClient = zenday.subscription();
        return mSubscriptionClient;
    }

    private Zenday.User getUserClient() {
        if( null != mUserClient )
            return mUserClient;
        mUserClient = zenday.user();
        return mUserClient;
    }

    /**
     * Package-private; create is the path that parses the account name and builds the client
     * first. userId may be null here and filled in later through setUserId.
     */
    ZenDayCloudRemoteService(Zenday zenday, String userId, String accountName) {
        this.zenday = zenday;
        this.mUserId = userId;
        this.mAccountName = accountName;
    }

    /**
     * Reads one value stored for the account in AccountManager user data; the result is null when
     * that key was never set.
     */
    public static String getAccountString(Context context, Account account, String key) {
        AccountManager accountManager = AccountManager.get(context);
        return accountManager.getUserData(account, key);
    }

    public static String getServerUrl(Context context, Account account) {
        return getAccountString(context, account, "server_url");
    }

    /**
     * The account name may carry a user id after a bar: "abc|17" splits into name abc and id 17,
     * each passed through StringUtils.nonEmpty. A name with no bar is kept whole with a null user
     * id. The limit -1 keeps trailing empty pieces, so "abc|" still yields two parts. Only the
     * name goes on to select the Google account for the credential.
     */
    public static ZenDayCloudRemoteService create(Context context, String server, String accountName) throws SyncException {
        String appName = context.getString(R.string.subscriptions_app_name);
        String[] accountParts = accountName.split("\\|", -1);
        String partName = accountName;
        String partUserId = null;
        if( accountParts.length > 1 ) {
            partName = StringUtils.nonEmpty(accountParts[0]);
            partUserId = StringUtils.nonEmpty(accountParts[1]);
        }
        Zenday zenday = createZenDayClient(
            context,
            appName,
            server,
            partName
        );
        ZenDayCloudRemoteService mosiftRemoteService = new ZenDayCloudRemoteService(zenday, partUserId, partName);

        // Debug emulator without Google Play: look up the user by name, or create it
        if( BuildUtils.isDebugEmulator() && !Utils.googlePlayValid(context) ) {
            // Runs only when no id came with the account name. The first user listed under that
            // name is taken, otherwise a new one is inserted, and its id becomes the user id for
            // later requests.
            if( null == partUserId && null!= partName ) {
                try {
                    CollectionResponseUser listResponse = mosiftRemoteService.getUserClient().listByName(partName).setLimit(1).execute();
                    User user = null;
                    if( null != listResponse ) {
                        if( listResponse.getItems() != null && listResponse.getItems().size() > 0 )
                            user = listResponse.getItems().get(0);
                    }
                    if( null == user ) {
                        user = new User();
                        user.setName(partName);
                        user = mosiftRemoteService.getUserClient().insert(user).execute();
                    }
                    mosiftRemoteService.setUserId(user.getId());
                } catch (IOException e) {
                    Log.d(TAG, "list user by name failed");
                    throw ZenDayCloudException.newSyncException(e);
                }
            }
        }
        return mosiftRemoteService;
    }

    /**
     * Synchronized on the class, so concurrent callers build clients one at a time. With Google
     * Play available it fetches an OAuth2 token for the email scope up front, so an auth failure
     * surfaces here as a SyncException rather than on the first request. Without Play, only a
     * debug emulator gets a client, and it has a null credential. Any other device gets
     * SyncException("error").
     */
    public synchronized static Zenday createZenDayClient(Context context, String appName, String server, String accountName) throws SyncException {
        Zenday client;
        GoogleAccountCredential googleAccount = null;
        Context applicationContext = context.getApplicationContext();
        if( Utils.googlePlayValid(applicationContext) ) {
            googleAccount = GoogleAccountCredential.usingOAuth2(
                applicationContext, Arrays.asList("https://www.googleapis.com/auth/userinfo.email"));
            googleAccount.setSelectedAccountName(accountName);
            try {
                googleAccount.getToken();
            } catch (Exception e) {
                throw SyncException.newSyncException(e);
            }
        } else if( !BuildUtils.isDebugEmulator() )
            throw new SyncException("error");

        Zenday.Builder builder = new Zenday.Builder(
            AndroidHttp.newCompatibleTransport(), new GsonFactory(),
            googleAccount);
        // setRootUrl points every request at the server the caller passed in.
        client = builder.setRootUrl(server).setApplicationName(appName).build();
        return client;
    }

    public User getCurrentUser() throws SyncException {
        try {
            incrementRemoteCalls();
            // Sends mUserId, which is null when the account name carried none and the debug lookup
            // did not fill it in.
            User user = getUserClient().getCurrent().setUserId(mUserId).execute();
            return user;
        } catch (IOException e) {
            throw ZenDayCloudException.newSyncException(e);
        }
    }

    public Subscription getSubscription(String subscriptionName) throws SyncException {
        try {
            incrementRemoteCalls();
            // getUserId() attaches the service's own user id; on failure the subscription name is
            // logged before the exception is wrapped.
            Subscription subscription = getSubscriptionClient().get(subscriptionName).setUserId(getUserId()).execute();
            Log.d(TAG, "Got subscription: " + subscription);
            return subscription;
        } catch (IOException e) {
            Log.e(TAG, "Failed getting subscription: " + subscriptionName);
            throw ZenDayCloudException.newSyncException(e);
        }
    }

    /**
     * The userId parameter feeds only Hash.mobi, together with subscriptionId. The request carries
     * the subscription name and that hash, not the id itself, and its user id still comes from
     * getUserId().
     */
    public void cancelSubscription(String userId, String subscriptionName, String subscriptionId) throws SyncException {
        try {
            incrementRemoteCalls();
            String hash = Hash.mobi(userId, subscriptionId);
            getSubscriptionClient().cancel(subscriptionName, hash).setUserId(getUserId()).execute();
            Log.d(TAG, "Cancelled subscription: " + subscriptionName + " id " + subscriptionId);
        } catch (IOException e) {
            Log.e(TAG, "Failed cancelling subscription: " + subscriptionName + " id " + subscriptionId);
            throw ZenDayCloudException.newSyncException(e);
        }
    }

    /**
     * Mutates the caller's subscriptionKey by setting its hash from userId and the key's token
     * before the put. The hash stays set even if the request then fails. Returns the Subscription
     * from the server's response.
     */
    public Subscription putSubscription(String userId, String subscriptionName, SubscriptionKey subscriptionKey) throws SyncException {
        try {
            incrementRemoteCalls();
            subscriptionKey.setHash(Hash.mobi(userId, subscriptionKey.getToken()));
            return getSubscriptionClient().put(subscriptionName, subscriptionKey).setUserId(getUserId()).execute();
        } catch (IOException e) {
            Log.e(TAG, "Failed adding subscription: " + subscriptionName);
            throw ZenDayCloudException.newSyncException(e);
        }
    }

    public String getUserId() {
        return mUserId;
    }

    public User insertUser(String name) throws SyncException {
        User user = new User();
        user.setName(name);
        try {
            // The returned user is the object from the insert response, replacing the local one
            // that held only the name; it is logged only when verbose logging is enabled for TAG.
            user = zenday.user().insert(user).execute();
            if( Log.isLoggable(TAG, android.util.Log.VERBOSE) )
                Log.v(TAG, "inserted user " + user);
            return user;
        } catch (IOException e) {
            Log.d(TAG, "fail to insert user " + user);
            throw ZenDayCloudException.newSyncException(e);
        }
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * Posts an auto-cancelling alert whose text names accountName and whose tap opens
     * AccountsActivity through NotificationUtils. The fixed notification id 0 means a second call
     * replaces the earlier alert instead of adding another.
     */
    public static void uiShowNotification(Context context, UserRecoverableAuthException e, String accountName) {
        NotificationManager manager = NotificationUtils.getNotificationManager(context);
        PendingIntent pendingIntent = NotificationUtils.getMainEntryPointPendingIntent(context);
        Resources resources = context.getResources();
        Notification.Builder nb = new Notification.Builder(context)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setTicker(resources.getString(R.string.club_notification_permission_requested_title))
            .setContentTitle(resources.getString(R.string.club_notification_permission_requested_title))
            .setContentText(String.format(
                    resources.getString(R.string.club_notification_permission_requested_for_account),
                    accountName))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);
        Notification notification = CompatUtils.notificationBuild(nb);
        manager.notify(0, notification);
    }
}
