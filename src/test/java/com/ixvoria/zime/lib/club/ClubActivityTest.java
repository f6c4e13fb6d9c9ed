/*
 * Runs the club activity against a test billing store, a cloud server stub and Robolectric's
 * account manager, and checks which page it settles on and what subscription it reports. The tests
 * cover three cases: an unpaid user who gets the choice page and whose later store purchase is
 * restored through the server; the go-premium button leading through a sign-in to an active app
 * premium on the server named by a system property; and store prices shown on the choice page.
 * Before each test, static state is cleared by reflection. After each test, the store, the server
 * URL property and any started server are reset. waitForPage lets the worker-thread sync finish
 * before pages are read.
 */
package com.ixvoria.zime.lib.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.ixvoria.stubs.cloud.CloudServerStub;
import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.zendayclub.authenticator.AuthenticatorActivityTest;
import com.ixvoria.zendaycloud.CloudConstants;
import com.ixvoria.zime.lib.club.ui.R;
import com.ixvoria.zime.lib.club.ui.AppPremiumFragment;
import com.ixvoria.zime.lib.club.ui.SubscriptionChoiceFragment;
import com.ixvoria.zime.lib.club.user.ClubUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClubActivityTest {

    /**
     * Store product id that the tests price, buy and expect the server to report as app premium.
     */
    private static final String PREMIUM_SKU = "zenday_club_subs_plan_02_var_00";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that start no server, which is why tearDown checks it.
     */
    private CloudServerStub server;

    /** The club user and the subscription service are kept in static fields, which would still hold an earlier test's. */
    @Before
    public void freshClubUser() throws ReflectiveOperationException {
        // Both fields are static, so set is called with a null target, and setAccessible lets the
        // write through regardless of their declared access.
        for (Field kept : new Field[] {ClubHelper.class.getDeclaredField("sClubUser"), SubscriptionService.class.getDeclaredField("sInstance")}) {
            kept.setAccessible(true);
            kept.set(null, null);
        }
    }

    @After
    public void tearDown() {
        TestStore.reset();
        // Clears the server URL that one test sets as a system property, so it cannot steer later
        // tests.
        System.clearProperty(CloudConstants.SERVER_URL_SETTING);
        if (server != null) server.stop();
    }

    /** Runs the main looper until the club page settles on a fragment of that class (the sync runs on a worker). */
    private Fragment waitForPage(ClubActivity activity, Class<?> page) throws InterruptedException {
        Fragment fragment = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Looks the page up in the framework fragment manager by tag, matching the
            // android.app.Fragment type used here.
            fragment = activity.getFragmentManager().findFragmentByTag("club fragment");
            if (page.isInstance(fragment)) break;
            Thread.sleep(50);
        }
        return fragment;
    }

    @Test
    public void unpaidShowsTheChoicePageThenAPaidPurchaseInTheStoreIsRestoredThroughTheServer() throws Exception {
        // This first activity is built with no accounts, store or server, so it must land on the
        // choice page with no subscription.
        ClubActivity unpaid = Robolectric.buildActivity(ClubActivity.class).setup().get();
        assertTrue(waitForPage(unpaid, SubscriptionChoiceFragment.class) instanceof SubscriptionChoiceFragment);
        assertEquals(ClubUser.SubscriptionType.NO_SUBSCRIPTION, ClubHelper.checkPremiumType(unpaid));

        server = CloudServerStub.start();
        String dana = server.addUser("dana@example.org");
        AccountManager accounts = AccountManager.get(context);
        // Adds a Google account and a club account from SubscriptionService.getAccount whose
        // server_url user data points at the stub, so the second activity's sync reaches this
        // server.
        accounts.addAccountExplicitly(new Account("dana@example.org", "com.google"), null, null);
        Bundle userData = new Bundle();
        userData.putString("server_url", server.getRootUrl());
        accounts.addAccountExplicitly(new SubscriptionService(context).getAccount("dana@example.org"), null, userData);
        TestStore.open(Collections.singletonMap(PREMIUM_SKU, "2,90 €"), true);
        // The purchase exists in the store before the second activity is built, so that activity
        // has to discover it rather than make it.
        TestStore.buy(PREMIUM_SKU);

        ClubActivity activity = Robolectric.buildActivity(ClubActivity.class).setup().get();

        assertTrue(waitForPage(activity, AppPremiumFragment.class) instanceof AppPremiumFragment);
        // The server holding "active" for app-premium shows that the store purchase was sent to
        // the server, not just read locally.
        assertEquals("active", server.statusOf(dana, "app-premium"));
        assertEquals(ClubUser.SubscriptionType.APP_PREMIUM, ClubHelper.checkPremiumType(activity));
    }

    @Test
    public void goPremiumSignsInThroughThePickerAtTheServerTheSettingNamesThenBuysAndSyncsAppPremium() throws Exception {
        server = CloudServerStub.start();
        System.setProperty(CloudConstants.SERVER_URL_SETTING, server.getRootUrl());
        String fay = server.addUser("fay@example.org");
        AccountManager.get(context).addAccountExplicitly(new Account("fay@example.org", "com.google"), null, null);
        TestStore.open(Collections.singletonMap(PREMIUM_SKU, "2,90 €"), true);
        ClubActivity activity = Robolectric.buildActivity(ClubActivity.class).setup().get();
        waitForPage(activity, SubscriptionChoiceFragment.class).getView().findViewById(R.id.intro_go_app_premium_button).performClick();

        // The go-premium click starts an activity for result, which is taken as the sign-in
        // request.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Runs the authenticator on that intent for the given address and returns its shadow,
        // whose result code and intent are fed back below.
        ShadowActivity authenticator = AuthenticatorActivityTest.signIn(signIn.intent, "fay@example.org");
        // receiveResult delivers the authenticator's result to the club activity, which continues
        // to the purchase and sync.
        shadowOf(activity).receiveResult(signIn.intent, authenticator.getResultCode(), authenticator.getResultIntent());

        assertTrue(waitForPage(activity, AppPremiumFragment.class) instanceof AppPremiumFragment);
        assertEquals(server.getRootUrl(), AccountManager.get(context).getUserData(
                new SubscriptionService(context).getAccount("fay@example.org"), "server_url"));
        assertEquals("active", server.statusOf(fay, "app-premium"));
    }

    @Test
    public void withAClubAccountTheChoicePageShowsTheStorePrices() throws Exception {
        // Only a club account is added, with no server URL user data and no server.
        AccountManager.get(context).addAccountExplicitly(new SubscriptionService(context).getAccount("gus@example.org"), null, null);
        Map<String, String> prices = new HashMap<>();
        prices.put(PREMIUM_SKU, "3,20 €");
        prices.put("zenday_club_subs_plan_01_var_02", "6,10 €");
        // Two products are priced. The page is expected to append " / month" to each price, so
        // "3,20 €" shows as "3,20 € / month".
        TestStore.open(prices, false);

        ClubActivity activity = Robolectric.buildActivity(ClubActivity.class).setup().get();

        View page = waitForPage(activity, SubscriptionChoiceFragment.class).getView();
        assertEquals("3,20 € / month", ((TextView) page.findViewById(R.id.premiumPriceView)).getText().toString());
        assertEquals("6,10 € / month", ((TextView) page.findViewById(R.id.clubPriceView)).getText().toString());
    }
}
