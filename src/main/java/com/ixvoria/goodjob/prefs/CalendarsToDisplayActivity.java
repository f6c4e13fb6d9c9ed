package com.ixvoria.goodjob.prefs;

import android.widget.ListAdapter;

import com.ixvoria.zime.R;

/**
 * Chooses the calendars to display (opened from the calendar settings and the drawer).
 */
public class CalendarsToDisplayActivity extends CalendarListActivity {

    public CalendarsToDisplayActivity() {
        super(R.string.setting_calendars_visible_title);
    }

    @Override
    protected ListAdapter createAdapter() {
        return new CalendarsToDisplayAdapter(this);
    }
}
