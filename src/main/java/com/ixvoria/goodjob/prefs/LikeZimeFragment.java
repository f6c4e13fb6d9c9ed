/*
 * Preference screen with a rate-the-app entry whose title names the store of the current build
 * target. Clicking it asks LaunchUtils for a store URI and opens that URI through ZimeActivity.
 */
package com.ixvoria.goodjob.prefs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixvoria.lib.tasksprovider.ui.target.BuildTarget;
import com.ixvoria.lib.tasksprovider.ui.utils.LaunchUtils;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

public class LikeZimeFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.prefs_like_zime);

        String storeName = BuildTarget.getStoreName(getActivity());
        // One string resource serves as both the preference key and the title format; here it is
        // formatted with the store name.
        Preference prefRate = findPreference(getString(R.string.settings_rate_on_store));
        prefRate.setTitle(String.format(getString(R.string.settings_rate_on_store), storeName));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals(getString(R.string.settings_rate_on_store))) {
            String packageName = "com.ixvoria.zime";

            // When no URI comes back nothing is launched, but the click is still reported as
            // handled.
            Uri uri = LaunchUtils.goToAppStoreFallback(getActivity(), packageName);
            if (uri!=null) {
                try {
                    // The explicit ZimeActivity component sends the view intent to that activity
                    // instead of letting the system pick a store app.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            uri,
                            getActivity(),
                            ZimeActivity.class);
                    
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
            return true;
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }
}
