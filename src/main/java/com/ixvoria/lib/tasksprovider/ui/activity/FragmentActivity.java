/*
 * Activity base whose getSupportFragmentManager simply returns the platform fragment manager from
 * getFragmentManager.
 */
package com.ixvoria.lib.tasksprovider.ui.activity;

import android.app.Activity;
import android.app.FragmentManager;

public abstract class FragmentActivity extends Activity
{
    protected FragmentManager getSupportFragmentManager()
    {
        return getFragmentManager();
    }
}
