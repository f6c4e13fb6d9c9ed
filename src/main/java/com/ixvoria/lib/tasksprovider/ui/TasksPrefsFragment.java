/*
 * Extends the default-list preferences with three more entries, each opening TaskListsActivity
 * with its own mode flag. onPostCreate adds the prefs_tasks hierarchy before the base lookup, then
 * finds its own preferences and removes the colors entry when TasksProviderUiGlobals holds no
 * palette. onResume lets the base refresh the default id first, then enables the sync preference
 * only if some task list other than the default exists. Keys not handled here fall back to the
 * base class, which handles the default-list pick.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;

public class TasksPrefsFragment extends TasksDefaultTaskListPrefsFragment {
    static final String TAG = LogUtils.tag("TasksPrefsFragment"); 

    /** Preferences */
    private Preference visibleTaskListsPreference;
    private Preference toSyncTaskListsPreference;
    /**
     * Set to null once removed in onPostCreate, so every later use checks for null.
     */
    private Preference taskListsColorsPreference;
    
    /********************************************************************/
    /* User Interaction */

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Keys are tested in order; the default-list key is not matched here and reaches the base
        // class through the final else.
        if (preference.getKey().equals(visibleTaskListsPreference.getKey())) {
            Intent tasklistsIntent = new Intent(getActivity(), TaskListsActivity.class);
            tasklistsIntent.putExtra("select-visible", true);
            if (getDefaultTaskListId() != -1) {
                tasklistsIntent.putExtra("task-list-id", getDefaultTaskListId());
            }
            // Started without a result, unlike the default-list picker, so onActivityResult sees
            // nothing from these screens.
            startActivity(tasklistsIntent);
            return true;

        } else if (preference.getKey().equals(toSyncTaskListsPreference.getKey())) {
            Intent tasklistsIntent = new Intent(getActivity(), TaskListsActivity.class);
            tasklistsIntent.putExtra("select-to-sync", true);
            if (getDefaultTaskListId() != -1) {
                tasklistsIntent.putExtra("task-list-id", getDefaultTaskListId());
            }
            startActivity(tasklistsIntent);
            return true;

        } else if (taskListsColorsPreference != null && preference.getKey().equals(taskListsColorsPreference.getKey())) {
            Intent tasklistsIntent = new Intent(getActivity(), TaskListsActivity.class);
            tasklistsIntent.putExtra("select-colors", true);
            startActivity(tasklistsIntent);
            return true;
            
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
    
    /********************************************************************/
    /* Initialization & Activity life cycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    protected void onPostCreate() {
        // The hierarchy must exist before super.onPostCreate, whose findPreference would otherwise
        // find nothing.
        addPreferencesFromResource(R.xml.prefs_tasks);

        super.onPostCreate();

        visibleTaskListsPreference = findPreference(getString(R.string.prefs_key_task_lists_visible));
        toSyncTaskListsPreference = findPreference(getString(R.string.prefs_key_task_lists_to_sync));
        taskListsColorsPreference = findPreference(getString(R.string.prefs_key_task_lists_colors));
        
        // remove colors preference if colors are not set
        if (TasksProviderUiGlobals.getInstance().getTaskListColors() == null) {
            getPreferenceScreen().removePreference(taskListsColorsPreference);
            // Clearing the field makes the colors branch in onPreferenceTreeClick and onResume
            // skip it.
            taskListsColorsPreference = null;
        }
    }
    
    @Override
    public void onResume() {
        // super.onResume runs first so getDefaultTaskListId reflects the stored default before the
        // query below uses it.
        super.onResume();
        
        // disable syncing if there is no other task list available
        {
            ContentResolver contentResolver = getActivity().getContentResolver();
            
            boolean haveTaskLists = false; 
            // Counts task lists other than the default: with default 5, any tasklist row whose
            // _tlId is not 5 enables syncing; with -1, any tasklist row does.
            Cursor cursor = contentResolver.query(TasksContract.AccountTaskLists.CONTENT_URI, new String[] {"_tlId", "tlVisible"}, "tlType = 'tasklist' AND _tlId != ?", new String[] {Long.toString(getDefaultTaskListId())}, null);
            try {
                // moveToFirst is true only when at least one row matched; a null cursor leaves the
                // flag false.
                if (cursor != null && cursor.moveToFirst()) {
                    haveTaskLists = true;
                }
                
            } finally {
                // Closed in finally so the cursor is released even if reading it throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            toSyncTaskListsPreference.setEnabled(haveTaskLists);
        }
        
        // enable colors preference if colors are set
        if (taskListsColorsPreference != null) {
            // Only reached when a palette existed at creation, since otherwise the field is null.
            taskListsColorsPreference.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates, so results are handled by the base class alone.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
