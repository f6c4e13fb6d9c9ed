/*
 * Shows one calendar event or task as a card with its title, date and time range, HTML description
 * and contacts, plus a map with a geocoded marker when a calendar event has a location. The item
 * to show comes from the bundle the StateKeeper holds under getFragmentName(), whose keys are
 * those getBundle writes; with no saved item it falls back to the earliest upcoming task or event.
 * restart drives the display: it picks mEventInfo, then displayEmptyMessage swaps the card fields
 * against a placeholder, loadContacts fills the contact rows, and showMap or hideMap add or remove
 * the map child fragment that loadRDVLocation draws on. onStart and notifyEditionChanged restore
 * the saved item, while the "what's next" button jumps to the upcoming one.
 */
package com.ixvoria.zime.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.Attendee;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.ContactInfoManager;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.edit.ActionItem;
import com.ixvoria.zime.R;
import com.ixvoria.zime.StateKeeper;
import com.ixvoria.zime.ZimeActivity;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class CardZimeFragment extends ZimeFragment {

    /**
     * Bundle keys: a calendar event is stored as id plus start and stop, a task by its task id
     * alone; getBundle never writes both kinds.
     */
    public static final String EVENT_ID = "event_id";
    public static final String START    = "start_time";
    public static final String STOP     = "stop_time";
    public static final String TASK_ID  = "task_id";

    private TextView           mTitle;
    private TextView           mTime;
    private TextView           mDescription;
    private LinearLayout       mAttendees;
    /**
     * Item on display; null means the placeholder message is shown instead of the card fields.
     */
    private EventInfo          mEventInfo;
    private RelativeLayout     mMessageLayout;
    /**
     * Map child fragment, created by showMap and removed by hideMap; loadRDVLocation and zoomToRDV
     * do nothing while it is null.
     */
    private ZimeGoogleMaps     mZimeMaps;
    /**
     * Geocoded location of the event, set only when the geocoder returns exactly one address;
     * zoomToRDV targets it.
     */
    private LatLng             mPosition;
    private LinearLayout       mWhatsNext;
    private View               mView;

    /**
     * True when the shown item matches what getNextEvent returns; displayEmptyMessage then hides
     * the "what's next" button.
     */
    private boolean            isNextEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.card_zime, container, false);
        // restart and displayEmptyMessage use these views without null checks, so they rely on
        // onCreateView having run first, which the fragment lifecycle gives since onStart follows
        // it.
        mTitle = (TextView) mView.findViewById(R.id.eventTitle);
        mTime = (TextView) mView.findViewById(R.id.eventTime);
        mDescription = (TextView) mView.findViewById(R.id.eventDescription);
        mAttendees = (LinearLayout) mView.findViewById(R.id.attendees);
        mWhatsNext = (LinearLayout) mView.findViewById(R.id.whatsNext);
        // Jumps to the upcoming item, ignoring whatever the StateKeeper bundle holds, because
        // restart(false) skips restoreStateFromStateKeeper.
        mWhatsNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEventInfo = null;
                restart(false);
            }
        });
        return (mView);
    }

    /**
     * Removes the map child fragment through the given manager; the commit is scheduled, not run
     * at once, and mZimeMaps keeps its reference.
     */
    public void workaround_destroyGoogleMaps(FragmentManager fragmentManager) {
        Fragment fragMap = mZimeMaps;

        if (fragMap != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragMap);
            fragmentTransaction.commit();
        }
    }

    /**
     * With no item shown, the bundle holds only the fragment name, and restoreStateFromStateKeeper
     * then falls back to the next upcoming item.
     */
    public Bundle getBundle(Context context) {
        Bundle bndl = new Bundle();
        bndl.putString("Fragment", getFragmentName());

        if (mEventInfo != null) {
            if (mEventInfo.isTask()) {
                bndl.putLong(TASK_ID, mEventInfo.getTaskEvent().getTaskId());
            }
            else {
                CalendarEvent event = mEventInfo.getCalendarEvent();

                bndl.putLong(EVENT_ID, event.getEventId());
                bndl.putLong(START, event.getStartTime());
                bndl.putLong(STOP, event.getStopTime());
            }
        }
        return (bndl);
    }

    /**
     * Chooses the item in this order: saved calendar event if all three event keys exist, else
     * saved task, else the next upcoming item. Without an activity nothing changes, including
     * isNextEvent.
     */
    private void restoreStateFromStateKeeper() {
        ZimeActivity zimeActivity = (ZimeActivity) getActivity();

        if (zimeActivity != null) {
            Context context = (Context) zimeActivity;
            StateKeeper stateKeeper = zimeActivity.getStateKeeper();
            Bundle bundle = stateKeeper.getBundle(getFragmentName());
            SharedInstances si = SharedInstances.get(context);

            // Reset first so a restored item starts as not-next; restart may set it again after
            // comparing with getNextEvent.
            isNextEvent = false;
            if (bundle != null && bundle.containsKey(EVENT_ID) && bundle.containsKey(START) && bundle.containsKey(STOP)) {
                long eventId = bundle.getLong(EVENT_ID);
                long start = bundle.getLong(START);
                long stop = bundle.getLong(STOP);

                // The saved start and stop are passed back with the id, so the exact stored time
                // window is read again.
                mEventInfo = si.getCalendarRequestManager().readEvent(context, eventId, start, stop);
            }
            else if (bundle != null && bundle.containsKey(TASK_ID)) {
                long taskId = bundle.getLong(TASK_ID);
                mEventInfo = si.getTaskRequestManager().readTask(context, taskId);
            }
            else {
                mEventInfo = getNextEvent(context, si);
                // If we get no event from bundle we are display the next event
                // we need to do that test to disable the button next Event.
                if (mEventInfo != null) {
                    isNextEvent = true;
                }
            }
        }
    }

    /**
     * Returns the earlier of the next task and the next timed event, with ties going to the event
     * because of <=. For example, a task at 9:00 and an event at 10:00 gives the task; both at
     * 10:00 gives the event. An all-day event is returned only when there is neither a task nor a
     * timed event.
     */
    private EventInfo getNextEvent(final Context context, final SharedInstances si) {
        EventInfo fixedTask = si.getTaskRequestManager().readNextTask(context);
        CalendarEvent event = si.getCalendarRequestManager().readNextEvent(context);
        CalendarEvent allDay = si.getCalendarRequestManager().readNextAllDay(context);
        Debug.log(Debug.LogType.ZIMECARD, "CardZimeFragment.fixedTask : " + fixedTask);
        Debug.log(Debug.LogType.ZIMECARD, "CardZimeFragment.event : " + event);
        Debug.log(Debug.LogType.ZIMECARD, "CardZimeFragment.allDay : " + allDay);
        if (fixedTask == null || (event != null && event.getStartTime() <= fixedTask.getStartTime())) {
            fixedTask = event;
        }

        // After the step above fixedTask is null only if both the task and the event were null, so
        // this branch fires only when nothing but an all-day event exists.
        if (fixedTask == null && event == null && allDay != null) {
            fixedTask = allDay;
        }
        return fixedTask;
    }

    /**
     * Re-reads the saved item so edits to it show up on the card.
     */
    public void notifyEditionChanged() {
        restart(true);
    }

    public void onStart() {
        super.onStart();
        restart(true);
    }

    /**
     * restoreState true restores from the StateKeeper; false shows the upcoming item. Both paths
     * then render the same way.
     */
    private void restart(boolean restoreState) {
        Context context = (Context) getActivity();

        if (restoreState) {
            restoreStateFromStateKeeper();
        }
        else {
            mEventInfo = getNextEvent(context, SharedInstances.get(context));
            if (mEventInfo != null) {
                isNextEvent = true;
            }
        }
        if (mEventInfo != null) {
            // Computed again even for a restored item, so the "what's next" button also hides when
            // the restored item happens to be the upcoming one, compared by unique id.
            EventInfo nextEvent = getNextEvent(context, SharedInstances.get(context));
            if (nextEvent != null && mEventInfo.getUniqueId() == nextEvent.getUniqueId()) {
                isNextEvent = true;
            }
            // VISIBLE shows the card fields and takes the placeholder out; it runs before
            // loadContacts, which may hide the attendee labels again.
            displayEmptyMessage(View.VISIBLE);
            mTitle.setText(mEventInfo.getTitle());
            Calendar c = TimeCursor.getInstance();
            c.setTimeInMillis(mEventInfo.getStartTime());
            String month = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            // Capitalises the locale's month name, e.g. "janvier" becomes "Janvier"; charAt(0)
            // expects a non-empty name.
            month = String.valueOf(Character.toUpperCase(month.charAt(0))) + month.substring(1);
            String interval = "";
            if (mEventInfo.isAllDay()) {
                interval = ", " + "all day";
            }
            else {
                String hourStart, hourEnd;
                hourStart = formatTime(mEventInfo.getStartTime());
                hourEnd = formatTime(mEventInfo.getStopTime());
                interval = ", from " + hourStart + " to " + hourEnd;
            }
            loadContacts();
            // Produces "<Month>, <day> <year>" followed by either ", all day" or ", from 09:05 am
            // to 10:30 am" in the shape formatTime gives.
            mTime.setText(month + ", " + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.YEAR) + interval);
            // The description is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            mDescription.setText(Html.fromHtml(mEventInfo.getDescription()));
            // Only calendar events with a non-empty location get a map; tasks always take the
            // hideMap path.
            if (!mEventInfo.isTask() && mEventInfo.getCalendarEvent().getEventLocation() != null
                    && !mEventInfo.getCalendarEvent().getEventLocation().isEmpty()) {
                // Runs before showMap, so on a card whose map fragment does not exist yet
                // loadRDVLocation returns without geocoding and showMap then creates the fragment.
                loadRDVLocation(mEventInfo.getCalendarEvent().getEventLocation());
                showMap();
            }
            else {
                hideMap();
            }
        }
        else {
            // GONE hides the card fields and shows the placeholder text.
            displayEmptyMessage(View.GONE);
        }
    }

    /**
     * The argument is the visibility of the card fields, not of the message: VISIBLE shows the
     * card, GONE shows the message. The message layout is always detached first, so it is never
     * added to cardContainer twice.
     */
    private void displayEmptyMessage(int visibility) {
        if (mMessageLayout != null) {
            ((ViewGroup) mView.findViewById(R.id.cardContainer)).removeView(mMessageLayout);
        }

        if (mWhatsNext != null) {
            // The button only appears when the shown item is not the upcoming one.
            if (!isNextEvent) {
                mWhatsNext.setVisibility(View.VISIBLE);
            }
            else {
                mWhatsNext.setVisibility(View.GONE);
            }
        }

        mTitle.setVisibility(visibility);
        mTime.setVisibility(visibility);
        ((View) mDescription.getParent()).setVisibility(visibility);
        mView.findViewById(R.id.mapContainer).setVisibility(visibility);
        mView.findViewById(R.id.titleAttendee).setVisibility(visibility);
        mView.findViewById(R.id.attendeesList).setVisibility(visibility);

        if (visibility == View.GONE) {
            // The placeholder is built once and kept in mMessageLayout; later calls just attach it
            // again.
            if (mMessageLayout == null) {
                RelativeLayout v = new RelativeLayout(getActivity());
                v.setBackgroundColor(0xffeeeeee);
                v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                TextView t = new TextView(getActivity());
                t.setText(getResources().getString(R.string.no_next_event));
                t.setBackgroundColor(Color.WHITE);
                t.setTextColor(getResources().getColor(android.R.color.secondary_text_light));
                t.setTextSize(17.f);
                t.setPadding(10, 10, 10, 10);
                v.addView(t);

                ((ViewGroup) mView.findViewById(R.id.cardContainer)).addView(v);

                // addView(t) on a RelativeLayout gave t default RelativeLayout.LayoutParams, which
                // is why this cast works only after that call.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) t.getLayoutParams();
                // -1 is RelativeLayout.TRUE, so the text is centred in the grey backdrop.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                t.setLayoutParams(params);
                mMessageLayout = v;
            }
            else {
                ((ViewGroup) mView.findViewById(R.id.cardContainer)).addView(mMessageLayout);
            }
        }
    }

    /**
     * Rebuilds the contact rows from scratch: the task's single contact, or each event attendee
     * matched by e-mail to a ContactInfo.
     */
    private void loadContacts() {
        mAttendees.removeAllViews();
        // load list of attendees or task's contact
        Vector<ContactInfo> contacts = new Vector<ContactInfo>();
        if (mEventInfo.isTask()) {
            TaskEvent task = mEventInfo.getTaskEvent();

            if (task.getContact() != null) {
                contacts.add(task.getContact());
            }
        }
        else {
            CalendarEvent event = mEventInfo.getCalendarEvent();
            Context context = getActivity();

            // Attendees are loaded here each time, before getAttendees reads them.
            event.loadAttendees(context);
            Vector<Attendee> attendees = event.getAttendees();

            ContactInfoManager cif = SharedInstances.get(getActivity()).getContactInfoManager();
            // Without a ContactInfoManager the attendees are skipped, so the list stays empty and
            // the labels hide.
            if (cif != null && attendees != null && attendees.size() > 0) {
                for (int i = 0; i < attendees.size(); i++) {
                    // An attendee with no matching contact gets a ContactInfo built from its
                    // display name alone, with id 0 and an empty string.
                    ContactInfo person = cif.findContactByEMail(context, attendees.get(i).getEMail());
                    if (person == null) {
                        person = new ContactInfo(0, attendees.get(i).getDisplayName(), "", true);
                    }
                    contacts.add(person);
                }
            }
        }

        // let's hide attendees labels, if no contacts
        if (contacts.size() == 0) {
            mView.findViewById(R.id.titleAttendee).setVisibility(View.GONE);
            mView.findViewById(R.id.attendeesList).setVisibility(View.GONE);
        }
        else {
            // display contactInfo items
            for (int i = 0; i < contacts.size(); i++) {
                View v = View.inflate(getActivity(), R.layout.contact_item, null);
                final ContactInfo contact = contacts.get(i);
                TextView name = (TextView) v.findViewById(R.id.contactName);
                TextView mail = (TextView) v.findViewById(R.id.contactMail);
                ImageView img = (ImageView) v.findViewById(R.id.contactPicture);

                name.setText(contact.getCompleteName());

                final String email = contact.getFirstEMail(getActivity(), null);
                if (email == null || email.isEmpty()) {
                    ((ViewGroup) mail.getParent()).removeView(mail);
                    name.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                }
                else {
                    mail.setText(email);
                }

                String imageURL = contact.getImageURI();

                if (imageURL == null || imageURL.isEmpty()) {
                    img.setImageResource(R.drawable.ic_nobody);
                }
                else {
                    img.setImageURI(Uri.parse(imageURL));
                }

                // Contacts flagged fake, such as unmatched attendees if the constructor marks them
                // so, get no click handler.
                if (!contact.isFake()) {
                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String email = contact.getFirstEMail(getActivity(), null);
                            // On click the e-mail is preferred; the first phone number is used
                            // only without one, and with neither nothing happens.
                            Vector<ActionItem> numbers = contact.getAllPhoneNumbers(getResources(), getActivity(), null);
                            String uri = "";

                            if (email != null && !email.isEmpty()) {
                                uri = "mailto:" + email;
                            }
                            else if (numbers != null && numbers.size() >= 1) {
                                uri = "tel:" + numbers.get(0).getMainText();
                            }
                            if (!uri.isEmpty()) {
                                // The action shows the contact that matches the mailto or tel URI,
                                // or offers to create it.
                                Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse(uri));
                                startActivity(intent);
                            }
                        }
                    });
                }

                // Margins are in pixels: 5 on the left and bottom.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 0, 5);
                v.setLayoutParams(params);
                mAttendees.addView(v);
            }
        }
    }

    /**
     * Formats a time as two-digit hours and minutes, followed by an am/pm
     * suffix when the 24-hour format is not used.
     */
    private String formatTime(long time) {
        // Example for 13:05: with 24-hour format "13:05 " (the trailing space stays because end is
        // empty); otherwise HOUR is 1, giving "01:05 pm". At midnight HOUR is 0, which becomes 12,
        // so "12:00 am".
        Calendar c = TimeCursor.getInstance();
        c.setTimeInMillis(time);

        String hours;
        int hour = TimeCursor.use24Hours(getActivity()) ? c.get(Calendar.HOUR_OF_DAY) : (c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR));
        if (hour > 9) {
            hours = String.valueOf(hour);
        }
        else {
            hours = "0" + hour;
        }

        String s = (c.get(Calendar.MINUTE) > 9 ? String.valueOf(c.get(Calendar.MINUTE)) : "0" + c.get(Calendar.MINUTE));
        String end = "";
        // Calendar.AM_PM is 0 for AM and 1 for PM, so it indexes this array directly.
        String[] suffixe = new String[] { "am", "pm" };
        if (!TimeCursor.use24Hours(getActivity())) {
            end = suffixe[c.get(Calendar.AM_PM)];
        }
        return (hours + ":" + s + " " + end);
    }

    /**
     * Removes the map fragment and clears mZimeMaps, so a later showMap builds a fresh one; the
     * description then takes weight 1 with wrapped height.
     */
    private void hideMap() {
        FragmentManager fragmentManager = null;
        FragmentTransaction fragmentTransaction = null;
        if (mZimeMaps != null) {
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(mZimeMaps);
            fragmentTransaction.commit();
            mZimeMaps = null;
        }

        // mapContainer is looked up through the activity here, and is skipped when it is not
        // found.
        View v = (View) getActivity().findViewById(R.id.mapContainer);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        TableLayout.LayoutParams param = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
        ((ScrollView) mDescription.getParent()).setLayoutParams(param);
    }

    /**
     * The description gets weight 0.5 next to the map; a map fragment is created and placed in
     * mapContainer only if none exists, so repeated calls keep the same one.
     */
    private void showMap() {
        getActivity().findViewById(R.id.mapContainer).setVisibility(View.VISIBLE);

        TableLayout.LayoutParams param = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 0.5f);
        ((ScrollView) mDescription.getParent()).setLayoutParams(param);

        if (mZimeMaps == null) {
            mZimeMaps = ZimeGoogleMaps.newInstance();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.mapContainer, mZimeMaps);
            fragmentTransaction.commit();
        }
    }

    /**
     * Initializes the location button, also called RDV
     */
    private void initLocationButton() {
        Debug.log(Debug.LogType.ZIMECARD, "CardZimeFragment.initLocationButton");
        ImageButton locationButton = (ImageButton) mView.findViewById(R.id.locationrdv);

        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zoomToRDV();
                Debug.log(Debug.LogType.ZIMECARD, "CardZimeFragment.initLocationButton 2");
            } // End onClick
        });
    }

    /**
     * Moves the camera to the RDV location
     */
    private void zoomToRDV() {
        // Does nothing until both the map and a geocoded position exist. stopAnimation cancels any
        // running camera move before the new one, which zooms to level 15.
        GoogleMap map = null;
        if (mZimeMaps != null) {
            map = mZimeMaps.getMap();
        }
        if (map != null && mPosition != null) {
            final CameraPosition cameraPosition = new CameraPosition.Builder().zoom(15.f).target(mPosition).build();
            map.stopAnimation();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } // End if
    }

    /**
     * Loads the location pointing by RDV in map.
     */
    private void loadRDVLocation(String location) {
        // Sets up the map's info window, traffic, my-location layer and info-window click each
        // time, then geocodes the location with at most one result. If the geocoder finds nothing
        // or throws, the previous marker and mPosition stay.
        GoogleMap map = null;
        if (mZimeMaps != null) {
            map = mZimeMaps.getMap();
        }
        if (map != null) {
            map.setInfoWindowAdapter(new ZimeIWAdapter(getActivity()));
            map.setTrafficEnabled(true);
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The marker title is the raw location string, URI-encoded for the navigation
                    // query.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(marker.getTitle())));

                    try {
                        // Any exception from startActivity, such as no app handling the navigation
                        // URI, is caught and ignored.
                        startActivity(intent);
                    }
                    catch (Exception ex) {
                    }
                }
            });
            map.setMyLocationEnabled(true);

            // Create Marker Options
            Geocoder geocoder = new Geocoder(getActivity());
            try {
                List<Address> addresses = geocoder.getFromLocationName(location, 1);

                if (addresses.size() == 1) {
                    Address adrs = addresses.get(0);
                    mPosition = new LatLng(adrs.getLatitude(), adrs.getLongitude());
                    MarkerOptions optMarkr = new MarkerOptions().position(mPosition).visible(true).title(location);
                    // The old marker is cleared only once a new address is found, so the map shows
                    // exactly one marker.
                    map.clear();
                    map.addMarker(optMarkr);
                    // The camera jumps to the position first, then zoomToRDV animates the zoom
                    // from there.
                    map.moveCamera(CameraUpdateFactory.newLatLng(mPosition));
                    zoomToRDV();
                    initLocationButton();
                }
            }
            catch (IOException e) {
                // On a geocoder I/O failure only warnings are logged; the map keeps its prior
                // state.
                Debug.warn(Debug.LogType.ZIMECARD, "Error: Can't find event location");
                Debug.warn(Debug.LogType.ZIMECARD, "Reason: " + e.getLocalizedMessage());
            }
        }
    } // End loadRDVLocation()

    @Override
    public String getFragmentName() {
        return ("ZimeCard");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
