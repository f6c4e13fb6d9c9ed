/*
 * Drives the screen for editing one calendar event in full: title, description, duration,
 * reminder, attendees, location, calendar, availability, access level, time zone, all-day flag,
 * start and stop, and recurrence. The event under edit arrives through the activity's state keeper
 * in onCreateView, and onViewCreated then runs refreshView, which fills every widget from
 * mNewEventAfterChanges before wiring the buttons. Every spinner but the calendar one reports to
 * the shared onItemSelected, which writes the choice into the event and calls editFieldUpdated
 * only when the position differs from the one last recorded. Date and time pickers end in
 * updateStartAndStop, which moves the event and redraws the start/stop buttons and the duration
 * spinner. Save, cancel and back hand the fragment back to the ZimeActivity.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Reminders;
import android.text.format.DateFormat;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.ex.chips.RecipientEditTextView;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.Attendee;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.EventInfo.EventType;
import com.ixvoria.goodjob.calendar.EventRecurrence;
import com.ixvoria.goodjob.calendar.Reminder;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.goodjob.edit.EditCalendarDatePickerDialog.OnDatePickedListener;
import com.ixvoria.goodjob.edit.EditRadialTimePickerDialog.OnTimePickedListener;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.cards.ZimeFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Acts as the listener for its own spinners and as the completion listener of the title field, so
 * the selection callbacks below tell spinners apart by comparing the parent view with the stored
 * spinner fields.
 */
public class EditMoreEventFragment extends ZimeFragment implements OnItemSelectedListener, CompletionListener
{
	/**
	 * Text that buildDateString and buildTimeString show in place of a date or time when the
	 * timestamp is 0.
	 */
	private static final String DATE_NOT_DEFINED = "not defined";
	
	
	/**
	 * The inflated layout; every findViewById below goes through it, so methods that touch widgets
	 * need onCreateView to have run first.
	 */
	private View mView;
	/**
	 * Cached in onAttach and passed as the context to the pickers, the reminder and attendee
	 * objects, and the event's updateStartAndStop.
	 */
	private ZimeActivity mActivity;
	
	private Spinner mSpinnerAvailability;
	/**
	 * Last position the availability spinner was known to hold; onItemSelected compares against it
	 * so that a selection landing on the same position does not count as an edit.
	 */
	private int mAvailabilityInitPos;
	
	private Spinner mSpinnerAccessLevel;
	/**
	 * Last known access-level position, used the same way as mAvailabilityInitPos.
	 */
	private int mAccessLevelInitPos;
	
	private Spinner mSpinnerTimeZone;
	/**
	 * Display labels for the time-zone spinner, kept index-aligned with mTimeZones so that spinner
	 * position i refers to mTimeZones.get(i).
	 */
	private Vector<String> mTimeZoneNames;
	/**
	 * Time zones behind the spinner, sorted by current UTC offset and then by short name in
	 * createTimeZoneList.
	 */
	private Vector<TimeZone> mTimeZones;
	/**
	 * Index in mTimeZones of the zone currently applied; the time-zone branch of onItemSelected
	 * only changes the event when the position differs from it.
	 */
	private int mTimeZoneInitPos;
	
	/**
	 * Adapter over mDurations; updateDurationSpinner adds entries to that vector in place and then
	 * calls notifyDataSetChanged on this adapter.
	 */
	private DurationAdapter mDurationAdapter;
	/**
	 * Adapter over mReminderDurations, refreshed the same way by updateReminderSpinner.
	 */
	private DurationAdapter mReminderAdapter;
	/**
	 * Sorted durations in milliseconds offered by the duration spinner; the sentinel -1 means a
	 * custom duration and, being negative, always sorts first.
	 */
	private Vector<Long> mDurations;
	/**
	 * Position of the event's current duration in mDurations, reset by updateDurationSpinner and
	 * by each accepted selection.
	 */
	private int mDurationInitPos;
	private Spinner mDurationSpinner;
	/**
	 * Sorted reminder offsets in milliseconds; the sentinel -2 means no reminder and sorts first,
	 * and 0 means an alert at the start time.
	 */
	private Vector<Long> mReminderDurations;
	/**
	 * Position of the current reminder choice, compared in onItemSelected to decide whether an
	 * edit happened.
	 */
	private int mReminderInitPos;
	private Spinner mReminderSpinner;
	/**
	 * Recurrence choices: positions 0 to 6 are the entries built in createRecurrenceButton, and
	 * position 7 exists only when updateRecurrence meets a rule it cannot match.
	 */
	private Spinner mRecurrenceButton;
	/**
	 * Recurrence position last recorded, compared in onItemSelected before reporting an edit.
	 */
	private int mRecurrenceInitPos;
    // Ordinal suffixes appended to the week of month
    private final String[] mNumbersSufix = {"st", "nd", "rd", "th"};
   
	
	/**
	 * Working copy of the event: each widget reads from it and each edit writes back to it, and it
	 * is what editFieldUpdated and getEventInfo hand to the activity.
	 */
	private EventInfo mNewEventAfterChanges;
	/**
	 * Restored from and written back to the bundle under "OriginalEvent"; within this fragment it
	 * is only carried through state saving.
	 */
	private EventInfo mNewEventBeforeChanges;
	

	/**
	 * Flag read from the state bundle and handed to the activity on save or cancel, after which it
	 * is reset to false.
	 */
	private boolean mSwipeOnQuit;
	public static final String BUNDLE_PARAM_SWIPEONQUIT = "SwipeOnQuit";
	
	
	/**
	 * Fragments need a public no-argument constructor so the system can recreate them; all setup
	 * happens in the lifecycle callbacks.
	 */
	public EditMoreEventFragment()
	{
		
	}
	
	/**
	 * Packs the fragment name, both event copies and the swipe flag; the keys "OriginalEvent" and
	 * "NewEvent" must match the ones onCreateView reads back.
	 */
	@Override
	public Bundle getBundle(Context context) 
	{
		// Save activity data
		Bundle savedData = new Bundle();
		// The "Fragment" entry records which fragment produced this bundle, using the same name
		// that keys the bundle in the state keeper.
		savedData.putString("Fragment", getFragmentName());
		// Here save activity data
		BundleHelper.addToBundle(context, savedData, "OriginalEvent", mNewEventBeforeChanges);
		BundleHelper.addToBundle(context, savedData, "NewEvent", mNewEventAfterChanges);
		savedData.putBoolean(EditMoreEventFragment.BUNDLE_PARAM_SWIPEONQUIT, mSwipeOnQuit);
		
		return savedData;
	}
	
