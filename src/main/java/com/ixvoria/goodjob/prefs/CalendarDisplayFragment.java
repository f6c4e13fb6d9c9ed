/*
 * Loads the calendar display preference screen and at once opens the visible-calendars dialog;
 * because show() is used, closing that dialog also finishes the hosting activity.
 */
package com.ixvoria.goodjob.prefs;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ixvoria.zime.R;

public class CalendarDisplayFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_calendars_display);

        VisibleCalendarsListPreference lp = (VisibleCalendarsListPreference)getPreferenceManager().findPreference("calendars_new_visible_action");
        lp.show(getActivity());
    }

}
