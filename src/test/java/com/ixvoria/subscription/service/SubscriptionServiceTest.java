/*
 * Robolectric tests of SubscriptionService. One test stores a local purchase and reads it back as
 * new, dirty and limited to its own account. The other writes rows the way the sync does, checks
 * how the status follows the state and date passed in, and checks that a server clear keeps the
 * row but empties its state. Each test builds its own service on the Robolectric application.
 */
package com.ixvoria.subscription.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.ixvoria.cloud.zenday.model.SubscriptionKey;
import com.ixvoria.subscription.provider.SubscriptionContract;
import com.ixvoria.subscription.sync.NewSubscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionServiceTest {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the product becomes a long at the last factor.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SubscriptionService service = new SubscriptionService(context);

    @Test
    public void newLocalPurchaseIsStoredDirtyAndReadBackAsNew() throws Exception {
        SubscriptionKey key = new SubscriptionKey().setName("app-premium").setPackageName("com.ixvoria.zime")
                .setSubscriptionId("zenday_club_subs_plan_02_var_00").setToken("tok/1").setPayload("acc-7");
        // The key carries a token and a payload; only the token is read back below.
        service.addNewSubscription("ann@example.org", new NewSubscription(key));

        SubscriptionStatus status = service.getStatus("ann@example.org", "app-premium");
        assertTrue(status.isNew());
        assertFalse(status.isActive());
        assertFalse(status.isMarkedAsExpiredOrCancelled());
        assertEquals("tok/1", service.getNewSubscription("ann@example.org", "app-premium").getSubscriptionKey().getToken());
        Cursor c = service.query("ann@example.org", "app-premium");
        assertTrue(c.moveToFirst());
        // DIRTY is 1 for a locally added purchase, while rows written through the sync calls read
        // 0.
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow(SubscriptionContract.Subscriptions.DIRTY)));
        c.close();
        // Another account gets null rather than a status object, so a missing row must be handled
        // by the caller.
        assertNull(service.getStatus("bob@example.org", "app-premium"));
    }

    @Test
    public void syncedRowsReplaceEachOtherAndExpiryKeepsItsGracePeriod() throws Exception {
        long now = System.currentTimeMillis();
        // The arguments after the state are a date and the current time. With the date 10 days
        // back the row still counts as active; with 16 days back it does not, so the grace window
        // ends between those two values.
        service.syncAddSubscription("u1", "ann@example.org", "club-premium", "s1", "active", now - 10 * DAY, now);
        assertTrue(service.getStatus("ann@example.org", "club-premium").isActive());

        service.syncAddSubscription("u1", "ann@example.org", "club-premium", "s1", "active", now - 16 * DAY, now);
        assertFalse(service.getStatus("ann@example.org", "club-premium").isActive());

        // A cancelled state is not active even with a date 30 days ahead.
        service.syncAddSubscription("u1", "ann@example.org", "club-premium", "s1", "cancelled", now + 30 * DAY, now);
        SubscriptionStatus cancelled = service.getStatus("ann@example.org", "club-premium");
        assertFalse(cancelled.isActive());
        assertTrue(cancelled.isMarkedAsExpiredOrCancelled());

        // cleared by the server: no state at all, which must not throw
        service.syncClearSubscription("u1", "ann@example.org", "club-premium");
        SubscriptionStatus cleared = service.getStatus("ann@example.org", "club-premium");
        assertTrue(cleared.isUnknown());
        assertFalse(cleared.isMarkedAsExpiredOrCancelled());
        // The payload "u1" passed to the earlier writes survives the clear.
        assertEquals("u1", service.getDeveloperPayload("ann@example.org", "club-premium"));
        Cursor c = service.query("ann@example.org", "club-premium");
        // Repeated sync writes for the same account and name leave one row.
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow(SubscriptionContract.Subscriptions.DIRTY)));
        c.close();
    }
}
