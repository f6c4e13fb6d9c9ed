package preferences;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.calendar.ui.SkinPrefsFragment;

import com.ixvoria.zenday.R;
import com.ixvoria.zenday.settings.SettingsActivityCalendars;
import com.ixvoria.zenday.settings.SettingsActivityTaskLists;

/**
 * Root settings screen: calendars, task lists, theme, and the notification switches that
 * NotificationCenter reads from the default preferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat
{
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.settings, rootKey);
        findPreference("settings_calendars").setIntent(new Intent(getActivity(), SettingsActivityCalendars.class));
        findPreference("settings_tasklists").setIntent(new Intent(getActivity(), SettingsActivityTaskLists.class));
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        // The theme screen replaces this one in the activity's container; back returns here.
        if ("settings_theme".equals(preference.getKey()))
        {
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.preferences_fragment_container, new SkinPrefsFragment())
                    .addToBackStack(null)
                    .commit();
            getActivity().setTitle(R.string.settings_theme);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }
}
