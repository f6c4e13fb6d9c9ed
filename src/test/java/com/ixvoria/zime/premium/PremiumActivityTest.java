/*
 * Runs PremiumActivity under Robolectric against whatever billing store test code hands in. With
 * none, billing is unavailable, the fallback price shows and a tap buys nothing. With a store that
 * sells premium_donation, its price shows and a tap makes the user a member and saves the flag. A
 * later start then finds the membership again even after that flag is cleared.
 */
package com.ixvoria.zime.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.zime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * The store sits in a static field, so it is cleared after each test rather than leaking into
     * the next one.
     */
    @After
    public void closeStore() {
        TestStore.reset();
    }

    private PremiumActivity start() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Setup returns before the billing answers posted to the main looper have run; idling runs
        // them so the views show their final state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void unpaidBillingUnavailableLeavesLoaderWithFallbackPrice() {
        PremiumActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.loaderView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alreadyMemberView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribeButton).getVisibility());
        assertEquals("$2.90 per month", ((TextView) activity.findViewById(R.id.perMonthView)).getText().toString());
        // A tap cannot buy anything: still no member.
        activity.findViewById(R.id.subscribeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.alreadyMemberView).getVisibility());
        assertFalse(Prefs.getPremiumDonation(activity));
    }

    @Test
    public void paidOnlyInTestStoreBuysPremiumThenNextStartIsMember() {
        TestStore.open(Collections.singletonMap("premium_donation", "3,50 €"), true);
        PremiumActivity activity = start();
        assertEquals("3,50 € per month", ((TextView) activity.findViewById(R.id.perMonthView)).getText().toString());
        assertFalse(Prefs.getPremiumDonation(activity));

        activity.findViewById(R.id.subscribeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alreadyMemberView).getVisibility());
        assertTrue(Prefs.getPremiumDonation(activity));

        // Clearing the saved flag makes the next start prove membership from the store's owned
        // purchase, which must set the flag again.
        Prefs.updatePremiumDonation(activity, false);
        PremiumActivity again = start();
        assertEquals(View.VISIBLE, again.findViewById(R.id.alreadyMemberView).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.subscribeButton).getVisibility());
        assertTrue(Prefs.getPremiumDonation(again));
    }
}
