package com.ixvoria.goodjob.prefs;

import android.widget.ListAdapter;

import com.ixvoria.zime.R;

/**
 * Chooses the calendars whose events keep tasks away (opened from the calendar settings).
 */
public class BusyCalendarsActivity extends CalendarListActivity {

    public BusyCalendarsActivity() {
        super(R.string.setting_calendars_busy_title);
    }

    @Override
    protected ListAdapter createAdapter() {
        return new BusyCalendarsAdapter(this);
    }
}
