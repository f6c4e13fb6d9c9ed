package fr.gardatro.shoplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopHelperV3Test {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One-element arrays let the anonymous listeners hand their results back to the test methods.
     */
    private final ShopHelperV3[] created = new ShopHelperV3[1];
    private final boolean[] purchased = new boolean[1];

    @After
    public void closeStore() {
        TestStore.reset();
    }

    private ShopHelperV3 create() {
        // Cleared first so a helper from an earlier create cannot satisfy the check on the next
        // one.
        created[0] = null;
        ShopHelperV3 helper = new ShopHelperV3(new ShopHelperV3.ShopPurchaseListener() {
            @Override
            public void onShopPurchased(boolean isNewSubscription, ShopHelperV3 shopHelper) {
                purchased[0] = isNewSubscription;
            }
        });
        helper.activity_onCreate(activity, new ShopHelperV3.ShopCreationListener() {
            @Override
            public void onShopCreated(ShopHelperV3 shopHelper) {
                created[0] = shopHelper;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void unavailableBillingStillTellsTheListenerAndStaysUnpaid() {
        ShopHelperV3 helper = create();
        assertEquals(helper, created[0]);
        assertFalse(helper.isSubscriptionActive());
        assertEquals("$2.90", helper.getPriceForPremium());
        helper.purchasePremium(activity);
        assertFalse(purchased[0]);
    }

    @Test
    public void onlyAPaidPremiumDonationCountsAsPremium() {
        Map<String, String> prices = new HashMap<>();
        prices.put("premium_donation", "$3.10");
        prices.put("zenday_club_subs_plan_02_var_00", "$1.00");
        TestStore.open(prices, true);
        // Bought before create, so this plan is already owned when the helper is created.
        TestStore.buy("zenday_club_subs_plan_02_var_00");
        ShopHelperV3 helper = create();
        assertEquals("$3.10", helper.getPriceForPremium());
        assertFalse(helper.isSubscriptionActive());

        helper.purchasePremium(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(purchased[0]);
        assertTrue(create().isSubscriptionActive());
    }
}
