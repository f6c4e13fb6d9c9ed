/*
 * Shows the default task list as a preference, opens TaskListsActivity to choose another one, and
 * saves the choice through TasksContract.Settings. onCreate calls onPostCreate, which only looks
 * up the preference, so subclasses override it to add the preference hierarchy first. onResume
 * re-reads the stored id and refreshes the summary. A click starts the picker for a result, and
 * onActivityResult writes the returned id back. The cached id is shared with subclasses through
 * getDefaultTaskListId.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.TasksUtils;

public class TasksDefaultTaskListPrefsFragment extends PreferenceFragment {
    static final String TAG = LogUtils.tag("TasksPrefsFragment"); 

    /**
     * Matched in onActivityResult to recognise the answer from the picker started in
     * onPreferenceTreeClick.
     */
    protected static int SELECT_DEFAULT_TASK_LIST_REQUEST_CODE = 1001;
    
    /** Preferences */
    private Preference defaultTaskListPreference;
    
    /** Data */
    private long defaultTaskListId;
    
    /*******************************************************************/
    /* Data */

    public long getDefaultTaskListId() {
        // Returns the id read at the last onResume or the one just picked; callers treat -1 as no
        // default list.
        return defaultTaskListId;
    }
    
    /********************************************************************/
    /* User Interaction */

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Any preference other than the default-list one falls through to the superclass, so
        // subclasses can handle their own keys before delegating here.
        if (preference.getKey().equals(defaultTaskListPreference.getKey())) {
            Intent tasklistsIntent = new Intent(getActivity(), TaskListsActivity.class);
            tasklistsIntent.putExtra("select-task-list", true);
            // The current id is sent only when there is one; with -1 the picker gets no
            // task-list-id extra.
            if (defaultTaskListId != -1) {
                tasklistsIntent.putExtra("task-list-id", defaultTaskListId);
            }
            startActivityForResult(tasklistsIntent, SELECT_DEFAULT_TASK_LIST_REQUEST_CODE);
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
        
        // Runs after super.onCreate, so an overriding subclass can add preferences before the
        // lookup in this class needs them.
        onPostCreate();
    }

    protected void onPostCreate() {
        // This lookup finds nothing unless preferences were added earlier, and
        // updateDefaultTaskList then dereferences the result.
        defaultTaskListPreference = findPreference(getString(R.string.prefs_key_task_list_default));
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Re-reading on every resume picks up a choice saved in onActivityResult, which runs
        // before the fragment resumes.
        updateDefaultTaskList();
    }

    /********************************************************************/
    /* Preferences update */
    
    protected void updateDefaultTaskList() {
        defaultTaskListId = TasksContract.Settings.getDefaultTaskListId(getActivity().getContentResolver());
        // The summary shows the list's display name rather than its numeric id.
        defaultTaskListPreference.setSummary(TasksUtils.getTaskListDisplayName(getActivity(), defaultTaskListId));
    }

    /********************************************************************/
    /* EDIT */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, String.format("request %d result %d %s", requestCode, resultCode, data));
        
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_DEFAULT_TASK_LIST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A result without the extra yields -1 and is ignored, leaving the stored default
                // unchanged.
                long taskListId = data.getLongExtra("task-list-id", -1L);
                if (taskListId != -1L) {
                    // The id is persisted first and then cached; the summary text changes at the
                    // next onResume.
                    TasksContract.Settings.setDefaultTaskListId(getActivity().getContentResolver(), taskListId);
                    defaultTaskListId = taskListId;
                    Log.i(TAG, "TaskList "+taskListId);
                }
            }
        }
    }
}
