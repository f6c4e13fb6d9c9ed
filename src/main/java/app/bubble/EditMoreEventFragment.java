/*
 * Details screen for a calendar event. It builds its original and edited events from the pending
 * ones in ZimeFragmentState, shows every field of the edited event in the inflated layout, and
 * writes the user's changes back into that event. populateFields moves event state into the
 * widgets and setupClickListeners wires the buttons; both run once the view exists and again when
 * the rule changes or the event gains or loses recurrence, with saveFields copying typed text back
 * first in the latter case. Three spinners share onItemSelected, which tells them apart by
 * reference. When a host activity is found, back pops the fragment and reports both events to it.
 */
package app.bubble;

import app.editor.EditorHost;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.chip.ChipGroup;
import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.edit.AttendeesEditTextView;
import com.ixvoria.zenday.edit.MultiCompleteEditText;

import app.agenda.ContactAction;
import app.agenda.ContactsLoader;
import app.calendar.view.ZimeFragmentState;
import app.completion.Interpolation;
import app.jobs.ActionGroup;
import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.ui.BaseActivity;
import app.ui.ViewHelper;
import calendar.AccountInfo;
import calendar.Attendee;
import calendar.CalendarEvent;
import calendar.CalendarInfo;
import calendar.RecurrenceRule;
import calendar.Reminder;
import calendar.TimeCursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Item-selection listener for the reminder, availability and recurrence spinners; the calendar
 * spinner uses its own listener instead.
 */
