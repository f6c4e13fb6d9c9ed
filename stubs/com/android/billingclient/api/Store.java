// Stand-in seam behind the billing stand-ins (not part of Play Billing): the store that BillingClient, the IabHelper
// stand-in and the cloud server stand-in ask. The program hands none in, so billing is unavailable and nothing is
// owned; only test code in this package (src/test/.../TestStore) sets one, and only it can sell.
package com.android.billingclient.api;

import java.util.List;

public abstract class Store {

    private static Store current;

    /** The store test code handed in, or null: no store, hence unpaid. */
    public static synchronized Store get() {
        return current;
    }

    /** Package-private: only test code in this package hands a store in (null takes it back). */
    static synchronized void set(Store store) {
        current = store;
    }

    public abstract String priceOf(String sku);

    public abstract Purchase purchaseOf(String sku);

    /** The purchase made if the buyer pays, else null. */
    public abstract Purchase buy(String sku, String developerPayload);

    abstract List<Purchase> purchases();

    abstract boolean acknowledge(String token);
}
