// Stand-in for the in-app billing v3 helper's Purchase (only the members the app calls). The stand-in
// store signs nothing: the signature is empty, so only a caller's check that accepts it lets it through.
package com.ixvoria.lib.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public enum PurchaseState {
        PURCHASED(0), CANCELED(1), REFUNDED(2);

        private final int state;

        PurchaseState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    private final String mItemType;
    private final String mPackageName;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;
    private final String mOriginalJson;

    /**
     * Builds its JSON from the given fields instead of parsing Play's purchase JSON and signature,
     * as the real helper's constructor does.
     */
    Purchase(String itemType, String packageName, String sku, String token, String developerPayload) {
        mItemType = itemType;
        mPackageName = packageName;
        mSku = sku;
        mToken = token;
        mDeveloperPayload = developerPayload;
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", packageName).put("productId", sku).put("purchaseToken", token)
                    .put("purchaseState", PurchaseState.PURCHASED.getState()).put("developerPayload", developerPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mOriginalJson = json.toString();
    }

    public String getItemType() {
        return mItemType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * This is always PURCHASED here, where the real helper reads the state from the purchase JSON.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED.getState();
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
