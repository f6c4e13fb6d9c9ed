/*
 * Runs the club account sign-in against a local CloudServerStub whose root URL is passed through a
 * system property; after each test the server is stopped and the property cleared. signIn builds
 * the sign-in activity from an intent, polls the main looper until the activity starts the account
 * picker for result, answers with the given Google account name, then polls until the activity
 * finishes. The test starts from the intent that Authenticator's addAccount returns. It checks the
 * activity's result, the club account's stored server_url, its automatic sync, and the
 * subscription status that SubscriptionService reports.
 */
package com.ixvoria.zendayclub.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixvoria.stubs.cloud.CloudServerStub;
import com.ixvoria.subscription.provider.SubscriptionContract;
import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.zendaycloud.CloudConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CloudServerStub server;

    @After
    public void stopServer() {
        // Stopping the server and clearing the property keeps this URL out of later tests.
        server.stop();
        System.clearProperty(CloudConstants.SERVER_URL_SETTING);
    }

    /** Opens the sign-in screen with this intent, picks this Google account in its picker and waits until it closes. */
    public static ShadowActivity signIn(Intent start, String googleAccount) throws InterruptedException {
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Up to 100 tries 20 ms apart, about 2 seconds, for the activity to start the picker.
        for (int i = 0; i < 100 && shadow.peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The picker's answer carries the chosen name under AccountManager's account name key.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, googleAccount));
        // Up to 200 tries 20 ms apart, about 4 seconds, for the activity to finish.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadow;
    }

    @Test
    public void pickedGoogleAccountIsCheckedAgainstTheServerTheSettingNamesSyncedAndAddedForDailySync() throws Exception {
        server = CloudServerStub.start();
        System.setProperty(CloudConstants.SERVER_URL_SETTING, server.getRootUrl());
        String erin = server.addUser("erin@example.org");
        // The subscription ends 30 days from now, since 86400000 ms is one day.
        server.setSubscription(erin, "club-premium-2", "active", System.currentTimeMillis() + 86400000L * 30);
        // Adds the Google account that the picker's answer names.
        AccountManager.get(context).addAccountExplicitly(new Account("erin@example.org", "com.google"), null, null);
        // the system's add-account intent, which names no server
        Intent start = new Authenticator(context).addAccount(null, "com.ixvoria.zendayclub", null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);

        ShadowActivity shadow = signIn(start, "erin@example.org");

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("erin@example.org", shadow.getResultIntent().getStringExtra(AuthenticatorActivity.EXTRA_ACCOUNT_NAME));
        SubscriptionService service = new SubscriptionService(context);
        Account club = service.getAccount("erin@example.org");
        // The server URL, taken from the system property and not from the intent, is stored in the
        // club account's user data.
        assertEquals(server.getRootUrl(), AccountManager.get(context).getUserData(club, "server_url"));
        // The new club account is set to sync its subscription authority automatically.
        assertTrue(ContentResolver.getSyncAutomatically(club, SubscriptionContract.AUTHORITY));
        assertTrue(service.getStatus("erin@example.org", "club-premium-2").isActive());
    }
}
