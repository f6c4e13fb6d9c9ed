/*
 * Lets the user take the premium subscription through ShopHelperV3. While the shop connects only
 * the loader shows; once the shop reports ready, the subscription state is written to Prefs and
 * either the member message or the priced subscribe button appears. The activity is also the
 * shop's purchase listener, so purchase results come back through onShopPurchased and switch
 * between the same two views.
 */
package com.ixvoria.zime.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.zime.R;

import fr.gardatro.shoplib.ShopHelperV3;

public class PremiumActivity extends Activity implements ShopHelperV3.ShopPurchaseListener {

    private ShopHelperV3 mShopHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_subscribe_layout);
        // Both result views start hidden so that only the loader shows until onShopCreated picks
        // one of them.
        findViewById(R.id.subscribeButton).setVisibility(View.GONE);
        findViewById(R.id.alreadyMemberView).setVisibility(View.GONE);

        mShopHelper = new ShopHelperV3(this);
        mShopHelper.activity_onCreate(this, new ShopHelperV3.ShopCreationListener() {
            @Override
            public void onShopCreated(ShopHelperV3 shopHelper) {
                boolean isSubscriptionActive = shopHelper.isSubscriptionActive();
                // The query result is written whether it is true or false, so Prefs follows the
                // latest check.
                Prefs.updatePremiumDonation(PremiumActivity.this, isSubscriptionActive);
                if (isSubscriptionActive) {
                    displayAlreadyMember();
                } else {
                    displayPremiumButton();
                }
            }
        });
    }

    private void displayAlreadyMember() {
        findViewById(R.id.loaderView).setVisibility(View.GONE);
        findViewById(R.id.subscribeButton).setVisibility(View.GONE);
        findViewById(R.id.alreadyMemberView).setVisibility(View.VISIBLE);
    }

    private void displayPremiumButton() {
        findViewById(R.id.loaderView).setVisibility(View.GONE);
        findViewById(R.id.alreadyMemberView).setVisibility(View.GONE);
        final View subscribeButton = findViewById(R.id.subscribeButton);
        subscribeButton.setVisibility(View.VISIBLE);
        final TextView perMonthView = (TextView) findViewById(R.id.perMonthView);
        // Holds the loaded store price, or a fixed fallback string when the details could not be
        // loaded, and it is inserted into the premium_permonth format.
        final String price = mShopHelper.getPriceForPremium();
        final String priceText = String.format(getString(R.string.premium_permonth), price);
        perMonthView.setText(priceText);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShopHelper.purchasePremium(PremiumActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShopPurchased(boolean isNewSubscription, ShopHelperV3 shopHelper) {
        if (isNewSubscription) {
            Prefs.updatePremiumDonation(this, true);
            Toast.makeText(this, R.string.premium_bought, Toast.LENGTH_LONG).show();
            displayAlreadyMember();
        } else {
            displayPremiumButton();
        }
    }
}
