/*
 * Wraps the in-app billing helper so an activity can set up billing, query a fixed list of
 * products and buy the premium donation subscription. activity_onCreate must run first: it builds
 * the helper with the transformed key, starts setup and then queries inventory asynchronously. It
 * reports back once through ShopCreationListener with whatever inventory was stored.
 * isSubscriptionActive and getPriceForPremium read that stored inventory, and purchasePremium
 * needs the helper, which activity_onDestroy disposes and clears.
 */
package fr.gardatro.shoplib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvoria.lib.inappbilling.util.IabHelper;
import com.ixvoria.lib.inappbilling.util.IabResult;
import com.ixvoria.lib.inappbilling.util.Inventory;
import com.ixvoria.lib.inappbilling.util.Purchase;
import com.ixvoria.lib.inappbilling.util.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hepler class to manager Google Play In-App purchase
 */
public class ShopHelper {
    private static final String TAG = "ShopHelper";

    /**
     * Passed to the purchase flow so the result coming back through activity_onActivityResult can
     * be matched to this purchase.
     */
    private static final int REQCODE_PURCHASE_PREMIUM = 0x1234;

    /**
     * Held weakly so this object does not keep the context alive.
     */
    private WeakReference<Context> mContext;
    private IabHelper mHelper;

    private static final String PREMIUM_DONATION_NAME = "premium_donation";
    /**
     * Stays null until an inventory query succeeds; the price and subscription checks treat null
     * as nothing known.
     */
    private Inventory mInventory;


    /**
     * Order matters: isSubscriptionActive checks names in this order.
     */
    private String[] mSubscriptionNames = new String[]{PREMIUM_DONATION_NAME, "zenday_club_subs_plan_01_var_02", "zenday_club_subs_plan_01_var_00", "zenday_club_subs_plan_01_var_01", "zenday_club_subs_plan_02_var_00"};



    public ShopHelper(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    public void activity_onCreate(final Activity activity, String base64puk, final ShopCreationListener listener) {
        // The incoming key is run through revertKey before the helper uses it.
        final String finalBase64puk = revertKey(base64puk);

        mHelper = new IabHelper(activity, finalBase64puk);

        mHelper.startSetup(new  IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "onIabSetupFinished success = " + result.isSuccess());

                // Asks for these products, with details (first argument true), so prices become
                // available.
                ArrayList<String> sl = new ArrayList<>(Arrays.asList(mSubscriptionNames));
                if (result.isSuccess()) {
                    mHelper.queryInventoryAsync(true, sl, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (result.isSuccess()) {
                                // Stored only on success, so a failed query leaves the previous
                                // value, null on a first run.
                                mInventory = inv;
                            }
                            // Called on both query outcomes, so the listener hears back exactly
                            // once per successful setup.
                            notifyListener(listener);
                        }
                    });
                }
                else {
                    notifyListener(listener);
                }
            }
        });
    }



    /**
     * Returns false when the helper is missing, such as before activity_onCreate or after
     * activity_onDestroy.
     */
    public boolean activity_onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public void activity_onResume(Activity activity) {
    }

    public void activity_onPause(Activity activity) {
    }

    /**
     * Nulling the helper makes later purchases report failure instead of using a disposed helper.
     */
    public void activity_onDestroy(Activity activity) {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    // Mirrors lowercase letters (a<->z) and digits (0<->9); other characters are kept
    public String revertKey(String key) {
        StringBuilder sb = new StringBuilder(key.length());

        for(int i=0; i<key.length(); i++) {
            char c = key.charAt(i);
            // Example: 'b' is 1 past 'a', so it becomes 'z' minus 1, 'y'; likewise '3' becomes
            // '6'.
            if (c >= 'a' && c <= 'z') {
                c = (char) ('z' - (c-'a'));
            }
            else if (c >= '0' && c <= '9') {
                c = (char) ('9' - (c-'0'));
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public interface ShopCreationListener {
        void onShopCreated(ShopHelper sh, Inventory inv);
    }

    /**
     * A null listener is ignored here.
     */
    private void notifyListener(ShopCreationListener listener) {
        if (listener != null) {
            listener.onShopCreated(this, mInventory);
        }
    }

    public boolean isSubscriptionActive() {
        if (mInventory != null) {
            // The first name with any purchase decides the result, even if that purchase is not in
            // the purchased state.
            for(String sub : mSubscriptionNames) {
                Purchase purchase = mInventory.getPurchase(sub);
                if (purchase != null) {
                    return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED.getState();
                }
            }
        }
        return false;
    }


    public String getPriceForPremium() {
        if (mInventory != null) {
            SkuDetails sku = mInventory.getSkuDetails(PREMIUM_DONATION_NAME);
            if (sku != null) {
                return sku.getPrice();
            }
        }
        return "$2.90"; // fallback when no price is known
    }

    public interface ShopPurchaseListener {
        void onShopPurchased(ShopHelper sh, boolean success);
    }

    /**
     * The listener is called without a null check, so callers must pass one.
     */
    public void purchasePremium(Activity activity, final ShopPurchaseListener listener) {
        if (mHelper != null) {
            mHelper.launchSubscriptionPurchaseFlow(activity, PREMIUM_DONATION_NAME, REQCODE_PURCHASE_PREMIUM, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    listener.onShopPurchased(ShopHelper.this, result.isSuccess());
                }
            });
        }
        else {
            // Reports failure immediately when setup never ran or the helper was disposed.
            listener.onShopPurchased(this, false);
        }
    }
}
