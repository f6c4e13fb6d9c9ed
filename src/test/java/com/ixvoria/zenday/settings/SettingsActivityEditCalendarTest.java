package com.ixvoria.zenday.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zenday.R;

/** The calendars screen and one calendar's editor opened from its row: busy goes to the tasks store's preferences, hiding it goes to the calendar provider. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityEditCalendarTest {

    long insertCalendar(String name, int accessLevel) {
        ContentValues values = new ContentValues();
        values.put("account_name", "ann@example.com");
        values.put("account_type", "com.example");
        values.put("calendar_displayName", name);
        values.put("calendar_color", 0xff3366cc);
        values.put("calendar_access_level", accessLevel);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, values));
    }

    static SettingsActivityEditCalendar edit(Application app, long calendarId) {
        return Robolectric.buildActivity(SettingsActivityEditCalendar.class,
                new Intent(app, SettingsActivityEditCalendar.class).putExtra("calendarId", calendarId)).setup().get();
    }

    static String busyIds(Application app) {
        return "," + app.getSharedPreferences("com.ixvoria.tasksprovider", Context.MODE_PRIVATE).getString("busy_calendar_ids", "") + ",";
    }

    @Test
    public void saveStoresBusyAndVisibility() {
        Application app = RuntimeEnvironment.getApplication();
        StubProviders.install(app);
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.example"));
        long home = insertCalendar("Home", 700);
        long work = insertCalendar("Work", 700);
        // Made-up mistake the screen checks for: a read-only calendar cannot be renamed.
        long holidays = insertCalendar("Holidays", 200);
        // The user picked Home as default, so Work is free to change.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("calendar_default", home).commit();

        SettingsActivityEditCalendar readOnly = edit(app, holidays);
        assertFalse(readOnly.findViewById(R.id.wf_rename_calendar).isEnabled());

        // The calendars screen: master sync is off, so the banner shows; switching the account's
        // calendar sync on shows its calendars, and a calendar row opens its editor.
        ContentResolver.setMasterSyncAutomatically(false);
        SettingsActivityCalendars calendars = Robolectric.buildActivity(SettingsActivityCalendars.class).setup().get();
        assertEquals(View.VISIBLE, calendars.findViewById(R.id.w_message_bar).getVisibility());
        RecyclerView rows = calendars.findViewById(R.id.calendars_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        ((SwitchCompat) rows.getChildAt(0).findViewById(R.id.switch_widget)).setChecked(true);
        Account ann = new Account("ann@example.com", "com.example");
        assertTrue(ContentResolver.getSyncAutomatically(ann, "com.android.calendar"));
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        View workRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.subtitle);
            if ("Work".contentEquals(name.getText())) workRow = rows.getChildAt(i).findViewById(R.id.sub_row);
        }
        workRow.performClick();
        Intent open = shadowOf(calendars).getNextStartedActivity();
        assertEquals(work, open.getLongExtra("calendarId", -1));

        SettingsActivityEditCalendar activity = Robolectric.buildActivity(SettingsActivityEditCalendar.class, open).setup().get();
        ((SwitchCompat) activity.findViewById(R.id.calendar_busy_switch)).setChecked(true);
        activity.findViewById(R.id.reset_calendar).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(busyIds(app), busyIds(app).contains("," + work + ","));

        // Hiding the calendar also takes it out of the busy calendars.
        activity = edit(app, work);
        ((SwitchCompat) activity.findViewById(R.id.calendar_visible_switch)).setChecked(false);
        activity.findViewById(R.id.reset_calendar).performClick();
        assertFalse(busyIds(app), busyIds(app).contains("," + work + ","));
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, work),
                new String[] { "visible" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }
}
