/*
 * Shows the user's subscription state as one page fragment and drives buying a subscription
 * through the billing helper. On start it refreshes the stored status, and checkUserStatus either
 * shows a premium page or queries the store inventory, setting up the helper first if needed.
 * Picking a plan stores its SKU, makes sure an account is chosen (the picker answers through
 * onActivityResult), and re-runs the status check. The inventory callback then activates an
 * already owned, verified purchase or launches the remembered purchase, and the purchase and
 * account-sync callbacks choose the final page. The helper is disposed in onStop, so every billing
 * callback first checks it for null, and the flags and mFragment fields carry state between these
 * asynchronous steps.
 */
package com.ixvoria.zime.lib.club;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.ixvoria.build.BuildConfig;
import com.ixvoria.lib.inappbilling.util.IabHelper;
import com.ixvoria.lib.inappbilling.util.IabResult;
import com.ixvoria.lib.inappbilling.util.Inventory;
import com.ixvoria.lib.inappbilling.util.NoSecurity;
import com.ixvoria.lib.inappbilling.util.Purchase;
import com.ixvoria.lib.inappbilling.util.SkuDetails;
import com.ixvoria.lib.tasksprovider.ui.utils.Constants;
import com.ixvoria.lib.tasksprovider.ui.utils.LaunchUtils;
import com.ixvoria.logger.Log;
import com.ixvoria.zime.lib.club.ui.AppPremiumFragment;
import com.ixvoria.zime.lib.club.ui.ClubPremiumFragment;
import com.ixvoria.zime.lib.club.ui.R;
import com.ixvoria.zime.lib.club.ui.SubscriptionChoiceFragment;
import com.ixvoria.zime.lib.club.user.CloudDevClubUser;
import com.ixvoria.zime.lib.club.user.ClubUser;
import com.ixvoria.zime.lib.club.user.FakeClubUser;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Club activity as end-user interface
 * 
 */