	/**
	 * Restores state from the activity's state keeper under getFragmentName rather than from the
	 * savedData argument. If no bundle is stored, both event fields stay null, and initFields will
	 * then fail on its first call on the event, so the event must be placed in the keeper before
	 * this view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedData) 
	{
		ZimeActivity act = (ZimeActivity) getActivity();
		if (act != null)
		{
			Bundle edit = act.getStateKeeper().getBundle(getFragmentName());
			if (edit != null)
			{
				mNewEventBeforeChanges = BundleHelper.getFromBundle(act, edit, "OriginalEvent");
				mNewEventAfterChanges = BundleHelper.getFromBundle(act, edit, "NewEvent");
				
				mSwipeOnQuit = edit.getBoolean(EditMoreEventFragment.BUNDLE_PARAM_SWIPEONQUIT, false);
			}
		}
		mView = inflater.inflate(R.layout.edit_more_event, container, false);
		return mView;
	}
	
	/**
	 * Keeps the activity as a ZimeActivity, so this fragment can only be attached to that activity
	 * type.
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
			
		mActivity = (ZimeActivity) activity;
	}
	
	/**
	 * Merges the same bundle that getBundle builds into the system's saved state, so both restore
	 * paths carry identical keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		Bundle bundleState = getBundle(getActivity());
		if(bundleState != null)
		{
			outState.putAll(bundleState); 
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Runs after onCreateView, which by then has restored mNewEventAfterChanges, so refreshView
	 * can read it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);

		// Registering a click listener makes the root view clickable, so taps on empty parts of
		// the form are consumed here and do nothing.
		view.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			}
		});
			
		refreshView();
	}
	
	/**
	 * Full rebuild of the screen from the working event: widgets first, then listeners, because
	 * initListeners picks its start-date button from the all-day state that initFields has just
	 * applied. The all-day switch calls this again after changing the event type.
	 */
	private void refreshView()
	{		
		initFields();
		initListeners();
	}
	
	
	/**
	 * Null-safe all-day check used when choosing which start-date button to address; it reports
	 * false when no event is loaded.
	 */
	private boolean isAllDay()
	{
		if(mNewEventAfterChanges != null)
			return mNewEventAfterChanges.getCalendarEvent().isAllDay();
		return false;
	}
	
	
	/**
	 * Pushes every field of mNewEventAfterChanges into its widget and sets the show/hide and
	 * enable state that depends on the event type and recurrence. It returns early when detached
	 * from the activity, and it needs the event to be non-null. Duration and reminder vectors are
	 * rebuilt before their adapters are created, because the adapters are built over those
	 * vectors.
	 */
	private void initFields()
	{
		Context context = getActivity();
		if(context == null) return;
		
		// Declared final so the anonymous listeners below, such as the calendar spinner and
		// all-day switch, can write to this same event object.
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		
		// Event Title
		CustomTextView title = (CustomTextView) mView.findViewById(R.id.editTextMain);
		String actionTitle = mNewEventAfterChanges.getTitle();
		title.setText(actionTitle);
		if(calendarEvent.isAllDay())
		{
			title.setHint(R.string.EditText_Hint_AllDayTitle);
		}
		else
		{
			title.setHint(R.string.EditText_Hint_EventTitle);
		}
		// An empty title gets focus and the soft keyboard right away so typing can start at once;
		// a titled event opens with the keyboard closed.
		if(actionTitle.isEmpty())
		{
			title.requestFocus();
			// keep keyboard open
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.showSoftInput(title, 0);
		}
		// Any editor action on the title, such as Done, only closes the keyboard; returning true
		// marks the action as handled so the default IME behaviour is skipped.
		title.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Hide the keyboard from the screen
				hideKeyboard(v);
				return true;
			}
		});
		
		// Description in edit mode
		final EditText description = (EditText) mView.findViewById(R.id.description);
		description.setText(mNewEventAfterChanges.getDescription());
		// The description is committed only when the field loses focus, and the string comparison
		// keeps focus changes without edits from reporting a change to the activity.
		description.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(!hasFocus)
				{
					String oldDescription = mNewEventAfterChanges.getDescription();
					String newDescription = description.getText().toString();
					if(!oldDescription.equals(newDescription))
					{
						mNewEventAfterChanges.setDescription(newDescription);
						editFieldUpdated();
					}						
				}					
			}
		});
		

		// Duration
		initDurations();
		// Built after initDurations so it wraps the freshly filled mDurations vector.
		mDurationAdapter = new DurationAdapter(getActivity(), getActivity(), R.layout.simple_spinner_item_zenday, mDurations, true);
		mDurationSpinner = (Spinner) mView.findViewById(R.id.durationSpinner);
		mDurationSpinner.setAdapter(mDurationAdapter);
		// canEditDuration returns true, so the spinner is enabled and reports to onItemSelected.
		if(canEditDuration())
		{
			mDurationSpinner.setEnabled(true);
			mDurationSpinner.setOnItemSelectedListener(this);
		}
		else
		{
			mDurationSpinner.setEnabled(false);
		}
		// Makes sure the event's own duration is present in the list and selects it, even when it
		// is not one of the preset values.
		updateDurationSpinner();
		
		
		// Reminder
		initReminder();
		mReminderSpinner = (Spinner) mView.findViewById(R.id.reminderSpinner);
		mReminderAdapter = new DurationAdapter(getActivity(), getActivity(), R.layout.simple_spinner_item_zenday, mReminderDurations, false);
		mReminderSpinner.setAdapter(mReminderAdapter);
		mReminderSpinner.setOnItemSelectedListener(this);
		updateReminderSpinner();
		// Counts the alert-type reminders; the spinner can only represent the first one, which
		// getMainReminder returns.
		final int nbRemindersOnAndroid = getNbRemindersOfType(Reminders.METHOD_ALERT);
		// With two or more alerts the spinner would edit only the first, so it is disabled and
		// shows that first reminder read-only.
		if(nbRemindersOnAndroid > 1) // event with more than one reminder 
		{
			mReminderSpinner.setEnabled(false);			
		}
			

		// Attendees
		RecipientEditTextView textView = (RecipientEditTextView) mView.findViewById(R.id.attendees_list);
		// Rfc822Tokenizer splits the attendee text at commas into name/address tokens, matching
		// the "token, " format populateAttendeesList writes and getAttendeesList reads back.
		textView.setTokenizer(new Rfc822Tokenizer());
		textView.setAdapter(new AttendeeRecipientAdapter(mActivity));		
		// Rewrites the field text from the event's attendee list, so a refresh discards attendee
		// text that updateEventFromFields has not yet saved.
		populateAttendeesList();
		
		// Check Time Visibility
		updateTimeVisibilityWithAllDay();

		String location = calendarEvent.getEventLocation();
		// The location field is filled and wired only when the event has a location string; with a
		// null location the field keeps its layout default and gets no listeners.
		if(location != null)
		{
			// Location
			final EditText locationEditText = (EditText) mView.findViewById(R.id.location);
			locationEditText.setText(location);
			// The place listener is created once and reused across refreshes; it is removed before
			// being added so repeated initFields calls do not stack duplicate text watchers.
			if(mChangePlaceListener == null)
			{
				mChangePlaceListener = new OnChangePlaceListener(this, locationEditText);
			}
			locationEditText.removeTextChangedListener(mChangePlaceListener);
			locationEditText.addTextChangedListener(mChangePlaceListener);
			locationEditText.setOnFocusChangeListener(new OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					// Like the description, the location is committed on focus loss and reported
					// only when the text actually changed.
					if(!hasFocus)
					{
						String oldPlace = mNewEventAfterChanges.getCalendarEvent().getEventLocation();
						String newPlace = locationEditText.getText().toString();
						if(!oldPlace.equals(newPlace))
						{
							mNewEventAfterChanges.getCalendarEvent().setEventLocation(newPlace);
							editFieldUpdated();
						}						
					}					
				}
			});
		}

		// ****************************************************************************
		// Calendar column
		// ****************************************************************************
		final Spinner spinner = (Spinner) mView.findViewById(R.id.calendarSpinner);
		ArrayList<String> calendarNames = new ArrayList<>();
		int i = 0;
		long calendarId = calendarEvent.getCalendarId();
		int selectedCalendarIndex = 0;

		// Spinner positions index straight into this vector, which is why the selection listener
		// can turn a position back into a calendar id.
		final Vector<CalendarInfo> calendars = SharedInstances.get(getActivity()).getCalendarRequestManager().getCalendars(context, true, true, true);
		for (i = 0; i < calendars.size(); i++) 
		{
			CalendarInfo calendar = calendars.get(i);
			calendarNames.add(calendar.getDisplayName());
			
			// If no calendar matches the event's id, selectedCalendarIndex stays 0 and the first
			// calendar is shown.
			if (calendar.getId() == calendarId)
			{
				selectedCalendarIndex = i;
			}
		}		

		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item_zenday, calendarNames);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
		spinner.setAdapter(adapter);
		spinner.setSelection(selectedCalendarIndex);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Changing the calendar writes the new id into the event but does not call
				// editFieldUpdated.
				long calendarIdNew = calendars.get(position).getId();
				calendarEvent.setCalendarId(calendarIdNew);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});

		
		// ****************************************************************************
		// Availibilities column
		// ****************************************************************************
		mSpinnerAvailability = (Spinner) mView.findViewById(R.id.availibilitySpinner);
		ArrayAdapter<CharSequence> availabilityAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.availibilities, R.layout.simple_spinner_item_zenday);
		availabilityAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
		mSpinnerAvailability.setAdapter(availabilityAdapter);
		// The event's availability integer is used directly as the spinner position, so it must
		// follow the item order of the availibilities array resource.
		mAvailabilityInitPos = calendarEvent.getAvailability();
		mSpinnerAvailability.setSelection(mAvailabilityInitPos);
		mSpinnerAvailability.setOnItemSelectedListener(this);
		
		// ****************************************************************************
		// Access Level column
		// ****************************************************************************
		mSpinnerAccessLevel = (Spinner) mView.findViewById(R.id.accessLevelSpinner);
		ArrayAdapter<CharSequence> accessLevelAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.accesslevels, R.layout.simple_spinner_item_zenday);
		accessLevelAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
		mSpinnerAccessLevel.setAdapter(accessLevelAdapter);
		// Access level is likewise used as a raw position into the accesslevels array.
		mAccessLevelInitPos = calendarEvent.getAccessLevel();
		mSpinnerAccessLevel.setSelection(mAccessLevelInitPos);
		mSpinnerAccessLevel.setOnItemSelectedListener(this);
		
		
		// ****************************************************************************
		// Time zone  column
		// ****************************************************************************
		final TableRow tzRow = (TableRow) mView.findViewById(R.id.timeZoneTableRow);
		// All-day events have no time-zone row, and in that case the time-zone spinner and its
		// lists are not set up.
		if (calendarEvent.isAllDay())
		{			
			tzRow.setVisibility(View.GONE);
		}
		else
		{			
			tzRow.setVisibility(View.VISIBLE);
			
			// Must run before the adapter is made, since the adapter wraps mTimeZoneNames as it
			// stands after this call.
			createTimeZoneList();
			
			mSpinnerTimeZone = (Spinner) mView.findViewById(R.id.timeZoneSpinner);
			adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_zenday, mTimeZoneNames);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
			mSpinnerTimeZone.setAdapter(adapter);
			// Picks the exact zone ID if it is in the list, otherwise the entry whose current
			// offset is closest; see findTimeZone.
			mTimeZoneInitPos = findTimeZone(TimeZone.getTimeZone(calendarEvent.getTimeZone()));
			mSpinnerTimeZone.setSelection(mTimeZoneInitPos);
			mSpinnerTimeZone.setOnItemSelectedListener(this);
		}
		
		// Shows the event's zone ID under the times only when it differs from the device zone.
		updateTimeZoneSubtitle();
		
		
		// ****************************************************************************
		// All Day check box
		// ****************************************************************************
		Switch cbIsAllDay = (Switch) mView.findViewById(R.id.allDayCheckBox);
		// Clearing the listener before setChecked keeps this programmatic update from running
		// switchTypeTo and a full refresh.
		cbIsAllDay.setOnCheckedChangeListener(null); // remove listener to set isChecked anyway
		cbIsAllDay.setChecked(calendarEvent.isAllDay());
		if(calendarEvent.isRecurrent())
		{
			// switching all day is not managed for recurrent events
			cbIsAllDay.setEnabled(false);
		}
		else
		{
			// Add possibility to update AllDay for event/task
			cbIsAllDay.setEnabled(true);
			cbIsAllDay.setOnCheckedChangeListener(new OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
				{
					if(isChecked)
					{
						// Changes the event's type before the screen is rebuilt; the all-day flag
						// decides which rows, buttons and picker time zones the rebuilt screen
						// uses.
						calendarEvent.switchTypeTo(context, EventType.ALLDAY);
					}
					else
					{
						calendarEvent.switchTypeTo(context, EventType.EVENT);
					}
					// Text typed in the title, description, location and attendees is saved into
					// the event first, because refreshView refills every widget from the event and
					// would otherwise overwrite it.
					updateEventFromFields();
					refreshView();
				}
			});
		}
		
		// datePicker View & Buttons
		final TableLayout dateStartStopView = (TableLayout) mView.findViewById(R.id.layoutStartStop);
		final TableRow allDayStartView = (TableRow) mView.findViewById(R.id.more_allday_start_layout);
		
		// All-day events show a single start-date row; timed events show the start/stop table with
		// separate date and time buttons.
		if (calendarEvent.isAllDay()) 
		{
			dateStartStopView.setVisibility(View.GONE);
			allDayStartView.setVisibility(View.VISIBLE);
			long startDate = getStartDateFromEvent();
			refreshStartDateDisplay(startDate);
		} 
		else
		{	
			allDayStartView.setVisibility(View.GONE);
			dateStartStopView.setVisibility(View.VISIBLE);
			
			final TextView textStartView = (TextView) dateStartStopView.findViewById(R.id.textViewStartDate);
			
			// Each part of the start/stop panel is filled only if its label exists in the inflated
			// layout.
			if (textStartView != null)
			{
				textStartView.setText(R.string.EditMore_Event_StartDate);
				long startDate = getStartDateFromEvent();
				refreshStartDateDisplay(startDate);
				refreshStartTimeDisplay(startDate, mActivity);
			}
			
			final TextView textStopView = (TextView) mView.findViewById(R.id.textViewStopDate);
			if (textStopView != null)
			{
				textStopView.setText(R.string.EditMore_Event_StopDate);
				// The false argument skips the one-day shift; refreshStopDateDisplay makes its own
				// adjustment for non-event types.
				long stopDate = getStopDateFromEvent(false);
				refreshStopDateDisplay(stopDate);
				refreshStopTimeDisplay(stopDate, mActivity);
			}
		}
		
		// Recurrence
		updateRecurrence();

		// Sets which of the four start/stop buttons are enabled, based on whether the event has a
		// non-standard recurrence.
		updateStartStopEnable();
	}
	
	/**
	 * Wires the buttons and the title's completion. It reads the event before checking the
	 * context, so it also needs mNewEventAfterChanges to be set.
	 */
	private void initListeners()
	{
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		Context context = getActivity();
		if(context == null) return;
		
		// Event Title ======================================
		CustomTextView title = (CustomTextView) mView.findViewById(R.id.editTextMain);
		// Routes the title field's completion callbacks to the completion_ methods of this
		// fragment, where only contact selection and text changes do anything.
		title.setCompletionListener(this);
		CompletionAdapter.addCompletionAdapter(context, title);

		// Cancel ============================================
		Button buttonCancel = (Button) mView.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				exitCancel();
			}
		});
		
		// Validate ==========================================
		Button buttonValidate = (Button) mView.findViewById(R.id.buttonValidate);
		buttonValidate.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				exitSave();
			}
		});
		
		// Map ==========================================
		ImageButton buttonMap = (ImageButton) mView.findViewById(R.id.buttonMaps);
		buttonMap.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Saves the typed fields first so the location read next is the text currently in
				// the field, not the last value committed on focus loss.
				updateEventFromFields();
				String address = calendarEvent.getEventLocation();
				// Commas are removed before building the query, so "12 Main St, Springfield" is
				// sent as "12 Main St Springfield".
				address = address.replaceAll(",", "");
				if(address != null && address.length() > 0)
				{
					// The geo:0,0?q= form asks an installed map app to search for the encoded
					// address rather than open at fixed coordinates.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
				     try
				     {
				    	 startActivity(intent);
				     } 
				     catch (ActivityNotFoundException e) 
				     {
				    	 // When no app can handle the geo: intent, the failure is reported with a
				    	 // short toast and the screen stays as it is.
				    	 Toast.makeText(context, R.string.err_location_activity_not_found, Toast.LENGTH_SHORT).show();
				     }
				}
			}
		});
		
		// Start Date ==========================================
		Button buttonStartDate;
		// The all-day layout has its own start button, so the id chosen here must match the one
		// refreshStartDateDisplay writes into.
		if (isAllDay())
			buttonStartDate = (Button) mView.findViewById(R.id.buttonStartAllDay);
		else
			buttonStartDate = (Button) mView.findViewById(R.id.buttonStartDate);
		if(buttonStartDate != null)
		{
			buttonStartDate.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onClickStartDate();
				}
			});
		}
		// Start Time ==========================================
		Button buttonStartTime = (Button) mView.findViewById(R.id.buttonStartTime);
		// Time and stop buttons get click listeners only when the matching canEdit check allows
		// it; updateStartStopEnable also disables them.
		if(buttonStartTime != null && canEditStartTime())
		{
			buttonStartTime.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onClickStartTime();
				}
			});
		}

		// Stop Date ==========================================
		Button buttonStopDate = (Button) mView.findViewById(R.id.buttonStopDate);
		if(buttonStopDate != null && canEditStopDate())
		{
			buttonStopDate.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onClickStopDate();
				}
			});
		}
		// Stop Time ==========================================
		Button buttonStopTime = (Button) mView.findViewById(R.id.buttonStopTime);
		if(buttonStopTime != null && canEditStopTime())
		{
			buttonStopTime.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onClickStopTime();
				}
			});
		}
		
		// Clear focus on TextFields when the scrollview is touched
		final TextView title2 = (TextView)mView.findViewById(R.id.editTextMain);
		final TextView description = (TextView)mView.findViewById(R.id.description);
		final TextView location = (TextView)mView.findViewById(R.id.location);
		final TextView attendees = (TextView)mView.findViewById(R.id.attendees_list);
		ScrollView scrollView = (ScrollView)mView.findViewById(R.id.more_event_scrollview);
		// Touching the scroll area clears focus from the text fields, which fires their focus-loss
		// listeners and so commits description and location edits. Returning false lets the scroll
		// view still handle the touch and scroll.
		scrollView.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(title2.hasFocus())
					title2.clearFocus();
				if(description.hasFocus())
					description.clearFocus();
				if(location.hasFocus())
					location.clearFocus();
				if(attendees.hasFocus())
					attendees.clearFocus();
				return false;
			}
		});
	}
	

	
	
	
	/**
	 * Appends seven entries to strings in the fixed order that updateRecurrence and onItemSelected
	 * rely on: one-off, daily, workdays, weekly, monthly by weekday, monthly by date and yearly.
	 * The weekday, week of month, date and month in the labels all come from the event's start
	 * time.
	 */
	private void createRecurrenceButton(CalendarEvent calendarEvent, Resources resources, ArrayList<String> strings)
	{	
		mRecurrenceButton = (Spinner)mView.findViewById(R.id.recurrenceButton);
		mRecurrenceButton.setEnabled(true);
		strings.add(resources.getString(R.string.ponctual));
		strings.add(resources.getString(R.string.daily));
		strings.add(resources.getString(R.string.workday));	
		
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(calendarEvent.getStartTime());

		// Converts the Calendar weekday constant into the EventRecurrence day value before asking
		// for its display name.
		String dayString = EventRecurrence.dayToString(getResources(), EventRecurrence.calendarDay2Day(cal.get(GregorianCalendar.DAY_OF_WEEK)));
        
		// week of month, counted from 1 (days 1-7 -> 1, days 8-14 -> 2, ...)
		int weekOfMonth = 0;
		// Counts down in steps of 7: day 15 goes 15, 8, 1, giving 3 steps; day 14 goes 14, 7,
		// giving 2.
		for(int day = cal.get(GregorianCalendar.DAY_OF_MONTH); day > 0; day -= 7)
		{
			weekOfMonth++;
		}
		// Week 1 takes "st", 2 "nd", 3 "rd", and 4 and 5 both fall back to "th"; day 15 therefore
		// reads "3rd" and day 29, week 5, reads "5th".
		String ndString = mNumbersSufix[weekOfMonth > 4 ? 3 : weekOfMonth - 1];
		
		String monthString = EventRecurrence.monthToString(getResources(), cal.get(GregorianCalendar.MONTH));
		
		strings.add("Weekly (" + dayString + ")");
		strings.add("Monthly (Every " + weekOfMonth + ndString + " " + dayString + ")");
		strings.add("Monthly (Every " + cal.get(GregorianCalendar.DAY_OF_MONTH) + ")");
		strings.add("Yearly (Every " + cal.get(GregorianCalendar.DAY_OF_MONTH) + " " + monthString + ")");
		
		// The adapter wraps this same list, so the extra entry updateRecurrence appends afterwards
		// becomes spinner position 7.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item_zenday, strings);
		
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
		mRecurrenceButton.setAdapter(adapter);
	}
	
	
	/**
	 * Rebuilds the recurrence spinner and finds which of its entries matches the event's rule.
	 * Checks run in a fixed order and the first match wins; a non-recurrent event, or one with an
	 * empty rule, selects position 0.
	 */
	private void updateRecurrence()
	{
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		String rrule = "";
		Resources resources = getResources();
		ArrayList<String> strings = new ArrayList<String>();

		if(calendarEvent.isRecurrent())
			rrule = calendarEvent.getRecurrenceRule();
		
		createRecurrenceButton(calendarEvent, resources, strings);
		
		if(rrule == null || rrule.isEmpty())
		{
			mRecurrenceInitPos = 0;
		}
		else
		{				
			// The weekly, monthly and yearly checks take the start time because a rule only counts
			// as matching if it agrees with the weekday or date that the entry labels were built
			// from.
			if(EventRecurrence.isDaily(rrule, resources))
				mRecurrenceInitPos = 1;
			else if(EventRecurrence.isWeekDays(rrule, resources))
				mRecurrenceInitPos = 2;
			else if(EventRecurrence.isWeekly(rrule, resources, calendarEvent.getStartTime()))
				mRecurrenceInitPos = 3; 	
			else if(EventRecurrence.isMonthlyWeekDay(rrule, resources, calendarEvent.getStartTime()))
				mRecurrenceInitPos = 4;
			else if(EventRecurrence.isMonthlyDay(rrule, resources, calendarEvent.getStartTime()))
				mRecurrenceInitPos = 5;
			else if(EventRecurrence.isYearly(rrule, resources, calendarEvent.getStartTime()))
				mRecurrenceInitPos = 6;
			else
			{
				// cannot select
				strings.add(resources.getString(R.string.noMobileParameter));
				// An unrecognised rule gets an eighth entry so the spinner can show it without
				// mapping it to a standard recurrence.
				mRecurrenceInitPos = 7;
			}	
		}

		// The position is recorded before the listener is attached, so onItemSelected treats a
		// report of this same position as no change.
		mRecurrenceButton.setSelection(mRecurrenceInitPos);
		mRecurrenceButton.setOnItemSelectedListener(this);
	}
	
	
	

	/**
	 * Copies the free-text widgets into the working event: title, description, location and the
	 * attendee list rebuilt from the attendee text. It does nothing before the view exists.
	 * Spinners and pickers write to the event directly, so only these four fields need this step.
	 */
	private void updateEventFromFields()
	{
		if(mView == null) return;
		
		// Event Title ===========================================
		CustomTextView title = (CustomTextView) mView.findViewById(R.id.editTextMain);
		mNewEventAfterChanges.setTitle(title.getText().toString());

		// Description ===========================================
		EditText description = (EditText) mView.findViewById(R.id.description);
		mNewEventAfterChanges.setDescription(description.getText().toString());
		
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		
		// Location ==============================================
		EditText location = (EditText) mView.findViewById(R.id.location);
		String locationString = location.getText().toString();
		calendarEvent.setEventLocation(locationString);

		// Attendees =============================================
		Vector<Attendee> listAttendeesVector = getAttendeesList(calendarEvent.getEventId());
		// The event's attendee list is replaced as a whole, so an empty attendee field leaves the
		// event with no attendees.
		calendarEvent.setAttendees(listAttendeesVector);
	}
	
	/**
	 * All-day events keep their dates but hide the time buttons; they are made visible again when
	 * the event becomes timed.
	 */
	private void updateTimeVisibilityWithAllDay() {
		CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		final View buttonStartTime = mView.findViewById(R.id.buttonStartTime);
		final View buttonStopTime = mView.findViewById(R.id.buttonStopTime);
		
		if (calendarEvent.isAllDay()) {			
			buttonStartTime.setVisibility(View.GONE);
			buttonStopTime.setVisibility(View.GONE);
		}else{
			buttonStartTime.setVisibility(View.VISIBLE);
			buttonStopTime.setVisibility(View.VISIBLE);			
		}
	}
	
	/**
	 * @return the start date of the event
	 */
	private long getStartDateFromEvent()
	{
		// Returns the raw start time; it exists to pair with getStopDateFromEvent.
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();

		long startDate = calendarEvent.getStartTime();

		return startDate;
	}

	/**
	 * @return the stop date of the event
	 */
	private long getStopDateFromEvent(boolean displayingStop)
	{
		// With displayingStop set on an all-day event, one day is taken off, so a stop stored at
		// midnight after the last day yields that last day.
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();

		long stopDate = calendarEvent.getStopTime();
		
		boolean setDayBefore = displayingStop && calendarEvent.isAllDay();
		if(setDayBefore)
		{
			stopDate -= TimeCursor.MILLISECONDS_PER_DAY;
		}

		return stopDate;
	}
	
	/**
	 * Only events of the plain event type show hours; other types such as all-day entries are
	 * treated as whole days by refreshStopDateDisplay and initDurations.
	 */
	private boolean showHours()
	{
		return mNewEventAfterChanges.getCalendarEvent().isEvent();
	}
	
	//===============================================================================================
	//===============================================================================================
	// Spinners
	//===============================================================================================
	//===============================================================================================

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	{
		// Single handler for the duration, reminder, availability, access-level, time-zone and
		// recurrence spinners, dispatched by comparing parent with each field. Each branch applies
		// the choice to the event and, when the position differs from the recorded one, stores it
		// and notifies the activity.
		CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		if(parent == mDurationSpinner)
		{
			Long valDuration = (Long)parent.getItemAtPosition(pos);
			// The custom entry does not touch the event here; the picker opened by
			// editCustomDuration applies the new length when a time is chosen.
			if(valDuration == -1)
			{
				// custom duration
				editCustomDuration();
			}
			else
			{
				long startDateInMillis = calendarEvent.getStartTime();
				// The start stays put and the stop moves: a 90-minute choice on a 10:00 start
				// gives an 11:30 stop.
				long stopTimeInMillis = startDateInMillis + valDuration;
				calendarEvent.updateStartAndStop(mActivity, startDateInMillis, stopTimeInMillis);
				refreshStopDateDisplay(stopTimeInMillis);
				refreshStopTimeDisplay(stopTimeInMillis, mActivity);
				
				if(pos != mDurationInitPos)
				{
					mDurationInitPos = pos;
					editFieldUpdated();
				}				
			}
		}
		else if(parent == mReminderSpinner)
		{
			long val = (Long)parent.getItemAtPosition(pos);
			// "No reminder" removes every alert-type reminder, not only the first, while reminders
			// of other methods are kept.
			if(val == -2)
			{
				// set no reminder
				removeAllRemindersOfType(Reminders.METHOD_ALERT);
				if(pos != mReminderInitPos)
				{
					mReminderInitPos = pos;
					editFieldUpdated();
				}
			}
			else
			{
				Reminder mainReminder = getMainReminder();
				// Converts the spinner's milliseconds to whole minutes: the 2-hour entry,
				// 7,200,000 ms, gives 120 minutes.
				int minutes = (int) (val / TimeCursor.MILLISECONDS_PER_MINUTE);
				if(mainReminder != null)
				{
					// set new reminder
					mainReminder.setMinute(minutes);
				}
				else
				{
					// With no alert reminder yet, a new one is added for any non-negative choice,
					// including 0 for an alert at the start time.
					if(val >= 0)
					{
						Reminder reminder = new Reminder(calendarEvent.getEventId(), Reminders.METHOD_ALERT, minutes);
						calendarEvent.getReminders().add(reminder);
					}
				}

				if(pos != mReminderInitPos)
				{
					mReminderInitPos = pos;
					editFieldUpdated();
				}
			}
		}
		else if(parent == mSpinnerAvailability)
		{
			// Availability is stored as the spinner position itself, matching the read in
			// initFields.
			calendarEvent.setAvailability(pos);
			if(pos != mAvailabilityInitPos)
			{
				mAvailabilityInitPos = pos;
				editFieldUpdated();
			}
		}
		else if(parent == mSpinnerAccessLevel)
		{
			calendarEvent.setAccessLevel(pos);
			if(pos != mAccessLevelInitPos)
			{
				mAccessLevelInitPos = pos;
				editFieldUpdated();
			}
		}
		else if(parent == mSpinnerTimeZone)
		{
			if(pos != mTimeZoneInitPos)
			{
				// The position indexes mTimeZones, kept aligned with the names, and the event
				// stores the zone's ID string.
				calendarEvent.setTimeZone(mTimeZones.get(pos).getID());
				mTimeZoneInitPos = pos;
				// Times are redrawn because the same instants now show different local hours in
				// the new zone.
				refreshStartStopPanel();
				editFieldUpdated();
			}
		}
        else if (parent == mRecurrenceButton) {
        	// Positions 1 to 6 map to standard recurrences; 0 and the extra entry 7 leave standard
        	// null and build no rule.
        	int posRecurrence = mRecurrenceButton.getSelectedItemPosition();
        	
    		EventRecurrence.StandarRecurrences standard = null;
    		EventRecurrence recurr = null;
    		GregorianCalendar cal = new GregorianCalendar();
    		// The start time feeds the weekday, date and month of the computed rule, the same
    		// values the spinner labels were built from.
    		cal.setTimeInMillis(calendarEvent.getStartTime());	

    		switch(posRecurrence)
    		{
	    		case 1 : standard = EventRecurrence.StandarRecurrences.STD_DAILY; break;
	    		
	    		case 2 : standard = EventRecurrence.StandarRecurrences.STD_WEEKDAYS; break;

	    		case 3 : standard = EventRecurrence.StandarRecurrences.STD_WEEKLY; break;

	    		case 4 : standard = EventRecurrence.StandarRecurrences.STD_MONTHDAY; break;
	 
	    		case 5 : standard = EventRecurrence.StandarRecurrences.STD_MONTHLY; break;

	    		case 6 : standard = EventRecurrence.StandarRecurrences.STD_YEARLY; break;
    		}

    		if (standard != null)
    		{
				recurr = EventRecurrence.computeEventRecurrence(getResources(), standard, cal);    		
    		}

		    boolean recurrent = calendarEvent.isRecurrent();

		    // Choosing one-off on an event that is already non-recurrent records the position and
		    // returns early, so nothing is rebuilt.
		    if (posRecurrence == 0)
		    {
	    		if (!recurrent) 
	    		{
	    			if(pos != mRecurrenceInitPos)
	    			{
	    				mRecurrenceInitPos = pos;
	    				editFieldUpdated();
	    			}   			
					return;
				} 
		    	
	    		calendarEvent.removeRecurrence();
		    }
	    	else if (posRecurrence != 7) // not "No mobile parameter"
	    	{
				// An existing recurrence start is kept as the rule's start date; without one the
				// event's own start is used.
				if(calendarEvent.getRecurrenceStart() != 0)
					cal.setTimeInMillis(calendarEvent.getRecurrenceStart());
				String recStartDate = EventRecurrence.computeRecurrenceDate(cal);
				// The recurrence duration string is derived from the event's current length and
				// whether it is all-day.
				String duration = EventRecurrence.computeRecurrenceDuration(calendarEvent.getEventDuration(), calendarEvent.isAllDay());
				calendarEvent.setRecurrence(calendarEvent.getStartTime(), duration, recurr.toString(), recStartDate);					
			}

    		// Adding or removing a recurrence changes whether the all-day switch and the stop
    		// date/time buttons can be edited, so the whole form is rebuilt after saving the typed
    		// text.
    		if (calendarEvent.isRecurrent() != recurrent) 
    		{    			
    			// if a recurrence was added or removed, we need to recreate the view
	    		updateEventFromFields();
	    		initFields();
	    		initListeners();
	    	} 		    			    		

    		if(pos != mRecurrenceInitPos)
    		{
    			mRecurrenceInitPos = pos;
    			editFieldUpdated();
    		}
    	} 
	}

	/**
	 * Nothing to do when a spinner loses its selection; the event keeps its last value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
	
	
	//===============================================================================================
	//===============================================================================================
	// Duration
	//===============================================================================================
	//===============================================================================================
	
	private boolean canEditDuration()
	{
		// Duration editing is always allowed, so initFields always enables the duration spinner.
		return true;
	}
	
	/**
	 * Opens the time picker to set the length as hours and minutes. The current length is split
	 * into those two parts: 2 h 45 min is 9,900,000 ms, giving 2 hours and 165 − 120 = 45 minutes.
	 * A picked value moves the stop time and keeps the start.
	 */
	private void editCustomDuration()
	{
		long duration = mNewEventAfterChanges.getStopTime() - mNewEventAfterChanges.getStartTime();
		int hours = (int) (duration / TimeCursor.MILLISECONDS_PER_HOUR);
		int minutes = (int) (duration / TimeCursor.MILLISECONDS_PER_MINUTE - hours * 60);

        final boolean is24h = DateFormat.is24HourFormat(mActivity);
        EditRadialTimePickerDialog dialog = new EditRadialTimePickerDialog();
        dialog.initialize(
                new OnTimePickedListener() {  
					@Override
					public
					void onTimePicked(EditRadialTimePickerDialog dialog, int hourOfDay, int minute) 
					{
						// The picked "time of day" is read as a length: 1 h 15 min becomes
						// 4,500,000 ms.
						long durationPicked = (hourOfDay * TimeCursor.MILLISECONDS_PER_HOUR + minute * TimeCursor.MILLISECONDS_PER_MINUTE);
						long startInMillis = mNewEventAfterChanges.getStartTime();
						long stopTimeInMillis = startInMillis + durationPicked;

						mNewEventAfterChanges.updateStartAndStop(mActivity, startInMillis, stopTimeInMillis);
						updateStartAndStop(startInMillis, stopTimeInMillis);
						
						// Selects the new length in the spinner, adding it to the list first when
						// it is not a preset.
						updateDurationSpinner();
					}
				}, hours, minutes, is24h);
        dialog.show(getFragmentManager(), EditRadialTimePickerDialog.FRAGMENT_TAG);
	}
	
	
	/**
	 * Refills mDurations in place when it already exists, so the vector object that the duration
	 * adapter was built over the previous time is kept. Timed events get custom plus 30 to 240
	 * minutes in half-hour steps; other types get 1 to 30 days. Sorting puts -1 first.
	 */
	private void initDurations()
	{
		CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		
		if(mDurations == null)
			mDurations = new Vector<Long>();
		else
			mDurations.clear();

		if(calendarEvent.isEvent())
		{
			mDurations.add((long) -1); // custom
			mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 30L);
			mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 60L);
			mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 90L);
			mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 120L);
			mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 150L);
			mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 180L);
			mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 210L);
			mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 240L);
		}
		else
		{
			for(int day=1; day <= 30; day++)
			{
				mDurations.add(TimeCursor.MILLISECONDS_PER_DAY * day);
			}
		}
		
		Collections.sort(mDurations);
	}
	
	
	/**
	 * Builds a fresh reminder list on each call, from 0 minutes to 7 days, with -2 sorted to the
	 * front as the no-reminder entry.
	 */
	private void initReminder()
	{
		mReminderDurations = new Vector<Long>();
		mReminderDurations.add((long) -2); // no reminder

		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 0L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 1L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 5L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 10L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 15L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 20L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 25L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 30L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 45L);
		
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_HOUR * 1L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_HOUR * 2L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_HOUR * 3L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_HOUR * 12L);
		
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_DAY * 1L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_DAY * 2L);
		mReminderDurations.add(TimeCursor.MILLISECONDS_PER_DAY * 7L);
		
		Collections.sort(mReminderDurations);
	}
	
	
	/**
	 * Inserts the event's current length into the list when it is missing, so odd lengths can
	 * still be selected: a 45-minute event gets a 45-minute entry between the 30 and 60 minute
	 * ones. Its position is then recorded and selected.
	 */
	private void updateDurationSpinner()
	{
		CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		long duration = calendarEvent.getEventDuration();
		
		if(!mDurations.contains(duration))
		{
			mDurations.add(duration);
			Collections.sort(mDurations);
		}
		
		mDurationAdapter.notifyDataSetChanged();		
		mDurationInitPos = mDurationAdapter.getPosition(duration);
		mDurationSpinner.setSelection(mDurationInitPos);
	}

	
	
	/**
	 * Without an alert reminder the spinner selects -2, no reminder. A 90-minute alert becomes
	 * 5,400,000 ms, which is not a preset and is inserted between the 1-hour and 2-hour entries
	 * before being selected.
	 */
	private void updateReminderSpinner()
	{
		Reminder mainReminder = getMainReminder();
		long reminder = -2;
		if(mainReminder != null)
		{
			reminder = mainReminder.getMinute() * TimeCursor.MILLISECONDS_PER_MINUTE;
			
			if(!mReminderDurations.contains(reminder))
			{
				mReminderDurations.add(reminder);
				Collections.sort(mReminderDurations);
			}
		}

		mReminderAdapter.notifyDataSetChanged();
		mReminderInitPos = mReminderAdapter.getPosition(reminder);
		mReminderSpinner.setSelection(mReminderInitPos);	
	}

	
	/**
	 * Returns the first alert-type reminder in the event's list, or null when there is none; the
	 * reminder spinner shows and edits only this one.
	 */
	private Reminder getMainReminder()
	{
		CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		
		Vector<Reminder> listReminder = calendarEvent.getReminders();
		
		if(listReminder != null)
		{
			for(int i=0; i < listReminder.size(); i++)
			{
				Reminder r = listReminder.get(i);
				if(r.getMethod() == Reminders.METHOD_ALERT)
					return r;
			}
		}

		return null;
	}
	
	
	/**
	 * Counts reminders by method; initFields uses the alert count to decide whether the reminder
	 * spinner can be edited.
	 */
	private int getNbRemindersOfType(int method)
	{
		CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		
		int nb = 0;
		
		Vector<Reminder> listReminder = calendarEvent.getReminders();
		
		if(listReminder != null)
		{
			for(int i=0; i < listReminder.size(); i++)
			{
				Reminder r = listReminder.get(i);
				if(r.getMethod() == method)
					nb++;
			}
		}

		return nb;
	}
	
	
	/**
	 * Removes matching reminders from the event's own vector in place.
	 */
	private void removeAllRemindersOfType(int method)
	{
		CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		
		Vector<Reminder> listReminder = calendarEvent.getReminders();
		
		if(listReminder != null)
		{
			for(int i=0; i < listReminder.size(); i++)
			{
				Reminder r = listReminder.get(i);
				if(r.getMethod() == method)
				{
					listReminder.remove(i);
					// Stepping the index back re-examines the element that the removal shifted
					// into slot i, so two adjacent alerts are both removed.
					i--;
				}					
			}
		}
	}
	
	
	//===============================================================================================
	//===============================================================================================
	// Attendees
	//===============================================================================================
	//===============================================================================================
	
	private void populateAttendeesList()
	{
		// Clears the attendee field and appends one Rfc822Token text per attendee, each followed
		// by ", ", so the tokenizer and chip view can split them again.
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();

		RecipientEditTextView attendeesEditTextView = (RecipientEditTextView) mView.findViewById(R.id.attendees_list);

		attendeesEditTextView.setText("");
		if(calendarEvent.getAttendees() != null)
		{
			for(Attendee attendee : calendarEvent.getAttendees())
			{
				attendeesEditTextView.append(new Rfc822Token(attendee.getName(), attendee.getEMail(), null).toString() + ", ");
			}
		}
	}	

	/**
	 * Parses the attendee text back into Attendee objects, one per RFC 822 token, each marked as a
	 * required attendee with invited status for the given event. Empty text yields an empty
	 * vector.
	 */
	private Vector<Attendee> getAttendeesList(long eventId)
	{
		RecipientEditTextView attendeesEditTextView = (RecipientEditTextView) mView.findViewById(R.id.attendees_list);

		Vector<Attendee> listAttendeesVector = new Vector<Attendee>();
		for(Rfc822Token token : Rfc822Tokenizer.tokenize(attendeesEditTextView.getText()))
		{
			listAttendeesVector.add(new Attendee(mActivity, eventId, token, Attendees.RELATIONSHIP_ATTENDEE, Attendees.TYPE_REQUIRED, Attendees.ATTENDEE_STATUS_INVITED));
		}

		return listAttendeesVector;
	}
	
	
	//===============================================================================================
	//===============================================================================================
	// Edit Date & Time
	//===============================================================================================
	//===============================================================================================

	// ========
	// Enability
	// ========
	private boolean canEditStartTime()
	{
		// Start time is always editable.
		return true;
	}

	/**
	 * The stop date is locked only for a recurring event whose rule the event reports as
	 * non-standard; one-off events and standard recurrences can be edited.
	 */
	private boolean canEditStopDate()
	{
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
		if(calendarEvent.isRecurrent())
		{
			if(!calendarEvent.isStandardRecurrence(mActivity))
			{
	        	return false;
	        }
		}
	    return true;
    }

    /**
     * Same rule as canEditStopDate, applied to the stop time button.
     */
    private boolean canEditStopTime()
    {
    	final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
        if(calendarEvent.isRecurrent())
        {
            if(!calendarEvent.isStandardRecurrence(mActivity))
            {
	            return false;
	        }
        }
        return true;
    }
	
    /**
     * The four buttons are looked up by id regardless of the all-day layout, so they must exist in
     * the inflated view even when their rows are hidden. The start date button is always enabled.
     */
    private void updateStartStopEnable()
    {
        Button buttonS = (Button) mView.findViewById(R.id.buttonStartDate);
        buttonS.setEnabled(true);
        
        buttonS = (Button) mView.findViewById(R.id.buttonStartTime);
        buttonS.setEnabled(canEditStartTime());
        
        buttonS = (Button) mView.findViewById(R.id.buttonStopDate);
        buttonS.setEnabled(canEditStopDate());
        
        buttonS = (Button) mView.findViewById(R.id.buttonStopTime);
        buttonS.setEnabled(canEditStopTime());
    }
    
	
	/**
	 * Builds the zone list in three passes. The first keeps one zone per short name, skipping IDs
	 * without a slash or containing GMT/UTC, and the first ID found wins. The second sorts by
	 * current offset, then by name. The third rebuilds the labels in sorted order so names and
	 * zones stay index-aligned.
	 */
	private void createTimeZoneList()
	{
		mTimeZones = new Vector<TimeZone>();
		mTimeZoneNames = new Vector<String>();
		
		String[] zones = TimeZone.getAvailableIDs();
		
		for(int i=0; i < zones.length; i++)
		{
			TimeZone tz = TimeZone.getTimeZone(zones[i]);
			String name = createShortName(tz);
			if(name.length() == 0) continue;
			
			if(!mTimeZoneNames.contains(name))
			{
				mTimeZoneNames.add(name);
				mTimeZones.add(tz);
			}		
		}
		
		// One instant is used for every offset, so zones that switch daylight saving are compared
		// at the same moment and the sort order stays consistent.
		final Date now = new Date();
		Collections.sort(mTimeZones, new Comparator<TimeZone>()
		{
			@Override
			public int compare(TimeZone lhs, TimeZone rhs) 
			{
				int offsetLhS = getUTCOffset(lhs, now);
				int offsetRhS = getUTCOffset(rhs, now);
				int diffOffset = offsetLhS - offsetRhS;
				if(diffOffset == 0)
				{
					String nameLhs = createShortName(lhs);
					String nameRhs = createShortName(rhs);
					return nameLhs.compareTo(nameRhs);
				}
				return diffOffset;
			}		
		});
		
		mTimeZoneNames.clear();
		for(TimeZone tz : mTimeZones)
		{
			int offset = getUTCOffset(tz, now);
			long diff = offset;
			// Integer division truncates toward zero, so +5:30 (19,800,000 ms) gives hours 5 and
			// minutes 330 − 300 = 30, while −3:30 gives hours −3 and minutes −210 + 180 = −30.
			int hours = (int) (diff / TimeCursor.MILLISECONDS_PER_HOUR);
			int minutes = (int) (diff / TimeCursor.MILLISECONDS_PER_MINUTE - hours * 60);
			// The minute part of a negative offset is negated so the label reads −3:30 rather than
			// −3:−30.
			if(offset < 0)
			{
				minutes = -minutes;
			}

			String name = "";
			// Non-negative offsets get an explicit plus sign; negative ones already carry the
			// minus through hours.
			if(offset >= 0)
				name += "+";
			name += hours;
			// Minutes are padded to two digits: +1:00 and +5:30 come out as written.
			if(minutes < 10)
				name += ":0";
			else
				name += ":";
			name += minutes + " " + createShortName(tz);
			mTimeZoneNames.add(name);
		}
	}
	
	/**
	 * Offset from UTC in milliseconds at the given instant, including daylight saving if it is in
	 * effect then.
	 */
	private int getUTCOffset(TimeZone tz, Date date)
	{
		return tz.getOffset(date.getTime());
	}
	
	/**
	 * Returns everything after the first slash of the zone ID, so "Asia/Kolkata" gives "Kolkata"
	 * and "America/Argentina/Buenos_Aires" gives "Argentina/Buenos_Aires". IDs without a slash or
	 * containing GMT or UTC give an empty string, which createTimeZoneList uses to skip them.
	 */
	private String createShortName(TimeZone tz)
	{
		String id = tz.getID();
		int pos = id.indexOf("/");
		if(pos < 0) return "";
		if(id.contains("GMT") || id.contains("UTC")) return "";
		String shortName = id.substring(pos + 1);
		return shortName;		
	}
	
	/**
	 * Returns the index of the zone with the same ID if it is in the list. Otherwise it returns
	 * the first zone with the smallest offset difference at the current instant; starting from a
	 * one-day limit, any real zone qualifies, and an empty list gives 0.
	 */
	private int findTimeZone(TimeZone tz)
	{
		long minDiff = TimeCursor.MILLISECONDS_PER_DAY;
		int pos = 0;
		String id = tz.getID();
		Date now = new Date();
		int offset = getUTCOffset(tz, now);
		for(int i=0; i < mTimeZones.size(); i++)
		{
			TimeZone at = mTimeZones.get(i);
			if(id.equals(at.getID())) return i;
			
			long diff = Math.abs(offset - getUTCOffset(at, now));
			if(diff < minDiff)
			{
				pos = i;
				minDiff = diff;
			}
		}
		return pos;
	}
	

	/**
	 * Opens the date picker for the start and keeps the event's length. All-day events use the
	 * device zone and timed ones the event's zone. For a recurring event whose rule is not
	 * standard, a confirmation dialog comes first and its positive button opens the same picker.
	 */
	private void onClickStartDate()
	{		
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();   
		final TimeZone tz;			

		if (mNewEventAfterChanges.isAllDay()) 
		{
			tz = TimeZone.getDefault();
		}
		else
		{
			tz = calendarEvent.findTimeZone();    		    		
		}

		if(calendarEvent.isRecurrent() && !EventRecurrence.isStandard(calendarEvent.getRecurrenceRule(), 
                calendarEvent.getStartTime(), 
                getResources()))   
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.event_recurrent_change_day)
			.setTitle(R.string.recurrent_event)
			.setPositiveButton(R.string.create_new_event, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
		            EditCalendarDatePickerDialog dialog2 = new EditCalendarDatePickerDialog();
		            dialog2.initialize(
		                    new OnDatePickedListener() {
								@Override
								public
								void onDatePicked(EditCalendarDatePickerDialog dialog, TimeCursor dateSelected) 
								{
									long stopDateInMillis = mNewEventAfterChanges.getStopTime();
									long startDateInMillis = mNewEventAfterChanges.getStartTime();
									long duration = stopDateInMillis - startDateInMillis;
									
									// The new start is the picked date and the stop follows at the
									// old distance: a 90-minute event gets its stop at the picked
									// start plus 90 minutes.
									startDateInMillis = dateSelected.getTimeInMillis();
									stopDateInMillis = startDateInMillis + duration;

									updateStartAndStop(startDateInMillis, stopDateInMillis);
								}
							}, mNewEventAfterChanges.getStartTime(), tz);
		            dialog2.show(getFragmentManager(), EditCalendarDatePickerDialog.FRAGMENT_TAG);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					return;   	       
				}
			});        

			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
            EditCalendarDatePickerDialog dialog = new EditCalendarDatePickerDialog();
            dialog.initialize(
                    new OnDatePickedListener() {
						@Override
						public
						void onDatePicked(EditCalendarDatePickerDialog dialog, TimeCursor dateSelected) 
						{
							long stopDateInMillis = mNewEventAfterChanges.getStopTime();
							long startDateInMillis = mNewEventAfterChanges.getStartTime();
							long duration = stopDateInMillis - startDateInMillis;
							
							startDateInMillis = dateSelected.getTimeInMillis();
							stopDateInMillis = startDateInMillis + duration;

							updateStartAndStop(startDateInMillis, stopDateInMillis);
						}
					}, mNewEventAfterChanges.getStartTime(), tz);
            dialog.show(getFragmentManager(), EditCalendarDatePickerDialog.FRAGMENT_TAG);
		}
	}

	/**
	 * Opens the time picker at the event's start hour and minute, read in the zone the event is
	 * shown in. A picked time changes only the hour and minute of the start, and the stop moves
	 * with it to keep the length.
	 */
	private void onClickStartTime()
	{
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent(); 
		final TimeZone tz;
   
		if (mNewEventAfterChanges.isAllDay())
		{
			tz = TimeZone.getDefault();
		}
		else
		{
			tz = calendarEvent.findTimeZone();    		    		
		}
   
		// The pooled cursor is recycled right after reading, so the hour and minute are copied
		// into finals that the picker callback can still use later.
		TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		cursor.setTimeZone(tz);
		cursor.setTimeInMillis(mNewEventAfterChanges.getStartTime());
		final int hours = cursor.get(Calendar.HOUR_OF_DAY);
		final int minutes = cursor.get(Calendar.MINUTE);
		Pool.recycleObject(cursor);		
   
        final boolean is24h = DateFormat.is24HourFormat(mActivity);
        EditRadialTimePickerDialog dialog = new EditRadialTimePickerDialog();
        dialog.initialize(
                new OnTimePickedListener() {
					@Override
					public
					void onTimePicked(EditRadialTimePickerDialog dialog, int hourOfDay, int minute) 
					{
						long startDateInMillis = mNewEventAfterChanges.getStartTime();
						TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
				   		cursor.setTimeZone(tz);
				   		// The start date is copied into a new pooled cursor in the same zone, so
				   		// only the hour and minute change and the day stays that of the current
				   		// start.
				   		cursor.copyFrom(startDateInMillis);
				   		cursor.set(Calendar.HOUR_OF_DAY, hourOfDay);
				   		cursor.set(Calendar.MINUTE, minute);
				   		long startTimeInMillis = cursor.getTimeInMillis();
						Pool.recycleObject(cursor);
						
						long startDate = mNewEventAfterChanges.getStartTime();
						long stopDate = mNewEventAfterChanges.getStopTime();
						long duration = stopDate - startDate;
						long stopTimeInMillis = startTimeInMillis + duration;

						updateStartAndStop(startTimeInMillis, stopTimeInMillis);		
					}
				}, hours, minutes, is24h);
        dialog.show(getFragmentManager(), EditRadialTimePickerDialog.FRAGMENT_TAG);
			
	}
	
	/**
	 * Opens the date picker on the stop time in the event's zone. The start is left alone unless
	 * the new stop would come before it, in which case timed events move the start to one hour
	 * before the stop, and all-day events move the start to the picked day and the stop one day
	 * later.
	 */
	private void onClickStopDate()
	{		
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent(); 
		final TimeZone tz = calendarEvent.findTimeZone();    		    		
    		
        EditCalendarDatePickerDialog dialog = new EditCalendarDatePickerDialog();
        dialog.initialize(
                new OnDatePickedListener() {
					@Override
					public
					void onDatePicked(EditCalendarDatePickerDialog dialog, TimeCursor dateSelected) 
					{
						long startDateInMillis = mNewEventAfterChanges.getStartTime();
						long stopDateInMillis = dateSelected.getTimeInMillis();
												
						boolean allDay = mNewEventAfterChanges.isAllDay();
						if(!allDay)
						{
							// stop can be before start, move start one hour before stop if necessary
							if(stopDateInMillis < startDateInMillis)
							{
								// Example: a timed event starting 5 March 10:00, with a stop
								// picked at 3 March 11:00, now runs from 3 March 10:00 to 11:00.
								startDateInMillis = stopDateInMillis - TimeCursor.MILLISECONDS_PER_HOUR;
							}
						}
						else
						{
							// if it's all day, start on the selected day and last one day
							if(stopDateInMillis < startDateInMillis)
							{
								startDateInMillis = stopDateInMillis;
								// For an all-day event the stop is treated as the day after the
								// last one, so a picked day becomes a one-day event.
								stopDateInMillis += TimeCursor.MILLISECONDS_PER_DAY;
							}
						}

						updateStartAndStop(startDateInMillis, stopDateInMillis);
					}
				}, mNewEventAfterChanges.getStopTime(), tz);
        dialog.show(getFragmentManager(), EditCalendarDatePickerDialog.FRAGMENT_TAG);
	}

	/**
	 * Opens the time picker at the stop's hour and minute in the event's zone. The picked values
	 * replace only those fields on the stop date; if the result is before the start, the start is
	 * set to one hour before the stop.
	 */
	private void onClickStopTime()
	{		
		final CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent(); 
        final TimeZone tz = calendarEvent.findTimeZone();  
        
        TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
   		cursor.setTimeZone(tz);		
   		cursor.setTimeInMillis(mNewEventAfterChanges.getStopTime());
   		final int hours = cursor.get(Calendar.HOUR_OF_DAY);
   		final int minutes = cursor.get(Calendar.MINUTE);
		Pool.recycleObject(cursor);
   		
        final boolean is24h = DateFormat.is24HourFormat(mActivity);
        EditRadialTimePickerDialog dialog = new EditRadialTimePickerDialog();
        dialog.initialize(
                new OnTimePickedListener() {
					@Override
					public
					void onTimePicked(EditRadialTimePickerDialog dialog, int hourOfDay, int minute) 
					{
						long stopDateInMillis = mNewEventAfterChanges.getStopTime();
						TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
				   		cursor.setTimeZone(tz);
				   		cursor.copyFrom(stopDateInMillis);
				   		cursor.set(Calendar.HOUR_OF_DAY, hourOfDay);
				   		cursor.set(Calendar.MINUTE, minute);
				   		long stopTimeInMillis = cursor.getTimeInMillis();
						Pool.recycleObject(cursor);
						
						long startDateInMillis = mNewEventAfterChanges.getStartTime();

						// if stop is before start, move start one hour before stop
						if(stopTimeInMillis < startDateInMillis)
						{
							startDateInMillis = stopTimeInMillis - TimeCursor.MILLISECONDS_PER_HOUR;
						}

						updateStartAndStop(startDateInMillis, stopTimeInMillis);	
					}
				}, hours, minutes, is24h);
        dialog.show(getFragmentManager(), EditRadialTimePickerDialog.FRAGMENT_TAG);
	}
	
	/**
	 * Common end point of the pickers: applies the new start and stop to the event, redraws all
	 * four start/stop buttons and reselects the duration, adding it to the list if it is new.
	 */
	private void updateStartAndStop(long startDateInMillis, long stopDateInMillis)
	{
		mNewEventAfterChanges.updateStartAndStop(mActivity, startDateInMillis, stopDateInMillis);

        refreshStartDateDisplay(startDateInMillis);
		refreshStopDateDisplay(stopDateInMillis);
    	refreshStartTimeDisplay(startDateInMillis, mActivity);
		refreshStopTimeDisplay(stopDateInMillis, mActivity);
		updateDurationSpinner();
	}

	/**
	 * Writes the formatted start date into whichever start button the current layout uses, chosen
	 * by the all-day state as in initListeners.
	 */
	private void refreshStartDateDisplay(long startTimeInMillis) 
	{   	
		String dateString = buildDateString(startTimeInMillis, mNewEventAfterChanges.isAllDay());
		
		Button b;
		if (isAllDay())
			b = (Button) mView.findViewById(R.id.buttonStartAllDay);
		else
			b = (Button) mView.findViewById(R.id.buttonStartDate);
		b.setText(dateString);	
	}
	
	/**
	 * Also disables the button when the start time cannot be edited; nothing here enables it
	 * again.
	 */
	private void refreshStartTimeDisplay(long startTimeInMillis, Context context)
	{
		Button b = (Button) mView.findViewById(R.id.buttonStartTime);

		b.setText(buildTimeString(context, startTimeInMillis, mNewEventAfterChanges.isAllDay()));
		
        if(!canEditStartTime())
        {
            b.setEnabled(false);
        }
	}

	/**
	 * Formats the stop date for the stop button and disables the button when the stop date cannot
	 * be edited.
	 */
	private void refreshStopDateDisplay(long stopTimeInMillis)
	{
		Button b = (Button) mView.findViewById(R.id.buttonStopDate);

		String dateString = null;
		
    	boolean showOnButonStop = mNewEventAfterChanges.isAllDay();
    	
    	// For non-event types the stored stop is the day after the last day, so an all-day entry
    	// on 3 March, stored with a stop at 4 March, shows 3 March.
    	if(!showHours())
        {
        	// To avoid displaying next day as the end date
        	stopTimeInMillis -= TimeCursor.MILLISECONDS_PER_DAY;
        }

    	dateString = buildDateString(stopTimeInMillis, showOnButonStop);

		b.setText(dateString);
        if(!canEditStopDate())
        {
            b.setEnabled(false);
        }
	}
	
	/**
	 * Formats the stop time and disables the button if the stop time is locked by a non-standard
	 * recurrence.
	 */
	private void refreshStopTimeDisplay(long stopTimeInMillis, Context context)
	{
		Button b = (Button) mView.findViewById(R.id.buttonStopTime);

		b.setText(buildTimeString(context, stopTimeInMillis, mNewEventAfterChanges.isAllDay()));
        if(!canEditStopTime())
        {
            b.setEnabled(false);
        }
	}

	/**
	 * Formats a timestamp with the pooled cursor's date format for editing, in the event's zone
	 * for timed events; all-day dates are formatted without applying the event's zone. A timestamp
	 * of 0 gives the "not defined" text.
	 */
	private String buildDateString(long timeInMillis, boolean isAllDay)
	{
		String dateString = null;

		if (timeInMillis == 0) 
		{
			dateString = DATE_NOT_DEFINED;
		}
		else 
		{
			TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
			cursor.copyFrom(timeInMillis);
			
			if(!isAllDay)
			{
				final TimeZone tz = mNewEventAfterChanges.getCalendarEvent().findTimeZone();    		    		
				if(tz != null)
					cursor.setTimeZone(tz);
			}		
			dateString = cursor.displayDateForEdition();
			Pool.recycleObject(cursor);
		}

		return dateString;
	}

	/**
	 * Like buildDateString but for the time of day, formatted by the cursor for the given context.
	 * The zone comes from the event's zone ID through TimeZone.getTimeZone, which yields GMT for
	 * an ID it does not recognise.
	 */
	private String buildTimeString(Context context, long timeInMillis, boolean isAllDay)
	{   
		String timeString = null;

		if (timeInMillis == 0) 
		{
			timeString = DATE_NOT_DEFINED;
		}
		else 
		{
			TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
			cursor.copyFrom(timeInMillis);
			
			if(!isAllDay)
			{
				final TimeZone tz = TimeZone.getTimeZone(mNewEventAfterChanges.getCalendarEvent().getTimeZone());
				if(tz != null)
					cursor.setTimeZone(tz);
			}			
			timeString = cursor.getAdaptativeTime(context);
			Pool.recycleObject(cursor);
		}

		return timeString;
	}
	
	//===============================================================================================
	//===============================================================================================
	// Exit
	//===============================================================================================
	//===============================================================================================
	
	
	private void exitSave()
	{
		// Saves the typed fields into the working event, removes the swipe flag from the kept
		// bundle so it does not carry over into the next opening, and hands this fragment and the
		// flag to the activity's save path before clearing the flag.
		updateEventFromFields();
		ZimeActivity act = (ZimeActivity) getActivity();
		Bundle edit = act.getStateKeeper().getBundle(getFragmentName());
		if(edit != null)
		{
			edit.remove(BUNDLE_PARAM_SWIPEONQUIT);
		}
		act.saveFromEditMore(this, false, mSwipeOnQuit);
        mSwipeOnQuit = false;
	}
	

	private void exitCancel()
	{
		// Mirrors exitSave but calls the activity's cancel path. Typed text is still copied into
		// the working event first, and it is up to the activity whether that copy is used.
		updateEventFromFields();
		ZimeActivity act = (ZimeActivity) getActivity();
		Bundle edit = act.getStateKeeper().getBundle(getFragmentName());
		if(edit != null)
		{
			edit.remove(BUNDLE_PARAM_SWIPEONQUIT);
		}	
		act.cancelFromEditMore(this, mSwipeOnQuit);
		mSwipeOnQuit = false;
	}

	//===============================================================================================
	//===============================================================================================
	// Keyboard and Exit
	//===============================================================================================
	//===============================================================================================

	@Override
	public boolean onBackPressed() 
	{
		// A place popup that closePopup reports as closed takes the back press alone; otherwise
		// the edit is cancelled. Returning true marks the back press as handled in every case.
		if(mChangePlaceListener == null || !mChangePlaceListener.closePopup())
		{
			// if popup opened, do NOT leave menu
			exitCancel();
		}
		return true;
	}

	/**
	 * Hides the soft keyboard using the window token of the given view; nothing happens if the
	 * fragment is detached.
	 */
	private void hideKeyboard(View v)
	{
		Context context = getActivity();
		if(context == null) return;
		
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Uses the window token of the view that had the editor action, so the keyboard closes for
	    // that window.
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	//===============================================================================================
	//===============================================================================================
	// Places
	//===============================================================================================
	//===============================================================================================
	private OnChangePlaceListener mChangePlaceListener;
	
	@Override
	public void completion_AddAction(CustomTextView completionEditText, ActionInfo actionAdded)
	{
	}
	@Override
	public void completion_BackPressed(CustomTextView completionEditText)
	{
	}
	
	/**
	 * When a contact is picked in the title field, its first stored address fills the location,
	 * but only if the event has no location yet; contacts without addresses change nothing.
	 */
	@Override
	public void completion_AddContact(CustomTextView completionEditText, ContactInfo contactAdded)
	{
		Vector<ActionItem> addresses = contactAdded.readContactAddresses(mActivity, null);
		if(addresses.size() > 0)
		{
			ActionItem item = addresses.get(0);
			String address = item.getMainText();
			
			String currentAddress = mNewEventAfterChanges.getCalendarEvent().getEventLocation();
			if(currentAddress == null || currentAddress.equals(""))
			{
				if(address != null)
				{	
					EditText location = (EditText) mView.findViewById(R.id.location);
					// Setting the text fires the place listener's text watcher; the new location
					// reaches the event when the field loses focus or the next time
					// updateEventFromFields runs.
					location.setText(address);					
				}
			}
		}	
	}
	
	@Override
	public void completion_Validation_Pressed(CustomTextView completionEditText)
	{
	}
	/**
	 * Each title change copies all the typed fields into the event and notifies the activity, so
	 * the activity sees the title as it is typed.
	 */
	@Override
	public void completion_OnTextChanged(CustomTextView completionEditText) 
	{
		updateEventFromFields();
		editFieldUpdated();
	}

	/**
	 * Propagated up to parent activity
	 */
	private void editFieldUpdated()
	{
		// Passes the working event to the activity so it can react to the edit; when the fragment
		// is detached the notification is dropped.
		ZimeActivity act = (ZimeActivity) getActivity();
		if(act != null)
		{
			act.editFieldUpdated(mNewEventAfterChanges);
		}
	}
	
	
	/**
	 * Gives the activity the working copy, including any changes not yet saved; exitSave runs
	 * updateEventFromFields before calling the activity.
	 */
	public EventInfo getEventInfo()
	{
		return mNewEventAfterChanges;
	}
	
	
	
    /**
     * Shows the event's zone ID under the times only for timed events whose zone is not the
     * device's local one; all-day events and a missing event hide it.
     */
    private void updateTimeZoneSubtitle()
    {
    	View view = mView.findViewById(R.id.timeZoneSubtitleView);
    	
    	EventInfo eventInfo = mNewEventAfterChanges;
    	if(eventInfo == null || eventInfo.isAllDay())
    	{
    		view.setVisibility(View.GONE);
    		return;
    	}
    	
    	CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
    	if(calendarEvent.isLocalTimeZone())
    	{
    		view.setVisibility(View.GONE);
    	}
    	else
    	{
    		view.setVisibility(View.VISIBLE);
    		TextView viewText = (TextView) mView.findViewById(R.id.timeZoneSubtitleTextView);
    		viewText.setText(calendarEvent.getTimeZone());
    	}
    }
    
    /**
     * Redraws the four start/stop buttons from the event's stored times and reselects the
     * duration. The time-zone branch of onItemSelected calls it after a zone change, and it
     * refreshes the zone subtitle as well.
     */
    private void refreshStartStopPanel()
    {
    	CalendarEvent calendarEvent = mNewEventAfterChanges.getCalendarEvent();
    	long startDate = calendarEvent.getStartTime();
    	long stopDate = calendarEvent.getStopTime();
    	
    	refreshStartDateDisplay(startDate);
    	refreshStopDateDisplay(stopDate);
    	refreshStartTimeDisplay(startDate, mActivity);
    	refreshStopTimeDisplay(stopDate, mActivity);
    	updateDurationSpinner();
    	updateTimeZoneSubtitle();
    }

	/**
	 * This name keys the fragment's bundle in the activity's state keeper and is stored under
	 * "Fragment", so onCreateView, exitSave and exitCancel all find the same bundle.
	 */
	@Override
	public String getFragmentName() {
		return "EditMoreEvent";
	}

}
