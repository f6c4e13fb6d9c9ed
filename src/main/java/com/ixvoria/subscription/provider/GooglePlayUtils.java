package com.ixvoria.subscription.provider;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixvoria.lib.tasksprovider.ui.utils.BuildUtils;

/**
 * Helpers checking the availability of Google Play services.
 * 
 */
public class GooglePlayUtils{

	/**
	 * Checks whether Google Play is available or not.
	 * @param context
	 *             Context in which the request's done.
	 * 
	 * @return true if Google Play is available, false either.
	 */
	public static boolean valid(Context context){
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		return errorCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Checks whether Google Play is available or not.
	 * @param errorCode
	 *             Obtained error code.
	 * 
	 * @return true if Google Play is available, or if the application runs on
	 *         an emulator for debug purpose, false either.
	 */
	public static boolean validOrDebugEmulator(int errorCode){
		return errorCode == ConnectionResult.SUCCESS || BuildUtils.isDebugEmulator();
	}

	/**
	 * Checks whether Google Play is available or not.
	 * @param context
	 *             Context in which the request's done.
	 * 
	 * @return true if Google Play is available, or if the application runs on
	 *         an emulator for debug purpose, false either.
	 */
	public static boolean validOrDebugEmulator(Context context){
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		return validOrDebugEmulator(errorCode);
	}
}
