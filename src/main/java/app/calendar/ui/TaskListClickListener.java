/*
 * Handles the task list editor's buttons. Kind 0 opens a single-choice colour dialog with the
 * list's current colour preselected, and any other kind closes the editor.
 */
package app.calendar.ui;

import android.view.View;

import items.ColorListAdapter;
import app.jobs.ActionGroup;
import app.tasklists.CheckedStateHolder;
import com.ixvoria.zenday.settings.SettingsActivityEditTaskList;

public final class TaskListClickListener implements View.OnClickListener {

    public final SettingsActivityEditTaskList activity;
    public final int kind;


    public TaskListClickListener(final SettingsActivityEditTaskList s, final int kind) {
        this.kind = kind;
        this.activity = s;
    }

    @Override
    public final void onClick(final View v) {

        switch (kind) { case 0:
            final int colorTarget = (int) activity.taskList.displayColor;

            // This holder is the ItemChosenListener that DialogClickListener kind 0 calls with the
            // picked entry, so it must implement that interface.
            final CheckedStateHolder helper = new CheckedStateHolder(3, activity);

            ActionGroup adapter = CheckedStateHolder.getInstance().colorGroup;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

            // The shared colour group supplies both the list rows and the index of the current
            // colour.
            final int checkedItem = adapter.indexOfColor(colorTarget);
            builder.setTitle(2131886496);
            builder.setNegativeButton(android.R.string.cancel, null);
            final ColorListAdapter listAdapter = new ColorListAdapter(activity, adapter, checkedItem);
            final DialogClickListener clickListener = new DialogClickListener(adapter, 0, helper);
            // single choice color list
            builder.setSingleChoiceItems(listAdapter, checkedItem, clickListener);
            builder.show(); break; default:
            activity.finish();
        }
    }
}
