/*
 * Shows the splash layout, initialises shared state and then picks a launch path. Every entry in
 * the calendar permission list must be a string starting with "android.permission.", or the screen
 * throws. It then checks whether every one of those permissions is granted, whether the tutorials
 * were seen and whether the stored launch revision is below 6032. Only when all three conditions
 * allow it does the screen go straight on; otherwise a navigator is posted to run after a delay.
 */
package com.ixvoria.zime;

import app.calendar.view.SplashNavigator;
import app.jobs.ColorResources;
import permission.PermissionException;
import app.permission.PermissionUtil;
import app.pool.FragmentRegistry;
import ui.OnboardingCallback;

import calendar.TimeCursor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SplashActivity extends Activity {

    public static final int REQUEST_CODE = 0;
    public static int STATE;
    public static int launchState;

    public final @Override
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FragmentRegistry.getInstance(this);
        FragmentRegistry.getInstance(this);
        // Static fields that other code reads are filled in before any navigation starts.
        TimeCursor.noonMillis = TimeCursor.getNoonMillis();
        TimeCursor.weekLabel = getResources().getString(R.string.tl_title_week);

        boolean tutorialSeen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tutorials_seen", false);

        String[] perms = PermissionUtil.CALENDAR_PERMISSIONS;
        for (String perm : perms) {
            // Any empty entry, or one lacking the android.permission prefix, makes onCreate throw
            // instead of continuing.
            if (TextUtils.isEmpty(perm) || !perm.startsWith("android.permission.")) {
                throw new PermissionException("Perm " + perm + " is not an Android permission");
            }
        }

        boolean permissionGranted = true;
        // The first permission not granted ends the check; one missing permission is enough to
        // take the delayed path.
        for (String p : perms) {
            if (ColorResources.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            }
        }
        // A missing preference reads as 0, so a fresh install always counts as below 6032.
        boolean shouldReveal = PreferenceManager.getDefaultSharedPreferences(this).getLong("last_revision_launched", 0) < 6032;

        long delay;
        // Example: on a fresh install tutorials_seen is false, so the else branch posts the
        // navigator 2000 ms later on the main looper.
        if (tutorialSeen && permissionGranted && !shouldReveal)
        {
            android.support.v4.media.session.a_2.j(this, new OnboardingCallback(2, this));
        }
        else
        {
            delay = 2000;
            new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigator(this, 0), delay);
        }
    }
}
