/*
 * Cloud user variant that runs against test subscriptions: it stores names in their test form,
 * probes the test subscription names, returns a fixed payload and maps only one sku.
 */
package com.ixvoria.zime.lib.club.user;

import android.content.Context;

import com.ixvoria.zenday.cloud.shared.Subscription;

public class CloudDevClubUser extends CloudClubUser {

    public CloudDevClubUser(Context theContext) {
        super(theContext);
    }

    @Override
    public void setSubscriptionName(String theSubscriptionName) {
        // Null passes through, so setSubscription with no purchase still clears the name. A name
        // that already ends with Subscription.testName("") is stored as given; any other name is
        // converted through Subscription.testName.
        mSubscriptionName = theSubscriptionName == null || theSubscriptionName.endsWith(Subscription.testName(""))
                ? theSubscriptionName : Subscription.testName(theSubscriptionName);
    }

    @Override
    public SubscriptionType checkPremiumType() {
        // Same first-match order and side effects as the parent's check, but on the test
        // subscription names.
        return isPremium(Subscription.ClubTest.NAME) ? SubscriptionType.OLD_CLUB :
               isPremium(Subscription.ClubTest2.NAME) ? SubscriptionType.NEW_CLUB :
               isPremium(Subscription.AppTest.NAME) ? SubscriptionType.APP_PREMIUM :
               SubscriptionType.NO_SUBSCRIPTION;
    }

    @Override
    public String getPayloadForSubscription(String subscriptionName) {
        return "00000000";
    }

    @Override
    public String getSubscriptionNameForSku(String sku) {
        // Any other sku, including the three production SKUs in the base table, maps to null.
        return "android.test.purchased".equals(sku) ? Subscription.AppPremium.NAME : null;
    }

}
