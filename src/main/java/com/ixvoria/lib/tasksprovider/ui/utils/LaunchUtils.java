package com.ixvoria.lib.tasksprovider.ui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LaunchUtils {

	/**
	 * The store page of the package: the store app's when one is installed, the web page otherwise.
	 * Null for no package.
	 */
	public static Uri goToAppStoreFallback(Context context, String packageName) {
		if (packageName == null) {
			return null;
		}
		Uri market = Uri.parse("market://details?id=" + packageName);
		if (new Intent(Intent.ACTION_VIEW, market).resolveActivity(context.getPackageManager()) != null) {
			return market;
		}
		return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
	}

	/**
	 * Opens the package's store page; false when nothing can show it.
	 */
	public static boolean goToAppStore(Activity activity, String packageName) {
		Uri uri = goToAppStoreFallback(activity, packageName);
		return uri != null && launch(activity, new Intent(Intent.ACTION_VIEW, uri));
	}

	public static boolean launchGoogleTasksApp(Activity activity) {
		return launchApp(activity, Constants.GTASKS_ADAPTER_PACKAGE_NAME);
	}

	public static boolean launchOldGoogleTasksApp(Activity activity) {
		return launchApp(activity, Constants.GTASKS_OLD_ADAPTER_PACKAGE_NAME);
	}

	public static boolean launchEvernoteApp(Activity activity) {
		return launchApp(activity, Constants.EVERNOTE_ADAPTER_PACKAGE_NAME);
	}

	/**
	 * Starts the installed package's launcher screen; false when it has none.
	 */
	public static boolean launchApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		return intent != null && launch(activity, intent);
	}

	private static boolean launch(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
