/*
 * Wraps the Play Billing client around one premium subscription product. activity_onCreate must
 * run first, because billingClient is null until then. It builds and connects the client, loads
 * details for the listed SKUs into the inventory map and then calls the creation listener.
 * isSubscriptionActive and getPriceForPremium read the client and the inventory. purchasePremium
 * starts a purchase whose outcome arrives in onPurchasesUpdated and goes to the purchase listener
 * given to the constructor.
 */
package fr.gardatro.shoplib;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShopHelperV3 implements PurchasesUpdatedListener {

    private static final String PREMIUM_DONATION_SKU = "premium_donation";

    private static final String[] SUBSCRIPTION_ALL_SKUS = {
            PREMIUM_DONATION_SKU,
            "zenday_club_subs_plan_01_var_02",
            "zenday_club_subs_plan_01_var_00",
            "zenday_club_subs_plan_01_var_01",
            "zenday_club_subs_plan_02_var_00"
    };

    public interface ShopCreationListener {
        public void onShopCreated(ShopHelperV3 shopHelper);
    }

    public interface ShopPurchaseListener {
        public void onShopPurchased(boolean isNewSubscription, ShopHelperV3 shopHelper);
    }

    private BillingClient billingClient;
    private final ShopPurchaseListener purchaseListener;
    /**
     * Product details keyed by SKU and filled by querySkuDetails. The map stays empty if setup or
     * the query fails, and then the purchase and price methods fall back.
     */
    private final HashMap<String, SkuDetails> inventory = new HashMap<>();

    public ShopHelperV3(ShopPurchaseListener listener) {
        purchaseListener = listener;
    }

    public void activity_onCreate(Activity activity, final ShopCreationListener listener) {

        // Registers this object as the listener for purchase updates; the library requires pending
        // purchases to be enabled before build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // On any other response the creation listener is called right away with an empty
                // inventory, so the screen can still leave its loading state.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready
                    querySkuDetails(listener);
                } else {
                    listener.onShopCreated(ShopHelperV3.this);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Asks for all listed SKUs as subscriptions, and SKUs the store does not return are absent
     * from the map. The creation listener runs after the map is filled, whatever the response
     * code.
     */
    private void querySkuDetails(final ShopCreationListener listener) {
        final List<String> skuList = new ArrayList<>();
        Collections.addAll(skuList, SUBSCRIPTION_ALL_SKUS);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailslist) {
                if (skuDetailslist != null) {
                    for(SkuDetails skuDetails : skuDetailslist) {
                        inventory.put(skuDetails.getSku(), skuDetails);
                    }
                }
                listener.onShopCreated(ShopHelperV3.this);
            }
        });

    }

    /**
     * The flow starts only if details for the premium SKU were loaded. OK or ITEM_ALREADY_OWNED
     * counts as a successful launch and reports nothing here, leaving the outcome to
     * onPurchasesUpdated. Any other result, or missing details, reports false at once.
     */
    public void purchasePremium(Activity activity) {
        final SkuDetails skuDetails = inventory.get(PREMIUM_DONATION_SKU);
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
            boolean success = (responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) ||
                    (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK);
            if (!success) {
                purchaseListener.onShopPurchased(false, ShopHelperV3.this);
            }
        } else {
            purchaseListener.onShopPurchased(false, ShopHelperV3.this);
        }
    }

    /**
     * Synchronous check of the client's cached subscription purchases. It returns true only when
     * the response is OK or ITEM_ALREADY_OWNED and a premium SKU purchase is in PURCHASED state;
     * pending purchases, other SKUs, errors and nulls give false.
     */
    public boolean isSubscriptionActive() {
        final Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchases != null) {
            final BillingResult billingResult = purchases.getBillingResult();
            if (billingResult != null) {
                final int responseCode = billingResult.getResponseCode();
                final boolean success = (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) ||
                        (responseCode == BillingClient.BillingResponseCode.OK);
                if (success) {
                    List<Purchase> purchasesList = purchases.getPurchasesList();
                    if (purchasesList != null) {
                        for( final Purchase purchase : purchasesList) {
                            if (TextUtils.equals(purchase.getSku(), PREMIUM_DONATION_SKU)
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the store's formatted price, or a fixed string when the premium details are not in
     * the inventory.
     */
    public String getPriceForPremium() {
        final SkuDetails skuDetails = inventory.get(PREMIUM_DONATION_SKU);
        if (skuDetails != null) {
            return skuDetails.getPrice();
        }
        return "$2.90";
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Each purchase goes through handlePurchase. The flag passed on is true when any purchase
        // is in PURCHASED state, whatever its SKU, so a purchase that is only pending gives false.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            boolean purchased = false;
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased = true;
                }
            }
            purchaseListener.onShopPurchased(purchased, ShopHelperV3.this);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseListener.onShopPurchased(false, ShopHelperV3.this);
        } else {
            purchaseListener.onShopPurchased(false, ShopHelperV3.this);
        }
    }

    /**
     * Acknowledges completed purchases that are not yet acknowledged, as Play Billing requires for
     * a purchase to be kept; pending purchases are skipped, and the result of the acknowledgement
     * is not inspected.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                });
            }
        }

    }

}
