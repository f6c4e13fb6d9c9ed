package com.ixvoria.goodjob.prefs;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.MenuItem;

import com.ixvoria.zime.R;

/**
 * Chooses the synced accounts and calendars (opened from the calendar settings).
 */
public class SyncedCalendarsActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_calendars_sync_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setListAdapter(new SyncedCalendarsAdapter(this));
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
