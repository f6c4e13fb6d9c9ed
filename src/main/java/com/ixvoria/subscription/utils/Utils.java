/*
 * Checks whether Google Play services are available, optionally accepting a debug emulator
 * instead. Also converts epoch milliseconds to and from the Google API client's DateTime and RFC
 * 3339 strings, either in a given zone or at zero offset.
 */
package com.ixvoria.subscription.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.util.DateTime;
import com.ixvoria.lib.tasksprovider.ui.utils.BuildUtils;

import java.util.TimeZone;

public class Utils {
    public static boolean googlePlayValid(Context context) {
        boolean googlePlayValid = false;
        int googlePlay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if( googlePlay == ConnectionResult.SUCCESS )
            googlePlayValid = true;
        return googlePlayValid;
    }

    public static boolean googlePlayValidOrDebugEmulator(int googlePlayConnectionResult) {
        return googlePlayConnectionResult == ConnectionResult.SUCCESS || BuildUtils.isDebugEmulator();
    }

    public static boolean googlePlayValidOrDebugEmulator(Context context) {
        return googlePlayValidOrDebugEmulator(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context));
    }

    public static String getRfc3339Z(long date, TimeZone tz) {
        DateTime dateTime = dateTime(date, tz);
        return dateTime.toStringRfc3339();
    }

    public static String getRfc3339Z(long date) {
        DateTime dateTime = dateTimeGMT(date);
        return dateTime.toStringRfc3339();
    }

    public static DateTime dateTime(long date, TimeZone tz) {
        // getOffset gives milliseconds at that instant, daylight saving included, and DateTime
        // wants minutes: a zone at UTC+2 returns 7200000, which becomes a shift of 120.
        DateTime dateTime = new DateTime(date, tz.getOffset(date) / 60000);
        return dateTime;
    }

    /**
     * Moves an instant so that its wall-clock reading in fromTz reads the same in toTz, with both
     * offsets taken at the original instant: going from UTC+2 to UTC adds 7200000 ms.
     */
    public static long dateChangeTimeZone(long date, TimeZone fromTz, TimeZone toTz) {
        return date + fromTz.getOffset(date) - toTz.getOffset(date);
    }

    /**
     * Null in gives null out; otherwise the offset is zero, so the RFC 3339 form ends in Z.
     */
    public static DateTime dateTimeGMT(Long date) {
        return null == date ? null : new DateTime(date, 0);
    }
    public static Long dateTimeToLongGMT(DateTime dateTime) {
        return null == dateTime ? null : dateTime.getValue();
    }
}
