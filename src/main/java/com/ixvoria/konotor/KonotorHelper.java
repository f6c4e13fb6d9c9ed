/*
 * Sets up the Konotor messaging library for the app and reports whether there is anything new for
 * the user to read. Creating an instance runs init and then update on the application context:
 * init passes the app id and key from string resources, and update sends the user name, support
 * labels, welcome text and three true/false metadata flags. The static hasNewMessage combines
 * Konotor's unread count with a stored preference. With a null context every step does nothing.
 */
package com.ixvoria.konotor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.tordemex.konotor.Konotor;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.lib.tasksprovider.ui.utils.Constants;
import com.ixvoria.goodjob.tasksprovider.impl.Utils;
import com.ixvoria.logger.Log;
import com.ixvoria.zime.R;

public class KonotorHelper {

	/** Defines application's META data */
	private static final String	META_PREMIUM = "premium";
	private static final String META_GOOGLETASKS_PLUGIN = "googletasks_plugin";
	private static final String	META_EVERNOTE_PLUGIN = "evernote_plugin";

	private static final String TAG = "KonotorHelper";

	/**
	 * init runs before update, so Konotor gets the id and key before it gets the user details.
	 */
	public KonotorHelper(Context context) {
		this.init(context);
		this.update(context);
	}

	/**
	 * Initializes Konotor with the app id and key from the resources.
	 */
	private void init(Context context) {

		if(context != null) {

			final Context c = context.getApplicationContext();

			final String id = c.getString(R.string.konotor_app_id);
			final String key = c.getString(R.string.konotor_app_key);

			Konotor.getInstance(c).init(id, key);
		}
	}

	/**
	 * Automatically update active user information to Konotor.
	 */
	private void update(Context context) {
		if(context != null) {

			final Context c = context.getApplicationContext();

			final String name = getAccountName(c);
			final String supportName = c.getString(R.string.zenday_team);
			final String screenTitle = c.getString(R.string.zenday_news);

			// Each flag reaches Konotor as the string "true" or "false" through the + ""
			// concatenation below.
			final boolean is_premium = Prefs.getPremiumDonation(c);
			final boolean is_googletasks = isPluginInstalled(c, Constants.GTASKS_ADAPTER_PACKAGE_NAME);
			final boolean is_evernote = isPluginInstalled(c, Constants.EVERNOTE_ADAPTER_PACKAGE_NAME);
			final String welcomeMsg = c.getString(R.string.konotor_welcome);

			Konotor.getInstance(c)
			.withUserName(name)
			.withSupportName(supportName)
			.withFeedbackScreenTitle(screenTitle)
			.withUserMeta(META_PREMIUM, is_premium + "")
			.withUserMeta(META_GOOGLETASKS_PLUGIN, is_googletasks + "")
			.withUserMeta(META_EVERNOTE_PLUGIN, is_evernote + "")
			.withOneWayInbox(true)
			.withLaunchMainActivityOnFinish(true)
			.withCustomNotificationIcon(R.drawable.notification)
			.withWelcomeMessage(welcomeMsg)
			.update();

		}
	}

	public static boolean hasNewMessage(Context context) {
		boolean hasNew = false;

		if(context != null) {

			final Context c = context.getApplicationContext();

			//get Konotor unread count
			int unread = Konotor.getInstance(c).getUnreadMessageCount();
			//get if news is ever read
			boolean newsNeverRead = Prefs.newsNeverRead(c);
			Log.i(TAG, "Konotor Unread Messages:" + unread);
			// True if either source has something: 0 unread with news never read gives true, while
			// 0 unread with news already read gives false.
			if(newsNeverRead || unread > 0) {
				hasNew= true;
			}
		}

		return hasNew;
	}

	/**
	 * Check if a plugin is installed and return the result.
	 */
	private boolean isPluginInstalled(Context context, String adapterPackageName) {
		return Utils.packageExists(context, adapterPackageName);
	}

	/**
	 * Return the most relevant account name.
	 */
	private String getAccountName(Context context) {
		// Stays "unknown" when there are no accounts or every account name is null.
		String result = "unknown";
		final AccountManager am = AccountManager.get(context);
		final Account[] accounts = am.getAccounts();

		if(accounts != null) {
			// Keeps the last non-null name seen but stops at the first Google account: for
			// accounts a (other type), b (com.google), c, the result is b; with no Google account
			// it is the last named one.
			for(Account a : accounts) {

				if(a.name != null) {
					result = a.name;

					if(a.type.equals("com.google")) {
						break;
					}
				}
			}
		}

		return result;
	}
}
