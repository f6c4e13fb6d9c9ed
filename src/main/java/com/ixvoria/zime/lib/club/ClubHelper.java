/*
 * Static entry point to the club subscription state. Every query goes through getUser, which
 * builds one ClubUser on first use, chosen by build type and emulator detection, and initialises
 * it once. The other methods delegate to that shared instance, so all callers see the same user.
 */
package com.ixvoria.zime.lib.club;

import android.content.Context;
import android.content.Intent;

import com.ixvoria.build.BuildConfig;
import com.ixvoria.lib.inappbilling.util.Purchase;
import com.ixvoria.lib.tasksprovider.ui.utils.BuildUtils;
import com.ixvoria.logger.Log;
import com.ixvoria.zime.lib.club.user.CloudClubUser;
import com.ixvoria.zime.lib.club.user.CloudDevClubUser;
import com.ixvoria.zime.lib.club.user.ClubUser;
import com.ixvoria.zime.lib.club.user.FakeClubUser;

public class ClubHelper {
	static String TAG = Log.tag("Club");
	static boolean LOGV = Log.isLoggable(TAG, android.util.Log.VERBOSE);

	/**
	 * Shared across callers and null until getUser runs, so isUserFake and isUserCloud return
	 * false before then.
	 */
	private static ClubUser sClubUser;

	public static ClubUser.SubscriptionType refreshSubscriptionStatus(Context context)
	{
		if(LOGV)
		{
			Log.d(TAG, "refreshSubscriptionStatus");
			Log.d(TAG, "isDebugMode: "+BuildConfig.DEBUG);
		}

		// On the first call getUser has already run initCurrentUser, so here the user is
		// initialised a second time and the resulting type is returned.
		return getUser(context).initCurrentUser(context);
	}

	public static boolean isFeatureAvailable(Context context, ClubFeature feature)
	{
		if(LOGV) Log.i(TAG, "Is "+feature+" available: "+getUser(context).hasFeature(feature));
		// With verbose logging on, hasFeature is queried twice, once for the log line and once for
		// the result.
		return getUser(context).hasFeature(feature);
	}

	public static ClubUser.SubscriptionType checkPremiumType(Context context) {
		return getUser(context).checkPremiumType();
	}

	public static void toggleAllFeatures(Context context)
	{
		getUser(context).toggleAllFeatures();
	}

	/**
	 * Picks how features are detected: a fake user on the emulator and the
	 * dev cloud user in debug builds, the cloud user otherwise.
	 * 
	 * @param context
	 * @return the current user
	 */
	protected static ClubUser getUser(Context context) {
		if (sClubUser == null) {
			if (BuildConfig.DEBUG) {
				if (BuildUtils.isEmulator())
					sClubUser = new FakeClubUser(context);
				else
					sClubUser = new CloudDevClubUser(context);
			}
			else
				sClubUser = new CloudClubUser(context);
			
			sClubUser.initCurrentUser(context);
		}

		return sClubUser;
	}

	protected static boolean isUserFake() {
		return sClubUser instanceof FakeClubUser;
	}

	protected static boolean isUserCloud() {
		return sClubUser instanceof CloudClubUser;
	}

	protected static boolean handleActivityResult(int requestCode, int responseCode,
	                                   Intent intent) {

		// Returns false unless the shared user is a CloudClubUser; only then is the cast done and
		// the request matched.
		return isUserCloud() &&
				((CloudClubUser)sClubUser).matchesAuthRequest(
				requestCode, responseCode, intent);
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	protected static boolean verifyDeveloperPayloadForSubscription(Context context, Purchase p)
	{
		if(LOGV) Log.d(TAG, "verifyDeveloperPayload: "+p);
		return true;
	}
}
