/*
 * Shows and edits one calendar event in its task form: title, location, task list, duration, start
 * and due dates, and subtasks. onCreateView takes the original and edited events from the shared
 * ZimeFragmentState. refreshView then binds every view from the edited model and attaches the
 * listener classes of this package, which write changes back into that model and call this
 * fragment's update methods. Those listeners read the public fields directly, so rootView and
 * entriesLayout must be set before any of them fires. On back, the shared state is cleared, the
 * back stack is popped and the host is told about both events.
 */
package app.bubble;

import app.editor.EditorHost;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.R;
import com.ixvoria.zenday.edit.MultiCompleteEditText;

import app.agenda.ContactAction;
import app.agenda.DoneMarker;
import app.agenda.SlotsAndDays;
import calendar.CalendarEvent2;
import calendar.TaskItem;
import calendar.TaskList;
import calendar.TimeCursor;
import app.calendar.month.ToggleListener;
import app.calendar.ui.ActivityClickListener;
import app.calendar.view.ZimeFragmentState;
import app.completion.Interpolation;
import app.jobs.ActionGroup;
import app.pool.FragmentRegistry;
import app.schedule.ClickAction;
import app.schedule.TouchAction;
import app.ui.BaseActivity;
import app.view.ViewFocusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class EventEditorFragment extends BaseEventFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Set in onCreateView. Every view lookup in this class and its listeners goes through it.
     */
    public View rootView;
    /**
     * The event as it was before editing. It is passed to the host along with the edited model on
     * OK and on back.
     */
    public CalendarEvent2 originalModel;
    /**
     * The edited event. Listeners change it in place through asTask().
     */
    public CalendarEvent2 model;
    public Spinner reminderSpinner;
    public DurationAdapter durationAdapter;
    /**
     * Durations in milliseconds offered by the duration spinner. The same object is refilled on
     * each refreshView.
     */
    public Vector durationOptions;
    /**
     * Assigned in refreshView. loadEntries and addEntryRow need it, so they only work after the
     * first refresh.
     */
    public LinearLayout entriesLayout;
    /**
     * Last selected duration position. onItemSelected updates it only when the position changes.
     */
    public int lastDurationPosition;
    /**
     * Last selected task list position. LocationSelectListener ignores a selection equal to it,
     * which keeps the spinner's own first callback from moving the task.
     */
    public int lastSpinnerPosition;
    /**
     * Only assigned when the task's list has subtasks enabled. ScrollClickListener reads it.
     */
    public EditText newEntryField;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        ZimeFragmentState zimeFragmentState = ZimeFragmentState.INSTANCE;
        // Both events are read from the shared singleton each time the view is created, so the
        // fragment shows whatever that state holds at that moment.
        this.originalModel = zimeFragmentState.originalEvent;
        this.model = zimeFragmentState.newEvent;
        View inflate = layoutInflater.inflate(R.layout.fragment_edit_event_task, viewGroup, false);
        this.rootView = inflate;
        return inflate;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.setOnClickListener(new NoOpClickListener(1));
        // All bindings are built here, after rootView was stored by onCreateView.
        refreshView();
    }

    @Override
    public final boolean onBackPressed() {
        EditorHost hostActivity = getHostActivity();
        if (hostActivity != null) {
            // Both events are held in locals before the shared state is cleared, so the host still
            // receives them afterwards.
            CalendarEvent2 event = this.originalModel;
            CalendarEvent2 event2 = this.model;
            ZenDayActivity activity = (ZenDayActivity) hostActivity;
            ZimeFragmentState zimeFragmentState = ZimeFragmentState.INSTANCE;
            zimeFragmentState.clearEvent("Fragment", true);
            zimeFragmentState.clearEvent("Fragment", true);
            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.getClass();
            fragmentManager.popBackStack();
            activity.notifyEventChanged(event);
            activity.notifyEventChanged(event2);
        }
        // Returns true even when no host is attached, so the back press counts as handled either
        // way.
        return true;
    }

    @Override
    public final ContactAction getRule() {
        return this.model.getStyle();
    }

    @Override
    public final void setRule(ContactAction recurrence) {
        TaskItem asTask = this.model.asTask();
        // A null rule is replaced by a new default ContactAction, so this method never leaves the
        // task's action null.
        if (recurrence == null) {
            asTask.getClass();
            recurrence = new ContactAction();
        }
        asTask.action = recurrence;
        // The whole form is rebuilt so the new rule shows.
        refreshView();
    }

    /**
     * Builds one row for a subtask entry and appends it to entriesLayout. The move-up control is a
     * checkbox that toggles done (mode 2), and the editor action and the done button save the
     * text. The delete button blanks the entry (mode 0).
     */
    public final void addEntryRow(DoneMarker entry) {
        // Inflated without a parent. The row is attached at the end with addView.
        View view = ((LayoutInflater) ((BaseActivity) getActivity()).getSystemService("layout_inflater")).inflate(R.layout.dialog_new_contact, null);
        EditText entryField = (EditText) view.findViewById(R.id.entry_field);
        entryField.setText(entry.name);
        view.findViewById(R.id.move_down_entry).setOnClickListener(new ClickAction(this, entry, view, 2));
        view.findViewById(R.id.move_up_entry).setOnClickListener(new EntryActionListener(this, entry, entryField, 2));
        entryField.setOnFocusChangeListener(new ViewFocusListener(3, view));
        entryField.setOnEditorActionListener(new EntryEditorActionListener(entry, entryField, this));
        view.findViewById(R.id.delete_entry).setOnClickListener(new EntryActionListener(entry, entryField, this));
        view.findViewById(R.id.done_entry).setOnClickListener(new EntryActionListener(this, entry, entryField, 1));
        // When rows are rebuilt, restores the checkbox and the strike-through for entries already
        // done.
        if (entry.done) {
            ((CheckBox) view.findViewById(R.id.move_up_entry)).setChecked(true);
            entryField.setPaintFlags(entryField.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The delete, move-down and done buttons are wired but hidden, leaving only the checkbox
        // and the text field visible.
        view.findViewById(R.id.delete_entry).setVisibility(View.GONE);
        view.findViewById(R.id.move_down_entry).setVisibility(View.GONE);
        view.findViewById(R.id.done_entry).setVisibility(View.GONE);
        this.entriesLayout.addView(view);
    }

    public final void addEntryFromText(EditText editText) {
        String entryName = editText.getText().toString();
        BaseActivity activity = ((BaseActivity) getActivity());
        // Empty text or a detached fragment adds nothing. Otherwise the entry goes into the task's
        // subtasks and gets its own row directly, without a full reload.
        if (!entryName.isEmpty() && activity != null) {
            TaskItem task = this.model.asTask();
            DoneMarker entry = new DoneMarker(entryName, false);
            task.subtasks.items.add(entry);
            addEntryRow(entry);
        }
    }

    public final void hideKeyboard(View view) {
        // Focus is cleared first. The window is then told to keep the soft keyboard hidden, and
        // the open keyboard is closed for this view's window.
        view.clearFocus();
        ((BaseActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((InputMethodManager) ((BaseActivity) getActivity()).getApplicationContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the start date and time from dateBegin. When the fragment is detached, the buttons are
     * left as they are.
     */
    public final void updateDateButtons() {
        long startDate = this.model.asTask().dateBegin;
        BaseActivity activity = ((BaseActivity) getActivity());
        if (activity == null) {
            return;
        }
        ((Button) this.rootView.findViewById(R.id.event_date_button)).setText(TimeCursor.formatDate(startDate));
        ((Button) this.rootView.findViewById(R.id.event_time_button)).setText(TimeCursor.formatTimeMillis(startDate, activity));
    }

    /**
     * Same as updateDateButtons, but for the due date in dateDue and the end buttons.
     */
    public final void updateEndDateButtons() {
        long endMilli = model.asTask().dateDue;
        BaseActivity baseActivity = ((BaseActivity) getActivity());
        if (baseActivity == null) {
            return;
        }
        ((Button) rootView.findViewById(R.id.event_date_button_end)).setText(TimeCursor.formatDate(endMilli));
        ((Button) rootView.findViewById(R.id.event_time_button_end)).setText(TimeCursor.formatTimeMillis(endMilli, baseActivity));
    }

    /**
     * Removes every row and adds one per item in list order, so an empty list leaves the layout
     * empty. Items must be DoneMarker, or the cast throws.
     */
    public final void loadEntries(SlotsAndDays entries) {
        this.entriesLayout.removeAllViews();
        ArrayList slots = entries.items;
        int size = slots.size();
        int i = 0;
        while (i < size) {
            Object entry = slots.get(i);
            i++;
            addEntryRow((DoneMarker) entry);
        }
    }

    public final void refreshView() {
        TaskItem asTask = this.model.asTask();
        BaseActivity activity = ((BaseActivity) getActivity());
        // A detached fragment skips all bindings. The button wiring below checks the activity
        // again on its own.
        if (activity != null) {
            MultiCompleteEditText titleField = (MultiCompleteEditText) this.rootView.findViewById(R.id.event_title);
            titleField.configure(Interpolation.completionModeFor(this.model.getStyle().type), true);
            titleField.setText(this.model.title);
            titleField.setListener(new ActionGroup(this, titleField, 25, false));
            ((EditText) this.rootView.findViewById(R.id.event_location)).setText(this.model.location);
            this.showRule(this.model.getStyle());
            Spinner listSpinner = (Spinner) this.rootView.findViewById(R.id.spinner_location);
            ArrayList listNames = new ArrayList<>();
            ArrayList allLists = FragmentRegistry.getInstance(((BaseActivity) getActivity())).getCore().taskLists;
            ArrayList writableLists = new ArrayList<>();
            if (allLists != null) {
                for (int index = 0; index < allLists.size(); ++index) {
                    TaskList taskList = (TaskList) allLists.get(index);
                    // Offers only visible lists with an access level of at least 500. Labels are
                    // added in the same loop order, so labels and writableLists line up by index
                    // for LocationSelectListener.
                    if (taskList.visible && taskList.accessLevel >= 500) {
                        writableLists.add(taskList);
                    }
                }
            }

            // Stays -1 when the task has no list id or its list is not offered. The spinner then
            // stays at position 0.
            int selectedIndex = -1;

            int position;
            for (position = 0; position < writableLists.size(); ++position) {
                // For example, offered lists with row ids 4, 7 and 9 and a task list id of 7 give
                // selectedIndex 1. The loop does not stop at a match, so a later duplicate id
                // would win.
                if (asTask.taskListId != null && asTask.taskListId.longValue() == ((TaskList) writableLists.get(position)).rowId) {
                    selectedIndex = position;
                }

                String listName = ((TaskList) writableLists.get(position)).displayName;
                String label;
                // A null or empty display name becomes an empty label, keeping one label per
                // offered list.
                if (TextUtils.isEmpty(listName)) {
                    label = "";
                } else {
                    label = listName;
                }

                listNames.add(label.toString());
            }

            ArrayAdapter adapter = new ArrayAdapter<>(((BaseActivity) getActivity()), R.layout.spinner_list_item_1_short_padding, listNames);
            adapter.setDropDownViewResource(R.layout.spinner_list_item_1_tasks_tabs);
            listSpinner.setAdapter(adapter);
            // Reset before selecting, so LocationSelectListener compares against the position
            // actually shown.
            this.lastSpinnerPosition = 0;
            if (selectedIndex >= 0) {
                this.lastSpinnerPosition = selectedIndex;
                listSpinner.setSelection(selectedIndex);
            }

            listSpinner.setOnItemSelectedListener(new LocationSelectListener(this, writableLists, activity, listSpinner));
            this.reminderSpinner = (Spinner) this.rootView.findViewById(R.id.reminder_value_spinner);
            // The same Vector is reused across refreshes and cleared so options do not pile up.
            if (this.durationOptions == null) {
                this.durationOptions = new Vector<>();
            } else {
                this.durationOptions.clear();
            }

            Vector options = this.durationOptions;
            // Presets of 15, 30, 45, 60 and 90 minutes and two hours, in milliseconds: 900000 ms
            // is 15 minutes.
            options.add(Long.valueOf(900000L));
            this.durationOptions.add(Long.valueOf(1800000L));
            this.durationOptions.add(Long.valueOf(2700000L));
            this.durationOptions.add(Long.valueOf(3600000L));
            this.durationOptions.add(Long.valueOf(5400000L));
            this.durationOptions.add(Long.valueOf(TimeCursor.msPerHour * 2L));
            long duration = this.model.duration();
            // A duration that is not a preset is added and sorted into place, so it can still be
            // selected. For example, 20 minutes (1200000) sits between 15 and 30.
            if (!this.durationOptions.contains(duration)) {
                this.durationOptions.add(Long.valueOf(duration));
            }

            Collections.sort(this.durationOptions);
            this.durationAdapter = new DurationAdapter(((BaseActivity) getActivity()), ((BaseActivity) getActivity()), this.durationOptions, true);
            this.reminderSpinner.setAdapter(this.durationAdapter);
            // The selection uses the task's own duration, looked up through the adapter's indexOf.
            duration = this.model.asTask().duration();
            this.durationAdapter.notifyDataSetChanged();
            this.lastDurationPosition = this.durationAdapter.indexOf(duration);
            this.reminderSpinner.setSelection(this.lastDurationPosition);
            // Selecting a duration calls onItemSelected in this class.
            this.reminderSpinner.setOnItemSelectedListener(this);
            LinearLayout reminderBlock = (LinearLayout) this.rootView.findViewById(R.id.reminder_block);
            reminderBlock.setVisibility(View.VISIBLE);
            CheckBox reminderCheckBox = (CheckBox) reminderBlock.findViewById(R.id.reminder_checkbox);
            LinearLayout reminderDates = (LinearLayout) reminderBlock.findViewById(R.id.container_dates_layout);
            // The old listener is removed before setChecked. Otherwise setting the box to match
            // the model would run ReminderToggleListener and rewrite the start date.
            reminderCheckBox.setOnCheckedChangeListener(null);
            // A start date of 0 means there is none: the box is cleared and the date row hidden.
            if (asTask.dateBegin == 0L) {
                reminderCheckBox.setChecked(false);
                reminderDates.setVisibility(View.GONE);
            } else {
                reminderCheckBox.setChecked(true);
                this.updateDateButtons();
                reminderDates.setVisibility(View.VISIBLE);
            }

            reminderCheckBox.setOnCheckedChangeListener(new ReminderToggleListener(this, asTask, activity, reminderDates));
            LinearLayout endBlock = (LinearLayout) this.rootView.findViewById(R.id.recurring_end_block);
            endBlock.setVisibility(View.VISIBLE);
            CheckBox endCheckBox = (CheckBox) endBlock.findViewById(R.id.recurring_end_checkbox);
            LinearLayout layout = (LinearLayout) endBlock.findViewById(R.id.recurring_end_dates_layout);
            // Same pattern for the due date, with 0 meaning no due date.
            endCheckBox.setOnCheckedChangeListener(null);
            if (asTask.dateDue == 0L) {
                endCheckBox.setChecked(false);
                layout.setVisibility(View.GONE);
            } else {
                endCheckBox.setChecked(true);
                this.updateEndDateButtons();
                layout.setVisibility(View.VISIBLE);
            }

            endCheckBox.setOnCheckedChangeListener(new ToggleListener(this, asTask, layout, 1));
            LinearLayout entriesBlock = (LinearLayout) this.rootView.findViewById(R.id.entries_block);
            this.entriesLayout = (LinearLayout) entriesBlock.findViewById(R.id.entries_layout);
            // The subtask block is shown only when the task's list is found and has subtasks
            // enabled. entriesLayout is assigned either way.
            TaskList selectedList = FragmentRegistry.getInstance(activity).getCore().findTaskList(asTask.taskListId);
            if (selectedList != null && selectedList.subtasksEnabled) {
                entriesBlock.setVisibility(View.VISIBLE);
                this.newEntryField = (EditText) this.rootView.findViewById(R.id.new_entry_field);
                ImageButton clearButton = (ImageButton) this.rootView.findViewById(R.id.entries_button_clear);
                ImageButton deleteButton = (ImageButton) this.rootView.findViewById(R.id.button_delete);

                // Both buttons appear only while the new-entry field has focus. button_delete adds
                // the typed entry (mode 0), and entries_button_clear empties the field (mode 1).
                this.newEntryField.setOnFocusChangeListener(new FocusToggleListener(clearButton, deleteButton));
                this.newEntryField.setOnEditorActionListener(new EditorActionListener(this, 1));
                deleteButton.setVisibility(View.GONE);
                deleteButton.setOnClickListener(new ScrollClickListener(this, 0));
                clearButton.setVisibility(View.GONE);
                clearButton.setOnClickListener(new ScrollClickListener(this, 1));
                this.entriesLayout.setVisibility(View.VISIBLE);
                this.loadEntries(this.model.asTask().subtasks);
            } else {
                entriesBlock.setVisibility(View.GONE);
            }

            this.setButtonClick(this.rootView, R.id.make_location_confirm_button, R.string.word_cancel, R.string.edit_location_confirm_button);
            this.setButtonClick(this.rootView, R.id.make_all_day_button, R.string.edit_event_all_day, R.string.edit_event_all_day_description);
            this.setButtonClick(this.rootView, R.id.make_recurring_this_every_day_button, R.string.event_repeat_every_day, R.string.repeat_description);
            this.setButtonClick(this.rootView, R.id.advanced_edit_event_button, R.string.edit_advanced_properties, R.string.advanced_edit_description);
        }

        // The activity is read again because this part runs even when the bindings above were
        // skipped.
        activity = ((BaseActivity) getActivity());
        if (activity == null) {
            return;
        }
        Button startButton = (Button) this.rootView.findViewById(R.id.event_date_button);
        if (startButton != null) {
            // DateTimeClickListener modes: 1 is start date, 2 start time, 3 due date, 4 due time,
            // and 0 the OK button.
            startButton.setOnClickListener(new DateTimeClickListener(this, 1));
        }

        startButton = (Button) this.rootView.findViewById(R.id.event_time_button);
        if (startButton != null) {
            startButton.setOnClickListener(new DateTimeClickListener(this, 2));
        }

        Button endButton = (Button) this.rootView.findViewById(R.id.event_date_button_end);
        if (endButton != null) {
            endButton.setOnClickListener(new DateTimeClickListener(this, 3));
        }

        endButton = (Button) this.rootView.findViewById(R.id.event_time_button_end);
        if (endButton != null) {
            endButton.setOnClickListener(new DateTimeClickListener(this, 4));
        }

        // Unlike the date buttons, these two are used without a null check, so the layout must
        // contain them.
        endButton = (Button) this.rootView.findViewById(R.id.switch_to_edit_mode_button);
        endButton.setOnClickListener(new ActivityClickListener(this, 1, activity));
        endButton = (Button) this.rootView.findViewById(R.id.event_ok_button);
        endButton.setOnClickListener(new DateTimeClickListener(this, 0));
        TextView titleView = (TextView) this.rootView.findViewById(R.id.event_title);
        TextView locationView = (TextView) this.rootView.findViewById(R.id.event_location);
        ((ScrollView) this.rootView.findViewById(R.id.event_edit_scroll_view)).setOnTouchListener(new TouchAction(titleView, 1, locationView));
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        TaskItem event = this.model.asTask();
        if (adapterView == this.reminderSpinner) {
            // The chosen duration is added to the start, and the start is subtracted again, so
            // duration equals the option. For example, a start S and 30 minutes give an end of S +
            // 1800000 and a duration of 1800000. Nothing changes while the fragment is detached.
            long newValue = ((Long) adapterView.getItemAtPosition(i)) + event.startMillis;
            BaseActivity activity = ((BaseActivity) getActivity());
            if (activity != null) {
                event.duration = newValue - event.startMillis;
                event.init(activity, event.startMillis, newValue);
            }
            // The position is only recorded when it differs from the last one.
            if (i != this.lastDurationPosition) {
                this.lastDurationPosition = i;
                this.getHostActivity();
            }
            return;
        }
        // Other spinners are not handled here
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {

    }
}
