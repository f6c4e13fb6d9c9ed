/*
 * Edits one device calendar: onCreate resolves the calendar from the id in the intent and finds
 * the matching device account. It closes the screen if either is missing, then fills in the name
 * and colour views and the default, sync, visible and busy switches. The switches get listeners
 * that reference one another, and two buttons get save listeners. updateCalendarSettings writes
 * the sync and visible flags, the name and the colour back to that calendar's row in the calendar
 * provider.
 */
package com.ixvoria.zenday.settings;

import preferences.BaseSettingsActivity;
import app.calendar.ui.ClickActionListener;
import app.calendar.ui.PreferenceCheckListener;
import app.calendar.ui.SaveCalendarClickListener;
import app.calendar.ui.SwitchSyncListener;
import preferences.ToggleCheckListener;
import app.pool.FragmentRegistry;
import app.tasks.CalendarHelper;
import app.ui.ViewHelper;

import calendar.CalendarInfo;
import calendar.CalendarRequestManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class SettingsActivityEditCalendar extends BaseSettingsActivity
{
    public static final int REQUEST_CODE = 0;

    public CalendarInfo calendar;
    public boolean isPrimary;
    public Account account;

    public SettingsActivityEditCalendar()
    {
        super(0);
    }

    public final @Override
    void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        setTitle(R.string.calendar_title);

        // -1 is used when the intent carries no calendarId extra.
        long calendarId = getIntent().getLongExtra("calendarId", -1L);

        Context context = getBaseContext();
        CalendarRequestManager helper = FragmentRegistry.getInstance(context).getHelper();
        helper.refreshCalendars(context);
        calendar = CalendarRequestManager.findCalendarById(helper.calendars, calendarId);

        // An account matches only when both its name and its type equal the calendar's; the null
        // check keeps the loop from dereferencing a calendar that was not found.
        for (Account account : AccountManager.get(context).getAccounts())
        {
            if (calendar != null && account.name.equals(calendar.accountName) && account.type.equals(calendar.accountType))
            {
                this.account = account;
                break;
            }
        }

        // Finishing and returning here stops any of the view setup below from running without a
        // calendar and its account.
        if (calendar == null || account == null)
        {
            finish();
            return;
        }

        // The stored default may be absent (null), and in that case no calendar counts as primary.
        Long defaultCalendarId = ViewHelper.getDefaultCalendarId(this);
        isPrimary = defaultCalendarId != null && defaultCalendarId.longValue() == calendar.rowId;

        TextView name = findViewById(R.id.calendar_name);
        name.setText(calendar.displayName);
        // The same 500 threshold gates the name write in updateCalendarSettings, so a name that
        // can't be edited here is never written back.
        boolean canRename = calendar.accessLevel >= 500;
        name.setFocusable(canRename);
        name.setFocusableInTouchMode(canRename);
        findViewById(R.id.wf_rename_calendar).setEnabled(canRename);
        View colorView = findViewById(R.id.calendar_color);
        colorView.setBackgroundColor(calendar.displayColor);
        findViewById(R.id.wf_calendar_edit_color).setOnClickListener(new ClickActionListener(this, 1, colorView));

        SwitchCompat setDefault = findViewById(R.id.calendar_default_switch);
        SwitchCompat sync = findViewById(R.id.calendar_sync_switch);
        SwitchCompat visible = findViewById(R.id.calendar_visible_switch);
        SwitchCompat busy = findViewById(R.id.calendar_busy_switch);

        // For the primary calendar, the default, sync and visible switches show their state but
        // are disabled and get no listener, so this screen can't unset, unsync or hide it. The
        // busy switch below is wired in both cases.
        setDefault.setChecked(isPrimary);
        if (isPrimary)
        {
            setDefault.setEnabled(false);
        }
        else
        {
            // The listener is given the sync switch, so changing the default can act on it.
            setDefault.setOnCheckedChangeListener(new PreferenceCheckListener(0, sync));
        }

        sync.setChecked(calendar.isSyncEvents(this));
        if (isPrimary)
        {
            sync.setEnabled(false);
        }
        else
        {
            // The sync and visible listeners each take the other two toggles plus the default
            // switch, and they differ only in the final mode argument, 0 or 1.
            sync.setOnCheckedChangeListener(new SwitchSyncListener(visible, busy, setDefault, 0));
        }

        visible.setChecked(calendar.isVisible(this));
        if (isPrimary)
        {
            visible.setEnabled(false);
        }
        else
        {
            visible.setOnCheckedChangeListener(new SwitchSyncListener(sync, busy, setDefault, 1));
        }

        // Busy is true only when this calendar's row id appears in the stored busy ids; for
        // example, ids {3, 7} with rowId 7 give true.
        boolean busyStatus = false;
        long id = calendar.rowId;
        for(long calId : CalendarHelper.getBusyCalendarIds(this))
        {
            if (calId == id)
            {
                busyStatus = true;
                break;
            }
        }
        busy.setChecked(busyStatus);
        busy.setOnCheckedChangeListener(new ToggleCheckListener(sync, 1, visible));

        // Both buttons use the same listener class, told apart by the mode argument, 0 or 1.
        findViewById(R.id.wf_cancel_tasklist).setOnClickListener(new SaveCalendarClickListener(this, 0));
        findViewById(R.id.reset_calendar).setOnClickListener(new SaveCalendarClickListener(this, 1));
    }

    /**
     * Writes the calendar's sync and visible flags, its name and its colour to its row. A null sync
     * keeps the calendar's current sync value. Visible has no such fallback, and it
     * must be non-null because it is unboxed.
     */
    public static void updateCalendarSettings(Context context, CalendarInfo calendar, Boolean sync, Boolean visible)
    {
        // Example: with sync null and the calendar currently syncing, sync becomes TRUE and
        // sync_events is written as 1.
        if (sync == null)
        {
            sync = Boolean.valueOf(calendar.isSyncEvents(context));
        }

        ContentResolver resolver = context.getContentResolver();
        int val;
        ContentValues values = new ContentValues();

        // The calendar provider stores these flags as integers, so each Boolean is written as 1 or
        // 0.
        val = sync.booleanValue() ? 1 : 0;
        values.put("sync_events", val);
        Log.i("SettingsActivityEditCalendar",  "set Sync " + val);

        val = visible.booleanValue() ? 1 : 0;
        values.put("visible", val);
        Log.i("SettingsActivityEditCalendar",  "set Visible " + val);

        // The name only where the calendar can be renamed (access level 500 or more); the colour
        // picked in the editor always.
        if (calendar.accessLevel >= 500)
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar.displayName);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, calendar.displayColor);

        // The row id is appended to the calendars URI with no selection, so the update targets
        // that single calendar row.
        resolver.update(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendar.rowId), values, null, null);
    }
}