public class EditMoreEventFragment extends BaseEventFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Edited event; every widget reads from this instance and every change is written back to it.
     */
    public CalendarEvent newEvent;
    /**
     * Event as it stood before editing; it is only saved to the bundle and handed to the host on
     * back.
     */
    public CalendarEvent originalEvent;
    /**
     * Last reminder spinner position taken as a real change, so a repeated callback for the same
     * position is ignored.
     */
    public int reminderIndex;
    public DurationAdapter offsetAdapter;
    public int repeatIndex;
    /**
     * Reminder offsets in milliseconds backing offsetAdapter, kept sorted ascending; -2 is the
     * no-reminder entry and sorts before every preset.
     */
    public Vector timeOffsets;
    public View view;
    public Spinner monthlySpinner;
    public Spinner repeatSpinner;
    /**
     * Recurrence spinner position: 0 no repeat, 1 to 6 the preset rules, 7 a custom rule that
     * matches no preset.
     */
    public int monthlyIndex;
    public Spinner reminderSpinner;

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group) {
        // Both events are rebuilt from the pending ones held by ZimeFragmentState.INSTANCE; a null
        // pending event leaves its field null, and most methods here dereference newEvent.
        ZimeFragmentState state = ZimeFragmentState.INSTANCE;
        CalendarEvent pendingOriginal = (CalendarEvent) state.originalEvent;
        CalendarEvent pendingEvent = (CalendarEvent) state.newEvent;
        this.originalEvent = pendingOriginal != null ? new CalendarEvent(getContext(), pendingOriginal) : null;
        this.newEvent = pendingEvent != null ? new CalendarEvent(getContext(), pendingEvent) : null;
        // The inflated root is kept in view, where populateFields, setupClickListeners, saveFields
        // and the update methods look up their widgets.
        return this.view = inflater.inflate(R.layout.fragment_edit_more_event, group, false);
    }

    @Override // app.bubble.BaseEventFragment
    public final ContactAction getRule() {
        return newEvent.style;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Bundle eventBundle = new Bundle();
        // The bundle is tagged with this screen's name next to the two events and then merged into
        // the outgoing state.
        eventBundle.putString("Fragment", "EditMoreEvent");
        ViewHelper.putEventInfo(eventBundle, "OriginalEvent", this.originalEvent);
        ViewHelper.putEventInfo(eventBundle, "NewEvent", this.newEvent);
        bundle.putAll(eventBundle);
    }

    @Override // app.bubble.BaseEventFragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.setOnClickListener(new NoOpClickListener(0));
        // Populating runs before wiring, and both read the same all-day state to pick the start
        // date button.
        populateFields();
        setupClickListeners();
    }

    @Override
    public final boolean onBackPressed() {
        // Null when the fragment is detached or the activity is not an EditorHost. Nothing is
        // popped or announced then.
        EditorHost hostActivity = getHostActivity();
        if (hostActivity != null) {
            CalendarEvent previousEvent = this.originalEvent;
            CalendarEvent editedEvent = this.newEvent;
            ZenDayActivity zenDayActivity = (ZenDayActivity) hostActivity;
            ZimeFragmentState zimeFragmentState = ZimeFragmentState.INSTANCE;
            zimeFragmentState.clearEvent("Fragment", true);
            zimeFragmentState.clearEvent("Fragment", true);
            FragmentManager fragmentManager = zenDayActivity.getSupportFragmentManager();
            fragmentManager.getClass();
            // The back stack is popped before the two events are announced to the activity.
            fragmentManager.popBackStack();
            zenDayActivity.notifyEventChanged(previousEvent);
            zenDayActivity.notifyEventChanged(editedEvent);
        }
        // Back is consumed whether or not a host activity was found.
        return true;
    }

    @Override // app.bubble.BaseEventFragment
    public final void setRule(ContactAction contactAction) {
        // The rule's type sets the title completion mode in populateFields, so the whole form is
        // rendered again after the rule changes.
        this.newEvent.style = contactAction;
        populateFields();
        setupClickListeners();
    }

    public final String formatDate(long millis, boolean allDay) {
        // A zero timestamp means unset and is shown as fixed text instead of being formatted.
        if (millis == 0) {
            return "not defined";
        }
        // The cursor comes from ObjectPool and goes back through recycle once the label is made,
        // so each obtain is paired with exactly one recycle.
        TimeCursor timeCursor = ObjectPool.obtain(TimeCursor.class);
        timeCursor.setTimeInMillis(millis);
        // All-day dates keep the cursor's own zone; timed ones use the event's zone when it has
        // one.
        if (!allDay) {
            TimeZone timeZone = this.newEvent.getTimeZone();
            if (timeZone != null) {
                timeCursor.setTimeZone(timeZone);
            }
        }
        String formatLabel = timeCursor.formatLabel();
        ObjectPool.recycle(timeCursor);
        return formatLabel;
    }

    public final String formatDateLocalized(Context context, long millis, boolean allDay) {
        if (millis == 0) {
            return "not defined";
        }
        TimeCursor timeCursor = ObjectPool.obtain(TimeCursor.class);
        timeCursor.setTimeInMillis(millis);
        if (!allDay) {
            // Here the zone is looked up from the raw timeZoneId string; TimeZone.getTimeZone
            // returns GMT for an ID it does not know.
            TimeZone timeZone = this.newEvent.timeZoneId != null ? TimeZone.getTimeZone(this.newEvent.timeZoneId) : null;
            if (timeZone != null) {
                timeCursor.setTimeZone(timeZone);
            }
        }
        String formatTime = timeCursor.formatTime(context);
        ObjectPool.recycle(timeCursor);
        return formatTime;
    }

    public final boolean canEditStart() {
        // Editing is allowed for one-off events, and for recurring ones only when
        // hasValidRecurrence accepts their rule.
        return !this.newEvent.hasRecurrence() || this.newEvent.hasValidRecurrence(getContext());
    }

    public final boolean canEditEnd() {
        return !this.newEvent.hasRecurrence() || this.newEvent.hasValidRecurrence(getContext());
    }

    public final Reminder findDefaultReminder() {
        // Returns the first reminder with method 1, or null when the vector is null or holds none;
        // the reminder spinner reads and edits only this reminder.
        Vector vector = this.newEvent.reminders;
        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                Reminder reminder = (Reminder) vector.get(i);
                if (reminder.method == 1) {
                    return reminder;
                }
            }
        }
        return null;
    }

    public final void populateFields() {
        int defaultReminderCount;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        MultiCompleteEditText multiCompleteEditText = this.view.findViewById(R.id.event_title);
        multiCompleteEditText.configure(Interpolation.completionModeFor(this.newEvent.style.type), true);
        String title = this.newEvent.title;
        multiCompleteEditText.setText(title);
        // An empty title takes focus and opens the soft keyboard, so a new event starts at its
        // title.
        if (title.isEmpty()) {
            multiCompleteEditText.requestFocus();
            ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(multiCompleteEditText, 0);
        }
        multiCompleteEditText.setOnEditorActionListener(new EditorActionListener(this, 0));
        multiCompleteEditText.setListener(new ActionGroup(this, multiCompleteEditText, 23, false));
        ((EditText) this.view.findViewById(R.id.event_location)).setText(this.newEvent.location2);
        // The offset list is rebuilt on every populate, so rendering again does not pile up extra
        // entries.
        this.timeOffsets = new Vector();
        // -2 stands for "no reminder"
        this.timeOffsets.add(-2L);
        Vector offsets = this.timeOffsets;
        offsets.add(Long.valueOf(0));
        this.timeOffsets.add(Long.valueOf(60000));
        this.timeOffsets.add(Long.valueOf(300000));
        this.timeOffsets.add(Long.valueOf(600000));
        this.timeOffsets.add(Long.valueOf(900000));
        this.timeOffsets.add(Long.valueOf(1200000));
        this.timeOffsets.add(Long.valueOf(1500000));
        this.timeOffsets.add(Long.valueOf(1800000));
        this.timeOffsets.add(Long.valueOf(2700000));
        Vector hourOffsets = this.timeOffsets;
        long hour = TimeCursor.msPerHour;
        hourOffsets.add(Long.valueOf(hour));
        this.timeOffsets.add(Long.valueOf(2 * hour));
        this.timeOffsets.add(Long.valueOf(3 * hour));
        this.timeOffsets.add(Long.valueOf(12 * hour));
        Vector dayOffsets = this.timeOffsets;
        long day = TimeCursor.msPerDay;
        dayOffsets.add(day);
        this.timeOffsets.add(Long.valueOf(2 * day));
        this.timeOffsets.add(Long.valueOf(7 * day));
        // After sorting the order is -2, 0, one minute and so on up to seven days.
        Collections.sort(this.timeOffsets);
        this.reminderSpinner = this.view.findViewById(R.id.reminder_spinner);
        DurationAdapter durationAdapter = new DurationAdapter((BaseActivity) getActivity(), (BaseActivity) getActivity(), this.timeOffsets, false);
        this.offsetAdapter = durationAdapter;
        this.reminderSpinner.setAdapter(durationAdapter);
        this.reminderSpinner.setOnItemSelectedListener(this);
        Reminder defaultReminder = findDefaultReminder();
        long reminderOffset = -2;
        if (defaultReminder != null) {
            // A stored reminder that matches no preset becomes its own entry: a 90 minute reminder
            // gives 5,400,000 ms, which sorts between the one hour and two hour entries.
            reminderOffset = defaultReminder.minutes * 60000L;
            if (!this.timeOffsets.contains(reminderOffset)) {
                this.timeOffsets.add(Long.valueOf(reminderOffset));
                Collections.sort(this.timeOffsets);
            }
        }
        // The adapter is told about the possible extra entry before the position of the offset is
        // looked up in it.
        this.offsetAdapter.notifyDataSetChanged();
        // reminderIndex starts at the position selected here, so the first selection callback is
        // not treated as a user change.
        int indexOf = this.offsetAdapter.indexOf(reminderOffset);
        this.reminderIndex = indexOf;
        this.reminderSpinner.setSelection(indexOf);
        Vector reminders = this.newEvent.reminders;
        if (reminders != null) {
            defaultReminderCount = 0;
            for (int i = 0; i < reminders.size(); i++) {
                if (((Reminder) reminders.get(i)).method == 1) {
                    defaultReminderCount++;
                }
            }
        } else {
            defaultReminderCount = 0;
        }
        // Two or more method 1 reminders cannot be shown by one spinner that edits only the first,
        // so the spinner is locked.
        if (defaultReminderCount > 1) {
            this.reminderSpinner.setEnabled(false);
        }
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) this.view.findViewById(R.id.autocomplete_email);
        autoCompleteTextView.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line));
        AttendeesEditTextView attendeesEditTextView = this.view.findViewById(R.id.autocomplete_email);
        ChipGroup chipGroup = this.view.findViewById(R.id.emails_container);
        Context context = getContext();
        attendeesEditTextView.presenter = this.newEvent;
        attendeesEditTextView.chipGroup = chipGroup;
        Vector attendees = this.newEvent.attendees;
        // The view's attendee list is replaced by the event's, and the chips are cleared and
        // rebuilt, so a second render does not duplicate them.
        ArrayList arrayList = attendeesEditTextView.attendees;
        arrayList.clear();
        arrayList.addAll(attendees);
        chipGroup.removeAllViews();
        for (Attendee attendee : (Vector<Attendee>) attendees) {
            attendeesEditTextView.addAttendeeChip(context, attendee.label, attendee.email, null);
        }
        Context viewContext = attendeesEditTextView.getContext();
        FragmentRegistry.getInstance(viewContext);
        // Contact entries for the attendee suggestions are loaded again on each populate and drive
        // the dropdown adapter.
        List loadEntries = ContactsLoader.instance.loadEntries(viewContext);
        AttendeeAdapter attendeeAdapter = new AttendeeAdapter(viewContext, loadEntries);
        attendeesEditTextView.setAdapter(attendeeAdapter);
        attendeesEditTextView.setOnItemClickListener(new AttendeeClickListener(attendeesEditTextView, attendeeAdapter));
        attendeesEditTextView.setOnEditorActionListener(new app.calendar.ui.EditorActionListener(attendeesEditTextView, this.newEvent, 1));
        View startTimeButton = this.view.findViewById(R.id.event_time_start_btn);
        View endTimeButton = this.view.findViewById(R.id.event_time_end_btn);
        boolean isAllDay = this.newEvent.isAllDay();
        if (isAllDay) {
            startTimeButton.setVisibility(View.GONE);
            endTimeButton.setVisibility(View.GONE);
        } else {
            startTimeButton.setVisibility(View.VISIBLE);
            endTimeButton.setVisibility(View.VISIBLE);
        }
        String notes = this.newEvent.notes;
        if (notes != null) {
            ((EditText) this.view.findViewById(R.id.edit_notes)).setText(notes);
        }
        showRule(this.newEvent.style);
        Spinner spinner = (Spinner) this.view.findViewById(R.id.calendar_selector);
        ArrayList calendarNames = new ArrayList();
        long calendarId = this.newEvent.calendarId;
        // calendarIndex stays 0 when no listed calendar has the event's calendarId, so the first
        // calendar is preselected then.
        Vector calendars = FragmentRegistry.getInstance(getActivity()).getHelper().filterCalendars(activity, true, true, true);
        int calendarIndex = 0;
        for (int i = 0; i < calendars.size(); i++) {
            AccountInfo calendarInfo = (CalendarInfo) calendars.get(i);
            calendarNames.add(calendarInfo.displayName);
            if (calendarInfo.rowId == calendarId) {
                calendarIndex = i;
            }
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.simple_spinner_item, calendarNames);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(calendarIndex);
        spinner.setOnItemSelectedListener(new CalendarSelectionListener(calendars, this.newEvent));
        this.repeatSpinner = (Spinner) this.view.findViewById(R.id.repeats_spinner);
        ArrayAdapter createFromResource = ArrayAdapter.createFromResource(getActivity(), R.array.visibility_entries, R.layout.simple_spinner_item);
        createFromResource.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        this.repeatSpinner.setAdapter(createFromResource);
        // This spinner shows the visibility_entries array and its position is stored directly in
        // availability, so both share one numbering.
        this.repeatIndex = this.newEvent.availability;
        this.repeatSpinner.setSelection(this.repeatIndex);
        this.repeatSpinner.setOnItemSelectedListener(this);
        View timeZoneRow = this.view.findViewById(R.id.time_zone_row);
        CalendarEvent calendarEvent = this.newEvent;
        // The zone row is hidden for all-day events and when the event's zone equals the device
        // default; a null or empty zone ID counts as different, so the row is shown then.
        if (calendarEvent == null || calendarEvent.isAllDay()) {
            timeZoneRow.setVisibility(View.GONE);
        } else {
            CalendarEvent zonedEvent = this.newEvent;
            String timeZoneId = zonedEvent.timeZoneId;
            if ((timeZoneId == null || timeZoneId.isEmpty()) ? false : TimeZone.getDefault().equals(TimeZone.getTimeZone(zonedEvent.timeZoneId))) {
                timeZoneRow.setVisibility(View.GONE);
            } else {
                timeZoneRow.setVisibility(View.VISIBLE);
                ((TextView) this.view.findViewById(R.id.time_zone_display)).setText(zonedEvent.timeZoneId);
            }
        }
        Switch allDaySwitch = (Switch) this.view.findViewById(R.id.switch_all_day);
        // The listener is removed before setChecked, so restoring the state during a render does
        // not fire it as a user toggle.
        allDaySwitch.setOnCheckedChangeListener(null);
        allDaySwitch.setChecked(this.newEvent.isAllDay());
        // Recurring events keep the switch disabled and leave it without a listener.
        if (this.newEvent.hasRecurrence()) {
            allDaySwitch.setEnabled(false);
        } else {
            allDaySwitch.setEnabled(true);
            allDaySwitch.setOnCheckedChangeListener(new AllDayCheckedListener(this, this.newEvent, (BaseActivity) activity));
        }
        TableLayout tableLayout = (TableLayout) this.view.findViewById(R.id.layout_date_time_range);
        TableRow tableRow = this.view.findViewById(R.id.all_date_row);
        CalendarEvent currentEvent = this.newEvent;
        if (currentEvent.isAllDay()) {
            tableLayout.setVisibility(View.GONE);
            tableRow.setVisibility(View.VISIBLE);
            // All-day events use the single date row, whose button shows only the start date.
            updateStartDate(this.newEvent.startMillis);
        } else {
            tableRow.setVisibility(View.GONE);
            tableLayout.setVisibility(View.VISIBLE);
            long startMillis = this.newEvent.startMillis;
            updateStartDate(startMillis);
            ((Button) this.view.findViewById(R.id.event_time_start_btn)).setText(formatDateLocalized(getContext(), startMillis, this.newEvent.isAllDay()));
            long endMillis = this.newEvent.endMillis;
            // For timed events the end timestamp fills both the end date button, through
            // updateStartTime, and the end time button, through updateEndTime.
            updateStartTime(endMillis);
            updateEndTime(endMillis, getContext());
        }
        Resources resources = getResources();
        ArrayList repeatLabels = new ArrayList();
        String rrule;
        if (currentEvent.hasRecurrence()) {
            rrule = currentEvent.rrule;
        } else {
            rrule = "";
        }
        Spinner recurrenceSpinner = (Spinner) this.view.findViewById(R.id.SPINNER_MONTHLY);
        this.monthlySpinner = recurrenceSpinner;
        recurrenceSpinner.setEnabled(true);
        // Labels follow the spinner positions: 0 no repeat, 1 daily, 2 weekdays, 3 to 5 the
        // monthly forms, 6 yearly; onItemSelected passes positions 1 to 6 to
        // RecurrenceRule.byPosition.
        repeatLabels.add(resources.getString(R.string.thisDoesNotRepeat));
        repeatLabels.add(resources.getString(R.string.daily));
        repeatLabels.add(resources.getString(R.string.weekdays));
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(currentEvent.startMillis);
        getResources();
        // The flag for the start weekday selects an index 0 to 6 into longWeekdayNames, and any
        // other flag throws.
        int flag = RecurrenceRule.toWeekdayFlag(gregorianCalendar.get(Calendar.DAY_OF_WEEK));
        String dayName;
        if (flag == 65536) {
            dayName = TimeCursor.longWeekdayNames[0];
        } else if (flag == 131072) {
            dayName = TimeCursor.longWeekdayNames[1];
        } else if (flag == 262144) {
            dayName = TimeCursor.longWeekdayNames[2];
        } else if (flag == 524288) {
            dayName = TimeCursor.longWeekdayNames[3];
        } else if (flag == 1048576) {
            dayName = TimeCursor.longWeekdayNames[4];
        } else if (flag == 2097152) {
            dayName = TimeCursor.longWeekdayNames[5];
        } else if (flag == 4194304) {
            dayName = TimeCursor.longWeekdayNames[6];
        } else {
            throw new IllegalArgumentException(Interpolation.join("bad day argument: ", flag));
        }
        // Which occurrence of this weekday in the month the start date is
        int dayOfMonth = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
        int weekOfMonth = 0;
        // Subtracting 7 until the day drops to zero or below counts ceil(day / 7): day 15 goes 8,
        // 1, -6 and gives 3, and day 29 gives 5.
        while (dayOfMonth > 0) {
            dayOfMonth -= 7;
            weekOfMonth++;
        }
        String[] weekdayNumbers = getContext().getResources().getStringArray(R.array.calendar_weekday_nums_array);
        // One label per occurrence, 1 to 5, as the monthly rule counts them.
        String weekdayNumber = weekdayNumbers[weekOfMonth - 1];
        getResources();
        // Calendar.MONTH counts from 0, which matches the array index.
        String monthName = TimeCursor.longMonthNames[gregorianCalendar.get(Calendar.MONTH)];
        repeatLabels.add(getContext().getString(R.string.monthly_on_weekday, dayName));
        repeatLabels.add(getContext().getString(R.string.monthly_on_weekday_number_and_day, weekdayNumber, dayName));
        repeatLabels.add(getContext().getString(R.string.monthly_on_day, Integer.valueOf(gregorianCalendar.get(Calendar.DAY_OF_MONTH))));
        repeatLabels.add(getContext().getString(R.string.yearly_on_day, Integer.valueOf(gregorianCalendar.get(Calendar.DAY_OF_MONTH)), monthName));
        ArrayAdapter repeatAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, repeatLabels);
        repeatAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        this.monthlySpinner.setAdapter(repeatAdapter);
        if (rrule != null && !rrule.isEmpty()) {
            // The stored rule is tested against each preset in turn and the first match picks the
            // position; a fresh RecurrenceRule with only frequency 4 set is tried first.
            RecurrenceRule parse = RecurrenceRule.parse(rrule);
            RecurrenceRule recurrenceRule = new RecurrenceRule();
            recurrenceRule.frequency = 4;
            if (recurrenceRule.matches(parse)) {
                this.monthlyIndex = 1;
            } else if (RecurrenceRule.isDaily(rrule)) {
                this.monthlyIndex = 2;
            } else if (RecurrenceRule.isWeekly(rrule, currentEvent.startMillis)) {
                this.monthlyIndex = 3;
            } else if (RecurrenceRule.isMonthlyByDay(rrule, currentEvent.startMillis)) {
                this.monthlyIndex = 4;
            } else if (RecurrenceRule.isMonthlyByDate(rrule, currentEvent.startMillis)) {
                this.monthlyIndex = 5;
            } else if (RecurrenceRule.isYearly(rrule, currentEvent.startMillis)) {
                this.monthlyIndex = 6;
            } else {
                // A rule matching no preset gets a custom label at position 7, appended to the
                // same list the adapter already wraps.
                repeatLabels.add(resources.getString(R.string.repeats_custom));
                this.monthlyIndex = 7;
            }
        } else {
            // A missing or empty rule selects position 0.
            this.monthlyIndex = 0;
        }
        // monthlyIndex holds this starting position, so onItemSelected can tell a user change from
        // the initial selection.
        this.monthlySpinner.setSelection(this.monthlyIndex);
        this.monthlySpinner.setOnItemSelectedListener(this);
        ((Button) this.view.findViewById(R.id.event_date_start_btn)).setEnabled(true);
        ((Button) this.view.findViewById(R.id.event_time_start_btn)).setEnabled(true);
        ((Button) this.view.findViewById(R.id.event_date_end_btn)).setEnabled(canEditStart());
        ((Button) this.view.findViewById(R.id.event_time_end_btn)).setEnabled(canEditEnd());
        // The add button for attendees opens an info dialog with the attendee title and message.
        setButtonClick(this.view, R.id.event_attendees_add_btn, R.string.dlg_title_attendees_info, R.string.dlg_message_attendees_info);
    }

    public final void setupClickListeners() {
        // Nothing is wired when the fragment is detached; the map listener keeps the event
        // captured at this point.
        CalendarEvent calendarEvent = this.newEvent;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((Button) this.view.findViewById(R.id.event_rule_btn)).setOnClickListener(new EditClickListener(this, 2));
        ((Button) this.view.findViewById(R.id.event_status_btn)).setOnClickListener(new EditClickListener(this, 3));
        this.view.findViewById(R.id.event_map_btn).setOnClickListener(new MapLocationClickListener(this, calendarEvent, (BaseActivity) activity));
        View view = this.view;
        CalendarEvent currentEvent = this.newEvent;
        // The start date button ID depends on the all-day state, the same way updateStartDate
        // picks the button it writes to.
        Button startDateButton = (Button) view.findViewById((currentEvent == null ? false : currentEvent.isAllDay()) ? R.id.event_date_repeats_btn : R.id.event_date_start_btn);
        if (startDateButton != null) {
            startDateButton.setOnClickListener(new EditClickListener(this, 4));
        }
        Button startTimeButton = (Button) this.view.findViewById(R.id.event_time_start_btn);
        if (startTimeButton != null) {
            startTimeButton.setOnClickListener(new EditClickListener(this, 5));
        }
        Button endDateButton = (Button) this.view.findViewById(R.id.event_date_end_btn);
        // The end buttons get listeners only when editable, so a recurring event with a rejected
        // rule gets no end editors.
        if (endDateButton != null && canEditStart()) {
            endDateButton.setOnClickListener(new EditClickListener(this, 0));
        }
        Button endTimeButton = (Button) this.view.findViewById(R.id.event_time_end_btn);
        if (endTimeButton != null && canEditEnd()) {
            endTimeButton.setOnClickListener(new EditClickListener(this, 1));
        }
        TextView titleView = (TextView) this.view.findViewById(R.id.event_title);
        TextView locationView = (TextView) this.view.findViewById(R.id.event_location);
        TextView notesView = (TextView) this.view.findViewById(R.id.edit_notes);
        TextView emailView = (TextView) this.view.findViewById(R.id.autocomplete_email);
        ((ScrollView) this.view.findViewById(R.id.more_options_scroll_view)).setOnTouchListener(new ClearFocusOnTouchListener(titleView, locationView, notesView, emailView));
    }

    public final void updateStartDate(long millis) {
        // Writes the formatted start date to the start date button chosen by the all-day state.
        String formatDate = formatDate(millis, this.newEvent.isAllDay());
        CalendarEvent calendarEvent = this.newEvent;
        ((Button) this.view.findViewById((calendarEvent == null ? false : calendarEvent.isAllDay()) ? R.id.event_date_repeats_btn : R.id.event_date_start_btn)).setText(formatDate);
    }

    public final void updateStartTime(long millis) {
        // Writes the end date button from an end timestamp; when canEditStart is false the button
        // is disabled, and it is not re-enabled here.
        Button button = (Button) this.view.findViewById(R.id.event_date_end_btn);
        boolean isAllDay = this.newEvent.isAllDay();
        // When isTimed() is false (an all-day event), the date shown is one msPerDay earlier than
        // the given end.
        if (!this.newEvent.isTimed()) {
            // For example, an all-day event whose end falls at the midnight starting the 11th
            // shows the 10th as its last day.
            millis -= TimeCursor.msPerDay;
        }
        button.setText(formatDate(millis, isAllDay));
        if (!canEditStart()) {
            button.setEnabled(false);
        }
    }

    public final void updateEndTime(long millis, Context context) {
        Button button = (Button) this.view.findViewById(R.id.event_time_end_btn);
        // Writes the end time label in the event's zone; the button is disabled when canEditEnd is
        // false.
        button.setText(formatDateLocalized(context, millis, this.newEvent.isAllDay()));
        if (!canEditEnd()) {
            button.setEnabled(false);
        }
    }

    public final void saveFields() {
        View view = this.view;
        // Before onCreateView there is nothing to read, so the event is left unchanged.
        if (view == null) {
            return;
        }
        TextView textView = (TextView) view.findViewById(R.id.event_title);
        this.newEvent.title = textView.getText().toString();
        String location = ((EditText) this.view.findViewById(R.id.event_location)).getText().toString();
        CalendarEvent calendarEvent = this.newEvent;
        calendarEvent.location2 = location;
        calendarEvent.notes = ((EditText) this.view.findViewById(R.id.edit_notes)).getText().toString();
        // The attendee view's list replaces the event's attendees vector.
        calendarEvent.attendees = ((AttendeesEditTextView) this.view.findViewById(R.id.autocomplete_email)).getAttendees();
    }

    public final void updateDates(long startMillis, long endMillis) {
        // The event is re-initialised with the new range first, because the label updates below
        // read its all-day state, isTimed and zone.
        this.newEvent.init(getContext(), startMillis, endMillis);
        updateStartDate(startMillis);
        updateStartTime(endMillis);
        Context context = getContext();
        ((Button) this.view.findViewById(R.id.event_time_start_btn)).setText(formatDateLocalized(context, startMillis, this.newEvent.isAllDay()));
        updateEndTime(endMillis, getContext());
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        CalendarEvent calendarEvent = this.newEvent;
        if (adapterView == this.reminderSpinner) {
            // Items are the Long offsets from timeOffsets.
            long longValue = ((Long) adapterView.getItemAtPosition(position)).longValue();
            if (longValue != -2) {
                Reminder defaultReminder = findDefaultReminder();
                // Milliseconds become whole minutes: 2,700,000 gives 45.
                int minutes = (int) (longValue / 60000);
                if (defaultReminder != null) {
                    defaultReminder.minutes = minutes;
                } else if (longValue >= 0) {
                    if (calendarEvent.reminders == null) {
                        calendarEvent.reminders = new Vector();
                    }
                    // With no method 1 reminder yet, a new one is appended, and the vector is
                    // created if the event had none.
                    calendarEvent.reminders.add(new Reminder(1, minutes));
                }
                // reminderIndex moves only when the position really changed.
                if (position != this.reminderIndex) {
                    this.reminderIndex = position;
                    getHostActivity();
                    return;
                }
                return;
            }
            // No reminder: every method 1 reminder is removed, and i-- makes the loop re-check the
            // index that the next element shifted into.
            Vector vector = this.newEvent.reminders;
            if (vector != null) {
                for (int i = 0; i < vector.size(); i++) {
                    if (((Reminder) vector.get(i)).method == 1) {
                        vector.remove(i);
                        i--;
                    }
                }
            }
        } else if (adapterView == this.repeatSpinner) {
            // The availability field takes the spinner position unchanged.
            calendarEvent.availability = position;
            if (position != this.repeatIndex) {
                this.repeatIndex = position;
                getHostActivity();
            }
        } else {
            Spinner recurrenceSpinner = this.monthlySpinner;
            if (adapterView == recurrenceSpinner) {
                int selectedItemPosition = recurrenceSpinner.getSelectedItemPosition();
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTimeInMillis(calendarEvent.startMillis);
                // Positions 1 to 6 map directly to RecurrenceRule.byPosition with the start date;
                // 0 and the custom position 7 give null.
                RecurrenceRule recurrenceRule = switch (selectedItemPosition) {
                    case 0 -> {
                        yield null;
                    }
                    case 1 -> {
                        getResources();
                        yield RecurrenceRule.byPosition(1, gregorianCalendar);
                    }
                    case 2 -> {
                        getResources();
                        yield RecurrenceRule.byPosition(2, gregorianCalendar);
                    }
                    case 3 -> {
                        getResources();
                        yield RecurrenceRule.byPosition(3, gregorianCalendar);
                    }
                    case 4 -> {
                        getResources();
                        yield RecurrenceRule.byPosition(4, gregorianCalendar);
                    }
                    case 5 -> {
                        getResources();
                        yield RecurrenceRule.byPosition(5, gregorianCalendar);
                    }
                    case 6 -> {
                        getResources();
                        yield RecurrenceRule.byPosition(6, gregorianCalendar);
                    }
                    default -> {
                        yield null;
                    }
                };
                boolean hasRecurrence = calendarEvent.hasRecurrence();
                if (selectedItemPosition == 0) {
                    if (hasRecurrence) {
                        // The four recurrence fields are cleared together while holding the
                        // event's lock.
                        synchronized (calendarEvent) {
                            calendarEvent.rruleStart = 0;
                            calendarEvent.duration = null;
                            calendarEvent.rrule = null;
                            calendarEvent.recurrenceEnd = null;
                        }
                    } else if (position != this.monthlyIndex) {
                        this.monthlyIndex = position;
                        getHostActivity();
                        return;
                    } else {
                        return;
                    }
                } else if (selectedItemPosition != 7) {
                    long rruleStart = calendarEvent.rruleStart;
                    // The UNTIL value is built from rruleStart when it is set, otherwise from the
                    // event start.
                    if (rruleStart != 0) {
                        gregorianCalendar.setTimeInMillis(rruleStart);
                    }
                    String buildUntil = RecurrenceRule.buildUntil(gregorianCalendar);
                    String formatDisplay = RecurrenceRule.formatDuration(calendarEvent.duration(), calendarEvent.isAllDay());
                    // The event keeps its start, and gets the formatted duration, the new rule
                    // text and the UNTIL value.
                    calendarEvent.setSchedule(calendarEvent.startMillis, formatDisplay, recurrenceRule.toString(), buildUntil);
                }
                // Gaining or losing recurrence changes which controls are enabled, so the form is
                // rendered again; saveFields runs first, because otherwise the render would reset
                // typed title, location, notes and attendees from the event.
                if (calendarEvent.hasRecurrence() != hasRecurrence) {
                    saveFields();
                    populateFields();
                    setupClickListeners();
                }
                if (position != this.monthlyIndex) {
                    this.monthlyIndex = position;
                    getHostActivity();
                }
            }
        }
    }
}
