/*
 * Hosts the app's settings as a header list: headers come from an XML resource, plus a
 * notification header inserted just before the last entry, and each header opens one of the
 * fragments that isValidFragment allows. Clicking the tutorial header resets tutorials, closes
 * settings and starts the tutorial activity. The nested calendar fragment shows the default
 * calendar's name as a summary, opens separate activities for the calendar sub-settings, and
 * refreshes that summary when the user comes back. Two static helpers refresh tasks through the
 * shared task request manager and check a default calendar id against a calendar list.
 */
package com.ixvoria.goodjob.prefs;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.CalendarContract.Calendars;
import android.view.MenuItem;

import com.ixvoria.display.prefs.SkinPrefsFragment;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.lib.tasksprovider.ui.TasksPrefsFragment;
import com.ixvoria.tutos.TutoActivity;
import com.ixvoria.zime.R;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PrefsActivity extends PreferenceActivity {

    private final boolean enteringMonkeyTestingOn = false;

    public PrefsActivity() {
        super();
    }

    /**
     * Package-private; logs only when calendar debug logging is enabled, then asks the shared task
     * request manager to refresh.
     */
    static void triggerTaskUpdate(final Context context) {
        if (Debug.isLoggableDebug(Debug.LogType.CALENDAR)) {
            Debug.log(Debug.LogType.CALENDAR, "PrefsActivity.triggerTaskUpdate");
        }
        SharedInstances.get(context).getTaskRequestManager().refresh(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setTitle(R.string.settings_title);
        super.onCreate(savedInstanceState);
        // The up arrow's click arrives as android.R.id.home in onOptionsItemSelected, which treats
        // it as back.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onHeaderClick(final Header header, final int position) {
        super.onHeaderClick(header, position);
        // see XML headers file for ids
        if (header.id == R.id.prefs_general_tuto) {
            // Tutorial progress is reset first, then this screen is closed before the tutorial
            // activity is launched with the frommenus action.
            Prefs.resetTutorials(this);
            finish();

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), TutoActivity.class);
            // If the tutorial activity is already in the task, the activities above it are cleared
            // and that instance is reused instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("frommenus");

            startActivity(intent);
        }
    }

    /**
     * Returns true only when the id matches a calendar in the list that is both synced and
     * writable, and as a side effect makes that calendar visible. A null or empty list, a null id,
     * an id not in the list, or a match that is unsynced or read-only all give false. Example:
     * list ids {3, 7} with 7 synced but read-only and id 7 gives false.
     */
    public static boolean checkDefaultCalendarIntegrity(final Context context,
            final Vector<CalendarInfo> calendars, final Long calendarId) {
        // we can just check here that the id is within the fetched list and
        // synched
        if (calendars == null || calendars.size() == 0) {
            return false;
        }

        if (calendarId == null) {
            return false;
        }

        // The first calendar with a matching id decides the result; later entries with the same id
        // are never checked.
        for (int i = 0; i < calendars.size(); i++) {
            final CalendarInfo calendar = calendars.elementAt(i);
            // longValue compares primitives, so the Long is not compared by object identity.
            if (calendar.getId() == calendarId.longValue()) {
                if (calendar.isSynched(context) && calendar.isWritable()) {
                    // make sure the default calendar is shown
                    calendar.setVisible(context, true);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void onBuildHeaders(final List<Header> target) {
        loadHeadersFromResource(R.xml.prefs_headers, target);

        // notification header goes just before the last one
        final Header hellefheader = new Header();
        // This class name must also pass isValidFragment, which lists NotificationPrefsFragment.
        hellefheader.fragment = NotificationPrefsFragment.class.getName();
        hellefheader.title = getResources().getString(R.string.notification);
        hellefheader.iconRes = R.drawable.settings_notifications;
        // Inserting at size minus one keeps the resource's last header last. Example: 4 headers
        // from XML puts this one at index 3, as the 4th of 5. This needs the resource to yield at
        // least one header, or the index is -1.
        target.add(target.size() - 1, hellefheader);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a sub-screen, so the task provider gets
        // the current task list colours.
        SharedInstances.sendTaskListColorsToTaskProvider(getBaseContext());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A preference fragment for the calendar settings.
     */
    public static class CalendarPrefsFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener {

        /**
         * The first resume is skipped because onCreate has just built the summary. Later resumes,
         * such as a return from DefaultCalendarActivity, rebuild it so a changed default shows.
         */
        private boolean firstResume = true;

        /**
         * Queries the calendar provider for the row with that id. It returns the display name,
         * else the account name, else "Calendar <id>" in the default locale. A null id gives null,
         * which clears the summary. Example: id 12 with no matching row gives "Calendar 12".
         */
        private String getCalendarName(final Long calendarId) {
            if (calendarId == null) {
                return null;
            }

            // Projection array. Creating indices for this array instead of
            // doing dynamic lookups improves performance.
            final String[] EVENT_PROJECTION = new String[] {
                    Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_NAME
            };

            // Run query
            final Cursor cur = getActivity().getContentResolver().query(
                    ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId.longValue()),
                    EVENT_PROJECTION, null, null,
                    null);

            String calendarName = null;
            if (cur != null) {
                if (cur.moveToFirst()) {
                    // Column indexes follow the projection order: 0 is the display name and 1 is
                    // the account name.
                    calendarName = cur.getString(0);

                    if (calendarName != null) {
                        cur.close();
                        return calendarName;
                    }
                    // fall back to the account name
                    calendarName = cur.getString(1);
                    if (calendarName != null) {
                        cur.close();
                        return calendarName;
                    }

                }
                // Every normal path that got a non-null cursor closes it: the two early returns
                // and this one.
                cur.close();
            }
            // Also reached when the row exists but both names are null.
            return String.format(Locale.getDefault(), "Calendar %d", calendarId.longValue());
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be inflated before findPreference can find calendar_default.
            addPreferencesFromResource(R.xml.prefs_calendars);
            findPreference("calendar_default").setOnPreferenceChangeListener(this);
            buildListPreferences();
        }

        @Override
        public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
                final Preference preference) {
            // Each known key opens its own activity and returns true to consume the click; other
            // keys fall through to the superclass. The sync entry's key comes from a string
            // resource instead of a literal.
            if (preference.getKey().equals("calendar_default")) {
                startActivity(new Intent(this.getActivity(), DefaultCalendarActivity.class));
                return true;
            } else if (preference.getKey().equals(getString(R.string.setting_calendars_sync_title))) {
                startActivity(new Intent(this.getActivity(), SyncedCalendarsActivity.class));
                return true;
            } else if (preference.getKey().equals("calendars_visible_action")) {
                startActivity(new Intent(this.getActivity(), CalendarsToDisplayActivity.class));
                return true;
            } else if (preference.getKey().equals("calendars_busy_action")) {
                startActivity(new Intent(this.getActivity(), BusyCalendarsActivity.class));
                return true;
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        private void buildListPreferences() {
            buildListPreferences(Prefs.getDefaultCalendar(getActivity()));
        }

        private void buildListPreferences(final Long prefsCal) {
            final Preference prefCal = findPreference("calendar_default");

            // A null name clears the summary.
            prefCal.setSummary(getCalendarName(prefsCal));
        }

        @Override
        public void onResume() {
            super.onResume();
            if (firstResume) {
                firstResume = false;
            } else {
                buildListPreferences();
            }
        }

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            // Accepts every change without checking it; the summary is refreshed on resume
            // instead.
            return true;
        }
    }

    @Override
    protected boolean isValidFragment(final String fragmentName) {
        // Only these five fragment classes may be loaded from a header or an intent, and
        // PreferenceActivity rejects any other. A new settings fragment must be added here.
        return CalendarPrefsFragment.class.getName().equals(fragmentName)
                || TasksPrefsFragment.class.getName().equals(fragmentName)
                || WorkHoursPrefsFragment.class.getName().equals(fragmentName)
                || SkinPrefsFragment.class.getName().equals(fragmentName)
                || NotificationPrefsFragment.class.getName().equals(fragmentName);
    }

}
