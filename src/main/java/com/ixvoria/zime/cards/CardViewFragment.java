/*
 * Shows a read-only card for one calendar item (a fixed task, a floating task, or a calendar or
 * all-day event) from the copy kept in mEditedEvent, and refreshes it when editFieldUpdated
 * receives a changed version. onCreateView calls initCard, which inflates the block for the item's
 * kind and fills title and subtitle on the calling thread. It then starts a worker thread for the
 * slower lookups (conflicts, contact, attendees), which post their view changes back with
 * runOnUiThread. Text lines collect in the shared vectors mMessages and mWarnings;
 * refreshInfoBlock rebuilds the info block from them, and handleContent adds an empty-state
 * message when they are empty and nothing else is shown. For an event with a location, the
 * location row toggles an embedded map fragment; the address is geocoded over HTTP off the main
 * thread and the map is centred on the first result.
 */
package com.ixvoria.zime.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.Attendee;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.ContactInfoManager;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.EventRecurrence;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.goodjob.edit.ActionItem;
import com.ixvoria.zime.R;
import com.ixvoria.zime.actionbar.ZenDayActionBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardViewFragment extends ZimeFragment 
{
    /**
     * Empty-state view last added by handleContent; it is kept so the next call can detach it
     * before deciding again.
     */
    private TextView mEmptyMessage;
	
	// layout to inflate
	protected int mAttendeeItem = R.layout.view_item;

	/**
	 * Drawable used as the marker icon in initMap2; it is protected, so a subclass can assign
	 * another.
	 */
	protected int mMarkerItem = R.drawable.map_marker;

	/**
	 * Map cached by getMap. toggleZMap clears it when the map fragment is added again, so the next
	 * getMap asks that fragment for its map.
	 */
	private GoogleMap mGoogleMap;
	
	/**
	 * Callback for getMap. It runs on a new thread when the map is freshly delivered, or on the
	 * caller's thread when the map is cached.
	 */
	private interface GetMapListener 
	{
		public void onMapRetrieved(GoogleMap map);
	}


	// Messages to displays
	protected Vector<String> mMessages;
	/**
	 * Warning lines, which refreshInfoBlock draws in red; updateAllDayWarning is the only method
	 * here that adds to it.
	 */
	protected Vector<String> mWarnings;
	/**
	 * Location text last stored by hasLocation. initMap2 geocodes it and uses it as the marker
	 * title.
	 */
	private String mLocation;

	/**
	 * Item the card currently shows. editFieldUpdated compares each incoming version with it
	 * before replacing it.
	 */
	protected EventInfo mEditedEvent;
	/**
	 * Kept from onCreateView so blocks and list items can be inflated later, including on worker
	 * threads.
	 */
	protected LayoutInflater mInflater;
	/**
	 * Container inside card_zenday_view that receives the content block in initCard.
	 */
	protected LinearLayout mLinear;
	/**
	 * Root view; the banner texts and the scroll view are looked up here, and all other views are
	 * looked up in mContentBlock.
	 */
	protected View mView;

	/**
	 * Block inflated for the item's kind; conflict, contact, attendee, location and map views are
	 * all found inside it.
	 */
	private LinearLayout mContentBlock;
	
	/**
	 * These strings remember the exact entry each check last put into mMessages or mWarnings, so
	 * the check can remove that entry before adding its replacement.
	 */
	private String mAllDayWarning;
	private String mConflict;
	private String mDeadline;
	private String mStatus;
	private String mRecurrence;
	private String mStartline;
	
	/**
	 * Map fragment, created lazily by toggleZMap and reused afterwards; non-null means the map has
	 * been opened at least once.
	 */
	private ZimeGoogleMaps mZMap;
	
	/**
	 * Geocoded coordinates. If geocoding finds nothing, the device position reported to the map
	 * takes their place.
	 */
	private LatLng mPosition;

	@Override
	public String getFragmentName() 
	{
		// Written under the "Fragment" key by getBundle.
		return "ViewCard";
	}
	
	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	/**
	 * The vectors are created before state is restored and before initCard, because the card
	 * builders add lines to them at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    mInflater = inflater;
	    mView = inflater.inflate(R.layout.card_zenday_view, container, false);
		setCardActionBar((ViewGroup) mView);
		mLinear = (LinearLayout) mView.findViewById(R.id.mainContentBlock);
		mMessages = new Vector<String>();
        mWarnings = new Vector<String>();
		
		// After recreation, the event saved under "NewEvent" by getBundle replaces any earlier
		// one; if none was saved, mEditedEvent keeps the value set before this call.
		if (savedInstanceState != null) {
		    EventInfo editedEvent = BundleHelper.getFromBundle(
                    getActivity(), savedInstanceState, "NewEvent");
		    if (editedEvent != null) {
		        setEditedEvent(editedEvent);
		    }
		}

		initCard();
		return mView;
	}

	/**
	 * newEvent must not be null. A new TaskEvent or CalendarEvent is constructed from the matching
	 * part of newEvent, and that object becomes mEditedEvent.
	 */
	public void setEditedEvent(EventInfo newEvent)
	{
	    if (newEvent.isTask()) {
            mEditedEvent = new TaskEvent(getActivity(), newEvent.getTaskEvent());
        }
        else {
            mEditedEvent = new CalendarEvent(getActivity(), newEvent.getCalendarEvent());
        }
        if (Debug.isLoggableDebug(Debug.LogType.VIEW)) {
            Debug.log(Debug.LogType.VIEW, "Updated Event " + mEditedEvent.getTitle());
        }
	}

	/**
	 * Receives an edited version of the item. Each helper compares it with mEditedEvent, which
	 * still holds the previous version, so mEditedEvent is replaced only near the end. mMessages
	 * is emptied first, so the info block rebuilt below holds only lines the helpers add during
	 * this call; mWarnings is kept.
	 */
	public void editFieldUpdated(EventInfo event) 
	{
		if (mMessages != null && mMessages.size() > 0)
			mMessages.removeAllElements();
		
		if (getActivity() == null) {
			return;
        }

		if (mEditedEvent == null || event == null)
			return;

		// updateTitle's prefix depends on the item's kind, so the title is redrawn when the text,
		// the fixed flag or the all-day flag differs.
		if (!event.getTitle().equals(mEditedEvent.getTitle())
				|| (event.isTask() && (event.getTaskEvent().isFixed() != mEditedEvent .getTaskEvent().isFixed()))
				|| event.isAllDay() != mEditedEvent.isAllDay())
			updateTitle(event);

		// The subtitle shows date, time and duration, so it is rebuilt only when the start or the
		// stop differs.
		if (event.getStartTime() != mEditedEvent.getStartTime()
				|| event.getStopTime() != mEditedEvent.getStopTime()) 
		{
			updateSubTitle(event);
		}
		
		// Update EVENT
		if (event.isEvent() || event.isAllDay())
			eventUpdate(event);
		
		// UPDATE FIXED TASK
		if (event.isTask()&& event.getTaskEvent().isFixed())
			fixedTaskUpdate(event.getTaskEvent());

		// UPDATE FLOATING TASK
		if (event.isTask()&& event.getTaskEvent().isFloating())
			floatingTaskUpdate(event.getTaskEvent());

		// for any type let's update info texts
		LinearLayout infoBlock = (LinearLayout) mContentBlock.findViewById(R.id.info_block);
		// Rebuilt from the vectors as they stand now. Threads started by the helpers above
		// (attendees, map) may still change views after this.
		refreshInfoBlock(infoBlock);
		
		// Replaced only after every comparison above has used the previous version.
		setEditedEvent(event);
        
		handleContent();
	}
	
    /**
     * Runs on the UI thread because worker threads in the card builders also call it. It does
     * nothing once the fragment has no activity.
     */
    private void handleContent()
    {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaching the previous message first keeps at most one empty-state view in the
                // layout across repeated calls.
                if (mEmptyMessage != null && mEmptyMessage.getParent() != null) {
                    ((ViewGroup)mEmptyMessage.getParent()).removeView(mEmptyMessage);
                }
                
                // A message is added only when both vectors are empty and either a task lacks a
                // contact or an action, or an event has no attendees and no location.
                if (mMessages.size() == 0 && mWarnings.size() == 0) {
                    if (mEditedEvent.isTask()) {
                        TaskEvent task = mEditedEvent.getTaskEvent();
                        if (task.getContact() == null || task.getAction() == null) {
                            mEmptyMessage = displayMessage(
                                    activity, mView, R.string.nothing_to_display_task);
                        }
                    }
                    else if (mEditedEvent.isEvent() || mEditedEvent.isAllDay()) {
                        CalendarEvent event = mEditedEvent.getCalendarEvent();
                        Vector<Attendee> attendees = event.getAttendees();
                        String location = event.getEventLocation();
                        if ((attendees == null || attendees.size() == 0)
                                && (location == null || location.isEmpty())) {
                            mEmptyMessage = displayMessage(
                                    activity, mView, R.string.nothing_to_display_event);
                        }
                    }
                }
            }
        });
    }

	/**
	 * Reads the calendar event linked to the task for the task's time range. If that event is
	 * found, checkConflict compares it with the current version; otherwise the two-argument
	 * hasConflicts searches the task's times with no id to exclude.
	 */
	private void fixedTaskUpdate(final TaskEvent task) 
	{
		CalendarRequestManager crm = SharedInstances.get(getActivity()).getCalendarRequestManager();
        CalendarEvent fixedTaskEvent = crm.readEvent(getActivity(), task.getLinkedEventId(),
                task.getStartTime(), task.getStopTime());
		if (fixedTaskEvent == null)
			hasConflicts(task.getStartTime(), task.getStopTime());
		else
			checkConflict(fixedTaskEvent);
		checkContact(task);
	}

	/**
	 * Runs on the calling thread. It recomputes the status, deadline and start-line entries in
	 * mMessages, and redraws the contact when it changed.
	 */
	private void floatingTaskUpdate(final TaskEvent task)
	{
		if (task == null)
			return;

		checkContact(task);
		getTaskStatus(task);
		getTaskDeadline(task);
		getTaskStartLine(task);		
	}

	/**
	 * Action and contact are compared with != by reference, so an equal but distinct object also
	 * counts as a change and redraws the contact.
	 */
	private void checkContact(TaskEvent task) 
	{
	
		TaskEvent tsk = mEditedEvent.getTaskEvent();
		if (	(tsk.getAction() != null && task.getAction() == null)
			||	(tsk.getAction() == null && task.getAction() != null)
			|| 	tsk.getAction() != task.getAction()
			|| 	(tsk.getContact() != null && task.getContact() == null)
			|| (tsk.getContact() == null && task.getContact() != null)
			|| (tsk.getContact() != task.getContact())) 
		{
			hasContact(task, mContentBlock);
		}
	}

	/**
	 * Runs the event checks in order. Of these, checkAttendees always starts a thread, and
	 * checkLocation starts one only when a map is open.
	 */
	private void eventUpdate(EventInfo event) 
	{
		final CalendarEvent calEvent = event.getCalendarEvent();
		
		updateAllDayWarning(event);
		checkAttendees(event);
		checkLocation(event);
		checkRecurrence(calEvent);
		checkConflict(calEvent);
	}

	/**
	 * The conflict search runs again only when start, stop or the busy flag differs from
	 * mEditedEvent. event.isTask() is passed as taskIncluded and so picks the fixed-task search.
	 */
	private void checkConflict(EventInfo event) 
	{
		CalendarEvent calEvent = event.getCalendarEvent();
		if (  calEvent.getStartTime() != mEditedEvent.getStartTime()
			||calEvent.getStopTime() != mEditedEvent.getStopTime()
			||calEvent.isBusy() != mEditedEvent.getCalendarEvent().isBusy()) 
		{
			hasConflicts(calEvent.getStartTime(), calEvent.getStopTime(),
					calEvent.getEventId(), event.isTask());
		}
	}
	
	/**
	 * When EventRecurrence reports the same recurrence nothing changes; otherwise isRecurrent
	 * replaces the recurrence line.
	 */
	private void checkRecurrence(CalendarEvent event) 
	{
		if (EventRecurrence.areSameRecurrence(event, mEditedEvent.getCalendarEvent()) == true)
			return;

		isRecurrent(event);
	}

	/**
	 * Applies only to events and all-day items. A null location, or one equal by String.equals to
	 * the current one, leaves the card as it is. An empty location passes both tests: hasLocation
	 * stores it but shows nothing.
	 */
	private void checkLocation(EventInfo event) 
	{
		if (event.isEvent() == false && event.isAllDay() == false)
			return;

		CalendarEvent calEvent = event.getCalendarEvent();

		if (calEvent.getEventLocation() == null
				|| calEvent.getEventLocation().equals(mEditedEvent.getCalendarEvent().getEventLocation()))
			return;

		hasLocation(calEvent);
		// A map opened earlier must be geocoded again for the new address. initMap2 blocks on the
		// network, so it runs on a new thread.
		if (mZMap != null)
		{
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					CardViewFragment.this.initMap();
				}
			});
			thread.setName("CardViewFragment.checkLocation");
			thread.start();
		}
	}

	/**
	 * On a worker thread, attendees are loaded for the current version. When the incoming event's
	 * attendee vector is a different object, the list is redrawn without reloading it, and the
	 * attendees warning is shown when that vector has at least one entry.
	 */
	private void checkAttendees(EventInfo event) 
	{
		if (!isAdded())
			return;

		if (event.isEvent() == false && event.isAllDay() == false)
			return;

		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Activity activity = getActivity();
				if (activity == null)
					return;
	
				final CalendarEvent calEvent = event.getCalendarEvent();
				final CalendarEvent editedCalEvent = mEditedEvent.getCalendarEvent();
				CalendarRequestManager crm = SharedInstances.get(activity).getCalendarRequestManager();
				// Called for the current version before its attendee vector is read for the
				// comparison below.
				crm.loadAttendees(activity, editedCalEvent);
				
				final Vector<Attendee> cEventAttendees = calEvent.getAttendees();
				if (cEventAttendees != editedCalEvent.getAttendees())
				{
					// false skips loading attendees for the incoming event, so its vector is
					// listed as it stands.
					CardViewFragment.this.hasAttendees(calEvent, false);
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (cEventAttendees != null && cEventAttendees.size() > 0)
								mContentBlock.findViewById(R.id.warning_attendees_block).setVisibility(View.VISIBLE);
							else
								mContentBlock.findViewById(R.id.warning_attendees_block).setVisibility(View.GONE);
						}
					});
				}
			}});
		
		thread.setName("CardViewFragment.checkAttendees");
		thread.start();
	}

	/**
	 * Recomputes the all-day warning when the all-day flag differs, or when both are all-day and
	 * the busy flag differs. Example: the current version is all-day and busy, and the new one is
	 * timed and busy. The inner test holds, and the warning is dropped because the item left
	 * all-day.
	 */
	private void updateAllDayWarning(EventInfo event) 
	{

		CalendarEvent newCalEvent = event.getCalendarEvent();
		CalendarEvent editedCalEvent = mEditedEvent.getCalendarEvent();

		if ( ( (newCalEvent == null && editedCalEvent != null) 
				|| (newCalEvent!= null && editedCalEvent == null))
			|| (newCalEvent.isAllDay() != editedCalEvent.isAllDay()) 
			|| (newCalEvent.isAllDay() && newCalEvent.isBusy() != editedCalEvent.isBusy())) 
		{
			// This branch is taken when the busy flag is unchanged and either the current version
			// is all-day or the flags match. The only action in it is removing the warning when an
			// all-day item became timed.
			if ((editedCalEvent.isAllDay() || newCalEvent.isAllDay() == editedCalEvent.isAllDay()) && (editedCalEvent.isBusy() == newCalEvent.isBusy()))
			{
				if ( editedCalEvent.isAllDay() && (newCalEvent.isAllDay() != editedCalEvent.isAllDay()) )
				{
					if (mAllDayWarning != null && !mAllDayWarning.isEmpty())
					{
						if (mWarnings.contains(mAllDayWarning))
						{
							mWarnings.remove(mAllDayWarning);
							mAllDayWarning = null;
						}
					}
				}
			}
			else
			{
				// warn will be change; we remove first the actual warning
				if (mAllDayWarning != null)
					mWarnings.remove(mAllDayWarning);

				// Example: an all-day item that changes from available to busy reaches this
				// branch. The busy warning is added only if the calendar manager reports both the
				// event and the calendar busy for that span.
				CalendarRequestManager crm = SharedInstances.get(getActivity()).getCalendarRequestManager();
				// A new all-day item that is not busy always gets the available warning.
				if (newCalEvent.isBusy() == false) 
				{
					mAllDayWarning = getResources().getString(R.string.card_view_warning_allday_available);
					mWarnings.add(mAllDayWarning);
				} 
				else 
				{
					boolean result = crm.areEventAndCalendarBusy(getActivity(),
							newCalEvent.getEventId(), newCalEvent.getStartTime(),
							newCalEvent.getStopTime());
		
					// When the result is false, no busy warning is added, and the one removed
					// above stays removed.
					if (result) 
					{
						mAllDayWarning = getResources()
								.getString(R.string.card_view_warning_allday_busy);
						mWarnings.add(mAllDayWarning);
					}
				}
			}
		}
	}

	/**
	 * The text comes from getEventDateTimeNDuration for the event's times; the banner lives in
	 * mView, not in the content block.
	 */
	private void updateSubTitle(EventInfo event) 
	{
		TextView bannerSubtitle = (TextView) mView.findViewById(R.id.banner_subtitle);
		bannerSubtitle.setText(getEventDateTimeNDuration(getActivity(), event));
	}

	/**
	 * Prefix for the kind, a space, then the title. isAllDay is tested before isEvent, so an item
	 * reporting both gets the all-day prefix. Anything unmatched falls back to the floating
	 * prefix; for example, an all-day "Trip" shows that prefix followed by " Trip".
	 */
	private void updateTitle(EventInfo event) 
	{
		String title = "";
		if (event.isAllDay())
			title = getResources().getString(R.string.card_view_edit_title_allday)
					+ " ";
		else if (event.isEvent())
			title = getResources().getString(R.string.card_view_edit_title_event)
					+ " ";
		else if (event.isTask() && event.getTaskEvent().isFixed())
			title = getResources().getString(R.string.card_view_edit_title_fixed) + " ";
		else if (event.isTask() && event.getTaskEvent().isFloating())
			title = getResources().getString(R.string.card_view_edit_title_floating)
					+ " ";
		else
			title = getResources().getString(R.string.card_view_edit_title_floating)
					+ " ";

		title += event.getTitle();

		TextView bannerTitle = ((TextView) mView.findViewById(R.id.banner_title));
		bannerTitle.setText(title);
	}

	/**
	 * Merges getBundle into the saved state, so onCreateView can read "NewEvent" back after
	 * recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		Context context = getActivity();
		Bundle bundle = getBundle(context);
		if (bundle != null) {
			savedInstanceState.putAll(bundle);
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * "NewEvent" must match the key read in onCreateView; renaming one without the other loses the
	 * event on recreation.
	 */
	@Override
	public Bundle getBundle(Context context) 
	{
		Bundle bundle = new Bundle();

		bundle.putString("Fragment", getFragmentName());
		
		String key = "NewEvent";
		BundleHelper.addToBundle(context, bundle, key, mEditedEvent);
		return bundle;
	}

	/**
	 * Fixed tasks get the fixed card, every other task gets the floating card, and everything
	 * else, including all-day items, gets the event card. handleContent runs once here, before the
	 * worker threads finish, and those threads call it again when done.
	 */
	protected void initCard() 
	{
		// Without an event there is nothing to draw, so the card stays empty after the debug
		// assertion.
		if (mEditedEvent == null) 
		{
			Debug.assertTrue(false);
			return;
		}
		View content = null;
		
		if (mEditedEvent.isTask() && mEditedEvent.getTaskEvent().isFixed())
			content = initFixedTaskCard();
		else if (mEditedEvent.isTask() && !mEditedEvent.getTaskEvent().isFixed())
			content = initFloatingTaskCard();
		else 
			content = initEventCard();
		
		mLinear.addView(content);
		handleContent();
	}

	private View initFixedTaskCard() 
	{
		// mContentBlock must be assigned before refreshInfoBlock and the worker thread, because
		// both look up views inside it.
		mContentBlock = (LinearLayout) mInflater.inflate(R.layout.cards_fixed_block,null);
		updateTitle(mEditedEvent);
		updateSubTitle(mEditedEvent);

		final TaskEvent task = mEditedEvent.getTaskEvent();

		// The countdown to the fixed start becomes the first message, when that start lies in the
		// future.
		String time = getTimeToScheduledStart(task);
		if (time != null && !time.isEmpty())
			mMessages.add(time);

		LinearLayout infoBlock = (LinearLayout) mContentBlock.findViewById(R.id.info_block);
		refreshInfoBlock(infoBlock);
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The linked event's id is passed with taskIncluded true, so a conflict that is
				// the task's own linked event is not reported.
				hasConflicts(mEditedEvent.getStartTime(), mEditedEvent.getStopTime(),
						mEditedEvent.getTaskEvent().getLinkedEventId(), true);
				hasContact(task, (LinearLayout) mContentBlock.findViewById(R.id.contact_block));
				handleContent();
			}});
		thread.setName("CardViewFragment.initFixedTaskCard");
		thread.start();
		
		return mContentBlock;
	}

	/**
	 * Subtracts the current time from the fixed start. If the result is zero or less, the method
	 * returns null and no line is added. For example, a difference of 90000 gives the
	 * scheduled_to_start text, a space, and longToTextualDuration's text for 90000.
	 */
	private String getTimeToScheduledStart(TaskEvent task) 
	{
		long now = TimeCursor.getNow();
		long startTime = task.getFixedTimeStart() - now;
		String duration = null;
		if (startTime > 0)
			duration = getResources().getString(R.string.scheduled_to_start)
					+ " " + longToTextualDuration(getResources(), startTime);
		return duration;
	}

	/**
	 * Status, deadline and start-line entries are computed on the calling thread before the info
	 * block is built, so they appear at once; only the contact lookup runs on the worker thread.
	 */
	private View initFloatingTaskCard() 
	{
		mContentBlock = (LinearLayout) mInflater.inflate(R.layout.cards_floating_block, null);
		updateTitle(mEditedEvent);
		updateSubTitle(mEditedEvent);

		final TaskEvent task = mEditedEvent.getTaskEvent();

		getTaskStatus(task);
		getTaskDeadline(task);
		getTaskStartLine(task);
		
		LinearLayout infoBlock = (LinearLayout) mContentBlock.findViewById(R.id.info_block);
		refreshInfoBlock(infoBlock);
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				hasContact(task, (LinearLayout) mContentBlock.findViewById(R.id.contact_block));
				handleContent();
			}});
		thread.setName("CardViewFragment.initFloatingTaskCard");
		thread.start();
		
		return mContentBlock;
	}

	/**
	 * Reads every contact field on the calling thread (the worker thread when called from the card
	 * builders), then builds the item view on the UI thread. vectorToString turns missing phones,
	 * addresses or e-mails into "", so the isEmpty checks below never see null. Without a contact,
	 * the block is left unchanged.
	 */
	private void hasContact(TaskEvent task, final LinearLayout block) 
	{
		if (!isAdded()) {
			return;
		}

		if (task == null) {
			return;
		}

		ContactInfo contact = task.getContact();
		if (contact != null) {
			final String contactName = contact.getCompleteName();
			final String contactPhone = vectorToString(contact.getAllPhoneNumbers(getResources(), getActivity(), null));
			final String contactAddress = vectorToString(contact.readContactAddresses(getActivity(), null));
			final String contactPicture = contact.getImageURI();
			final String contactMail = vectorToString(contact.readEMails(getActivity(), null));
			final long contactId = contact.getContactId();

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					block.setVisibility(View.VISIBLE);
					((LinearLayout) block.findViewById(R.id.contact_item)).removeAllViews();
					View ai = mInflater.inflate(mAttendeeItem, null);

					((TextView) ai.findViewById(R.id.contact_name)).setText(contactName);
					// Each empty field is hidden rather than left as a blank line.
					if (!contactPhone.isEmpty()) {
						((TextView) ai.findViewById(R.id.contact_phone)).setText(contactPhone);
					} else {
						ai.findViewById(R.id.contact_phone).setVisibility(View.GONE);
					}
					if (contactPicture != null && !contactPicture.isEmpty()) {
						((ImageView) ai.findViewById(R.id.contact_picture)).setImageURI(Uri.parse(contactPicture));
					}
					if (!contactAddress.isEmpty()) {
						((TextView) ai.findViewById(R.id.contact_address)).setText(contactAddress);
					} else {
						ai.findViewById(R.id.contact_address).setVisibility(View.GONE);
					}
					if (!contactMail.isEmpty()) {
						((TextView) ai.findViewById(R.id.contact_mail)).setText(contactMail);
					} else {
						ai.findViewById(R.id.contact_mail).setVisibility(View.GONE);
					}
					// action type 1: call
					if (contactPhone.isEmpty() && task.getAction() != null && task.getAction().getActionType() == 1) {
						ai.findViewById(R.id.contact_phone_error).setVisibility(View.VISIBLE);
					} else {
						ai.findViewById(R.id.contact_phone_error).setVisibility(View.GONE);
					}
					// action type 6: mail
					if (contactMail.isEmpty() && task.getAction() != null	&& task.getAction().getActionType() == 6) {
						ai.findViewById(R.id.contact_mail_error).setVisibility(View.VISIBLE);
					} else {
						ai.findViewById(R.id.contact_mail_error).setVisibility(View.GONE);
					}

					((LinearLayout) block.findViewById(R.id.contact_item)).addView(ai);
					block.findViewById(R.id.contact_item).setVisibility(View.VISIBLE);
					block.findViewById(R.id.contact_block).setVisibility(View.VISIBLE);

				// Opens the contact in the system contacts app by its id under
				// ContactsContract.Contacts.CONTENT_URI.
				ai.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_URI,
								String.valueOf(contactId)));
						startActivity(intent);
					}
				});
				}
			});
		} 	
	}

	/**
	 * Removes the previous status line and adds none.
	 */
	private void getTaskStatus(TaskEvent task) 
	{
		mMessages.remove(mStatus);
	}

	/**
	 * A deadline time of zero means none, so the old line is removed and nothing replaces it;
	 * otherwise the countdown text is remembered in mDeadline for the next removal.
	 */
	private void getTaskDeadline(TaskEvent task) 
	{
		if (mMessages.contains(mDeadline))
		{
			mMessages.remove(mDeadline);
			mDeadline = null;
		}

		if (task.getDeadlineTime() == 0)
			return;

		mDeadline = getTextualCountdown(getActivity(), R.string.deadline, task.getDeadlineTime());
		mMessages.add(mDeadline);
	}

	/**
	 * As with the deadline, a begin-line time of zero means none, and mStartline keeps the added
	 * text so the next call can remove it.
	 */
	private void getTaskStartLine(TaskEvent task) 
	{
		mMessages.remove(mStartline);

		if (task.getBeginLineTime() == 0)
			return;
		
		mStartline = getTextualCountdown(getActivity(), R.string.scheduled,	task.getBeginLineTime());
		mMessages.add(mStartline);
	}

	/**
	 * Recurrence and location are filled synchronously. Conflicts and attendees, which query the
	 * calendar and contacts, run on the worker thread, and attendees are loaded there first.
	 */
	private View initEventCard() 
	{
		mContentBlock = (LinearLayout) mInflater.inflate(R.layout.cards_event_block, null);
		final CalendarEvent cEvent = mEditedEvent.getCalendarEvent();
		
		updateTitle(cEvent);
		updateSubTitle(cEvent);
	    isRecurrent(cEvent);
        hasLocation(cEvent);
        
	    
		LinearLayout infoBlock = (LinearLayout) mContentBlock.findViewById(R.id.info_block);
		refreshInfoBlock(infoBlock);
		
	    Thread thread = new Thread(new Runnable()
	    {
            @Override
            public void run()
            {
                // taskIncluded false selects the calendar-event conflict search and passes the
                // event's own id.
                hasConflicts(cEvent.getStartTime(), cEvent.getStopTime(), cEvent.getEventId(), false);
                hasAttendees(cEvent, true);
                handleContent();
            }});
	    thread.setName("CardViewFragment.initEventCard");
		thread.start();

		return mContentBlock;
	}

	/**
	 * Removes the previous conflict line, searches, and adds "conflict text \"title\"" when
	 * something is found, then rebuilds the info block. For tasks, a result whose id equals
	 * eventId is ignored; for example, a fixed task linked to event 42 whose search returns event
	 * 42 shows no conflict.
	 */
	private void hasConflicts(long startTime, long stopTime, long eventId, boolean taskIncluded) 
	{
		if (!isAdded())
		{
			return;
		}

		Activity a = getActivity();
		if (a == null)
		{
			return;
		}

		Resources r = a.getResources();
		mMessages.remove(mConflict);
		String message = null;
		CalendarRequestManager crm = SharedInstances.get(a).getCalendarRequestManager();
		if (!taskIncluded)
		{
			CalendarEvent conflict = crm.hasCalendarEventConflicts(a,
					startTime, stopTime, eventId);

			if (conflict != null)
			{
				message = r.getString(R.string.card_view_conflict) + " \""
						+ conflict.getTitle() + "\"";
				mConflict = message;
				mMessages.add(message);
			}
			else
			{
				mConflict = null;
			}
		}
		else
		{
			CalendarEvent conflictEvent = crm.hasFixedTaskConflicts(a,
					startTime, stopTime);
			if (conflictEvent != null && conflictEvent.getEventId() != eventId)
			{
				message = r.getString(R.string.card_view_conflict) + " \""
						+ conflictEvent.getTitle() + "\"";
					mConflict = message;
					mMessages.add(message);
			}
			else
			{
				mConflict = null;
			}
		}
		
		LinearLayout infoBlock = (LinearLayout) mContentBlock.findViewById(R.id.info_block);
		refreshInfoBlock(infoBlock);
	}

	
	
	/**
	 * Variant with no id: any fixed-task conflict in the range is reported. fixedTaskUpdate uses
	 * it when the linked event cannot be read.
	 */
	private void hasConflicts(long startTime, long stopTime) 
	{
		if (!isAdded())
		{
			return;
		}

		Activity a = getActivity();
		if (a == null)
		{
			return;
		}

		Resources r = a.getResources();
		mMessages.remove(mConflict);
		String message = null;
		CalendarRequestManager crm = SharedInstances.get(a).getCalendarRequestManager();
		CalendarEvent conflictEvent = crm.hasFixedTaskConflicts(a, startTime, stopTime);
		if (conflictEvent != null)
		{
			message = r.getString(R.string.card_view_conflict) + " \""
					+ conflictEvent.getTitle() + "\"";
			mConflict = message;
			mMessages.add(message);
		}
		else
		{
			mConflict = null;
		}
		
		LinearLayout infoBlock = (LinearLayout) mContentBlock.findViewById(R.id.info_block);
		refreshInfoBlock(infoBlock);
	}
	
	/**
	 * Builds the TextViews on the calling thread, which may be a worker thread, and attaches them
	 * only on the UI thread. Messages get 16sp text and 8dp padding; warnings get 16sp red text
	 * and 25px padding. Entries that are null or empty are skipped for messages; warnings skip
	 * only empty entries.
	 */
	private void refreshInfoBlock(final LinearLayout linear) 
	{
		if (!isAdded()) {
			return;
		}

		final Vector<TextView> textList = new Vector<TextView>();
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		// mMessages is also changed by worker threads, so the read loop holds the vector's own
		// lock to see a consistent list.
		synchronized (mMessages) {
		for (int i = 0; i < mMessages.size(); i++)
		{
			String message = mMessages.get(i);
			if (message != null && !message.isEmpty())
			{
				TextView textView = new TextView(activity);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				int padding = ZenDayActionBar.dpToPixel(getActivity(), 8);
				textView.setPadding(padding, padding, padding, padding);
				textView.setText(mMessages.get(i));
				textList.add(textView);
			}
		}
		}

		for (int i = 0; i < mWarnings.size(); i++) 
		{
			String warning = mWarnings.get(i);
			if (warning.isEmpty())
			{
				continue;
			}

			if (linear.getChildCount() > 0) 
			{
				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						addSeparator(activity, linear);
					}
				});
			}

			TextView textView = new TextView(activity);
			textView.setPadding(25, 25, 25, 25);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(Color.parseColor("#ff5f5f"));
			textView.setText(mWarnings.get(i));
			textList.add(textView);
		}

		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				linear.removeAllViews();
				// A separator goes before every item but the first; for example, three lines
				// become line, separator, line, separator, line.
				for (int i = 0; i < textList.size(); i++) 
				{
					if (linear.getChildCount() > 0) 
					{
						addSeparator(activity, linear);
					}
					linear.addView(textList.get(i));
				}
				
				// Hidden when nothing was added, so an empty info block takes no space.
				if (linear.getChildCount() == 0) 
				{
					linear.setVisibility(View.GONE);
				}
				else
				{
				    linear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Removes the old recurrence line, then tries the patterns in a fixed order: daily, weekdays,
	 * weekly, monthly by weekday, monthly by day, yearly, and otherwise custom. The first match
	 * wins. A non-recurring event sets mRecurrence to null and adds nothing.
	 */
	private void isRecurrent(CalendarEvent calEvent) 
	{
		mMessages.remove(mRecurrence);
		if (calEvent.isRecurrent()) 
		{
			String recurrenceRule = calEvent.getRecurrenceRule();
			if (EventRecurrence.isDaily(recurrenceRule, getResources())) 
			{
				mRecurrence = getResources().getString(R.string.recurrence_sentence_daily);
			} 
			else if (EventRecurrence.isWeekDays(recurrenceRule, getResources())) 
			{
				mRecurrence = getResources().getString(R.string.recurrence_sentence_weekdays);
			} 
			else if (EventRecurrence.isWeekly(recurrenceRule, getResources(), calEvent.getStartTime()))
			{
				mRecurrence = getResources().getString(R.string.recurrence_sentence_repeat_every);
				// The weekday is taken from the start time in the default time zone of
				// Calendar.getInstance().
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(calEvent.getStartTime());
				int calDay = cal.get(Calendar.DAY_OF_WEEK);

				int day = EventRecurrence.calendarDay2Day(calDay);
				String dayStr = EventRecurrence.dayToString(getResources(), day);

				mRecurrence += " " + dayStr.toLowerCase(Locale.getDefault()) + ".";

			} 
			else if (EventRecurrence.isMonthlyWeekDay(recurrenceRule, getResources(), calEvent.getStartTime()))
			{
				mRecurrence = getResources().getString(R.string.recurrence_sentence_repeat_every);

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(calEvent.getStartTime());
				int day = cal.get(Calendar.DAY_OF_MONTH);

				// Week of the month from the day: days 1–7 give 1, 8–14 give 2, and 29–31 give 5.
				// For example, day 17 gives 16/7+1 = 3, which takes the rd suffix; weeks 4 and 5
				// both take th.
				int week = ((day - 1) / 7) + 1;

				mRecurrence += " " + week;

				if (week == 1) 
				{
					mRecurrence += getResources().getString(R.string.st);
				} 
				else if (week == 2) 
				{
					mRecurrence += getResources().getString(R.string.nd);
				} 
				else if (week == 3) 
				{
					mRecurrence += getResources().getString(R.string.rd);
				} 
				else 
				{
					mRecurrence += getResources().getString(R.string.th);
				}

				int calDay = cal.get(Calendar.DAY_OF_WEEK);

				day = EventRecurrence.calendarDay2Day(calDay);
				String dayStr = EventRecurrence.dayToString(getResources(), day);

				mRecurrence += " " + dayStr.toLowerCase(Locale.getDefault()) + ".";
			} 
			else if (EventRecurrence.isMonthlyDay(recurrenceRule, getResources(),
					calEvent.getStartTime())) 
			{
				mRecurrence = getResources().getString(R.string.recurrence_sentence_repeat_every);

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(calEvent.getStartTime());
				int day = cal.get(Calendar.DAY_OF_MONTH);

				// Example: a start on the 12th gives the repeat-every text, " 12", then a space
				// and the of_month text.
				mRecurrence += " " + day;

				mRecurrence += " " + getResources().getString(R.string.of_month);
			} 
			else if (EventRecurrence.isYearly(recurrenceRule, getResources(),calEvent.getStartTime())) 
			{
				mRecurrence = getResources().getString(R.string.recurrence_sentence_repeat_every);

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(calEvent.getStartTime());
				int day = cal.get(Calendar.DAY_OF_MONTH);

				mRecurrence += " " + day;

				// Calendar.MONTH counts from zero (January is 0), and that value is passed to
				// monthToString as it is.
				int month = cal.get(Calendar.MONTH);
				mRecurrence += " "
						+ EventRecurrence.monthToString(getResources(), month) + ".";

			} 
			else 
			{
				mRecurrence = getResources().getString(R.string.recurrence_custom);
			}
		} 
		else 
		{
			mRecurrence = null;
		}

		if (mRecurrence != null) 
		{
			mMessages.add(mRecurrence);
		}
	}

	/**
	 * With attaendeesLoading true, attendees are loaded first; this is a blocking call made from
	 * the worker thread. Each attendee other than the organizer becomes an item looked up by
	 * e-mail, and the block is shown when at least one item remains. For example, an organizer
	 * plus two guests gives two items and one separator.
	 */
	private void hasAttendees(final CalendarEvent calEvent, boolean attaendeesLoading) 
	{
		Activity a = getActivity();
		if (a == null) 
		{
			return;
		}
		Resources r = a.getResources();

		if (isAdded() == false || r == null) 
		{
			return;
		}

		if (attaendeesLoading)
		{
			SharedInstances.get(a).getCalendarRequestManager().loadAttendees(a, calEvent);
		}
		
		final LinearLayout block = (LinearLayout) mContentBlock.findViewById(R.id.attendees_layout);

		final Vector<Attendee> attendees = calEvent.getAttendees();
		final Vector<View> itemsToDisplay = new Vector<View>();

		ContactInfoManager cim = SharedInstances.get(a).getContactInfoManager();
		if (cim != null && attendees != null) 
		{
			for (int i = 0; i < attendees.size(); i++) 
			{
				Attendee attendee = attendees.get(i);
				// The organizer is skipped; the attendees after it are listed.
				if (attendee.isOrganizer()) 
				{
					continue;
				} 
				final View ai = mInflater.inflate(mAttendeeItem, null);

				final ContactInfo contactInfo2 = cim.findContactByEMail(a, attendee.getEMail());
				// True exactly when a stored contact matched the e-mail; only then is a click
				// handler attached.
				final boolean isOnlyNamePhoneMail;
				ContactInfo contactInfo;
				if (contactInfo2 == null) 
				{
					isOnlyNamePhoneMail = false;
					// With no match, a placeholder with contact id 0 and the attendee's display
					// name supplies the fields, and the item gets no click handler.
					contactInfo = new ContactInfo(0, attendee.getDisplayName(), "", true);
				}
				else 
				{
					contactInfo = contactInfo2;
					isOnlyNamePhoneMail = true;
				}
				final long contactId = contactInfo.getContactId();
				if ((contactInfo.getImageURI() != null) && (contactInfo.getImageURI().isEmpty() == false)) 
				{
					((ImageView)  ai.findViewById(R.id.contact_picture)).setImageURI(Uri.parse(contactInfo.getImageURI()));
				}
				((TextView) ai.findViewById(R.id.contact_name)).setText(attendee.getDisplayName());
				String s = vectorToString(contactInfo.getAllPhoneNumbers(r, a, null));
				((TextView) ai.findViewById(R.id.contact_phone)).setText(s);
				s = vectorToString(contactInfo.readEMails(a, null));
				((TextView) ai.findViewById(R.id.contact_mail)).setText(s);
				s = vectorToString(contactInfo.readContactAddresses(a, null));
				((TextView) ai.findViewById(R.id.contact_address)).setText(s);

				if (isOnlyNamePhoneMail == true) 
				{
					ai.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
							startActivity(intent);
						}
					});
				}

				itemsToDisplay.add(ai);
			}
		}
		
		a.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				block.removeAllViews();
				for (int i = 0; i < itemsToDisplay.size(); i++) 
				{
					if (block.getChildCount() > 0) 
					{
						addSeparator(a, block);
					}
					block.addView(itemsToDisplay.get(i));
				}
				if (block.getChildCount() > 0)
				{
					mContentBlock.findViewById(R.id.attendees_block).setVisibility(View.VISIBLE);
				} 
				else
				{
					mContentBlock.findViewById(R.id.attendees_block).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * mLocation is set even to null or empty, but the row appears only for non-empty text. The row
	 * and both arrow buttons share one listener that toggles the map, and each call replaces the
	 * listeners set before.
	 */
	private void hasLocation(final CalendarEvent calEvent) 
	{
		if (!isAdded())
		{
			return;
		}
		
		mLocation = calEvent.getEventLocation();
		if (mLocation != null && !mLocation.isEmpty())
		{
			final LinearLayout locationBlock = (LinearLayout) mContentBlock.findViewById(R.id.location_block);
			final ImageButton deployButton = (ImageButton) mContentBlock.findViewById(R.id.arrow_deploy_map);
			final ImageButton reployButton = (ImageButton) mContentBlock.findViewById(R.id.arrow_reploy_map);

			locationBlock.setVisibility(View.VISIBLE);
			((TextView) locationBlock.findViewById(R.id.location_address)).setText(getResources().getString(R.string.location_lib) + mLocation);
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					toggleZMap();
				}
			};
			
			locationBlock.setOnClickListener(listener);
			deployButton.setOnClickListener(listener);
			reployButton.setOnClickListener(listener);
			
		} 
	}

	/**
	 * The visibility of relativeLayout1 decides the direction. Opening hides the preview and the
	 * deploy arrow and shows the reploy arrow; closing reverses all three. The single map fragment
	 * is added to map_block on open and removed on close.
	 */
	private void toggleZMap()
	{

		RelativeLayout rl = (RelativeLayout) mContentBlock.findViewById(R.id.relativeLayout1);
		int visibility = rl.getVisibility();

		if (visibility == View.GONE)
		{
			visibility = View.VISIBLE;
			mContentBlock.findViewById(R.id.preview).setVisibility(View.GONE);
			mContentBlock.findViewById(R.id.arrow_deploy_map).setVisibility(View.GONE);
			mContentBlock.findViewById(R.id.arrow_reploy_map).setVisibility(View.VISIBLE);
		}
		else
		{
			visibility = View.GONE;
			mContentBlock.findViewById(R.id.arrow_reploy_map).setVisibility(View.GONE);
			mContentBlock.findViewById(R.id.arrow_deploy_map).setVisibility(View.VISIBLE);
			mContentBlock.findViewById(R.id.preview).setVisibility(View.VISIBLE);
		}
		
		if (mZMap == null)
		{
			mZMap = ZimeGoogleMaps.newInstance();
		}
		
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (visibility == View.VISIBLE)
        {
        	fragmentTransaction.replace(R.id.map_block, mZMap);
        	// The cached map is dropped on open, so getMap asks the newly added fragment for its
        	// map.
        	mGoogleMap = null;
        }
        else if (visibility == View.GONE)
        {
        	fragmentTransaction.remove(mZMap);
        }
        
        fragmentTransaction.commit();

    	rl.setVisibility(visibility);
		// Posted to the view so it runs after this call returns. The geocoding thread starts and
		// the scroll view moves 500 pixels, both on opening and on closing.
		rl.post(new Runnable()
		{
			@Override
			public void run()
			{
		        Thread thread = new Thread(new Runnable()
		        {
                    @Override
                    public void run()
                    {
                        CardViewFragment.this.initMap();
                    }});
		        thread.setName("CardViewFragment.initMap");
		        thread.start();

				ScrollView scroll = (ScrollView) mView.findViewById(R.id.scrollBlock);
				scroll.smoothScrollBy(0, 500);
			}
		});


		final ScrollView mainScrollView = (ScrollView) mView.findViewById(R.id.scrollBlock);
		ImageView transparentImageView = (ImageView) mContentBlock.findViewById(R.id.imageView123);
		
		// keep the scroll view from intercepting touches meant for the map
		transparentImageView.setOnTouchListener(new View.OnTouchListener() {    
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
			 // Down and move stop the scroll view from intercepting and return false, leaving the
			 // event to the map beneath; up lets the scroll view intercept again and is consumed.
			 switch (action) {
				case MotionEvent.ACTION_DOWN:
				 mainScrollView.requestDisallowInterceptTouchEvent(true);
				 return false;
				case MotionEvent.ACTION_UP:
				 mainScrollView.requestDisallowInterceptTouchEvent(false);
				 return true;
				case MotionEvent.ACTION_MOVE:
				 mainScrollView.requestDisallowInterceptTouchEvent(true);
				 return false;
				default: 
				 return true;
			}
			}
		});
        
	}

	/**
	 * A null map from the listener is ignored.
	 */
	private void initMap()
	{
        getMap(new GetMapListener()
        {
            @Override
            public void onMapRetrieved(final GoogleMap map)
            {
                if (map != null)
                {
                    initMap2(map);
                }
            }
        });
    }

    /**
     * Must run off the main thread, since getLocationInfo blocks on the network; every view or map
     * change is posted with runOnUiThread. When geocoding returns null, the method stops before
     * installing the adapter, the marker or any listener.
     */
    private void initMap2(final GoogleMap gMap)
    {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mContentBlock.findViewById(R.id.returnToEvent).setVisibility(View.GONE);
			}
		});


        if (gMap != null)
        {
			JSONObject jsonObject = getLocationInfo(mLocation);
			if (jsonObject == null) {
				return;
			}

			// If "results" is missing, or getLatLng finds no coordinates, mPosition is not
			// reassigned and keeps any earlier value.
			if ((jsonObject.isNull("results") == false) && ((mPosition = getLatLng(jsonObject)) != null))
			{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							// The first centring jumps without animation; the return button below
							// animates instead.
							zoomOnLocation(gMap, false);
						}
					});
			}
			
			activity.runOnUiThread(new Runnable() 
			{
			@Override
			public void run() 
			{
	            // The map and click handlers are set up each time this method runs.
	            gMap.setInfoWindowAdapter(new ZimeIWAdapter(activity));
	            gMap.setTrafficEnabled(true);
	            gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
	            {
	                @Override
	                public void onInfoWindowClick(Marker marker)
	                {
	                    // The marker title is the location text, encoded with Uri.encode for the
	                    // navigation query.
	                    Uri gmmIntentUri = Uri.parse("google.navigation:q="
	                            + Uri.encode(marker.getTitle()));
	                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
	                    try
	                    {
	                        // Any exception from starting navigation, such as no app handling the
	                        // intent, is caught and ignored.
	                        activity.startActivity(mapIntent);
	                    }
	                    catch (Exception e)
	                    {
	                    }
	                }
	            });
	
	            LocationManager lmanager = (LocationManager) activity
	                    .getSystemService(Context.LOCATION_SERVICE);
	            List<String> providers = null;
	            if (lmanager != null) {
	                providers = lmanager.getAllProviders();
	            }
	
	            if (providers != null) {
	                providers.contains(LocationManager.GPS_PROVIDER);
	            }
	
	            // Removes markers from earlier geocoding runs, so only the current position is
	            // marked.
	            gMap.clear();
	            if (mPosition != null)
	            {
	                MarkerOptions markerOptions = new MarkerOptions().position(mPosition)
	                        .visible(true)
	                        .title(mLocation);
	                markerOptions.icon(BitmapDescriptorFactory.fromResource(mMarkerItem));
	                // move camera on our new position
	                gMap.addMarker(markerOptions);
	                gMap.moveCamera(CameraUpdateFactory.newLatLng(mPosition));
	
	                // The return button animates back to the marker after the user pans away.
	                mContentBlock.findViewById(R.id.returnToEvent).setVisibility(View.VISIBLE);
	                mContentBlock.findViewById(R.id.returnToEvent).setOnClickListener(
	                        new View.OnClickListener()
	                        {
	                            @Override
	                            public void onClick(View v)
	                            {
									zoomOnLocation(gMap, true);
	                            }
	                        });
	            }
	            else
	            {
	                // With no coordinates, a "not found" text is shown, and each my-location
	                // change replaces mPosition with the device position and animates the camera
	                // there.
	                TextView noLocation = ((TextView) mContentBlock
	                        .findViewById(R.id.location_not_found));
	                noLocation.setVisibility(View.VISIBLE);
	                gMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
	                {
	                    @Override
	                    public void onMyLocationChange(Location location)
	                    {
	                        mPosition = new LatLng(location.getLatitude(),
	                                location.getLongitude());
							zoomOnLocation(gMap, true);
	                    }
	                });
	                mContentBlock.findViewById(R.id.returnToEvent).setVisibility(View.GONE);
	            }
			}});
        }
    }

	/**
	 * Does nothing without a map or a position. Otherwise it centres at zoom 15 on mPosition, and
	 * stopAnimation first cancels any camera animation in progress.
	 */
	private void zoomOnLocation(GoogleMap map, boolean animate) 
	{
		if (map == null || mPosition == null)
			return;

		CameraPosition camPos = new CameraPosition.Builder().zoom(15).target(mPosition).build();
		map.stopAnimation();

		if (animate == false)
			map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
		else
			map.animateCamera( CameraUpdateFactory.newCameraPosition(camPos));
	}
	
	/**
	 * Joins each item's main text with newlines and no trailing newline; null or empty input gives
	 * "". For example, items "a", "b" and "c" give "a\nb\nc".
	 */
	private String vectorToString(Vector<ActionItem> v) 
	{
		String s = "";
		if (v == null || v.size() == 0)
			return s;

		for (int i = 0; i < v.size(); i++)
		{
			if (i > 0)
			{
				s += "\n";
			}
			s += v.get(i).getMainText();
		}
		return s;
	}

	/** Setting (system property) naming the geocoding service; it answers on this machine by default. */
	public static final String GEOCODE_URL_SETTING = "zime.geocode.url";
	/**
	 * Used by getLocationInfo whenever the system property is not set.
	 */
	static final String GEOCODE_URL_DEFAULT = "http://localhost:8089/maps/api/geocode/json";

	/**
	 * Blocking HTTP call, so it must not run on the main thread. It URL-encodes the address as
	 * UTF-8 and appends it and fixed trailing parameters to the service address. It reads the body
	 * one byte at a time, appending each byte as one char, and parses the result as JSON. If any
	 * of the four caught exceptions occurs, it prints the trace and returns null.
	 */
	public static JSONObject getLocationInfo(String address)
	{
		try
		{
			address = URLEncoder.encode(address, "utf-8");

			// /////////////////Geocoding Service/////////////
			String uri = System.getProperty(GEOCODE_URL_SETTING, GEOCODE_URL_DEFAULT) + "?address="
					+ address
					+ "&ka&sensor=false";

			HttpGet httpGet = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			StringBuilder stringBuilder = new StringBuilder();

            try
            {
                InputStream stream = client.execute(httpGet).getEntity().getContent();
                try
                {
                    int b;
                    while ((b = stream.read()) != -1)
                    {
                        stringBuilder.append((char) b);
                    }
                }
                finally
                {
                    // The inner finally closes the stream, and the outer one always shuts down the
                    // client's connection manager, even when reading fails.
                    stream.close();
                }
            }
            finally
            {
                client.getConnectionManager().shutdown();
            }

			JSONObject jsonObject = new JSONObject();
			jsonObject = new JSONObject(stringBuilder.toString());
			return jsonObject;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads lat and lng from results[0].geometry.location. For example, a first result whose
	 * location holds lat 10.5 and lng -3.25 gives LatLng(10.5, -3.25). If results is empty or any
	 * key is missing, a JSONException is printed and the method returns null.
	 */
	public static LatLng getLatLng(JSONObject jsonObject)
	{
		Double lon = 0.d;
		Double lat = 0.d;
		LatLng result = null;
		try
		{
			lon = ((JSONArray) jsonObject.get("results"))
					.getJSONObject(0)
					.getJSONObject("geometry")
					.getJSONObject("location")
					.getDouble("lng");

			lat = ((JSONArray) jsonObject.get("results"))
					.getJSONObject(0)
					.getJSONObject("geometry")
					.getJSONObject("location")
					.getDouble("lat");
			result = new LatLng(lat, lon);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The map delivered by the fragment is cached in mGoogleMap until the map is shown again, and
	 * later calls answer at once. While mZMap is null and no map is cached, the listener is never
	 * called.
	 */
	private void getMap(final GetMapListener listener)
	{
		// The map lookup is posted to the main looper because getMapAsync must be called on the
		// main thread. onMapReady then arrives on the main thread, which is why the listener is
		// moved to a new thread.
		if (mGoogleMap == null)
		{
			if (mZMap != null)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						mZMap.getMapAsync(new OnMapReadyCallback()
						{
							@Override
							public void onMapReady(final GoogleMap map)
							{
								mGoogleMap = map;
								// initMap2 geocodes over the network, so it runs off the main thread.
								Thread thread = new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										listener.onMapRetrieved(map);
									}
								});
								thread.setName("CardViewFragment.getMap");
								thread.start();
							}
						});
					}
				});
			}
		}
		else
		{
			// A cached map is handed over at once on the caller's thread; initMap's callers
			// already run off the main thread.
			listener.onMapRetrieved(mGoogleMap);
		}
	}
}
