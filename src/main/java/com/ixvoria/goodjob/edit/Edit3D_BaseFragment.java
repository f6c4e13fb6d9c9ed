/*
 * Provides the shared quick-edit panel for an event or task shown beside the 3D view. It inflates
 * the edit layout and wires the cancel, validate and expand buttons to the activity. It keeps the
 * title field, the type switch and the secondary text line in step with the edited event. That
 * event is never stored here: each handler fetches it again from the activity's 3D fragment. Title
 * and completion callbacks write into that event, ask the 3D view to recompute its texture, and
 * notify the activity. Subclasses fill the secondary line by overriding refreshDisplay and enable
 * editing capabilities by overriding the can* methods, which all return false here.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.zime.R;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.cards.ZimeFragment;

import java.util.Vector;

public abstract class Edit3D_BaseFragment extends ZimeFragment implements
		CompletionListener {

	/**
	 * Root view inflated in onCreateView; every findViewById here goes through it, so refreshTitle
	 * and refreshSubTitle must run only after the view exists.
	 */
	private View mView;
	/**
	 * True until the first refreshDisplay call, which comes from onViewCreated; that call skips
	 * the activity notification so that opening the editor is not reported as an edit.
	 */
	private boolean mIsInitRefresh = true;

	/**
	 * Pre-edit copy of the event kept by the 3D fragment; null when there is no fragment or no
	 * copy, which the validate handler treats as a reason to scroll.
	 */
	private EventInfo getEventForUndo() {
		Zime3DFragment fragment3D = getZime3DFragment();
		return fragment3D != null ? fragment3D.getEventForUndo() : null;
	}

	/**
	 * The event under edit, read fresh from the 3D fragment on each call so handlers see its
	 * current state rather than a reference captured at creation.
	 */
	private EventInfo getNewEvent() {
		Zime3DFragment fragment3D = getZime3DFragment();
		return fragment3D != null ? fragment3D.getEditedEvent() : null;
	}

	@Override
	public String getFragmentName() {
		return "EditEventFragment";
	}

	@Override
	public Bundle getBundle(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("Fragment", getFragmentName());
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.edit_event, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Context context = getActivity();
		if (context == null)
			return;

		// Without an edited event no listeners are attached and the fields keep their layout
		// defaults.
		final EventInfo newEvent = getNewEvent();
		if (newEvent == null)
			return;

		{
			Button button = (Button) mView.findViewById(R.id.buttonCancel);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ZimeActivity activity = (ZimeActivity) getActivity();
					if (activity != null) {
						hideKeyboard();
						activity.cancelFromEdit3D(getEventForUndo(),
								getNewEvent());
					}
				}
			});
		}

		{
			Button button = (Button) mView.findViewById(R.id.buttonValidate);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ZimeActivity activity = (ZimeActivity) getActivity();
					if (activity != null) {
						hideKeyboard();
						// Scrolling is requested when the event was just created or when no
						// pre-edit copy exists; for example, a brand-new event gives true whatever
						// the undo copy is.
						boolean needscrolling = getNewEvent().isNew()
								|| getEventForUndo() == null;
						activity.saveFromEdit3D(getEventForUndo(),
								getNewEvent(), needscrolling);
					}
				}
			});
		}

		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Do nothing : consume the click
			}
		});

		{
			ImageButton button = (ImageButton) mView
					.findViewById(R.id.deployButton);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ZimeActivity activity = (ZimeActivity) getActivity();
					if (activity != null)
						activity.activateEditMoreFromEdit3D(getEventForUndo(),
								getNewEvent());
				}
			});
		}

		final CustomTextView textUser = (CustomTextView) mView
				.findViewById(R.id.editTextMain);
		final TextView textSwitch = (TextView) mView
				.findViewById(R.id.switchTextView);
		final Switch switchButton = (Switch) mView
				.findViewById(R.id.switchEventType);
		// The switch means different things: for a task it toggles fixed against floating,
		// otherwise it toggles all-day. The task test comes first, so a task never reaches the
		// all-day branches.
		if (newEvent.isTask()) {
			textUser.setHint(R.string.EditText_Hint_TaskTitle);
			textSwitch.setText(R.string.editmoretask_fixed);
			switchButton.setChecked(newEvent.getTaskEvent().isFixed());
		} else if (newEvent.isAllDay()) {
			textUser.setHint(R.string.EditText_Hint_AllDayTitle);
			textSwitch.setText(R.string.all_day);
			switchButton.setChecked(true);
		} else {
			textUser.setHint(R.string.EditText_Hint_EventTitle);
			textSwitch.setText(R.string.all_day);
			switchButton.setChecked(false);
		}

		// With an empty title the field takes focus and the keyboard opens so typing can start at
		// once; otherwise the keyboard is kept hidden.
		if (newEvent.getTitle().isEmpty()) {
			textUser.requestFocus();
			showKeyboard(textUser);
		} else {
			hideKeyboard(textUser);
		}

		refreshTitle(newEvent);

		// This is the first refreshDisplay call, so mIsInitRefresh absorbs it and the activity is
		// not notified.
		refreshSubTitle(newEvent);

		textUser.setCompletionListener(this);

		CompletionAdapter.addCompletionAdapter(context, textUser);

		// The listener is attached after the setChecked calls above, so setting the initial state
		// does not fire it.
		switchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view,
							final boolean isChecked) {
						final EventInfo event = getNewEvent();
						if (event != null) {
							if (event.isTask()) {
								event.getTaskEvent().setFixed(isChecked);
							} else {
								final CalendarEvent calendarEvent = event
										.getCalendarEvent();
								// For calendar events the checked state converts the event between
								// ALLDAY and EVENT types.
								if (isChecked)
									calendarEvent.switchTypeTo(context,
											EventInfo.EventType.ALLDAY);
								else
									calendarEvent.switchTypeTo(context,
											EventInfo.EventType.EVENT);
							}
							// Change appearance of the part to 3D textured
							// block
							final Zime3DFragment fragment3D = getZime3DFragment();
							if (fragment3D != null) {
								fragment3D.getZimeView()
										.requestRecomputeTextureForEvent(event);
							}

							// The initial refresh has already been consumed, so this refresh also
							// reports the change to the activity.
							refreshSubTitle(event);
						}
					}
				});
	}

	/**
	 * Finds the secondary line and delegates to refreshDisplay, whose subclass overrides write the
	 * actual text.
	 */
	public void refreshSubTitle(EventInfo event) {
		Debug.assertTrue(event != null);
		TextView textbox = (TextView) mView
				.findViewById(R.id.secondaryTextView);
		refreshDisplay(event, textbox);
	}

	/**
	 * Clears the line and handles the activity notification; subclass overrides call this first
	 * and then write their own text into the same box.
	 */
	protected void refreshDisplay(EventInfo event, TextView textbox) {
		Debug.assertTrue(event != null);
		if (event != null)
			textbox.setText("");

		// Notify activity that the content has changed, this avoid the
		// first refresh which occurs at creation of the edition ui
		if (mIsInitRefresh)
			mIsInitRefresh = false;
		else {
			ZimeActivity activity = (ZimeActivity) getActivity();
			if (activity != null)
				activity.editFieldUpdated(event);
		}
	}

	private void refreshTitle(EventInfo event) {
		CustomTextView textbox = (CustomTextView) mView
				.findViewById(R.id.editTextMain);
		textbox.setText(event.getTitle());
	}

	/**
	 * This method is called when an action is chosen from the list.
	 */
	@Override
	public void completion_AddAction(CustomTextView text, ActionInfo action) {
		// Only tasks are affected; choosing an action also replaces the task's duration with that
		// action's default duration.
		final EventInfo event = getNewEvent();
		final TaskEvent task = event != null ? event.getTaskEvent() : null;
		if (task != null) {
			task.setTaskAction(action);
			task.setTaskDuration(action.getDefaultDuration());
		}
	}

	/**
	 * This method is called when a contact is chosen from the list.
	 */
	@Override
	public void completion_AddContact(CustomTextView text, ContactInfo contact) {
		// For a task the contact is stored and the activity notified; for a calendar event the
		// contact's first address becomes the location, but only when the location is null or
		// empty.
		EventInfo event = getNewEvent();
		if (event != null) {
			if (event.isTask()) {
				final TaskEvent task = event.getTaskEvent();
				if (task != null) {
					task.setTaskContact(contact);
					editFieldUpdated();
				}
			} else {
				CalendarEvent e = event.getCalendarEvent();
				if (e != null) {
					Vector<ActionItem> list = contact.readContactAddresses(
							getActivity(), null);
					// Only the first address is used; a contact with no addresses leaves the event
					// unchanged.
					if (list.size() > 0) {
						String address = list.get(0).getMainText();
						String eventLocation = e.getEventLocation();
						if (eventLocation == null
								|| eventLocation.equals("")) {
							if (address != null) {
								e.setEventLocation(address);
							}
						}
					}
				}
			}
		}
	}

	/** Validation Pressed */
	@Override
	public void completion_Validation_Pressed(CustomTextView text) {
		text.clearFocus();
	}

	/** Back button pressed */
	@Override
	public void completion_BackPressed(CustomTextView text) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void completion_OnTextChanged(CustomTextView text) {
		// The title is copied into the event first so that the texture recompute and the activity
		// notification below both see the new text.
		copyTitleFromTextViewToEvent(text);

		// Change appareance of the part to 3D textured block
		final Zime3DFragment fragment3D = getZime3DFragment();
		if (fragment3D != null) {
			fragment3D.getZimeView().requestRecomputeTextureForEvent(
					fragment3D.getEditedEvent());
		}

		// Notify activity that an update was made
		editFieldUpdated();
	}

	private void copyTitleFromTextViewToEvent(CustomTextView text) {
		String title = text.getText().toString();
		EventInfo event = getNewEvent();
		if (event != null)
			event.setTitle(title);
	}

	/**
	 * Returns null when the fragment is detached from its activity, which callers treat as
	 * "nothing to do".
	 */
	private Zime3DFragment getZime3DFragment() {
		final ZimeActivity activity = (ZimeActivity) getActivity();
		return (activity != null) ? activity.getZime3DFragment() : null;
	}

	/**
	 * Does nothing when called before onCreateView has created the view.
	 */
	public void hideKeyboard() {
		if (mView == null)
			return;
		CustomTextView text = (CustomTextView) mView
				.findViewById(R.id.editTextMain);
		hideKeyboard(text);
	}

	private void hideKeyboard(View text) {
		Context context = getActivity();
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		}
	}

	private void showKeyboard(View text) {
		Context context = getActivity();
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
		}
	}

	/**
	 * Unlike refreshDisplay, this notifies the activity on every call, with no first-call skip.
	 */
	private void editFieldUpdated() {
		ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity != null) {
			EventInfo event = getNewEvent();
			if (event != null)
				activity.editFieldUpdated(event);
		}
	}

	/**
	 * Capability defaults; each subclass enables only the operations that make sense for its kind
	 * of event.
	 */
	public boolean canSlideDate(EventInfo editedEvent) {
		return false;
	}

	public boolean canChangeStartTime(EventInfo editedEvent) {
		return false;
	}

	public boolean canChangeStopTime(EventInfo editedEvent) {
		return false;
	}

	public boolean canChangeDate(EventInfo event) {
		return false;
	}

	public boolean canChangeStartline(EventInfo event) {
		return false;
	}

	public boolean canChangeDeadline(EventInfo event) {
		return false;
	}

}
