/*
 * Shows the task lists in a recycler view with a button that adds a list. The layout and title are
 * set once in onCreate, while the lists, the adapter and the add listener are rebuilt in every
 * onResume.
 */
package com.ixvoria.zenday.settings;

import preferences.BaseSettingsActivity;
import preferences.TaskListAdapter;
import preferences.TaskListAddListener;

import calendar.TaskList;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SettingsActivityTaskLists extends BaseSettingsActivity {

    public static final int REQUEST_CODE = 0;

    public SettingsActivityTaskLists() {
        super(0);
    }

    public final @Override
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tasklists);
        setTitle(R.string.tasklists_title);
    }

    /**
     * Reloading here, not in onCreate, means lists changed on other screens appear when the user
     * comes back.
     */
    public final @Override
    void onResume() {
        super.onResume();

        ArrayList<TaskList> taskLists = TaskList.loadTaskLists(this);

        RecyclerView tasklistView = findViewById(R.id.tasklists_list);
        TaskListAdapter adapter = new TaskListAdapter(this, taskLists, this);
        tasklistView.setLayoutManager(new LinearLayoutManager(this));
        tasklistView.setAdapter(adapter);
        
        // The listener is handed the same list instance the adapter shows.
        findViewById(R.id.add_tasklist).setOnClickListener(new TaskListAddListener(this, 0, taskLists));
    }
}
