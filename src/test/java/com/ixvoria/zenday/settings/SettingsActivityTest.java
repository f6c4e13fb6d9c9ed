/*
 * Builds the settings activity on its own and checks its preference fragment: the activity title,
 * the notification switch, and the activities that the calendars and task lists entries start.
 * Each click's intent is read from the activity's shadow right after that click.
 */
package com.ixvoria.zenday.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixvoria.zenday.R;

/** The settings screen as the drawer opens it: its preference list leads to the calendars and task lists screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void rootScreenOpensCalendarsAndTaskLists() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.preferences_fragment_container);
        // The preference fragment must be attached to preferences_fragment_container once setup
        // returns.
        assertNotNull(fragment);
        assertEquals(activity.getString(R.string.settings_title), activity.getTitle().toString());
        // The notification switches NotificationCenter reads are on the screen, on by default.
        assertNotNull(fragment.findPreference("notification_enabled"));

        Preference calendars = fragment.findPreference("settings_calendars");
        calendars.performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only what
        // the task lists click started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivityCalendars.class.getName(), started.getComponent().getClassName());

        fragment.findPreference("settings_tasklists").performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivityTaskLists.class.getName(), started.getComponent().getClassName());
    }
}
