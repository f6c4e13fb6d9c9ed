/*
 * Drives the onboarding activity under Robolectric. Calendar and contacts permissions are denied
 * up front, so each page's next button has to ask for them. nextAndAnswer plays the system
 * permission dialog: it reads the last permission request, answers the dialog activity that was
 * started for result with the permission names and results, then runs the main looper so the
 * activity reacts. One test refuses the calendar request and checks that the page stays put, a
 * toast shows and the app details settings open. The other test grants three requests in turn,
 * then presses finish and checks the stored preferences and that the main screen starts.
 */
package com.ixvoria.zenday.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.ixvoria.StartProgram;
import com.ixvoria.ZenDayActivity;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zenday.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The four onboarding pages: each asks its permission, then the last one opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {
    /**
     * The application's shadow is where the tests deny and grant permissions and read which
     * activities were started outside an activity.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void providersWithoutPermissions() {
        // Stub providers and a calendar are installed before the denial, so the pages start with
        // calendar and contacts access refused.
        StubProviders.install(app);
        StartProgram.addCalendar(app);
        shadowApp.denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS);
    }

    /** Presses next and answers the permission dialog it opens as the user would; returns its request code. */
    int nextAndAnswer(OnBoardingActivity screen, boolean grant) {
        screen.nextButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Robolectric records the permission dialog as an activity started for result. Taking that
        // record here is what lets receiveResult route the answer back to the onboarding screen.
        Intent dialog = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (grant) {
            // Granting in the shadow application as well keeps later permission checks in line
            // with the answer the dialog gives.
            shadowApp.grantPermissions(request.requestedPermissions);
        }
        // There is one result per requested permission, all granted or all denied, in the same
        // order as the names.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // These extras carry the names and results the permission dialog returns, which the
        // activity then gets through its permission-result callback.
        shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Runs queued main-thread work, such as the toast, the page change or the settings start,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return request.requestCode;
    }

    @Test
    public void refusedCalendarPermissionKeepsThePageAndOpensTheAppSettings() {
        OnBoardingActivity screen = Robolectric.setupActivity(OnBoardingActivity.class);
        // The first page asks for both calendar permissions under request code 100. After a denial
        // the pager stays at page 0.
        assertEquals(100, nextAndAnswer(screen, false));
        assertArrayEquals(new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, screen.pager.getCurrentItem());
        assertEquals(app.getString(R.string.onb_required_calendar), ShadowToast.getTextOfLatestToast());
        // A refusal also starts the system app-details screen for this package, whose data is
        // "package:" followed by the package name.
        Intent settings = shadowApp.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void grantedPagesLeadToTheMainScreenAndMarkTheTutorialSeen() {
        OnBoardingActivity screen = Robolectric.setupActivity(OnBoardingActivity.class);
        int[] codes = {100, 101, 102};
        // Each grant moves the pager one page on: request codes 100, 101 and 102 bring it to pages
        // 1, 2 and 3.
        for (int page = 0; page < 3; page++) {
            assertEquals(codes[page], nextAndAnswer(screen, true));
            assertEquals(page + 1, screen.pager.getCurrentItem());
        }
        assertEquals(app.getString(R.string.onb_finish), ((TextView) screen.nextButton).getText().toString());
        // The flag is still false before the finish click, so it is set by that click alone.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tutorials_seen", false));

        screen.nextButton.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tutorials_seen", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_revision_launched", 0) >= 6032);
        // The finish click starts the main activity and finishes onboarding.
        assertEquals(ZenDayActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
