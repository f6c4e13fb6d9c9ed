/*
 * Base for a club member. It holds the account name, the subscription name and an on/off entry for
 * every ClubFeature, plus a static table from store SKU to subscription name. Subclasses decide
 * the premium type and switch features through the protected enable/disable helpers.
 * setSubscription resolves a purchase's SKU to a name before handing the purchase to the
 * subclass's setUserSubscription.
 */
package com.ixvoria.zime.lib.club.user;

import android.app.Activity;
import android.content.Context;

import com.ixvoria.lib.inappbilling.util.Purchase;
import com.ixvoria.zenday.cloud.shared.Subscription;
import com.ixvoria.zime.lib.club.ClubFeature;

import java.util.Date;
import java.util.HashMap;

public abstract class ClubUser {

    public enum SubscriptionType {
        NO_SUBSCRIPTION, OLD_CLUB, NEW_CLUB, APP_PREMIUM
    };

    public static final String CLUB_OLD_SKU = "zenday_club_subs_plan_01_var_01";
    public static final String CLUB_NEW_SKU = "zenday_club_subs_plan_01_var_02";
    public static final String PREMIUM_SKU = "zenday_club_subs_plan_02_var_00";

    /**
     * Static, so it is shared by all instances; an sku with no entry maps to null.
     */
    private static HashMap<String, String> sSkuToNames = new HashMap<String, String>();
    static {
        sSkuToNames.put(CLUB_OLD_SKU, Subscription.ClubPremium.NAME);
        sSkuToNames.put(CLUB_NEW_SKU, Subscription.ClubPremium2.NAME);
        sSkuToNames.put(PREMIUM_SKU, Subscription.AppPremium.NAME);
    }

    public String getSubscriptionNameForSku(String sku) {
        return sSkuToNames.get(sku);
    }

    /**
     * The constructor puts false for each ClubFeature value, so every enum value has an entry
     * before any lookup or toggle reads it.
     */
    HashMap<ClubFeature, Boolean> mFeaturesMap = new HashMap<ClubFeature, Boolean>();

    public static interface OnAccountSyncedListener {
        /**
         * Called when the account has been synced to server.
         *
         * @param succeed if the sync succeed, this parameter is set to true
         */
        public void onAccountSyncedToServer(boolean succeed);
    }

    /**
     * The subset that premium status switches on and off as a group; features outside it change
     * only through the all-features helpers.
     */
    static ClubFeature[] sClubPremiumFeatures = new ClubFeature[] {
            ClubFeature.AUTOREPEAT,
            ClubFeature.COACH,
            ClubFeature.NOTIFICATIONS,
            ClubFeature.MENU_PREMIUM,
            ClubFeature.MONTHVIEW_FULL,
            ClubFeature.TASKCENTER,
    };

    /**
     * Package-private, so subclasses in this package write these fields directly.
     */
    String mAccountName;
    String mSubscriptionName;

    public ClubUser(final Context theContext) {
        for (ClubFeature feature : ClubFeature.values()) {
            mFeaturesMap.put(feature, false);
        }
    }

    public abstract SubscriptionType initCurrentUser(Context theContext);

    public abstract SubscriptionType checkPremiumType();

    public String getAccountName() {
        return mAccountName;
    }

    public abstract String getPayloadForSubscription(String subscriptionId);


    public abstract void selectAccountName(Activity activity, int requestCode);

    public boolean hasFeature(ClubFeature feature) {
        return mFeaturesMap.get(feature);
    }

    private void enableFeature(ClubFeature feature) {
        mFeaturesMap.put(feature, true);
    }

    private void disableFeature(ClubFeature feature) {
        mFeaturesMap.put(feature, false);
    }

    private void toggleFeature(ClubFeature feature) {
        // Flips the feature's current value, so toggling twice restores it.
        mFeaturesMap.put(feature, !mFeaturesMap.get(feature));
    }

    protected void enableClubPremiumFeatures() {
        for (ClubFeature feature : sClubPremiumFeatures) {
            enableFeature(feature);
        }
    }

    protected void disableClubPremiumFeatures() {
        for (ClubFeature feature : sClubPremiumFeatures) {
            disableFeature(feature);
        }
    }

    protected void enableAllFeatures() {
        for (ClubFeature feature : ClubFeature.values()) {
            enableFeature(feature);
        }
    }

    protected void disableAllFeatures() {
        for (ClubFeature feature : ClubFeature.values()) {
            disableFeature(feature);
        }
    }

    /**
     * Flips each feature on its own. After enableClubPremiumFeatures, for example, this leaves the
     * six premium features off and every other feature on.
     */
    public void toggleAllFeatures() {
        for (ClubFeature feature : ClubFeature.values()) {
            this.toggleFeature(feature);
        }
    }

    public String getSubscriptionName() {
        return mSubscriptionName;
    }

    void setSubscriptionName(String theSubscriptionName) {
        mSubscriptionName = theSubscriptionName;
    }

    public abstract Date getExpirationDate();

    abstract void setUserSubscription(Activity activity, Purchase purchase);

    public void setSubscription(Activity activity, Purchase purchase) {
        // A null purchase clears the name; otherwise an unknown sku also yields a null name. The
        // name is stored before setUserSubscription so the subclass can read it there.
        if (purchase == null) {
            this.setSubscriptionName(null);
            this.setUserSubscription(activity, purchase);
        } else {
            String subscription = purchase.getSku();
            this.setSubscriptionName(getSubscriptionNameForSku(subscription));
            this.setUserSubscription(activity, purchase);
        }
    }

}
