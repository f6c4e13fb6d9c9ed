package com.ixvoria.goodjob.prefs;

import android.widget.ListAdapter;

import com.ixvoria.zime.R;

/**
 * Picks the default calendar (opened from the calendar settings, key calendar_default).
 */
public class DefaultCalendarActivity extends CalendarListActivity {

    public DefaultCalendarActivity() {
        super(R.string.setting_calendar_default_title);
    }

    @Override
    protected ListAdapter createAdapter() {
        return new DefaultCalendarAdapter(this);
    }
}
