// Stand-in store behind the billing stand-ins (not part of Play Billing; also read by the IabHelper stand-in).
// Closed by default: billing is unavailable and nothing is owned. Only test code opens it, offers prices and
// lets a buyer pay.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TestStore {

    private static boolean open;
    private static boolean buyerPays;
    private static final Map<String, String> prices = new HashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int tokens;

    private TestStore() {
    }

    /** Test code only: opens the store, offering these skus at these prices; the buyer pays when asked if buyerPays. */
    public static synchronized void open(Map<String, String> skuPrices, boolean pays) {
        open = true;
        buyerPays = pays;
        prices.putAll(skuPrices);
    }

    /** Test code only: closes the store and forgets every purchase. */
    public static synchronized void reset() {
        open = false;
        buyerPays = false;
        prices.clear();
        owned.clear();
    }

    public static synchronized boolean isOpen() {
        return open;
    }

    public static synchronized String priceOf(String sku) {
        return prices.get(sku);
    }

    public static synchronized Purchase purchaseOf(String sku) {
        return owned.get(sku);
    }

    public static synchronized Purchase buy(String sku) {
        return buy(sku, null);
    }

    public static synchronized Purchase buy(String sku, String developerPayload) {
        if (!open || !buyerPays || !prices.containsKey(sku)) {
            return null;
        }
        Purchase purchase = new Purchase(sku, "token-" + sku + "-" + (++tokens), Purchase.PurchaseState.PURCHASED);
        purchase.developerPayload = developerPayload;
        owned.put(sku, purchase);
        return purchase;
    }

    static synchronized List<Purchase> purchases() {
        return new ArrayList<>(owned.values());
    }

    static synchronized boolean acknowledge(String token) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getPurchaseToken().equals(token)) {
                purchase.acknowledged = true;
                return true;
            }
        }
        return false;
    }
}
