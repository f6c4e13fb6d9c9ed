package com.ixvoria.goodjob.prefs;

import android.widget.ListAdapter;

import com.ixvoria.zime.R;

/**
 * Chooses the synced accounts and calendars (opened from the calendar settings).
 */
public class SyncedCalendarsActivity extends CalendarListActivity {

    public SyncedCalendarsActivity() {
        super(R.string.setting_calendars_sync_title);
    }

    @Override
    protected ListAdapter createAdapter() {
        return new SyncedCalendarsAdapter(this);
    }
}
