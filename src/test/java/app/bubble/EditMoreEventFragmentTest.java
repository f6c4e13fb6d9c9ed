/*
 * Opens the event editor the way the app does, edits it and presses the status button that applies
 * the changes. It then reads the calendar provider back. Events are inserted directly or through
 * StubProviders. The editor helper starts a new activity with a full-edit or create intent and
 * polls until the editor fragment is shown.
 */
package app.bubble;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.calendar.view.DayViewFragment;
import app.editor.OpenEventRunnable;
import app.pool.FragmentRegistry;
import calendar.CalendarEvent;

import com.google.android.material.chip.ChipGroup;
import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.edit.AttendeesEditTextView;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zenday.R;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event editor, opened as the full-edit path opens it: apply saves to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class EditMoreEventFragmentTest {

    @Test
    public void applySavesTitlePlaceNotesAndGuest() throws Exception {
        ZenDayActivity activity = MainScreen.start();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "Home");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home");
        long calendarId = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar));
        // Rounds the current time down to a whole hour and adds a day. For example, 10:37 becomes
        // 10:00 the next day: integer division by 3600000 drops the minutes, and multiplying
        // restores the hour.
        long start = System.currentTimeMillis() / 3600000L * 3600000L + 24 * 3600000L;
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, "Dentist");
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 3600000L);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
        long eventId = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));
        // The event is read back through the registry's helper, so the editor gets the same kind
        // of object the app builds.
        CalendarEvent event = FragmentRegistry.getInstance(activity).getHelper().queryEvent(activity, eventId, start, start + 3600000L);

        DayViewFragment day = (DayViewFragment) activity.findCalendarFragment();
        new OpenEventRunnable(day, event, 1).run();
        EditMoreEventFragment editor = (EditMoreEventFragment) MainScreen.shown(activity);
        View root = editor.getView();
        ((EditText) root.findViewById(R.id.event_title)).setText("Dentist check-up");
        ((EditText) root.findViewById(R.id.event_location)).setText("Main street 4");
        ((EditText) root.findViewById(R.id.edit_notes)).setText("Bring the card");
        AttendeesEditTextView guests = root.findViewById(R.id.autocomplete_email);
        // A mistyped address is refused; a good one becomes a chip
        guests.setText("anna.example.com");
        guests.onEditorAction(EditorInfo.IME_ACTION_DONE);
        guests.setText("anna@example.com");
        guests.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A count of one proves the mistyped address added no chip.
        assertEquals(1, ((ChipGroup) root.findViewById(R.id.emails_container)).getChildCount());
        // The status button applies the edit; the idle that follows lets the save finish before
        // the provider is read.
        root.findViewById(R.id.event_status_btn).performClick();
        MainScreen.idle();

        // Columns are read by their position in this projection: title, location, description.
        try (Cursor c = resolver.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                new String[] { CalendarContract.Events.TITLE, CalendarContract.Events.EVENT_LOCATION,
                        CalendarContract.Events.DESCRIPTION }, null, null, null)) {
            c.moveToFirst();
            assertEquals("Dentist check-up", c.getString(0));
            assertEquals("Main street 4", c.getString(1));
            assertEquals("Bring the card", c.getString(2));
        }
        // The guest is written as the event's attendee row
        try (Cursor c = resolver.query(CalendarContract.Attendees.CONTENT_URI,
                new String[] { CalendarContract.Attendees.ATTENDEE_EMAIL }, "event_id = ?",
                new String[] { Long.toString(eventId) }, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("anna@example.com", c.getString(0));
        }
    }

    @Test
    public void theMapButtonSearchesTheWholeTypedPlace() throws Exception {
        MainScreen.start();
        long calendarId = StubProviders.addCalendar(RuntimeEnvironment.getApplication(), "Home");
        // Tomorrow at 10:00 local time, built with java.time rather than by millisecond
        // arithmetic.
        long start = LocalDate.now().plusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long eventId = StubProviders.addEvent(RuntimeEnvironment.getApplication(), calendarId, "Dentist", start, start + 3600000L);
        EditMoreEventFragment editor = editor("FULLEDIT_EVENT", eventId, start);
        ((EditText) editor.getView().findViewById(R.id.event_location)).setText("Main St #4 & Co");
        editor.getView().findViewById(R.id.event_map_btn).performClick();
        Intent map = org.robolectric.Shadows.shadowOf(editor.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // getSchemeSpecificPart returns decoded text, and an unencoded # would have started a
        // fragment. The full string matching therefore shows the whole place went into the query.
        assertEquals("0,0?q=Main St #4 & Co", map.getData().getSchemeSpecificPart());
    }

    /** The event editor that the intent opens once the day view shows the item's day. */
    static EditMoreEventFragment editor(String action, long eventId, long start) throws Exception {
        // Builds a URI of the form events/<id>/EventTime/<start>/<end>, with the end one hour
        // after the start.
        Uri data = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(Long.toString(eventId))
                .appendPath("EventTime").appendPath(Long.toString(start)).appendPath(Long.toString(start + 3600000L)).build();
        // A new activity is built on each call, so every call opens a fresh editor from the
        // intent.
        ZenDayActivity activity = Robolectric.buildActivity(ZenDayActivity.class,
                new Intent(action, data).putExtra("key_event_id", eventId)).setup().get();
        // Polls up to 100 times at 20 ms each, about two seconds, and then returns whatever
        // fragment is shown, cast to the editor type.
        for (int i = 0; i < 100 && !(MainScreen.shown(activity) instanceof EditMoreEventFragment); i++) {
            Thread.sleep(20);
        }
        return (EditMoreEventFragment) MainScreen.shown(activity);
    }

    /**
     * Queries the reminders of one event, projecting only the minutes column.
     */
    static Cursor reminders(ContentResolver resolver, long eventId) {
        return CalendarContract.Reminders.query(resolver, eventId, new String[] { CalendarContract.Reminders.MINUTES });
    }

    @Test
    public void aReminderPickedInTheEditorAndANewEventsDefaultOneAreSavedAndReadBack() throws Exception {
        ContentResolver resolver = MainScreen.start().getContentResolver();
        long calendarId = StubProviders.addCalendar(RuntimeEnvironment.getApplication(), "Home");
        // The 10th of next month, 18:00
        long start = LocalDate.now().plusMonths(1).withDayOfMonth(10).atTime(18, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long eventId = StubProviders.addEvent(RuntimeEnvironment.getApplication(), calendarId, "Pilates", start, start + 3600000L);

        EditMoreEventFragment editor = editor("FULLEDIT_EVENT", eventId, start);
        // The adapter works in milliseconds: 15 minutes is 15 * 60000 = 900000, and that value's
        // index is selected.
        editor.reminderSpinner.setSelection(editor.offsetAdapter.indexOf(15 * 60000L));
        MainScreen.idle();
        editor.getView().findViewById(R.id.event_status_btn).performClick();
        MainScreen.idle();
        try (Cursor c = reminders(resolver, eventId)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The provider stores minutes, so the 900000 ms picked in the editor reads back as 15.
            assertEquals(15, c.getInt(0));
        }
        // Opened again, the editor shows the saved reminder
        editor = editor("FULLEDIT_EVENT", eventId, start);
        // The reopened editor selects the adapter item equal to 900000, loaded from the saved
        // reminder row.
        assertEquals(15 * 60000L, editor.reminderSpinner.getSelectedItem());

        // A new event gets the default reminder
        editor = editor("CREATEEDIT_EVENT", 0, start);
        editor.getView().findViewById(R.id.event_status_btn).performClick();
        MainScreen.idle();
        try (Cursor c = reminders(resolver, editor.newEvent.eventId)) {
            // One reminder row, although none was picked in the editor.
            assertEquals(1, c.getCount());
        }
    }
}
