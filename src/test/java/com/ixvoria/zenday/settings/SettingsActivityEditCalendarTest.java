/*
 * Exercises the calendar settings screens against stub providers and a shadow account manager.
 * Calendars are inserted into the calendar provider under an account, the calendars list is laid
 * out, its rows are found by their text, and a row's click yields the editor intent carrying
 * calendarId. Edits are saved through the editor's reset_calendar button. They are checked by
 * reading back the busy ids in the tasks store's preferences, or the provider's own name, colour
 * and visible columns. fromSettings and pick are shared with the task list test: the first walks
 * from the main screen's drawer to the intent a settings entry starts, and the second reads and
 * taps the palette dialog.
 */
package com.ixvoria.zenday.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bubble.MainScreen;
import app.tasklists.ColumnBinding;
import app.theme.ThemeColor;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zenday.R;

/**
 * The calendars screen and one calendar's editor opened from its row: busy goes to the tasks store's preferences, hiding it goes to
 * the calendar provider, its colour is picked from the palette; the list rebinds when the user comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityEditCalendarTest {

    /**
     * Uses a single default account, so the single-account tests need only a name and an access
     * level.
     */
    long insertCalendar(String name, int accessLevel) {
        return insertCalendar("ann@example.com", name, accessLevel);
    }

    /**
     * Every inserted calendar shares one account type and one colour, so calendars differ only by
     * account, name and access level. The levels used are 700 and 200, CalendarContract's owner
     * and read levels.
     */
    long insertCalendar(String account, String name, int accessLevel) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("account_type", "com.example");
        values.put("calendar_displayName", name);
        values.put("calendar_color", 0xff3366cc);
        values.put("calendar_access_level", accessLevel);
        // The provider answers with the new row's URI. Its last segment is the calendar id that
        // the editor intents carry.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, values));
    }

    /**
     * Opens the editor straight from an intent without going through the list. setup runs create
     * through resume, so the editor's views are bound when it returns.
     */
    static SettingsActivityEditCalendar edit(Application app, long calendarId) {
        return Robolectric.buildActivity(SettingsActivityEditCalendar.class,
                new Intent(app, SettingsActivityEditCalendar.class).putExtra("calendarId", calendarId)).setup().get();
    }

    static String busyIds(Application app) {
        // Wrapping the comma-separated list in commas makes a search for ",id," match whole ids
        // only. For example, stored "3,13" becomes ",3,13,": it contains ",3," and ",13,", but not
        // ",1,".
        return "," + app.getSharedPreferences("com.ixvoria.tasksprovider", Context.MODE_PRIVATE).getString("busy_calendar_ids", "") + ",";
    }

    @Test
    public void saveStoresBusyAndVisibility() {
        Application app = RuntimeEnvironment.getApplication();
        StubProviders.install(app);
        // Registers the account under which the calendars below are inserted.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.example"));
        long home = insertCalendar("Home", 700);
        long work = insertCalendar("Work", 700);
        // Made-up mistake the screen checks for: a read-only calendar cannot be renamed.
        long holidays = insertCalendar("Holidays", 200);
        // The user picked Home as default, so Work is free to change.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("calendar_default", home).commit();

        SettingsActivityEditCalendar readOnly = edit(app, holidays);
        // A calendar at the read access level opens with its rename field disabled.
        assertFalse(readOnly.findViewById(R.id.wf_rename_calendar).isEnabled());

        // The calendars screen: master sync is off, so the banner shows; switching the account's
        // calendar sync on shows its calendars, and a calendar row opens its editor.
        ContentResolver.setMasterSyncAutomatically(false);
        // With master sync off, the calendars screen shows its message bar as soon as it is set
        // up.
        SettingsActivityCalendars calendars = Robolectric.buildActivity(SettingsActivityCalendars.class).setup().get();
        assertEquals(View.VISIBLE, calendars.findViewById(R.id.w_message_bar).getVisibility());
        RecyclerView rows = calendars.findViewById(R.id.calendars_list);
        // A RecyclerView creates child rows only after measure and layout. The 3000-pixel height
        // leaves room for every row in this test.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        ((SwitchCompat) rows.getChildAt(0).findViewById(R.id.switch_widget)).setChecked(true);
        Account ann = new Account("ann@example.com", "com.example");
        // Checking the account's switch turns on automatic sync for the com.android.calendar
        // authority.
        assertTrue(ContentResolver.getSyncAutomatically(ann, "com.android.calendar"));
        // The Work row's sub_row starts the editor. That intent is then used to build the editor,
        // as the system would from the click.
        row(rows, R.id.subtitle, "Work").findViewById(R.id.sub_row).performClick();
        Intent open = shadowOf(calendars).getNextStartedActivity();
        // With -1 as the default, a missing extra cannot match the real id.
        assertEquals(work, open.getLongExtra("calendarId", -1));

        // The editor is built from the intent the list started, so it opens on Work.
        SettingsActivityEditCalendar activity = Robolectric.buildActivity(SettingsActivityEditCalendar.class, open).setup().get();
        ((SwitchCompat) activity.findViewById(R.id.calendar_busy_switch)).setChecked(true);
        // reset_calendar saves and finishes the editor. The busy flag goes to the tasks store's
        // preferences, not to the provider.
        activity.findViewById(R.id.reset_calendar).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(busyIds(app), busyIds(app).contains("," + work + ","));

        // Hiding the calendar also takes it out of the busy calendars.
        activity = edit(app, work);
        ((SwitchCompat) activity.findViewById(R.id.calendar_visible_switch)).setChecked(false);
        activity.findViewById(R.id.reset_calendar).performClick();
        // Saving the calendar as hidden removes the id that the previous save had put into the
        // busy ids.
        assertFalse(busyIds(app), busyIds(app).contains("," + work + ","));
        // Visibility is kept in the provider's visible column, which reads 0 here.
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, work),
                new String[] { "visible" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void aHiddenCalendarsRowMarksItHiddenNotUnsynced() {
        Application app = RuntimeEnvironment.getApplication();
        StubProviders.install(app);
        Account ann = new Account("ann@example.com", "com.example");
        shadowOf(AccountManager.get(app)).addAccount(ann);
        insertCalendar("Home", 700);
        long work = insertCalendar("Work", 700);
        ContentValues hidden = new ContentValues();
        hidden.put("visible", 0);
        // Work is hidden directly in the provider before the screen opens, so the list has to take
        // visibility from the provider.
        app.getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, work), hidden, null, null);
        // Ann's sync is on, so neither row should show the unsynced mark.
        ContentResolver.setSyncAutomatically(ann, "com.android.calendar", true);
        SettingsActivityCalendars calendars = Robolectric.buildActivity(SettingsActivityCalendars.class).setup().get();
        RecyclerView rows = calendars.findViewById(R.id.calendars_list);

        View home = row(rows, R.id.subtitle, "Home");
        // Home is both visible and synced, so neither mark shows.
        assertEquals(View.GONE, home.findViewById(R.id.visible).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sync).getVisibility());
        // Work still syncs but is hidden: only the hidden mark shows.
        View workRow = row(rows, R.id.subtitle, "Work");
        assertEquals(View.VISIBLE, workRow.findViewById(R.id.visible).getVisibility());
        assertEquals(View.GONE, workRow.findViewById(R.id.sync).getVisibility());
    }

    /** Lays the calendars list out and finds the row whose view of the given id shows the text. */
    static View row(RecyclerView rows, int id, String text) {
        // Laying out again on each call rebinds rows after the data changed, for example after a
        // resume.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares characters with whatever CharSequence getText returns,
            // spanned or not.
            if (text.contentEquals(((TextView) rows.getChildAt(i).findViewById(id)).getText())) return rows.getChildAt(i);
        }
        // Returns null when no row shows the text.
        return null;
    }

    /**
     * The program's main screen (its day view drawn), the drawer's Settings, then the settings
     * entry of the given key: what that entry starts.
     */
    static Intent fromSettings(String key) throws InterruptedException {
        ZenDayActivity main = MainScreen.start();
        main.findViewById(R.id.drawer_settings).performClick();
        // SettingsActivity is built from the intent the drawer started, following the same path a
        // user takes.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preferences_fragment_container))
                .findPreference(key).performClick();
        // Returns the started intent rather than an activity. A caller can then insert accounts
        // and calendars before building the target screen from it.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** In the palette dialog last shown: the entries' names; then a tap on the named one. */
    public static String pick(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be an AppCompat or a framework AlertDialog. Both expose the ListView that
        // holds the entries.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        StringBuilder names = new StringBuilder();
        int picked = -1;
        // Names are collected in adapter order, so the returned string checks both which entries
        // the palette has and their order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String entry = ((ColumnBinding) list.getAdapter().getItem(i)).name;
            names.append(i == 0 ? "" : " ").append(entry);
            if (entry.equals(name)) picked = i;
        }
        // The click goes through the list's item-click path, as a tap would.
        list.performItemClick(null, picked, picked);
        return names.toString();
    }

    @Test
    public void colourAndNameSavedFromTheMainScreensSettings() throws InterruptedException {
        // The intent is taken before any calendar exists. The screen built from it later still
        // sees the data inserted in between.
        Intent open = fromSettings("settings_calendars");
        Application app = RuntimeEnvironment.getApplication();
        Account ann = new Account("ann@example.com", "com.example");
        shadowOf(AccountManager.get(app)).addAccount(ann);
        shadowOf(AccountManager.get(app)).addAccount(new Account("bob@example.com", "com.example"));
        insertCalendar("Home", 700);
        long work = insertCalendar("Work", 700);
        // Bob's two calendars sit under a second account whose sync is never turned on, and one of
        // them has only read access.
        insertCalendar("bob@example.com", "Club", 700);
        long holidays = insertCalendar("bob@example.com", "Holidays", 200);
        ContentResolver.setSyncAutomatically(ann, "com.android.calendar", true);
        SettingsActivityCalendars calendars = Robolectric.buildActivity(SettingsActivityCalendars.class, open).setup().get();
        row(calendars.findViewById(R.id.calendars_list), R.id.subtitle, "Work").findViewById(R.id.sub_row).performClick();

        SettingsActivityEditCalendar activity = Robolectric.buildActivity(SettingsActivityEditCalendar.class,
                shadowOf(calendars).getNextStartedActivity()).setup().get();
        ((TextView) activity.findViewById(R.id.calendar_name)).setText("Work & travel");
        activity.findViewById(R.id.wf_calendar_edit_color).performClick();
        // The palette lists sixteen named colours in this order, and Teal is the one tapped.
        assertEquals("Black Blue Maroon Green Magenta Yellow Grey Cyan Red Lime White Navy Olive Purple Teal Silver", pick("Teal"));
        activity.findViewById(R.id.reset_calendar).performClick();
        // The expected value is Teal's default with a full alpha byte: OR-ing with 0xFF000000 sets
        // the top byte whatever the default holds.
        int teal = 0xFF000000 | ThemeColor.TaskList_Color_Teal.defaultColor;
        // stored joins the name and the colour read as an int, so a full-alpha colour compares as
        // the same negative int as teal.
        assertEquals("Work & travel " + teal, stored(work));

        // The list and the reopened editor show both; Cancel and back store nothing.
        calendars = Robolectric.buildActivity(SettingsActivityCalendars.class, open).setup().get();
        // The rebuilt list shows the new name, which proves it rebinds from the provider.
        row(calendars.findViewById(R.id.calendars_list), R.id.subtitle, "Work & travel").findViewById(R.id.sub_row).performClick();
        activity = Robolectric.buildActivity(SettingsActivityEditCalendar.class, shadowOf(calendars).getNextStartedActivity()).setup().get();
        assertEquals("Work & travel", ((TextView) activity.findViewById(R.id.calendar_name)).getText().toString());
        // The reopened editor shows the stored colour as the background of its swatch.
        assertEquals(teal, ((ColorDrawable) activity.findViewById(R.id.calendar_color).getBackground()).getColor());
        activity.findViewById(R.id.wf_calendar_edit_color).performClick();
        pick("Purple");
        // A colour picked and then cancelled, and later one picked and then left with back, must
        // both leave the provider row unchanged.
        activity.findViewById(R.id.wf_cancel_tasklist).performClick();
        activity = edit(app, work);
        activity.findViewById(R.id.wf_calendar_edit_color).performClick();
        pick("Purple");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        // Both the name and the colour are still those from the first save.
        assertEquals("Work & travel " + teal, stored(work));

        // A read-only calendar takes the colour but keeps its name.
        activity = edit(app, holidays);
        ((TextView) activity.findViewById(R.id.calendar_name)).setText("Mine");
        activity.findViewById(R.id.wf_calendar_edit_color).performClick();
        pick("Teal");
        activity.findViewById(R.id.reset_calendar).performClick();
        // The read-only calendar keeps the name Holidays, not Mine, but its colour is Teal.
        assertEquals("Holidays " + teal, stored(holidays));
    }

    /** The calendar's row in the provider: its name and colour. */
    static String stored(long calendarId) {
        // Queries the single calendar row by id for its name and colour.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                new String[] { "calendar_displayName", "calendar_color" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            // moveToFirst fails the assert if the id has no row.
            return c.getString(0) + " " + c.getInt(1);
        }
    }

    @Test
    public void returnAfterAnAccountsSyncChangedElsewhere() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test installs the stub providers itself, except colourAndName, which goes through
        // MainScreen.start.
        StubProviders.install(app);
        Account ann = new Account("ann@example.com", "com.example");
        Account bob = new Account("bob@example.com", "com.example");
        shadowOf(AccountManager.get(app)).addAccount(ann);
        shadowOf(AccountManager.get(app)).addAccount(bob);
        insertCalendar("Home", 700);
        insertCalendar("bob@example.com", "Club", 700);
        ContentResolver.setSyncAutomatically(ann, "com.android.calendar", true);
        ContentResolver.setSyncAutomatically(bob, "com.android.calendar", true);
        ActivityController<SettingsActivityCalendars> controller = Robolectric.buildActivity(SettingsActivityCalendars.class).setup();
        RecyclerView rows = controller.get().findViewById(R.id.calendars_list);
        // The first lookup lays out the list, with Bob's switch bound while his sync is on.
        row(rows, R.id.title, "bob@example.com");

        // The system's sync settings turn Bob's calendar sync off; the user comes back.
        ContentResolver.setSyncAutomatically(bob, "com.android.calendar", false);
        // Pausing and resuming is the user's return to the screen. The switch can change only if
        // the screen reads sync state again on resume.
        controller.pause().resume();
        View bobRow = row(rows, R.id.title, "bob@example.com");
        assertFalse(((SwitchCompat) bobRow.findViewById(R.id.switch_widget)).isChecked());
        // Ann's sync is untouched, so rebinding Bob's row writes nothing to the other account.
        assertTrue(ContentResolver.getSyncAutomatically(ann, "com.android.calendar"));
    }
}
