// Test code only: the store the billing stand-ins ask (stubs/.../Store), handed in by open and taken back by reset.
// It offers the given prices and, when told the buyer pays, sells. Outside the tests no store is set: unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TestStore extends Store {

    private final boolean buyerPays;
    private final Map<String, String> prices = new HashMap<>();
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private int tokens;

    private TestStore(Map<String, String> skuPrices, boolean pays) {
        buyerPays = pays;
        prices.putAll(skuPrices);
    }

    /** Opens the store, offering these skus at these prices; the buyer pays when asked if pays. */
    public static void open(Map<String, String> skuPrices, boolean pays) {
        Store.set(new TestStore(skuPrices, pays));
    }

    /** Closes the store and forgets every purchase. */
    public static void reset() {
        Store.set(null);
    }

    /** A purchase made in the open store, as if bought earlier. */
    public static Purchase buy(String sku) {
        return Store.get().buy(sku, null);
    }

    @Override
    public synchronized String priceOf(String sku) {
        return prices.get(sku);
    }

    @Override
    public synchronized Purchase purchaseOf(String sku) {
        return owned.get(sku);
    }

    @Override
    public synchronized Purchase buy(String sku, String developerPayload) {
        if (!buyerPays || !prices.containsKey(sku)) {
            return null;
        }
        Purchase purchase = new Purchase(sku, "token-" + sku + "-" + (++tokens), Purchase.PurchaseState.PURCHASED);
        purchase.developerPayload = developerPayload;
        owned.put(sku, purchase);
        return purchase;
    }

    @Override
    synchronized List<Purchase> purchases() {
        return new ArrayList<>(owned.values());
    }

    @Override
    synchronized boolean acknowledge(String token) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getPurchaseToken().equals(token)) {
                purchase.acknowledged = true;
                return true;
            }
        }
        return false;
    }
}
