/*
 * Preference fragment that only loads the preferences defined in the prefs_empty XML resource.
 */
package com.ixvoria.goodjob.prefs;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ixvoria.zime.R;

public class EmptyFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.prefs_empty);
    }
}
