package com.ixvoria.lib.tasksprovider.ui.activity;

import android.preference.PreferenceActivity;

/**
 * Preference screens of the tasks library; their headers open the library's own fragments.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity
{
    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        return fragmentName.startsWith("com.ixvoria.lib.tasksprovider.ui.");
    }
}
