/*
 * Shows task lists in one of three modes chosen from the launch intent, sets a matching title, and
 * reloads the lists through TaskListsStarter on every resume. When launched with the
 * "select-task-list" extra, tapping a list returns its id under "task-list-id" with RESULT_OK (-1)
 * and closes the activity.
 */
package com.ixvoria.lib.tasksprovider.ui;

import app.calendar.ui.SelectionActivity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import app.ui.BackgroundTask;

import app.solver.FieldTypes;

import app.tasklists.TaskListsStarter;

import fragments.ItemListener;

import items.TaskListItem;


public class TaskListsActivity extends SelectionActivity implements ItemListener {
    public static final String tag;
    public int mode;

    static {
        tag = "zui".concat("TaskListsActivity");
    }

    public TaskListsActivity() {
        super(1);
    }

    @Override
    public final void onItemSelected(TaskListItem listItem) {
        // The intent extra is checked here, not mode, so a tap returns a result even when
        // "select-colors" is also set.
        if (getIntent().getBooleanExtra("select-task-list", false)) {
            Intent intent = new Intent();
            intent.putExtra("task-list-id", listItem.getId());
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(2131492901);
        // After recreation, any fragment the system restored into that container is removed.
        if (bundle != null) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment findFragmentById = fragmentManager.findFragmentById(2131296591);
            if (findFragmentById != null) {
                fragmentManager.beginTransaction().remove(findFragmentById).commit();
            }
        }
        Intent intent = getIntent();
        // "select-colors" wins over "select-task-list"; with neither extra set, mode is 2.
        if (intent.getBooleanExtra("select-colors", false)) {
            this.mode = 3;
        } else if (intent.getBooleanExtra("select-task-list", false)) {
            this.mode = 1;
        } else {
            this.mode = 2;
        }
        // The title follows FieldTypes.ordinal(mode); any other result leaves the title unchanged.
        switch (FieldTypes.ordinal(mode)) {
            case 0:
                setTitle(2131886430);
                return;
            case 1:
                setTitle(2131886498);
                return;
            case 2:
                setTitle(2131886497);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        new TaskListsStarter(this).runner.execute();
    }
}
