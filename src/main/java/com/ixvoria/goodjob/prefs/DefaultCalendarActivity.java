package com.ixvoria.goodjob.prefs;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.MenuItem;

import com.ixvoria.zime.R;

/**
 * Picks the default calendar (opened from the calendar settings, key calendar_default).
 */
public class DefaultCalendarActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_calendar_default_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setListAdapter(new DefaultCalendarAdapter(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
