// Stand-in for Play services' GooglePlayServicesUtil (only the members the app calls). The sign-in stand-ins
// (GoogleAuthUtil, AccountPicker) take the place of Play services, so it reports them available; it offers no
// error dialog (callers show their own).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
