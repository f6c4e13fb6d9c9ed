/*
 * Base screen for the calendar lists: each subclass passes its title to the constructor and builds
 * the list's adapter in createAdapter, which onCreate calls once per creation.
 */
package com.ixvoria.goodjob.prefs;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListAdapter;

/**
 * The calendar lists of the calendar settings: a title, the list's adapter and the up button.
 */
public abstract class CalendarListActivity extends ListActivity {
    private final int titleId;

    protected CalendarListActivity(int titleId) {
        this.titleId = titleId;
    }

    protected abstract ListAdapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleId);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setListAdapter(createAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button just closes the screen, returning to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
