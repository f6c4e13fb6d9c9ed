/*
 * Builds SplashActivity under Robolectric with stub calendar, contacts and tasks providers, then
 * checks which activity it starts once its delay has run on the paused main looper. With no saved
 * state, the welcome screen comes up after two seconds, and its continue button leads to
 * onboarding. With tutorials seen and a recorded revision of 6032, the main screen comes up and
 * carries the launch's screen extra. Started intents are read from the shadow application's queue,
 * and each getNextStartedActivity call takes one intent off it.
 */
package com.ixvoria.zime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixvoria.StartProgram;
import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.calendar.CalendarProviderStub;
import com.ixvoria.stubs.contacts.ContactsProviderStub;
import com.ixvoria.tutos.WelcomeActivity;
import com.ixvoria.zenday.onboarding.OnBoardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** The splash's two ways out: first launch to the welcome screen, returning launch to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);

    /** The device's providers are there; no permission is granted yet. */
    @Before
    public void providers() {
        // Registered before each test, so that whatever the splash or the screens after it query
        // has a provider to answer.
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
    }

    SplashActivity launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() takes the activity through create, start and resume; the work it posts waits on
        // the paused main looper until a test idles it.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstLaunchGoesThroughWelcomeToOnboarding() {
        SplashActivity splash = launch(null);
        // At 1.9 s nothing may have started yet; 100 ms later, two seconds in all, the welcome
        // screen must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowApp.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent welcome = shadowApp.getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        screen.findViewById(R.id.continue_button).performClick();
        assertEquals(OnBoardingActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returningLaunchOpensMainScreenWithScreenExtraOnlyFromRevision6032() {
        shadowApp.grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        StartProgram.addCalendar(app);
        // commit() writes synchronously, so the launch below reads these values; with revision
        // 6031 the launch still goes to the welcome screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tutorials_seen", true).putLong("last_revision_launched", 6031).commit();
        launch(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WelcomeActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        // Preferences persist within the test, so only the revision changes for the second launch;
        // launch() copies the extra onto the launch intent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_revision_launched", 6032).commit();
        Intent extras = new Intent().putExtra("screen", "task_priority");
        SplashActivity splash = launch(extras);
        // One second is all this launch gets, and the screen extra must reach the main screen's
        // intent unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowApp.getNextStartedActivity();
        assertEquals(ZenDayActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("task_priority", main.getStringExtra("screen"));
        assertTrue(splash.isFinishing());
    }
}
