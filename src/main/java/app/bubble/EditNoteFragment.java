/*
 * Edit bubble for a task: it sets up title completion from the task's style and shows the task's
 * duration as the date line.
 */
package app.bubble;

import app.ui.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoria.zenday.edit.MultiCompleteEditText;

import app.calendar.view.ZimeFragmentState;
import app.completion.Interpolation;
import calendar.CalendarEvent2;
import calendar.TaskItem;
import calendar.TimeCursor;

public class EditNoteFragment extends BaseEditFragment {

	public static final int DEFAULT_MODE = 0;

	@Override
	public final void onViewCreated(View rootView, Bundle savedInstanceState) {
		// super runs first because it sets up the title field and its listeners, which this method
		// then configures further.
		super.onViewCreated(rootView, savedInstanceState);
		MultiCompleteEditText autoCompleteTextView = (MultiCompleteEditText)rootView.findViewById(R.id.title_field);
		// The completion mode is set only when the event is a task; the field callback is set in
		// either case.
		TaskItem task = ZimeFragmentState.INSTANCE.newEvent.asTask();
		if(task != null)
			autoCompleteTextView.configure(Interpolation.completionModeFor(task.getStyle().type), true);
		autoCompleteTextView.setListener(new FieldCallback(this, autoCompleteTextView, 1));
	}

	@Override
	public final boolean isEventSet(CalendarEvent2 event) {
		// Any non-null event counts as set.
		return event != null;
	}

	@Override
	public final String getFragmentTag() {
		return "r";
	}

	@Override
	public final void bindDateText(CalendarEvent2 event, TextView dateText) {
		super.bindDateText(event, dateText);
		// The result is null when the event is not a task.
		CalendarEvent2 task = event.asTask();
		Context context = ((BaseActivity) getActivity());
		// Without a context or a task, the text stays as the base method left it.
		if(context == null || task == null)
			return;
		// formatDuration turns the task's duration into text, which fills the formatNoteDuration
		// pattern.
		dateText.setText(context.getString(R.string.formatNoteDuration, TimeCursor.formatDuration(task.duration())));
	}
}
