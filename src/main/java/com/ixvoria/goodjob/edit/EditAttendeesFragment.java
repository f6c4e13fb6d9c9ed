/*
 * Lets the user edit an event's attendee list. It restores a JSON string of attendees and an event
 * id from the activity's state keeper, fills a list adapter with the non-organizer attendees, and
 * adds new ones picked from autocomplete suggestions or typed as an email address. getBundle
 * serializes the current list back to JSON for the state keeper and saved instance state. Validate
 * writes the list into the "NewEvent" held in the "EditMoreEvent" bundle and returns with true;
 * cancel and back return with false without touching that bundle.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.Attendee;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.EventSerializer;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.cards.ZimeFragment;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

// Edit the attendees of an event
public class EditAttendeesFragment extends ZimeFragment {
	/**
	 * Keys shared by getBundle and restoreStateFromStateKeeper; both must use the same names for
	 * the round trip to work.
	 */
	static final String SELECTED_ATTENDEES= "SELECTED_ATTENDEES";
	static final String EVENT_ID = "EVENT_ID"; 
	
	//View
	private View mView;

	// autocompletiontextview adapter
	private AutoCompleteTextView mAutoCompleteTextView;
	private AttendeeCompletionAdapter mAttendeeCompletionAdapter;

	// list of attendees
	private AttendeeListAdapter mAttendeeListAdapter;
	// untouched string with selected attendees from fragment edit more
	private String mSelectedAttendees;
	/**
	 * Event id given to every Attendee created here and to deserialization.
	 */
	private long mEventId;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.edit_attendees, container, false);
		return mView;
	}
	
	/**
	 * Re-serializes the adapter's current list, so the bundle includes attendees added since the
	 * fragment opened; it relies on the list adapter created in onViewCreated.
	 */
	@Override
	public Bundle getBundle(Context context) {
		mSelectedAttendees = getSelectedAttendees(mAttendeeListAdapter.getAttendees());
		final Bundle bundle = new Bundle();
		bundle.putString("Fragment", getFragmentName());
		bundle.putString(SELECTED_ATTENDEES, mSelectedAttendees);
		bundle.putLong(EVENT_ID, mEventId);
		return bundle;
	}
	
	/**
	 * Reads the bundle stored under getFragmentName(); if there is none, the fields keep their
	 * current values.
	 */
	private void restoreStateFromStateKeeper() {
		ZimeActivity activity = (ZimeActivity) getActivity();
		if(activity != null) {
			Bundle bundle = activity.getStateKeeper().getBundle(getFragmentName());
			if(bundle != null) {
				mSelectedAttendees = bundle.getString(SELECTED_ATTENDEES);
				mEventId = bundle.getLong(EVENT_ID);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Merges the same entries getBundle produces into outState before the superclass saves its
		// own state.
		Bundle eventBundle = getBundle(getActivity());
		if(eventBundle != null)
			outState.putAll(eventBundle);
			
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// consume clicks so they do not reach the views below
		view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});

		// Must run before the attendee list is built below, which parses the restored
		// mSelectedAttendees.
		restoreStateFromStateKeeper();
		
		mAutoCompleteTextView = (AutoCompleteTextView) mView
				.findViewById(R.id.autoCompleteTextView);
		mAttendeeCompletionAdapter = new AttendeeCompletionAdapter(getActivity(), getActivity(), R.id.autoCompleteTextView);
		
		mAutoCompleteTextView.setAdapter(mAttendeeCompletionAdapter);
		mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The chosen suggestion becomes a new attendee, and the field is cleared so the
				// next entry starts empty.
				AttendeeInfo attendeeInfo = mAttendeeCompletionAdapter.getItem(position);
				attendeeAdd(attendeeInfo.mContact, attendeeInfo.mEmail);
				mAutoCompleteTextView.setText("");
			}
		});
		// add new attendee button
		mView.findViewById(R.id.addAttendeeButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tryToAddAttendeeWithEmail();
					}
				});
		
		mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				tryToAddAttendeeWithEmail();
				// Every editor action, such as Done or Enter, triggers an add attempt, and
				// returning true consumes it.
				return true;
			}
		});

		// add attendees list
		ListView listView = (ListView) mView
				.findViewById(R.id.listViewAttendees);
		mAttendeeListAdapter = new AttendeeListAdapter(getActivity(),
				getActivity(), 0);
		listView.setAdapter(mAttendeeListAdapter);

		// Yields null when the string is not a valid JSON array, which the loop's null check
		// skips; organizers are left out of the editable list.
		Vector<Attendee> selected = attendeesFromString(mSelectedAttendees, mEventId);
		for(int i = 0; selected != null && i < selected.size(); i++) {
			Attendee attendee = selected.get(i);
			if(!attendee.isOrganizer()) {
				mAttendeeListAdapter.addAttendee(attendee);
			}
		}
		
		Button okBtn = (Button) mView
				.findViewById(R.id.imageButtonValidate);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = mAutoCompleteTextView.getText().toString();
				// Text still in the field is tried as an email first, so a typed but unadded
				// address is not lost; an invalid one shows the toast, and validation still
				// proceeds.
				if(str != null && !str.isEmpty())
					tryToAddAttendeeWithEmail();
				removeKeyboard();
				onValidate();
			}
		});
		
		Button closeBtn = (Button) mView
				.findViewById(R.id.imageButtonCancel);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeKeyboard();
				onCancel();
			}
		});
	}

	/**
	 * The display name is the matched contact's complete name, or the email itself when no contact
	 * matched.
	 */
	private void attendeeAdd(ContactInfo contact, String email) {
		String name = null;
		if(contact != null)
			name = contact.getCompleteName();
		else
			name = email;
		
		Attendee attendee = new Attendee(getActivity(), mEventId, name, email, 0, 0, 0);
		mAttendeeListAdapter.addAttendee(attendee);		
	}

	private void removeKeyboard() {
		final Activity activity = getActivity();
		// Hiding the keyboard needs the focused view's window token, so nothing is done when no
		// view has focus.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	private void tryToAddAttendeeWithEmail() {
		String str = mAutoCompleteTextView.getEditableText().toString();
		int arobase = str.indexOf('@');
		int name_last_point = str.indexOf('.', arobase);
		
		boolean isValid = true;
		if (str.length() < 2 || arobase <= 0   || name_last_point <= 0
				|| name_last_point >= str.length() - 1) {
			isValid = false;
		}
		
		if (isValid == false) {
			Toast toast = Toast.makeText(getActivity(),
					"Invalid email address", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else {

			// Matches the email to a known contact so the attendee can show that contact's name.
			ContactInfo contact = SharedInstances.get(getActivity()).getContactInfoManager().findContactByEMail(getActivity(), str);
			
			attendeeAdd(contact, str);
			mAutoCompleteTextView.setText("");
		}
	}
	
	private void onValidate() {
		ZimeActivity activity = (ZimeActivity)getActivity();
		if(activity == null)
			return;
			
		// Without an "EditMoreEvent" bundle the list is not stored, but the activity is still told
		// to return with true.
		Bundle editEventBundle = activity.getStateKeeper().getBundle("EditMoreEvent");
		if (editEventBundle != null) {
			EventInfo event = BundleHelper.getFromBundle(activity, editEventBundle, "NewEvent");

			// The JSON round trip builds fresh Attendee objects tied to mEventId, and the event is
			// written back under the same key so the edit screen sees the new list.
			mSelectedAttendees = getSelectedAttendees(mAttendeeListAdapter.getAttendees());
			Vector<Attendee> attendees = attendeesFromString(mSelectedAttendees, mEventId);
			event.getCalendarEvent().setAttendees(attendees);
			BundleHelper.addToBundle(activity, editEventBundle, "NewEvent", event);
		}
		activity.backFromAttendees(true);
	}
	
	private void onCancel() {
		ZimeActivity activity = (ZimeActivity)getActivity();
		if(activity != null)
			activity.backFromAttendees(false);
	}

	@Override
	public boolean onBackPressed() {
		onCancel();
		return true;
	}
	
	/**
	 * Returns an empty string when the serializer yields null.
	 */
	static String getSelectedAttendees(Vector<Attendee> attendees) {
		JSONArray array = EventSerializer.serializeAttendees(attendees);
		return array != null ? array.toString() : "";
	}
	
	/**
	 * Returns null on malformed JSON, so callers must check for null.
	 */
	private Vector<Attendee> attendeesFromString(String attendees, long eventId) {
		try {
			JSONArray array = new JSONArray(attendees);
			return EventSerializer.deserializeAttendees(getActivity(), array, eventId);
		} catch(JSONException e) {
			return null;
		}
	}	
	
	@Override
	public String getFragmentName() {
		// Also the key this fragment's bundle is stored under in the state keeper.
		return "EditAttendees";
	}	
}
