// Stand-in for the in-app billing v3 helper (IabHelper) that talks to Play; only the members the app calls.
// It serves both copies of the helper (ClubActivity here, fr.gardatro.shoplib.ShopHelper through its key
// constructor). Play can't be had: it answers unpaid (setup reports billing unavailable) unless test code
// hands in the stand-in store (com.android.billingclient.api.Store). Every purchase still goes through the
// caller's signature check.
package com.ixvoria.lib.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Store;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_NOT_SET_UP = -1010;

    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private final String mPackageName;
    private final ISecurity mSecurity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Store mStore;
    private boolean mSetupDone;
    private boolean mDisposed;

    public IabHelper(Context context, ISecurity security) {
        mPackageName = context.getPackageName();
        mSecurity = security;
    }

    /** Key-based copy: the stand-in store signs nothing, so no purchase passes this key's signature check. */
    public IabHelper(Context context, String base64PublicKey) {
        this(context, new ISecurity() {
            @Override
            public boolean verifyPurchase(String signedData, String signature) {
                return false;
            }
        });
    }

    /**
     * Unlike the Play helper, setup binds to no billing service and does not throw on a second
     * call: it succeeds only when Store.get() gives a store, and the result is posted to the main
     * thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mStore = Store.get();
        mSetupDone = mStore != null;
        final IabResult result = mSetupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public boolean subscriptionsSupported() {
        return mSetupDone && !mDisposed;
    }

    /**
     * Where the Play helper throws IllegalStateException when not set up or disposed, this posts
     * an IABHELPER_NOT_SET_UP result; it looks only at the skus in moreSkus, all as subscriptions,
     * on the calling thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        final IabResult result;
        if (!subscriptionsSupported()) {
            result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        } else {
            for (String sku : moreSkus) {
                String price = mStore.priceOf(sku);
                if (querySkuDetails && price != null) {
                    inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_SUBS, sku, price));
                }
                Purchase purchase = toPurchase(mStore.purchaseOf(sku), ITEM_TYPE_SUBS);
                if (purchase != null && mSecurity.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    inventory.addPurchase(purchase);
                }
            }
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final IabResult result;
        Purchase purchase = null;
        if (!subscriptionsSupported()) {
            result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        } else {
            purchase = toPurchase(mStore.buy(sku, extraData), itemType);
            if (purchase == null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
            } else if (!mSecurity.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku);
                purchase = null;
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            }
        }
        final Purchase info = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, info);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, "");
    }

    /** The stand-in starts no store activity, so no activity result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    private void post(final Runnable r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    r.run();
                }
            }
        });
    }

    private Purchase toPurchase(com.android.billingclient.api.Purchase p, String itemType) {
        if (p == null) {
            return null;
        }
        return new Purchase(itemType, mPackageName, p.getSku(), p.getPurchaseToken(), p.getDeveloperPayload());
    }
}
