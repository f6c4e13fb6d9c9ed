/*
 * Drives the settings screens built on PreferenceActivity, over the StubProviders tasks setup
 * installed before each test. open starts PrefsActivity showing one PreferenceFragment. pickTimes
 * plays through the BeginEndTimeActivity that the work hours fragment starts and returns its
 * result intent, which the test passes to onActivityResult by hand. The tests cover the header
 * list and the tutorial header, picking the default calendar, checking and saving work hours, the
 * morning alarm those hours move, and the about, debug and contact screens. State flows through
 * Prefs, Config and the Robolectric shadows of started activities, toasts and alarms.
 */
package com.ixvoria.goodjob.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.ixvoria.goodjob.about.AboutActivity;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.tutos.TutoActivity;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.notification.NotificationCenter;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The older settings: headers, the default calendar picked in its list, work hours edited in BeginEndTimeActivity. */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubProviders.installWithTasks(app);
    }

    /**
     * Inserts a hidden calendar that syncs (visible 0, sync_events 1) under the account the first
     * test registers, with the given access level, and returns its id. In CalendarContract, 700 is
     * the owner level and 200 the read level.
     */
    long insertCalendar(String name, int accessLevel) {
        ContentValues values = new ContentValues();
        values.put("account_name", "ann@example.com");
        values.put("account_type", "com.example");
        values.put("calendar_displayName", name);
        values.put("calendar_color", 0xff3366cc);
        values.put("calendar_access_level", accessLevel);
        values.put("visible", 0);
        values.put("sync_events", 1);
        return ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values));
    }

    <T extends PreferenceFragment> T open(Class<T> fragment) {
        // EXTRA_SHOW_FRAGMENT makes the activity show the named fragment directly, so the first
        // fragment in the manager should be the one asked for. The cast throws if it is not.
        PreferenceActivity activity = Robolectric.buildActivity(PrefsActivity.class, new Intent(app, PrefsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())).setup().get();
        return fragment.cast(activity.getFragmentManager().getFragments().get(0));
    }

    @Test
    public void headersTutorialResetAndDefaultCalendar() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.example"));
        // Home and Work get owner access. Holidays gets read access, so the calendar list must
        // show it disabled.
        long home = insertCalendar("Home", 700);
        long work = insertCalendar("Work", 700);
        insertCalendar("Holidays", 200);

        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        ListAdapter headers = prefs.getListAdapter();
        String[] titles = new String[headers.getCount()];
        // Titles are resolved against the app resources, because a header may hold a title
        // resource instead of plain text.
        for (int i = 0; i < titles.length; i++) {
            titles[i] = String.valueOf(((PreferenceActivity.Header) headers.getItem(i)).getTitle(app.getResources()));
        }
        assertEquals("[Calendars, Tasks, Work hours, Skin, Notifications, Show the tutorial again]",
                java.util.Arrays.toString(titles));

        // The tutorial header resets the overlays and opens the tutorial.
        Prefs.setOverlayDisplayed(app, Prefs.Overlay.MAIN_SCREEN, true);
        // Clicks the last header, the tutorial one: with six headers, titles.length - 1 is 5.
        prefs.onHeaderClick((PreferenceActivity.Header) headers.getItem(titles.length - 1), titles.length - 1);
        // The MAIN_SCREEN flag was set to true just before and must now read false. Because
        // getBoolean defaults to true, a missing key would also fail this check.
        assertFalse(Prefs.getPrefs(app).getBoolean("MAIN_SCREEN", true));
        Intent tuto = shadowOf(prefs).getNextStartedActivity();
        assertEquals(TutoActivity.class.getName(), tuto.getComponent().getClassName());
        assertEquals("frommenus", tuto.getAction());
        // After starting the tutorial with the action frommenus, the settings activity finishes
        // itself.
        assertTrue(prefs.isFinishing());

        // Calendars: the default calendar row opens its list; picking Work makes it the
        // default, busy and displayed. The read-only calendar can't be picked.
        assertEquals(Long.valueOf(home), Config.getDefaultCalendar(app));
        // Before any pick, the default is Home, the first calendar inserted.
        PrefsActivity.CalendarPrefsFragment calendars = open(PrefsActivity.CalendarPrefsFragment.class);
        // The default calendar preference starts DefaultCalendarActivity. The intent it started is
        // used to build that activity here.
        calendars.onPreferenceTreeClick(calendars.getPreferenceScreen(), calendars.findPreference("calendar_default"));
        Intent pick = shadowOf(calendars.getActivity()).getNextStartedActivity();
        DefaultCalendarActivity list = Robolectric.buildActivity(DefaultCalendarActivity.class, pick).setup().get();
        ListView rows = list.getListView();
        assertEquals(3, rows.getAdapter().getCount());
        int workRow = -1;
        for (int i = 0; i < 3; i++) {
            // Each row is built by the adapter, and the name is read through the radio button's
            // parent. Only the radio for Holidays, with read access, must be disabled.
            RadioButton radio = rows.getAdapter().getView(i, null, rows).findViewById(R.id.radioButton);
            String name = ((android.widget.TextView) ((android.view.View) radio.getParent()).findViewById(R.id.calendar_name)).getText().toString();
            assertEquals(!name.equals("Holidays"), radio.isEnabled());
            if (name.equals("Work")) {
                // Checking the radio alone makes Work the default: no OK button is pressed before
                // the check below.
                radio.setChecked(true);
            }
        }
        assertEquals(Long.valueOf(work), Config.getDefaultCalendar(app));
        // Work joins the busy calendars; Home, busy before, stays busy.
        assertEquals("[" + work + ", " + home + "]", java.util.Arrays.toString(Config.getBusyCalendarIds(app)));
        assertEquals("Work is the default calendar, so it is now displayed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workHoursPickedInBeginEndTimeAreCheckedThenSaved() {
        WorkHoursPrefsFragment fragment = open(WorkHoursPrefsFragment.class);
        // The hours preference starts BeginEndTimeActivity for a result. It passes the current
        // begin and end as extras, which are the defaults here because nothing has been saved yet.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("workhours_hours"));
        Intent pick = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(WorkHours.getDefaultDayBegin(), pick.getIntExtra("begin", -1));
        assertEquals(WorkHours.getDefaultDayEnd(), pick.getIntExtra("end", -1));

        // A made-up mistake: 8:00 to 9:30 is under the two hours the work day needs.
        Intent tooShort = pickTimes(pick, 8, 0, 9, 30);
        // Called by hand with the fragment's request code. The 1.5-hour span is rejected with a
        // toast, and Monday keeps the default begin.
        fragment.onActivityResult(WorkHoursPrefsFragment.WORKHOURS_BEGIN_END_REQUEST_CODE, Activity.RESULT_OK, tooShort);
        assertEquals("Work hours must last at least two hours", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(WorkHours.getDefaultDayBegin()), Config.getWorkHours(app).getDayBegin(Calendar.MONDAY));

        Intent ok = pickTimes(pick, 8, 0, 17, 0);
        // 8:00 to 17:00 is saved: Monday begins at 8 * 3600000 = 28800000 ms and Friday ends at 17
        // * 3600000 = 61200000 ms, and the common slots keep a lunch break.
        fragment.onActivityResult(WorkHoursPrefsFragment.WORKHOURS_BEGIN_END_REQUEST_CODE, Activity.RESULT_OK, ok);
        WorkHours saved = Config.getWorkHours(app);
        assertEquals(Integer.valueOf(8 * 3600000), saved.getDayBegin(Calendar.MONDAY));
        assertEquals(Integer.valueOf(17 * 3600000), saved.getDayEnd(Calendar.FRIDAY));
        assertTrue(saved.getCommonSlots().hasLunchBreak());
    }

    @Test
    public void newWorkHoursMoveTheMorningAlarm() {
        WorkHoursPrefsFragment fragment = open(WorkHoursPrefsFragment.class);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("workhours_hours"));
        Intent pick = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        fragment.onActivityResult(WorkHoursPrefsFragment.WORKHOURS_BEGIN_END_REQUEST_CODE, Activity.RESULT_OK,
                pickTimes(pick, 7, 0, 17, 0));
        // The morning notice follows the hours just saved, not the ones before.
        ShadowAlarmManager.ScheduledAlarm morning = null;
        // Scans every scheduled alarm and keeps the last one whose saved intent has the
        // NOTIFICATION_TIME_MORNING action. If none matches, morning stays null and the next lines
        // throw.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (NotificationCenter.NOTIFICATION_TIME_MORNING.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                morning = alarm;
            }
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(morning.getTriggerAtMs());
        // The hours just saved begin at 7:00, and the morning alarm fires in that hour.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aboutDebugAndContactScreens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text must match exactly, while the build text is checked only for its start.
        assertEquals("Version 3.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.textViewRevision)).getText().toString().startsWith("Build 6032, "));

        // Debug: its buttons (wired in the layout) reset the launch and open the time buckets grid.
        Prefs.forceRevisionNumber(app, 6032);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ViewGroup page = debug.findViewById(R.id.debug_main_page);
        // Clicks only the buttons whose text matches one of the two debug strings. Other children
        // get empty text, so they never match.
        for (int i = 0; i < page.getChildCount(); i++) {
            CharSequence text = page.getChildAt(i) instanceof Button ? ((Button) page.getChildAt(i)).getText() : "";
            if (text.equals(app.getString(R.string.debug_first_launch)) || text.equals(app.getString(R.string.debug_time_buckets))) {
                page.getChildAt(i).performClick();
            }
        }
        // After the first-launch button, Prefs reports a first launch again.
        assertTrue(Prefs.isFirstLaunch(app));
        TimeBucketsActivity buckets = Robolectric.buildActivity(TimeBucketsActivity.class,
                shadowOf(debug).getNextStartedActivity()).setup().get();
        // The grid must hold exactly 7 * 48 = 336 children.
        assertEquals(7 * 48, ((GridLayout) buckets.findViewById(R.id.grid_layout)).getChildCount());

        // Contact us: its "like" header shows LikeZimeFragment, whose rate row sends the store
        // page to the main screen.
        ContactUsActivity like = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The contact screen lists two headers, and the like header is at index 0.
        assertEquals(2, like.getListAdapter().getCount());
        like.onHeaderClick((PreferenceActivity.Header) like.getListAdapter().getItem(0), 0);
        // Runs the fragment switch queued by onHeaderClick at once, so the fragment can be fetched
        // on the next line.
        like.getFragmentManager().executePendingTransactions();
        LikeZimeFragment fragment = (LikeZimeFragment) like.getFragmentManager().getFragments().get(0);
        android.preference.Preference rate = fragment.findPreference(app.getString(R.string.settings_rate_on_store));
        assertEquals("Rate on Google Play", rate.getTitle().toString());
        // Tapping the rate row starts ZimeActivity with the store page uri as its data.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), rate);
        Intent store = shadowOf(like).getNextStartedActivity();
        assertEquals(ZimeActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getData().toString().endsWith("details?id=com.ixvoria.zime"));
    }

    /** BeginEndTimeActivity started with the fragment's intent, its pickers set, its one OK item pressed. */
    Intent pickTimes(Intent pick, int beginHour, int beginMinute, int endHour, int endMinute) {
        // Built from the intent the fragment started, so the begin and end extras reach the
        // activity.
        BeginEndTimeActivity times = Robolectric.buildActivity(BeginEndTimeActivity.class, pick).setup().get();
        TimePicker begin = times.findViewById(R.id.beginLayout).findViewById(R.id.timePicker);
        TimePicker end = times.findViewById(R.id.endLayout).findViewById(R.id.timePicker);
        begin.setHour(beginHour);
        begin.setMinute(beginMinute);
        end.setHour(endHour);
        end.setMinute(endMinute);
        // RoboMenu collects the items that onCreateOptionsMenu adds. There must be exactly one,
        // and selecting it must set RESULT_OK along with the result intent.
        Menu menu = new RoboMenu(times);
        times.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        times.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Activity.RESULT_OK, shadowOf(times).getResultCode());
        return shadowOf(times).getResultIntent();
    }
}
