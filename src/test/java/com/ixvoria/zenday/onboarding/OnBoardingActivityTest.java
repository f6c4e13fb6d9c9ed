package com.ixvoria.zenday.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

/** The four onboarding pages: each asks its permission, then the last one opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void providersWithoutPermissions() {
        StubProviders.install(app);
        StartProgram.addCalendar(app);
        shadowApp.denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void refusedCalendarPermissionKeepsThePageAndOpensTheAppSettings() {
        OnBoardingActivity screen = Robolectric.setupActivity(OnBoardingActivity.class);
        screen.nextButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, request.requestedPermissions);

        screen.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, screen.pager.getCurrentItem());
        assertEquals(app.getString(R.string.onb_required_calendar), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowApp.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void grantedPagesLeadToTheMainScreenAndMarkTheTutorialSeen() {
        OnBoardingActivity screen = Robolectric.setupActivity(OnBoardingActivity.class);
        int[] codes = {100, 101, 102};
        for (int page = 0; page < 3; page++) {
            screen.nextButton.performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(codes[page], request.requestCode);
            shadowApp.grantPermissions(request.requestedPermissions);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page + 1, screen.pager.getCurrentItem());
        }
        assertEquals(app.getString(R.string.onb_finish), ((TextView) screen.nextButton).getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tutorials_seen", false));

        screen.nextButton.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tutorials_seen", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_revision_launched", 0) >= 6032);
        assertEquals(ZenDayActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
