/*
 * Drives the intro activity under Robolectric with stub providers installed, moving through its
 * pages by clicking each page's own button and checking which fragment the placeholder holds. One
 * test walks forward through all seven pages with a single step back, waits for the work hours
 * notice, then presses its settings button and checks the two started activities, the finishing
 * intro and the stored launch preferences. The other test, on a wide-screen qualifier, recreates
 * the activity on the phone/tablet page and checks that the page, its notice and the back step
 * survive. Both helpers idle the main looper before reading the placeholder.
 */
package com.ixvoria.zime.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.prefs.PrefsActivity;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The intro: its seven pages through their buttons and back, then its end records the launch where the current splash reads it. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Idles the main looper first so that fragment transactions posted by the last click are
     * committed; without it the lookup could still return the previous page.
     */
    Fragment page(IntroActivity intro) {
        shadowOf(Looper.getMainLooper()).idle();
        return intro.getSupportFragmentManager().findFragmentById(R.id.layoutPlaceHolder);
    }

    /**
     * The button id must belong to the page now shown: findViewById returns null otherwise, and
     * performClick then throws a NullPointerException.
     */
    void press(IntroActivity intro, int button) {
        page(intro).getView().findViewById(button).performClick();
    }

    @Test
    public void pagesInOrderBackAndStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before buildActivity so the stubs are in place when setup creates the activity.
        StubProviders.installWithTasks(app);

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(page(intro) instanceof IntroWelcomeFragment);
        // First launch: the welcome page has no skip button.
        assertEquals(View.GONE, page(intro).getView().findViewById(R.id.buttonSkip).getVisibility());

        press(intro, R.id.buttonDone);
        assertTrue(page(intro) instanceof IntroFloatingFragment);
        // Back pops one page, from the floating page to welcome, so the pages are kept as a stack
        // rather than replaced.
        intro.onBackPressed();
        assertTrue(page(intro) instanceof IntroWelcomeFragment);
        press(intro, R.id.buttonDone);
        press(intro, R.id.buttonFloating);
        assertTrue(page(intro) instanceof IntroDeadlineFragment);
        press(intro, R.id.buttonDeadline);
        assertTrue(page(intro) instanceof IntroGPSFragment);
        press(intro, R.id.buttonGPS);
        assertTrue(page(intro) instanceof IntroPhoneTabletFragment);
        press(intro, R.id.buttonPhoneTablet);
        assertTrue(page(intro) instanceof IntroAddTasksFragment);
        press(intro, R.id.buttonAddTasks);
        assertTrue(page(intro) instanceof IntroWorkHoursFragment);

        // The work hours page fills its notice from the default work hours on a thread.
        View workHours = page(intro).getView();
        // Polls at most 100 times with 20 ms sleeps, about two seconds, until the zone button is
        // visible, which the test takes as the sign that the thread finished. The sleep lets that
        // thread run, and the idle delivers what it posted to the main looper. If the button never
        // appears, the loop simply ends and the assertions below fail, showing the notice text.
        for (int i = 0; i < 100 && workHours.findViewById(R.id.buttonZone).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String notice = ((TextView) workHours.findViewById(R.id.noticeTextView)).getText().toString();
        assertTrue(notice, notice.contains("Monday") && notice.contains("Friday"));
        assertTrue(notice, notice.contains("one hour"));

        press(intro, R.id.buttonWorkHoursSettings);
        // The main screen starts first, then the settings on top of it (the last started comes back first).
        assertEquals(PrefsActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ZimeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Recorded in the keys both versions read: no longer a first launch, and the current
        // splash's revision threshold (6032) is passed.
        assertTrue(!Prefs.isFirstLaunch(app));
        // The default of 0 makes a missing key fail the comparison instead of matching.
        assertEquals(6032L, PreferenceManager.getDefaultSharedPreferences(app).getLong("last_revision_launched", 0));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void rotationKeepsTheTabletPage() throws Exception {
        StubProviders.installWithTasks(RuntimeEnvironment.getApplication());
        // The controller is kept because recreate is called on it later.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        press(intro, R.id.buttonDone);
        press(intro, R.id.buttonFloating);
        press(intro, R.id.buttonDeadline);
        // Four presses go welcome, floating, deadline, GPS and then phone/tablet, the page that
        // should survive the recreation.
        press(intro, R.id.buttonGPS);

        // recreate yields a new activity instance, so intro is reassigned; the old reference would
        // point at the destroyed activity.
        intro = controller.recreate().get(); // as a rotation does
        assertTrue(page(intro) instanceof IntroPhoneTabletFragment);
        String notice = ((TextView) page(intro).getView().findViewById(R.id.noticeTextView)).getText().toString();
        // Under the sw600dp qualifier the notice must be the tablet string.
        assertEquals(intro.getString(R.string.intro_tablet_notice), notice);
        // Back still returns to the GPS page after recreation, so the page stack is restored along
        // with the current page.
        intro.onBackPressed();
        assertTrue(page(intro) instanceof IntroGPSFragment);
    }
}