public class ClubActivity extends Activity implements SubscriptionChoiceFragment.OnFragmentInteractionListener,
		IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.QueryInventoryFinishedListener, ClubUser.OnAccountSyncedListener {

	/**
	 * Tag under which the single page fragment is registered; onStart looks it up so that a
	 * fragment kept by the fragment manager is reattached instead of the status being checked
	 * again.
	 */
	private static final String TAG_FRAGMENT = "club fragment";
	/**
	 * Request code given to the user's account selection, so the picker's result returns to
	 * onActivityResult, where ClubHelper.handleActivityResult is asked first.
	 */
	private static final int AUTH_REQUEST = 20180002;
	/**
	 * Request code for the purchase flow started in purchaseSubscription; its result reaches
	 * mHelper through onActivityResult.
	 */
	static final int PURCHASE_REQUEST = 20180001;

	static String TAG = Log.tag("Club");
	static boolean LOGV = Log.isLoggable(TAG, android.util.Log.VERBOSE);
	/**
	 * Billing helper, created lazily by startIabHelperSetup and disposed and set to null in
	 * onStop; a null value in a callback means the activity stopped while the request was running.
	 */
	private IabHelper mHelper;
	/**
	 * Shows the options menu in release builds: set to true only when a premium page is shown, and
	 * to false on the choice page and when a purchase button is clicked.
	 */
	private boolean mIsMenuEnabled;
	// whether the page without premium has been shown
	private boolean mWasAccountSimple = false;
	/**
	 * Set when a premium page follows the choice page in this activity instance; it makes Up and
	 * Back restart the parent activity in a fresh task.
	 */
	private boolean mHasPremiumChanged = false;
	// sku to purchase once the billing helper setup is done
	private String mForcePurchaseSku;
	// get price listing only, let the user buy data afteward
	private boolean mGetPriceList = false;
	// sku to purchase once the account and inventory have been checked
	private String mPurchaseAfterwardSku;
	/**
	 * Fragment last committed by replaceFragment; onQueryInventoryFinished reuses it when it is
	 * the choice page.
	 */
	private Fragment mFragment;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (LOGV)
			Log.d(TAG, "handleActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

		// first, authentication
		if (ClubHelper.handleActivityResult(requestCode, resultCode, data)) {
			// A handled account result with a non-null name means an account was chosen; the check
			// resumes with the SKU stored by onPurchasePremiumClicked, so a purchase clicked
			// before the account was known goes on.
			if (ClubHelper.getUser(this).getAccountName() != null) {
				checkUserStatus(mPurchaseAfterwardSku);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.club_error_cannot_select_account), Toast.LENGTH_LONG).show();
				// With no account the user stays on the choice page, where
				// onRetrieveAccountClicked can start the selection again.
				showNoAccountPage();
			}
		} else {
			// then, transaction in the billing library
			if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// handled by the billing library
			} else {
				// Results claimed by neither the account flow nor the billing helper, including
				// those arriving after onStop disposed the helper, just redisplay the page that
				// matches the stored subscription.
				showPreviousUserPage();
			}
		}
	}

	@Override
	protected void onStop() {
		if (mHelper != null) {
			// Nulling the field after dispose is what the billing callbacks test to detect a
			// stopped activity; the helper is rebuilt on demand by checkIabInventory or the
			// purchase menu items.
			mHelper.dispose();
			mHelper = null;
		}
		super.onStop();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Release builds hide the debug remove-subscription item; the logs item is hidden in every
		// build.
		if (!BuildConfig.DEBUG) {
			MenuItem removeItem = menu.findItem(R.id.debug_action_remove_subscription);
			if (removeItem != null)
				removeItem.setVisible(false);
		}
		MenuItem logsItem = menu.findItem(R.id.debug_action_show_logs);
		if (logsItem != null)
			logsItem.setVisible(false);
		super.onPrepareOptionsMenu(menu);
		// Returning false keeps the menu from being displayed, so in release builds it appears
		// only while mIsMenuEnabled is set.
		return BuildConfig.DEBUG || mIsMenuEnabled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.club, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		// Cancelling opens the app's store listing and returns true without passing the item to
		// the superclass.
		if (itemId == R.id.action_cancel_subscription) {
			LaunchUtils.goToAppStore(this, Constants.ZIME_PACKAGE_NAME);
		} else {
			if (itemId == android.R.id.home) {
				// Up returns early only when goBackToZime restarted the parent; otherwise the item
				// goes to the superclass like the others.
				if (goBackToZime())
					return result;
			} else if (itemId == R.id.debug_action_remove_subscription) {
				Toast.makeText(this, "not implemented yet", Toast.LENGTH_SHORT).show();
			} else if (itemId == R.id.action_purchase_subscription_premium) {
				// Without a helper, for example after onStop, the SKU is parked in
				// mForcePurchaseSku and onIabSetupFinished launches that purchase once setup
				// succeeds.
				if (mHelper == null) {
					mForcePurchaseSku = "zenday_club_subs_plan_02_var_00";
					startIabHelperSetup();
				} else
					purchaseSubscription("zenday_club_subs_plan_02_var_00");
			} else if (itemId == R.id.action_purchase_subscription_club) {
				if (mHelper == null) {
					mForcePurchaseSku = "zenday_club_subs_plan_01_var_02";
					startIabHelperSetup();
				} else
					purchaseSubscription("zenday_club_subs_plan_01_var_02");
			} else if (itemId == R.id.debug_action_show_logs) {
				ClubDebugTool.logToPop_DisplayPopup(this);
			}
			// Every item except cancel, including the handled debug and purchase items, still
			// reaches the superclass, and its return value becomes the result.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Restarts the parent activity as the root of a new task only when the premium status changed
	 * here, and reports whether it did so that callers fall back to default Up or Back behaviour.
	 * For example: choice page shown, club bought, club page shown, so Back restarts the parent.
	 */
	private boolean goBackToZime() {
		if (LOGV)
			Log.d(TAG, "mHasPremiumChanged: " + mHasPremiumChanged);
		ClubDebugTool.logToPop_AddLog(this, "goBackToZime mHasPremiumChanged " + mHasPremiumChanged);
		boolean result = false;
		if (mHasPremiumChanged) {
			Intent upIntent = NavUtils.getParentActivityIntent(ClubActivity.this);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// CLEAR_TASK works together with NEW_TASK: the existing task is cleared before the
			// parent starts, so no earlier parent instance stays on the stack.
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(upIntent);
			result = true;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The indeterminate progress feature has to be requested before setContentView, or the
		// later setProgressBarIndeterminateVisibility calls have no indicator to show.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_club);

		// "enable" Up navigation
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The spinner stays until replaceFragment commits a page.
		setProgressBarIndeterminateVisibility(true);
		// A fragment kept across recreation is shown again as is; only a fresh start refreshes the
		// status and checks it.
		mFragment = getFragmentManager().findFragmentByTag(TAG_FRAGMENT);
		ClubDebugTool.logToPop_AddLog(this, "onStart Fragment " + mFragment);
		if (mFragment == null) {
			// The returned type goes only to the debug log; showPremiumUserPage reads the status
			// again through ClubHelper.checkPremiumType.
			ClubUser.SubscriptionType type = ClubHelper.refreshSubscriptionStatus(this);
			ClubDebugTool.logToPop_AddLog(this, "Subscription type=" + type.name());
			// search for an update what is displayed
			checkUserStatus(null);
		} else
			replaceFragment(mFragment, false);
	}

	// Back arrow should also go back to ZIME
	@Override
	public void onBackPressed() {
		if (!goBackToZime())
			super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (LOGV)
			Log.d(TAG, "onConfigurationChanged, newConfig: " + newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A premium page wins when the stored status allows one. Otherwise the inventory is queried;
	 * without an account the choice page is also shown at once while the query loads prices. The
	 * SKU argument is only logged further down; the purchase made after the inventory reads
	 * mPurchaseAfterwardSku.
	 */
	private void checkUserStatus(String forPurchaseSku) {
		if (LOGV)
			Log.d(TAG, "checkUserStatus, forPurchaseSku: " + forPurchaseSku);
		ClubDebugTool.logToPop_AddLog(this, "checkUserStatus forPurchaseSku=" + forPurchaseSku);
		if (!showPremiumUserPage()) {
			// try to show premium page. however if no premium, then we need to check for Google Play, which involves several steps
			// 1. Do a first inventory inquiry to load premiums prices
			String accountName = ClubHelper.getUser(this).getAccountName();
			ClubDebugTool.logToPop_AddLog(this, "checkUserStatus accountName=" + accountName);
			if (accountName != null)
				checkIabInventory(forPurchaseSku);
			else {
				// Marks the query as a price lookup; onQueryInventoryFinished clears the flag when
				// the result arrives.
				mGetPriceList = true;
				checkIabInventory(forPurchaseSku);
				// 1.5 Show the page asking which premium to choose
				showNoAccountPage();
			}
		}
	}

	/**
	 * With no account, the selection starts and its result comes back through onActivityResult,
	 * which resumes checkUserStatus. For a fake user the status check runs right away as well;
	 * with an account already known, it runs directly.
	 */
	private void selectAccountName(String skuToRetrieve) {
		if (LOGV)
			Log.d(TAG, "selectAccountName, skuToRetrieve: " + skuToRetrieve);
		ClubDebugTool.logToPop_AddLog(this, "selectAccountName skuToRetrieve " + skuToRetrieve);
		if (ClubHelper.getUser(this).getAccountName() == null) {
			// 1.7. Retrieve the users Google account
			ClubHelper.getUser(this).selectAccountName(this, AUTH_REQUEST);
			if (ClubHelper.isUserFake())
				checkUserStatus(skuToRetrieve);
		} else
			checkUserStatus(skuToRetrieve);
	}

	// User clicks on go premium/club button
	@Override
	public void onGoClubPremiumClicked() {
		ClubDebugTool.logToPop_AddLog(this, "onGoClubPremiumClicked");
		// Hides the menu in release builds until a premium page turns it back on.
		mIsMenuEnabled = false;
		invalidateOptionsMenu();
		// SKU used for the club plan everywhere in this activity.
		onPurchasePremiumClicked("zenday_club_subs_plan_01_var_02");
	}

	// User clicks on premium only
	@Override
	public void onGoAppPremiumClicked() {
		ClubDebugTool.logToPop_AddLog(this, "onGoAppPremiumClicked");
		mIsMenuEnabled = false;
		invalidateOptionsMenu();
		// SKU used for the app-premium plan everywhere in this activity.
		onPurchasePremiumClicked("zenday_club_subs_plan_02_var_00");
	}

	// User clicks on retry account
	@Override
	public void onRetrieveAccountClicked() {
		// No SKU is passed, but a value stored in mPurchaseAfterwardSku by an earlier click still
		// applies after the inventory query.
		selectAccountName(null);
	}

	private void onPurchasePremiumClicked(String skuToPurchase) {
		setProgressBarIndeterminateVisibility(true);
		// The SKU must be stored in a field because the account result arrives later in
		// onActivityResult, which reads it from here.
		mPurchaseAfterwardSku = skuToPurchase;
		selectAccountName(skuToPurchase);
	}

	/**
	 * Shows the premium page matching the known subscription, or the page without premium.
	 */
	private void showPreviousUserPage() {
		if (!showPremiumUserPage())
			showNoAccountPage();
	}

	/**
	 * Records that the plain page was shown, so a premium page shown afterwards sets
	 * mHasPremiumChanged.
	 */
	private void showNoAccountPage() {
		if (LOGV)
			Log.d(TAG, "showNoAccountPage");
		ClubDebugTool.logToPop_AddLog(this, "showNoAccountPage");
		mWasAccountSimple = true;
		mIsMenuEnabled = false;
		invalidateOptionsMenu();
		// show a page asking for the premium user to choose which type of subscription they can buy
		replaceFragment(new SubscriptionChoiceFragment(), false);
	}

	/**
	 * Shows the correct "club" or "premium" page according to the subscription type.
	 * 
	 * @return true if a premium page was shown
	 */
	private boolean showPremiumUserPage() {
		boolean premiumPageOk = false;
		// APP_PREMIUM gives the app page and OLD_CLUB or NEW_CLUB gives the club page; any other
		// type shows nothing and returns false so callers choose the fallback.
		ClubUser.SubscriptionType type = ClubHelper.checkPremiumType(this);
		ClubDebugTool.logToPop_AddLog(this, "showPremiumUserPage ? type=" + type.name());
		if (type == ClubUser.SubscriptionType.APP_PREMIUM) {
			ClubDebugTool.logToPop_AddLog(this, "Yes: showAppPremiumUserPage");
			showAppPremiumUserPage();
			premiumPageOk = true;
		} else if ( type == ClubUser.SubscriptionType.OLD_CLUB || type == ClubUser.SubscriptionType.NEW_CLUB) {
			ClubDebugTool.logToPop_AddLog(this, "Yes: showClubPremiumUserPage");
			showClubPremiumUserPage();
			premiumPageOk = true;
		} else {
			ClubDebugTool.logToPop_AddLog(this, "No!");
		}

		return premiumPageOk;
	}

	/**
	 * Both premium pages follow the same steps: note a change from the plain page, turn the menu
	 * on, and pass the account name and formatted expiration date to the page.
	 */
	private void showClubPremiumUserPage() {
		if (LOGV)
			Log.d(TAG, "showClubPremiumUserPage");
		ClubDebugTool.logToPop_AddLog(this, "showClubPremiumUserPage mWasAccountSimple " + mWasAccountSimple);
		if (mWasAccountSimple)
			mHasPremiumChanged = true;
		mIsMenuEnabled = true;
		invalidateOptionsMenu();
		String accountName = ClubHelper.getUser(this).getAccountName();
		// The expiration date must be non-null here, since it is formatted without a check; the
		// pattern gives the full month name, a two-digit day and a four-digit year in the device
		// locale.
		String expirationDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(ClubHelper.getUser(this)
				.getExpirationDate());
		replaceFragment(ClubPremiumFragment.newInstance(accountName, expirationDate), false);
	}

	private void showAppPremiumUserPage() {
		if (LOGV)
			Log.d(TAG, "showAppPremiumUserPage");
		ClubDebugTool.logToPop_AddLog(this, "showAppPremiumUserPage mWasAccountSimple " + mWasAccountSimple);
		if (mWasAccountSimple)
			mHasPremiumChanged = true;
		mIsMenuEnabled = true;
		invalidateOptionsMenu();
		String accountName = ClubHelper.getUser(this).getAccountName();
		String expirationDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(ClubHelper.getUser(this)
				.getExpirationDate());
		replaceFragment(AppPremiumFragment.newInstance(accountName, expirationDate), false);
	}

	/**
	 * Does nothing while the activity is finishing. A commit made after the state is saved throws
	 * IllegalStateException, which is printed; mFragment then keeps the old page. Every call here
	 * passes false, so pages never go on the back stack.
	 */
	private void replaceFragment(Fragment newFragment, boolean addToBackStack) {
		ClubDebugTool.logToPop_AddLog(this, "replaceFragment isFinishing()=" + isFinishing() + " for fragment " + newFragment);
		if (!isFinishing()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			try {
				transaction.replace(R.id.fragment_container, newFragment, TAG_FRAGMENT);
				if (addToBackStack)
					transaction.addToBackStack(null);
				transaction.commit();
				mFragment = newFragment;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			// The spinner from onStart or onPurchasePremiumClicked is hidden whether or not the
			// commit succeeded.
			setProgressBarIndeterminateVisibility(false);
		}
	}

	private void startIabHelperSetup() {
		ClubDebugTool.logToPop_AddLog(this, "startIabHelperSetup old mHelper " + mHelper);
		NoSecurity security = new NoSecurity();
		// Any existing helper is replaced without being disposed; setup reports to
		// onIabSetupFinished.
		mHelper = new IabHelper(this, security);
		mHelper.startSetup(this);
	}

	private void checkIabInventory(String skuToPurchase) {
		if (LOGV)
			Log.d(TAG, "checkIabInventory: " + skuToPurchase);
		ClubDebugTool.logToPop_AddLog(this, "checkUserStatus skuToPurchase=" + skuToPurchase + ", mHelper=" + mHelper);
		// Without a helper only setup starts here; onIabSetupFinished then runs the same query
		// unless a forced purchase is waiting, so the query happens now or one callback later.
		if (mHelper == null) {
			startIabHelperSetup();
		} else {
			ClubDebugTool.logToPop_AddLog(this, "queryInventoryAsync");
			mHelper.queryInventoryAsync(true, getSkus(), this);
		}
	}

	private void purchaseSubscription(String skuToPurchase, String typeOfSku) {
		if (LOGV)
			Log.d(TAG, "purchaseSubscription " + skuToPurchase);
		ClubDebugTool.logToPop_AddLog(this, "purchaseSubscription " + skuToPurchase + " " + typeOfSku);
		// Needs a non-null mHelper; if subscriptions are not supported, an error is shown and the
		// previous page returns without any purchase.
		if (mHelper.subscriptionsSupported() == false) {
			// this device doesn't support subscriptions
			Toast.makeText(getApplicationContext(), R.string.club_error_no_subscription_support, Toast.LENGTH_LONG).show();
			showPreviousUserPage();
		} else {
			ClubUser user = ClubHelper.getUser(this);
			String subscriptionName = user.getSubscriptionNameForSku(skuToPurchase);
			// The payload is derived from the subscription name for the SKU, and
			// ClubHelper.verifyDeveloperPayloadForSubscription checks purchases against it later
			// in both purchase and inventory callbacks.
			String payload = user.getPayloadForSubscription(subscriptionName);
			mHelper.launchPurchaseFlow(this, skuToPurchase, typeOfSku, PURCHASE_REQUEST, this, payload);
		}
	}

	private void purchaseSubscription(String skuToPurchase) {
		// A CloudDevClubUser gets the debug dialog instead, and the requested SKU is ignored;
		// every other user buys it as a subscription.
		if (ClubHelper.getUser(this) instanceof CloudDevClubUser) {
			FragmentManager manager = getFragmentManager();
			DialogFragment skuSelection = new DebugSkuSelectorFragment();
			skuSelection.show(manager, "select-sku");
		} else
			purchaseSubscription(skuToPurchase, "subs");
	}

	/**
	 * Hands the purchase to the user object and shows no page itself; the page is chosen again in
	 * a later callback such as onAccountSyncedToServer.
	 */
	private void activateSubscription(Purchase newClubPurchase) {
		if (LOGV)
			Log.d(TAG, "activateSubscription: " + newClubPurchase);
		ClubDebugTool.logToPop_AddLog(this, "activateSubscription Purchase " + newClubPurchase + " for Sku "
				+ newClubPurchase.getSku());
		ClubUser user = ClubHelper.getUser(this);
		user.setSubscription(this, newClubPurchase);
	}

	@Override
	public void onAccountSyncedToServer(boolean success) {
		if (LOGV)
			Log.d(TAG, "onAccountSyncedToServer: " + success);
		ClubDebugTool.logToPop_AddLog(this, "onAccountSyncedToServer isSyncOk " + success);
		// A failed sync only adds a toast; the page is still chosen below from the stored status.
		if (!success)
			Toast.makeText(getApplicationContext(), getString(R.string.club_error_syncing_account), Toast.LENGTH_LONG).show();
		// without expiration date or premium page, fall back to the page without premium
		if (ClubHelper.getUser(this).getExpirationDate() == null || !showPremiumUserPage()) {
			Toast.makeText(getApplicationContext(), getString(R.string.club_error_no_premium), Toast.LENGTH_LONG).show();
			showNoAccountPage();
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (LOGV)
			Log.d(TAG, "onIabSetupFinished: " + result);
		ClubDebugTool.logToPop_AddLog(this, "onIabSetupFinished success=" + result.isSuccess() + ", mHelper=" + mHelper + ", mForcePurchaseSku=" + mForcePurchaseSku);
		// On failure mForcePurchaseSku keeps its value, so the next successful setup still
		// launches that purchase.
		if (!result.isSuccess()) {
			// not successful
			Toast.makeText(getApplicationContext(), getString(R.string.club_error_playstore_setup), Toast.LENGTH_LONG).show();
			showPreviousUserPage();
		} else {
			if (mHelper == null) {
				// helper was disposed in the meantime
			} else {
				// Clearing the SKU after the launch makes later setups run the inventory query
				// instead of buying again.
				if (mForcePurchaseSku != null) {
					// setup done. Launch premium offer.
					purchaseSubscription(mForcePurchaseSku);
					mForcePurchaseSku = null;
				} else {
					// 2. Do an inventory inquiry to load all subscriptions
					ClubDebugTool.logToPop_AddLog(this, "queryInventoryAsync");
					// Queries details for the SKUs in getSkus; the answer arrives in
					// onQueryInventoryFinished.
					mHelper.queryInventoryAsync(true, getSkus(), this);
				}
			}
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase pur) {
		if (LOGV)
			Log.d(TAG, "onIabPurchaseFinished: " + result + ", purchase: " + pur);
		ClubDebugTool.logToPop_AddLog(this, "onIabPurchaseFinished result " + result + " Purchase " + pur);
		if (mHelper == null) // helper was disposed in the meantime
			return;
		// A failed result and a payload that does not verify are treated alike. In debug builds
		// with a FakeClubUser the fake subscription is cleared and the status checked again;
		// otherwise the previous page returns.
		if (result.isFailure() || !ClubHelper.verifyDeveloperPayloadForSubscription(this, pur)) {
			Toast.makeText(getApplicationContext(), getString(R.string.club_error_processing_purchase), Toast.LENGTH_LONG).show();
			if (BuildConfig.DEBUG && ClubHelper.getUser(this) instanceof FakeClubUser) {
				ClubHelper.getUser(this).setSubscription(null, null);
				checkUserStatus(null);
			} else {
				showPreviousUserPage();
			}
			return;
		}
		// Only a successful, verified purchase is activated.
		activateSubscription(pur);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (LOGV)
			Log.d(TAG, "onQueryInventoryFinished: " + result + ", inventory: " + inventory);
		ClubDebugTool.logToPop_AddLog(this, "onQueryInventoryFinished success=" + result.isSuccess() + ", mHelper=" + mHelper + ", mForcePurchaseSku=" + mForcePurchaseSku);
		if (mHelper == null) // helper was disposed in the meantime
			return;
		if (mGetPriceList)
			mGetPriceList = false;
		// Prices are read whenever an inventory is returned, even with a failed result; a missing
		// SKU detail leaves its price null.
		if (inventory != null) {
			SkuDetails premiumDetails = inventory.getSkuDetails("zenday_club_subs_plan_02_var_00");
			SkuDetails clubDetails = inventory.getSkuDetails("zenday_club_subs_plan_01_var_02");
			if (LOGV) {
				Log.d(TAG, "premiumDetails: " + premiumDetails);
				Log.d(TAG, "clubDetails: " + clubDetails);
			}
			ClubDebugTool.logToPop_AddLog(this, "premiumDetails: " + premiumDetails);
			ClubDebugTool.logToPop_AddLog(this, "clubDetails: " + clubDetails);
			String clubPrice = null;
			String premiumPrice = null;
			if (clubDetails != null)
				clubPrice = clubDetails.getPrice();
			if (premiumDetails != null)
				premiumPrice = premiumDetails.getPrice();
			// the choice page may not be shown yet (with an account it comes after the inventory): the prices
			// are kept for it all the same, and it reads them when it is created
			SubscriptionChoiceFragment selectionFrag = mFragment instanceof SubscriptionChoiceFragment
					? (SubscriptionChoiceFragment) mFragment : new SubscriptionChoiceFragment();
			selectionFrag.updatePricesInPrefs(this, premiumPrice, clubPrice);
			// Owned purchases are read only for verbose logging.
			if (LOGV) {
				Purchase appPremiumPurchase = inventory.getPurchase("zenday_club_subs_plan_02_var_00");
				Purchase oldClubPurchase = inventory.getPurchase("zenday_club_subs_plan_01_var_01");
				Purchase newClubPurchase = inventory.getPurchase("zenday_club_subs_plan_01_var_02");
				if (LOGV) {
					Log.d(TAG, "premiumPurchase: " + appPremiumPurchase);
					Log.d(TAG, "oldClubPurchase: " + oldClubPurchase);
					Log.d(TAG, "newClubPurchase: " + newClubPurchase);
				}
			}
		}

		// A failed query still launches a purchase remembered in mPurchaseAfterwardSku; otherwise
		// the choice page is shown.
		if (result.isFailure()) {
			if (mPurchaseAfterwardSku != null) {
				// a purchase of either premium or club was requested: launch it
				purchaseSubscription(mPurchaseAfterwardSku);
			} else {
				showNoAccountPage();
			}
		} else {
			// Without an account the owned purchases are not examined at all.
			if (ClubHelper.getUser(this).getAccountName() == null)
				showNoAccountPage();
			else {
				// Owned purchases are tried in order new club, app premium, old club; the first
				// whose payload verifies is kept. Example: app premium verified and new club
				// failing verification, so app premium is activated.
				Purchase pur = inventory.getPurchase("zenday_club_subs_plan_01_var_02");
				if (pur != null && ClubHelper.verifyDeveloperPayloadForSubscription(this, pur))
					ClubDebugTool.logToPop_AddLog(this, "new club selected!");
				else {
					if (pur == null)
						ClubDebugTool.logToPop_AddLog(this, "no new club");
					else
						ClubDebugTool.logToPop_AddLog(this, "new club failed to verify Payload");
					pur = inventory.getPurchase("zenday_club_subs_plan_02_var_00");
					if (pur != null && ClubHelper.verifyDeveloperPayloadForSubscription(this, pur))
						ClubDebugTool.logToPop_AddLog(this, "premium selected!");
					else {
						if (pur == null)
							ClubDebugTool.logToPop_AddLog(this, "no app premium");
						else
							ClubDebugTool.logToPop_AddLog(this, "app premium failed to verify Payload");
						pur = inventory.getPurchase("zenday_club_subs_plan_01_var_01");
						if (pur != null && !ClubHelper.verifyDeveloperPayloadForSubscription(this, pur)) {
							ClubDebugTool.logToPop_AddLog(this, "old club failed to verify Payload");
							pur = null;
						} else if (pur == null)
							ClubDebugTool.logToPop_AddLog(this, "no old club");
						else
							ClubDebugTool.logToPop_AddLog(this, "old club selected!");
					}
				}
				// An owned, verified purchase is activated even when a different purchase was
				// requested: a user clicking app premium while owning the club plan gets the club
				// plan.
				if (pur != null) {
					activateSubscription(pur);
				} else {
					// Only when nothing verified is owned does the remembered purchase launch;
					// without one the choice page is shown.
					if (mPurchaseAfterwardSku != null) {
						// a purchase of either premium or club was requested: launch it
						purchaseSubscription(mPurchaseAfterwardSku);
					} else {
						showNoAccountPage();
					}
				}
			}
		}
	}

	private void onDevSkuSelected(String skuSelected) {
		// Debug test SKUs are bought as one-time "inapp" items rather than "subs".
		String typeOfSku = "inapp";
		purchaseSubscription(skuSelected, typeOfSku);
	}

	/**
	 * Builds a new list on each call with the old club, new club and app-premium SKUs, in that
	 * order, for the inventory query.
	 */
	private List<String> getSkus() {
		List<String> skus = new Vector<String>();
		skus.add("zenday_club_subs_plan_01_var_01");
		skus.add("zenday_club_subs_plan_01_var_02");
		skus.add("zenday_club_subs_plan_02_var_00");
		return skus;
	}

	/**
	 * Debug dialog listing test product IDs; picking one dismisses it and calls onDevSkuSelected
	 * on the host, which must be a ClubActivity for the cast to work.
	 */
	public static class DebugSkuSelectorFragment extends DialogFragment {
		public static final String DATA = "items";
		public static final String SELECTED = "selected";
		public static final String EXTRA_SKU_NAME = "sku-name";
		int requestCode;
		CharSequence[] skuList = new CharSequence[] { "android.test.purchased", "android.test.canceled", "android.test.refunded",
				"android.test.item_unavailable" };

		@Override
		public Dialog onCreateDialog(Bundle b) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Please Select");
			// The positive button is labelled Cancel and only closes the dialog.
			builder.setPositiveButton("Cancel", new PositiveButtonClickListener());
			// -1 preselects nothing; tapping an item acts at once, with no confirm step.
			builder.setSingleChoiceItems(skuList, -1, selectItemListener);
			return builder.create();
		}

		DialogInterface.OnClickListener selectItemListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The index given by the dialog picks the entry from skuList.
				String selectedSku = DebugSkuSelectorFragment.this.skuList[item].toString();
				Log.i(TAG, "Choose: " + selectedSku);
				dialog.dismiss();
				ClubActivity activity = (ClubActivity) DebugSkuSelectorFragment.this.getActivity();
				activity.onDevSkuSelected(selectedSku);
			}
		};

		/**
		 * Closes the dialog without selecting anything.
		 */
		class PositiveButtonClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
	}
}
