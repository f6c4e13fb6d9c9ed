/*
 * Builds a preference screen whose header list is inflated from the prefs_tasks_headers XML
 * resource; everything else comes from BasePreferenceActivity.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.preference.PreferenceActivity;

import com.ixvoria.lib.tasksprovider.ui.activity.BasePreferenceActivity;

import java.util.List;

public class TasksPrefsActivity extends BasePreferenceActivity {
    
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.prefs_tasks_headers, target);
    }

}
