// Stand-in for the in-app billing v3 helper's SkuDetails (only the members the app calls).
package com.ixvoria.lib.inappbilling.util;

public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mPrice;

    SkuDetails(String itemType, String sku, String price) {
        mItemType = itemType;
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mItemType + " " + mSku + " " + mPrice;
    }
}
