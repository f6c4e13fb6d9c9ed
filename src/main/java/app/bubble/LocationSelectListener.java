/*
 * Moves the edited task to the task list picked in the spinner. Positions index into the list of
 * offered task lists built by refreshView, which is in the same order as the spinner's labels.
 */
package app.bubble;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvoria.zenday.R;

import calendar.TaskItem;
import calendar.TaskList;
import app.pool.FragmentRegistry;
import app.ui.BaseActivity;

import java.util.ArrayList;

public final class LocationSelectListener implements AdapterView.OnItemSelectedListener {
    public final EventEditorFragment fragment;
    public final ArrayList locations;
    public final BaseActivity callback;

    public LocationSelectListener(EventEditorFragment taskEditFragment, ArrayList arrayList, BaseActivity baseActivity, Spinner spinner) {
        this.fragment = taskEditFragment;
        this.locations = arrayList;
        this.callback = baseActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        EventEditorFragment taskEditFragment = fragment;
        // A selection equal to the last recorded position does nothing, which covers the spinner's
        // first callback after refreshView.
        if (i != taskEditFragment.lastSpinnerPosition) {
            taskEditFragment.lastSpinnerPosition = i;
            TaskList taskList = (TaskList) locations.get(i);
            TaskItem asTask = taskEditFragment.model.asTask();
            asTask.getClass();
            // The list found for the current id is compared by identity with the picked one. Only
            // a different list goes on.
            if (FragmentRegistry.getInstance(callback).getCore().findTaskList(asTask.taskListId) != taskList) {
                long j2 = taskList.rowId;
                TaskItem asTask2 = taskEditFragment.model.asTask();
                Long currentId = asTask2.taskListId;
                // A task without a list counts as id -1, so any real row id differs from it.
                if (j2 != (currentId != null ? currentId.longValue() : -1L)) {
                    asTask2.taskListId = Long.valueOf(j2);
                    // The location is replaced by its plain text read as HTML, dropping markup,
                    // and the location field is updated to match.
                    asTask2.location = Html.fromHtml(asTask2.location).toString();
                    ((EditText) taskEditFragment.rootView.findViewById(R.id.event_location)).setText(asTask2.location);
                }
                taskEditFragment.getHostActivity();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
