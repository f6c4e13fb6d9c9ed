/*
 * Wraps a SubscriptionKey describing a purchase made on the device, and rebuilds one from stored
 * ContentValues. fromCursorValues splits the "purchase_key" column into package name, subscription
 * id and token, and adds the payload and signature columns. Equality, hashing and text form all
 * delegate to the key, so two instances with equal keys are interchangeable in sets and maps.
 */
package com.ixvoria.subscription.sync;

import android.content.ContentValues;

import com.ixvoria.cloud.zenday.model.SubscriptionKey;

public class NewSubscription {
    /**
     * Concatenating null gives the text "null", so a key part written from a null value is read
     * back as absent.
     */
    static String NULL_STR = ""+null;
    
    public NewSubscription() {
        super();
    }

    public NewSubscription(SubscriptionKey subscriptionKey) {
        super();
        this.subscriptionKey = subscriptionKey;
    }

    public NewSubscription(String subscriptionName) {
        super();
        this.subscriptionKey = new SubscriptionKey();
        this.subscriptionKey.setName(subscriptionName);
    }

    /**
     * Field initializers run before constructor bodies, so the no-argument constructor keeps this
     * fresh key and the other constructors replace it.
     */
    SubscriptionKey subscriptionKey = new SubscriptionKey();

    public SubscriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    /**
     * Returns null when "purchase_key" is missing or holds fewer than two slashes. Only the first
     * two slashes split it: "com.app/sub1/tok/en" gives package "com.app", id "sub1" and token
     * "tok/en".
     */
    public static NewSubscription fromCursorValues(ContentValues cv) {
        NewSubscription  res = null;
        String purchaseKey = cv.getAsString("purchase_key");
        if (purchaseKey != null) {
            int beginIndex = purchaseKey.indexOf('/');
            if (beginIndex >= 0) {
                String packageName = purchaseKey.substring(0, beginIndex);
                if (packageName.equals(NULL_STR)) packageName = null;
                purchaseKey = purchaseKey.substring(beginIndex+1);
                
                beginIndex = purchaseKey.indexOf('/');
                if (beginIndex >= 0) {
                    String subscriptionId = purchaseKey.substring(0, beginIndex);
                    if (subscriptionId.equals(NULL_STR)) subscriptionId = null;
                    String token = purchaseKey.substring(beginIndex+1);
                    if (token.equals(NULL_STR)) token = null;
                
                    // The key's name comes from the "name" column.
                    res = new NewSubscription( cv.getAsString("name") );
                    com.ixvoria.cloud.zenday.model.SubscriptionKey key = res.getSubscriptionKey();
                    if (subscriptionId != null) key.setSubscriptionId(subscriptionId);
                    if (packageName != null) key.setPackageName(packageName);
                    if (token != null) key.setToken(token);
                    String payload = cv.getAsString("payload_key");
                    if (payload != null) key.setPayload(payload);
                    String signature = cv.getAsString("signature_key");
                    if (signature != null) key.setSignature(signature);
                    
                }
            }
        }
        return res;
    }
    
    @Override
    public int hashCode() {
        return getSubscriptionKey().hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        // An object of any other type falls back to identity equality.
        return obj instanceof NewSubscription ? getSubscriptionKey().equals(((NewSubscription)obj).getSubscriptionKey()) : super.equals(obj);
    }
    @Override
    public String toString() {
        return getSubscriptionKey().toString();
    }
}
