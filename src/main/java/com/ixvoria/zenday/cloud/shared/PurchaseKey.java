package com.ixvoria.zenday.cloud.shared;

/**
 * Identifies a store purchase by package, subscription id and token.
 */
public class PurchaseKey {
    private final String packageName;
    private final String subscriptionId;
    private final String token;

    public PurchaseKey(String packageName, String subscriptionId, String token) {
        this.packageName = packageName;
        this.subscriptionId = subscriptionId;
        this.token = token;
    }

    /**
     * "package/subscriptionId/token"; a null part is written as "null".
     */
    public String getFullId() {
        return packageName + "/" + subscriptionId + "/" + token;
    }
}
