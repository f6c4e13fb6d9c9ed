/*
 * Robolectric tests that call SyncAdapter.onPerformSync directly. Each test starts a local cloud
 * server before it runs; afterwards the server is stopped and the test billing store is reset.
 * signIn registers a Google account and the service's account of the same name, pointing the
 * latter at the server, and sync runs one pass and returns its SyncResult. One test pulls, clears
 * and pushes a paid purchase; the other pushes a purchase the store never sold.
 */
package com.ixvoria.subscription.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.billingclient.api.TestStore;
import com.ixvoria.cloud.zenday.model.SubscriptionKey;
import com.ixvoria.stubs.cloud.CloudServerStub;
import com.ixvoria.subscription.provider.SubscriptionContract;
import com.ixvoria.subscription.service.SubscriptionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The product id used both in the test store's catalogue and in the local purchases.
     */
    private static final String SKU = "zenday_club_subs_plan_02_var_00";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SubscriptionService service = new SubscriptionService(context);
    private CloudServerStub server;

    @Before
    public void startServer() throws Exception {
        server = CloudServerStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // TestStore is reset here so purchases from one test do not carry into the next.
        TestStore.reset();
    }

    /** The Google account signed in on the device and the club account pointing at the local server. */
    private Account signIn(String name) {
        AccountManager accounts = AccountManager.get(context);
        accounts.addAccountExplicitly(new Account(name, "com.google"), null, null);
        Account account = service.getAccount(name);
        Bundle userData = new Bundle();
        // The server's root URL goes into the account's user data under server_url, which is how
        // this account reaches the test's server.
        userData.putString("server_url", server.getRootUrl());
        accounts.addAccountExplicitly(account, null, userData);
        return account;
    }

    private SyncResult sync(Account account) {
        SyncResult result = new SyncResult();
        // One pass with an empty extras bundle and a null provider client; errors show up only in
        // the returned SyncResult.
        new SyncAdapter(context, true).onPerformSync(account, new Bundle(), SubscriptionContract.AUTHORITY, null, result);
        return result;
    }

    private void addLocalPurchase(String account, String token) throws Exception {
        service.addNewSubscription(account, new NewSubscription(new SubscriptionKey().setName("app-premium")
                .setPackageName(context.getPackageName()).setSubscriptionId(SKU).setToken(token)));
    }

    @Test
    public void syncPullsServerSubscriptionsClearsUnknownOnesAndPushesAPaidPurchase() throws Exception {
        String ann = server.addUser("ann@example.org");
        server.addUser("bob@example.org");
        // Ann's server subscription ends 20 days ahead, so the pull is expected to store it as
        // active.
        server.setSubscription(ann, "club-premium", "active", System.currentTimeMillis() + 20 * DAY);
        Account account = signIn("ann@example.org");
        long now = System.currentTimeMillis();
        // known locally from an earlier sync, gone from the server: NOT_FOUND clears it
        service.syncAddSubscription(ann, account.name, "club-premium-2", "s9", "active", now + 5 * DAY, now);
        // The store is opened with one priced product, which is then bought so that the local
        // purchase carries a token the store issued.
        TestStore.open(Collections.singletonMap(SKU, "1,99 €"), true);
        addLocalPurchase(account.name, TestStore.buy(SKU).getPurchaseToken());

        SyncResult result = sync(account);

        assertFalse(result.hasError());
        assertTrue(service.getStatus(account.name, "club-premium").isActive());
        assertTrue(service.getStatus(account.name, "club-premium-2").isUnknown());
        assertTrue(service.getStatus(account.name, "app-premium").isActive());
        // A pushed purchase is no longer pending locally, and the server records it as active.
        assertNull(service.getNewSubscription(account.name, "app-premium"));
        assertEquals("active", server.statusOf(ann, "app-premium"));
    }

    @Test
    public void unpaidPurchaseIsRefusedByTheServerAndStaysUnsynced() throws Exception {
        Account account = signIn("carl@example.org");
        // A token the store never issued.
        addLocalPurchase(account.name, "token-made-up");

        SyncResult result = sync(account);

        // The refusal counts as exactly one I/O exception, and the purchase stays new and inactive
        // locally.
        assertEquals(1, result.stats.numIoExceptions);
        assertTrue(service.getStatus(account.name, "app-premium").isNew());
        assertFalse(service.getStatus(account.name, "app-premium").isActive());
        assertNull(server.statusOf("1", "app-premium"));
    }
}
