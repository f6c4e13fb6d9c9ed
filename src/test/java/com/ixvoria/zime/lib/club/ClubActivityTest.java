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

import com.android.billingclient.api.TestStore;
import com.ixvoria.stubs.cloud.CloudServerStub;
import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.zime.lib.club.ui.AppPremiumFragment;
import com.ixvoria.zime.lib.club.ui.SubscriptionChoiceFragment;
import com.ixvoria.zime.lib.club.user.ClubUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClubActivityTest {

    private static final String PREMIUM_SKU = "zenday_club_subs_plan_02_var_00";
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudServerStub server;

    @After
    public void tearDown() {
        TestStore.reset();
        if (server != null) server.stop();
    }

    /** Runs the main looper until the club page settles on a fragment of that class (the sync runs on a worker). */
    private Fragment waitForPage(ClubActivity activity, Class<?> page) throws InterruptedException {
        Fragment fragment = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            fragment = activity.getFragmentManager().findFragmentByTag("club fragment");
            if (page.isInstance(fragment)) break;
            Thread.sleep(50);
        }
        return fragment;
    }

    @Test
    public void unpaidShowsTheChoicePageThenAPaidPurchaseInTheStoreIsRestoredThroughTheServer() throws Exception {
        ClubActivity unpaid = Robolectric.buildActivity(ClubActivity.class).setup().get();
        assertTrue(waitForPage(unpaid, SubscriptionChoiceFragment.class) instanceof SubscriptionChoiceFragment);
        assertEquals(ClubUser.SubscriptionType.NO_SUBSCRIPTION, ClubHelper.checkPremiumType(unpaid));

        server = CloudServerStub.start();
        String dana = server.addUser("dana@example.org");
        AccountManager accounts = AccountManager.get(context);
        accounts.addAccountExplicitly(new Account("dana@example.org", "com.google"), null, null);
        Bundle userData = new Bundle();
        userData.putString("server_url", server.getRootUrl());
        accounts.addAccountExplicitly(new SubscriptionService(context).getAccount("dana@example.org"), null, userData);
        TestStore.open(Collections.singletonMap(PREMIUM_SKU, "2,90 €"), true);
        TestStore.buy(PREMIUM_SKU);

        ClubActivity activity = Robolectric.buildActivity(ClubActivity.class).setup().get();

        assertTrue(waitForPage(activity, AppPremiumFragment.class) instanceof AppPremiumFragment);
        assertEquals("active", server.statusOf(dana, "app-premium"));
        assertEquals(ClubUser.SubscriptionType.APP_PREMIUM, ClubHelper.checkPremiumType(activity));
    }
}
