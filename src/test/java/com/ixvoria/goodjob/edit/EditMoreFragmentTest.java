/*
 * Opens the full editors from the quick edit of ZimeActivity and checks what they save. The task
 * test uses QuickEditTest's install, quickEdit and run helpers. It makes a task fixed, picks a
 * date and a time through the shadowed picker dialogs, and reads the task back through
 * TaskRequestManager. The event test inserts a calendar and an event directly through
 * CalendarContract and starts ZimeActivity with a QUICKEDIT_EVENT intent. It types two attendees
 * key by key, then queries the Events and Attendees tables. Each UI step is followed by run, so
 * loader threads and the main looper catch up before the next step.
 */
package com.ixvoria.goodjob.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The full editors opened from the quick edit, saving to the tasks provider and to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class EditMoreFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp by QuickEditTest.install, which also installs the providers.
     */
    TaskRequestManager tasks;

    @Before
    public void setUp() throws Exception {
        tasks = QuickEditTest.install(app);
    }

    @Test
    public void editorSavesAFixedTaskAtItsSlotOutsideWorkHours() {
        long id = tasks.createAndSaveNewTask(app, "Call the plumber", null, null);
        ZimeActivity activity = QuickEditTest.quickEdit(tasks.readTask(app, id));
        // ctx_edit replaces the quick edit with the full editor, and the 500 ms run gives its
        // loaders time to finish.
        activity.findViewById(R.id.ctx_edit).performClick();
        QuickEditTest.run(500);
        assertNotNull("the editor replaces the quick edit", activity.findViewById(R.id.more_task_scrollview));

        ((TextView) activity.findViewById(R.id.editTextMain)).setText("Call the plumber back");
        // Fixed is checked before the slot is picked. The saved task must then carry that slot as
        // its fixed start.
        activity.findViewById(R.id.fixedCheckBox).performClick();
        QuickEditTest.run(100);
        // A Sunday, outside the default list's work hours, a week or more ahead, at 13:00
        Calendar slot = Calendar.getInstance();
        // Adds the days to the next Sunday (0 when today is Sunday) plus one week. On a Wednesday,
        // where DAY_OF_WEEK is 4, that is 7 + (1 - 4 + 7) % 7 = 7 + 4 = 11 days, the Sunday after
        // next.
        slot.add(Calendar.DAY_OF_MONTH, 7 + (Calendar.SUNDAY - slot.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        activity.findViewById(R.id.buttonStartDate).performClick();
        QuickEditTest.run(100);
        // The date button opens a DatePickerDialog. ShadowDialog.getLatestDialog returns it, and
        // clicking its positive button applies the date the way a user's OK would.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(slot.get(Calendar.YEAR), slot.get(Calendar.MONTH), slot.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        QuickEditTest.run(100);
        activity.findViewById(R.id.buttonStartTime).performClick();
        QuickEditTest.run(100);
        // The time button opens a TimePickerDialog in the same way, and 13:00 is applied through
        // its positive button.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        QuickEditTest.run(100);
        activity.findViewById(R.id.buttonValidate).performClick();
        QuickEditTest.run(500);

        // Builds the expected instant for an exact comparison: the picked day at 13:00, with
        // minutes, seconds and milliseconds cleared.
        slot.set(Calendar.HOUR_OF_DAY, 13);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        TaskEvent saved = tasks.readTask(app, id);
        assertEquals("Call the plumber back", saved.getTitle());
        // The task reads back fixed, and the provider keeps its instance at the slot
        assertTrue(saved.isFixed());
        assertEquals(slot.getTimeInMillis(), saved.getFixedTimeStart());
        assertEquals(slot.getTimeInMillis(), saved.getStartTime());
    }

    @Test
    public void eventEditorSavesTheTitleAndTwoTypedAttendeesToTheCalendar() {
        ContentResolver resolver = app.getContentResolver();
        // The calendar is created with owner access, and its id is used for the event below.
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "Home");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        long calendarId = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar));
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        // Integer division drops the seconds and milliseconds, so 10:00:42.517 becomes
        // 10:00:00.000. Begin and end are therefore whole minutes.
        long start = day.getTimeInMillis() / 60000L * 60000L;
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, "Dentist");
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 3600000L);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        long eventId = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));

        // Built like the intent quickEdit makes for tasks, but with the QUICKEDIT_EVENT action and
        // the event id, and without its flags.
        Intent intent = new Intent(app, ZimeActivity.class);
        intent.setType("plain/text");
        intent.setAction("QUICKEDIT_EVENT");
        intent.putExtra("key_event_id", eventId);
        intent.putExtra("beginTime", start);
        intent.putExtra("endTime", start + 3600000L);
        ZimeActivity activity = Robolectric.buildActivity(ZimeActivity.class, intent).setup().get();
        // Polls up to 100 times, running 100 ms each time, until the quick edit layout exists.
        for (int i = 0; i < 100 && activity.findViewById(R.id.quickedit_layout) == null; i++) {
            QuickEditTest.run(100);
        }
        activity.findViewById(R.id.ctx_edit).performClick();
        QuickEditTest.run(500);
        ((TextView) activity.findViewById(R.id.editTextMain)).setText("Dentist check-up");
        // Two guests typed as a person types them, each closed with a comma
        TextView guests = activity.findViewById(R.id.attendees_list);
        guests.requestFocus();
        // KeyCharacterMap.getEvents turns the text into down and up key events for the virtual
        // keyboard. The attendee field therefore receives each character, commas included, as
        // typed input rather than through setText.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents("Anna <anna@example.com>, Maria <maria@example.net>,".toCharArray())) {
            guests.dispatchKeyEvent(key);
        }
        activity.findViewById(R.id.buttonValidate).performClick();
        QuickEditTest.run(500);

        try (Cursor c = resolver.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                new String[] { CalendarContract.Events.TITLE }, null, null, null)) {
            c.moveToFirst();
            assertEquals("Dentist check-up", c.getString(0));
        }
        // Attendees are filtered by event_id. No sort order is given, so the check relies on the
        // rows coming back in the order they were typed.
        try (Cursor c = resolver.query(CalendarContract.Attendees.CONTENT_URI,
                new String[] { CalendarContract.Attendees.ATTENDEE_EMAIL }, "event_id = ?",
                new String[] { Long.toString(eventId) }, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("anna@example.com", c.getString(0));
            c.moveToNext();
            assertEquals("maria@example.net", c.getString(0));
        }
    }
}
