/*
 * Handles clicks on the event editor's OK button and its four date and time buttons, with the mode
 * choosing the action. Mode 0 copies the title and location views into the model and passes the
 * original and edited events to the host activity. Modes 1 and 3 open a date picker for the start
 * or due date, and modes 2 and 4 open a time picker for the start or due time. Each picker is
 * built through CheckedStateHolder, and its dialog field is cast to the dialog type that matches
 * the constructor used.
 */
package app.bubble;

import app.editor.EditorHost;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.R;

import calendar.CalendarEvent2;
import calendar.TaskItem;
import app.jobs.ActionGroup;
import app.tasklists.CheckedStateHolder;

import java.util.TimeZone;

public final class DateTimeClickListener implements View.OnClickListener {
    public final int mode;
    public final EventEditorFragment fragment;

    public DateTimeClickListener(EventEditorFragment taskEditFragment, int i) {
        this.mode = i;
        this.fragment = taskEditFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                EventEditorFragment taskEditFragment = this.fragment;
                // getClass() fails fast with a NullPointerException if there is no model, before
                // any view text is read.
                taskEditFragment.model.getClass();
                TextView textView = (TextView) taskEditFragment.rootView.findViewById(R.id.event_title);
                taskEditFragment.model.title = textView.getText().toString();
                EditText editText = (EditText) taskEditFragment.rootView.findViewById(R.id.event_location);
                taskEditFragment.model.location = editText.getText().toString();
                EditorHost hostActivity = taskEditFragment.getHostActivity();
                // Without a host, the typed title and location still land in the model, but no one
                // is notified.
                if (hostActivity != null) {
                    CalendarEvent2 calendarEvent = taskEditFragment.originalModel;
                    CalendarEvent2 calendarEvent2 = taskEditFragment.model;
                    ((ZenDayActivity) hostActivity).onSelectionChanged(calendarEvent, calendarEvent2);
                }
                return;
            case 1:
                EventEditorFragment taskEditFragment2 = this.fragment;
                TaskItem asTask = taskEditFragment2.model.asTask();
                // Opens at the current start date in the device's default time zone. The pick goes
                // to DateTimeCallback mode 0, which replaces the whole start date.
                CheckedStateHolder datePicker = new CheckedStateHolder(asTask.dateBegin, TimeZone.getDefault(), new DateTimeCallback(taskEditFragment2, asTask, 0));
                androidx.fragment.app.FragmentManager fragmentManager = taskEditFragment2.getParentFragmentManager();
                ((com.google.android.material.datepicker.MaterialDatePicker) datePicker.dialog).show(fragmentManager, "editCalendarDatePickerDialog");
                return;
            case 2:
                EventEditorFragment taskEditFragment3 = this.fragment;
                TaskItem asTask2 = taskEditFragment3.model.asTask();
                int i = asTask2.startHour;
                int i2 = asTask2.startMinute;
                boolean is24HourFormat = DateFormat.is24HourFormat(taskEditFragment3.requireContext());
                // Seeded with the task's start hour and minute and the user's 12 or 24 hour
                // setting. The mode 2 given here is not read by onTimePicked, which keeps the
                // start day and changes only the hour and minute.
                CheckedStateHolder timePicker = new CheckedStateHolder(taskEditFragment3.requireContext(), i, i2, is24HourFormat, new DateTimeCallback(taskEditFragment3, asTask2, 2));
                taskEditFragment3.getParentFragmentManager();
                ((TimePickerDialog) timePicker.dialog).show();
                return;
            case 3:
                EventEditorFragment taskEditFragment4 = this.fragment;
                TaskItem asTask3 = taskEditFragment4.model.asTask();
                // Opens at the current due date. DateTimeCallback mode 1 falls through to its
                // due-date branch.
                CheckedStateHolder datePicker2 = new CheckedStateHolder(asTask3.dateDue, TimeZone.getDefault(), new DateTimeCallback(taskEditFragment4, asTask3, 1));
                androidx.fragment.app.FragmentManager fragmentManager2 = taskEditFragment4.getParentFragmentManager();
                ((com.google.android.material.datepicker.MaterialDatePicker) datePicker2.dialog).show(fragmentManager2, "editCalendarDatePickerDialog");
                return;
            default:
                EventEditorFragment taskEditFragment5 = this.fragment;
                TaskItem asTask4 = taskEditFragment5.model.asTask();
                int i3 = asTask4.dueHour;
                int i4 = asTask4.dueMinute;
                boolean is24HourFormat2 = DateFormat.is24HourFormat(taskEditFragment5.requireContext());
                // Seeded with the task's due hour and minute, but the due-time result goes to an
                // ActionGroup instead of to DateTimeCallback.
                CheckedStateHolder timePicker2 = new CheckedStateHolder(taskEditFragment5.requireContext(), i3, i4, is24HourFormat2, new ActionGroup(taskEditFragment5, asTask4, 24, false));
                taskEditFragment5.getParentFragmentManager();
                ((TimePickerDialog) timePicker2.dialog).show();
                return;
        }
    }
}
