/*
 * Club user that needs no account or service: it turns on every feature, always reports
 * APP_PREMIUM, and returns fixed values for the payload, the account name and the subscription
 * name.
 */
package com.ixvoria.zime.lib.club.user;

import android.app.Activity;
import android.content.Context;

import com.ixvoria.lib.inappbilling.util.Purchase;
import com.ixvoria.logger.Log;

import java.util.Date;

public class FakeClubUser extends ClubUser {

    static String TAG = Log.tag("Club"); //$NON-NLS-1$
    static boolean LOGV = Log.isLoggable(TAG, 2);

    public FakeClubUser(Context theContext) {
        super(theContext);
    }

    @Override
    public SubscriptionType initCurrentUser(Context theContext) {
        // Enables every ClubFeature, not just the premium subset.
        enableAllFeatures();
        return checkPremiumType();
    }

    @Override
    public SubscriptionType checkPremiumType() {
        return SubscriptionType.APP_PREMIUM;
    }

    @Override
    public String getPayloadForSubscription(String subscriptionId) {
        return "";
    }

    @Override
    public void setUserSubscription(Activity activity, Purchase purchase) {
        enableAllFeatures();
    }

    @Override
    public Date getExpirationDate() {
        // Seven days ahead of each call: 7*24*60*60*1000L = 604,800,000 ms.
        return new Date(new Date().getTime() + (7 * 24 * 60 * 60 * 1000L));

    }

    @Override
    public void selectAccountName(Activity activity, int requestCode) {
        mAccountName = "test@test.test";
    }

    @Override
    public String getSubscriptionName() {
        // Overrides the getter, so any name stored through setSubscription is never returned.
        return "test_test";
    }

}
