/*
 * Lists the device calendars in a recycler view and shows a banner when the system-wide sync
 * switch is off. onCreate builds the adapter and onResume refills the same adapter, so both paths
 * run the same steps: read the accounts, refresh the calendar cache, filter it, sort it, then
 * update the sync banner.
 */
package com.ixvoria.zenday.settings;

import preferences.BaseSettingsActivity;
import app.calendar.ui.CalendarListAdapter;
import app.pool.FragmentRegistry;
import app.ui.click.ClickDispatcher;

import calendar.CalendarRequestManager;
import calendar.ItemComparator;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Locale;

public class SettingsActivityCalendars extends BaseSettingsActivity
{
    public static final int REQUEST_CODE = 0;
    /**
     * Kept so onResume can refill the adapter that onCreate attached, rather than building a new
     * one.
     */
    public CalendarListAdapter adapter;

    public SettingsActivityCalendars()
    {
        super(0);
    }

    public final @Override
    void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendars);

        setTitle(R.string.calendars_title);

        RecyclerView list = findViewById(R.id.calendars_list);
        list.setLayoutManager(new LinearLayoutManager(this));

        CalendarListAdapter adapter = new CalendarListAdapter();
        adapter.accounts = AccountManager.get(this).getAccounts();
        CalendarRequestManager helper = FragmentRegistry.getInstance(this).getHelper();
        // The refresh must come before filterCalendars so that the filter reads the current cache
        // and not a stale one.
        helper.refreshCalendars(this);
        adapter.calendars = helper.filterCalendars(this, false, false, false);
        // Sorts in place with the device locale, so the order follows local collation rather than
        // raw string order.
        Collections.sort(adapter.calendars, new ItemComparator(0, Locale.getDefault()));
        this.adapter = adapter;
        list.setAdapter(adapter);

        updateSyncBanner();
    }

    /**
     * Runs on every return to the screen, so changes made elsewhere, such as in the calendar
     * editor or the system sync settings, show up here.
     */
    public final @Override void onResume()
    {
        super.onResume();

        updateSyncBanner();

        CalendarListAdapter adapter = this.adapter;
        adapter.accounts = AccountManager.get(this).getAccounts();
        CalendarRequestManager helper = FragmentRegistry.getInstance(this).getHelper();
        helper.refreshCalendars(this);
        adapter.calendars = helper.filterCalendars(this, false, false, false);
        Collections.sort(adapter.calendars, new ItemComparator(0, Locale.getDefault()));
        // The accounts and calendars fields are replaced with new objects, so the list redraws
        // only after this notification.
        adapter.notifyDataSetChanged();
    }

    /**
     * The banner is shown only while master sync is off; its action button gets a fresh listener
     * each time the banner is shown.
     */
    public final void updateSyncBanner()
    {
        boolean isSync = ContentResolver.getMasterSyncAutomatically();
        View syncBanner = findViewById(R.id.w_message_bar);
        if (isSync)
        {
            syncBanner.setVisibility(View.GONE);
        }
        else
        {
            syncBanner.setVisibility(View.VISIBLE);
            findViewById(R.id.w_message_bar_action).setOnClickListener(new ClickDispatcher(2, this));
        }
    }
}
