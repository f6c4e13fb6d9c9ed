/*
 * Hosts the settings screen: it loads the layout, places the root settings fragment in its
 * container on a fresh start, and keeps the toolbar title matched to whichever fragment is shown
 * after a back press.
 */
package com.ixvoria.zenday.settings;

import preferences.BaseSettingsActivity;
import preferences.SettingsFragment;
import app.calendar.ui.SkinPrefsFragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SettingsActivity extends BaseSettingsActivity {
    public SettingsActivity()
    {
        super(0);
    }

    public final @Override
    void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Only on a fresh start; on recreation the fragment manager restores the fragment already
        // in the container, so adding another would stack a duplicate.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.preferences_fragment_container, new SettingsFragment()).commit();
        }

        setTitle(R.string.settings_title);
    }

    public final @Override void onBackPressed()
    {
        super.onBackPressed();

        // Checked after super has handled the back press, so this is the fragment left on screen,
        // and the title follows it.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.preferences_fragment_container);
        if (current instanceof SkinPrefsFragment)
        {
            setTitle(R.string.settings_theme);
        }
        else
        {
            setTitle(R.string.settings_title);
        }
    }
}
