/*
 * Edits the weekly work schedule: which days are work days, the common daily begin and end, and an
 * optional lunch break. Each edit builds a modified clone of the current WorkHours and passes it
 * to validate. On success validate stores the clone in Config, ConfigCommon and SharedInstances
 * and makes it current. Either way, getSettings then redraws the summaries and checkbox states
 * from the current value. Time ranges are picked in BeginEndTimeActivity, started for a result
 * that comes back through onActivityResult under one of two request codes. A lunch break is the
 * gap between two common slots.
 */
package com.ixvoria.goodjob.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.goodjob.tasksprovider.impl.ConfigCommon;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;
import com.ixvoria.goodjob.tasksprovider.utils.DateTimeUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.CompatUtils;
import com.ixvoria.zime.R;
import com.ixvoria.zime.notification.NotificationCenter;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Listens for changes to the days list and the lunch-break checkbox, and handles taps on the two
 * hours rows itself.
 */
public class WorkHoursPrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
    static final String TAG = LogUtils.tag("WorkHoursPrefs");

    @SuppressWarnings("unused")
    Calendar calendar = Calendar.getInstance();

    /**
     * The last break read from the stored slots, in milliseconds of the day. Both fields are set
     * together, so the end is non-null whenever the begin is. They are kept after the break is
     * switched off, so the disabled hours row can still show the break and re-enabling it reuses
     * it.
     */
    Integer lastLunchBreakBegin;
    Integer lastLunchBreakEnd;
    
    /**
     * The two codes let onActivityResult tell apart the two BeginEndTimeActivity launches.
     */
    static final int WORKHOURS_BEGIN_END_REQUEST_CODE = 1;
    static final int LUNCHBREAK_BEGIN_END_REQUEST_CODE = 2;
    
    String keyWorkDays;
    String keyWorkHours;
    String keyLunchBreak;
    String keyLunchBreakHours;
    
    CheckBoxListPreference daysPreference;
    CheckBoxPreference     lunchBreakPreference;
    Preference             hoursPreference;
    Preference             lunchBreakHoursPreference;

    /**
     * Days in display order. Index i matches entry i and check i of daysPreference.
     */
    int[] entryDays;
    WorkHours workHours;
    DateFormat timeFormat;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Keeps the preference widgets' own state in a file named after this class. The values
        // that matter live in WorkHours, reached through Config.
        getPreferenceManager().setSharedPreferencesName(this.getClass().getName());
        
        addPreferencesFromResource(R.xml.prefs_workhours);

        Context context = getActivity();
        
        keyWorkDays        = getString(R.string.key_workhours_days);
        keyWorkHours       = getString(R.string.key_workhours_hours);
        keyLunchBreak      = getString(R.string.key_workhours_break);
        keyLunchBreakHours = getString(R.string.key_workhours_breakhours);
        
        daysPreference = (CheckBoxListPreference) findPreference(keyWorkDays);
        daysPreference.setOnPreferenceChangeListener(this);
        
        hoursPreference           = findPreference(keyWorkHours);
        lunchBreakHoursPreference = findPreference(keyLunchBreakHours);
        
        lunchBreakPreference = (CheckBoxPreference) findPreference(keyLunchBreak);
        lunchBreakPreference.setOnPreferenceChangeListener(this);

        workHours = Config.getWorkHours(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        
        // initSettings must run first, because getDaysSettings reads the entryDays array that it
        // fills.
        initSettings();
        getSettings();
    }
    
    /**
     * Linear search that returns the first index holding value, or -1 when value is absent or the
     * array is empty.
     */
    public static int indexOf(int[] a, int value)
    {
        for (int i=0; i<a.length; i++)
        {
            if (a[i] == value)
                return i;
        }
        return -1;
    }

    void initSettings()
    {
        int[] days = WorkHours.ALL_DAYS;
        CharSequence[] entries = new CharSequence[days.length];
        CharSequence[] entryValues = new CharSequence[days.length];
        entryDays = new int[days.length];
        
        // Starts the list at the locale's first day of the week and falls back to index 0 (the
        // order of ALL_DAYS) when that day is absent.
        int idx = indexOf(days, Calendar.getInstance().getFirstDayOfWeek());
        if (idx < 0)
            idx = 0;
        
        for (int i = 0; i < entries.length; ++i)
        {
            int day = days[idx];
            entryDays[i] = day;
            entryValues[i] = Integer.toString(day);
            entries[i] = CompatUtils.getDayOfWeekLongString(day);
            // Wraps around the array. With 7 days and a start index of 1, the entries take indices
            // 1, 2, 3, 4, 5, 6, 0.
            idx = (idx + 1) % days.length;
        }
        
        daysPreference.setEntries(entries);
        daysPreference.setEntryValues(entryValues);
    }
    
    void getSettings()
    {
        getDaysSettings();
        getHoursSettings();
        getBreakSettings();
    }
    
    /**
     * time is a calendar millisecond value, and only the time of day is shown.
     */
    String formatTime(long time)
    {
        return DateUtils.formatDateTime(getActivity(), time, DateUtils.FORMAT_SHOW_TIME);
    }
    
    /**
     * Both arguments are milliseconds within the day, converted to calendar time before formatting
     * as "begin - end".
     */
    String formatRange(long timeBegin, long timeEnd)
    {
        return String.format("%s - %s",
              formatTime(WorkHours.getCalendarMillisecondFromDayMillisecond(timeBegin)),
              formatTime(WorkHours.getCalendarMillisecondFromDayMillisecond(timeEnd)));
    }
        
    void getHoursSettings()
    {
        Integer beginWorkHours;
        Integer endWorkHours;
        
        WorkHours.Slots commonSlots = workHours.getCommonSlots();
        
        // The assignments sit inside a short-circuit condition, so the else branch runs only when
        // both values were read and are non-null. If any part is missing, the summary is cleared.
        if (commonSlots == null || (beginWorkHours = commonSlots.getDayBegin()) == null || (endWorkHours = commonSlots.getDayEnd()) == null)
        {
            hoursPreference.setSummary("");
        }
        else
        {
            String range = formatRange(beginWorkHours, endWorkHours);
            hoursPreference.setSummary(range);
        }
    }

    void getBreakSettings()
    {
        Integer beginLunchBreak;
        Integer endLunchBreak;
        
        WorkHours.Slots commonSlots = workHours.getCommonSlots();
        
        // The break is the gap between the end of the first slot and the begin of the second, read
        // only when hasLunchBreak is true.
        if (commonSlots == null || !commonSlots.hasLunchBreak() 
            || (beginLunchBreak = commonSlots.get(0).getEnd()) == null 
            || (endLunchBreak = commonSlots.get(1).getBegin()) == null)
        {
            // With no break, the row is disabled but still shows the remembered break if there is
            // one, and stays empty otherwise.
            lunchBreakPreference.setChecked(false);
            
            if (lastLunchBreakBegin != null)
            {
                String range = formatRange(lastLunchBreakBegin, lastLunchBreakEnd);
                lunchBreakHoursPreference.setSummary(range);
            }
            else
            {
                lunchBreakHoursPreference.setSummary("");
            }
            
            lunchBreakHoursPreference.setEnabled(false);
        }
        else
        {
            // Remembers this break so it can be restored after the break is turned off.
            lastLunchBreakBegin = beginLunchBreak;
            lastLunchBreakEnd = endLunchBreak;
            String range = formatRange(beginLunchBreak, endLunchBreak);
            lunchBreakHoursPreference.setSummary(range);
            lunchBreakPreference.setChecked(true);
            lunchBreakHoursPreference.setEnabled(true);
        }
    }
    
    void getDaysSettings()
    {
        // Fills the checks array in parallel with entryDays. The summary joins the medium names of
        // work days only with ", ", in display order, and is empty when no day is a work day.
        boolean[] checks = new boolean[entryDays.length];
        StringBuilder summary = new StringBuilder(100);
        
        for (int i = 0; i < checks.length; ++i)
        {
            int day = entryDays[i];
            boolean isWorkDay = workHours.isWorkDay(day);
            checks[i] = isWorkDay;

            if (isWorkDay)
            {
                if (summary.length() > 0)
                    summary.append(", ");
                
                summary.append(CompatUtils.getDayOfWeekMediumString(day));
            }
        }
        
        daysPreference.setEntryChecks(checks);
        daysPreference.setSummary(summary.toString());
    }
    
    boolean validate(WorkHours wh)
    {
        return validate(wh, true);
    }

    /**
     * auto decides whether an error is shown as a toast. Only the NONE result adopts the candidate
     * and returns true; any other result leaves the current value untouched.
     */
    boolean validate(WorkHours workHours, boolean auto)
    {
        boolean ok = false;
        
        String error = null;
        switch(workHours.validate())
        {
        case NONE:
            this.workHours = workHours;
            // Writes the accepted value to the three stores one after another, so each one holds
            // the same WorkHours.
            Config.setWorkHours(getActivity(), this.workHours);
            ConfigCommon.getInstance(getActivity()).setWorkHours(this.workHours);
            // Sendbacks shared instances with new value.
            SharedInstances.get(getActivity()).setWorkHours(this.workHours);
            ok = true;
            break;
            
        case NEED_ONE_WORK_DAY:
            error = getString(R.string.workhours_days_error);
            break;
            
        case NEED_AN_HOUR:
            error = getString(R.string.workhours_onehour_error);
            break;
            
        case NEED_TWO_HOURS:
            error = getString(R.string.workhours_twohours_error);
            break;
            
        case INTERNAL:
            error = getString(R.string.workhours_error);
            break;
        }

        if (error != null && auto)
        {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
        
        // Runs whether or not the candidate was accepted, so after a rejected change the widgets
        // go back to the stored state.
        getSettings();
            
        return ok;
    }   

    // When editOnly is true, the hours dialog is opened directly. Otherwise the last
    // (or default) break is applied first and the dialog only opens if that is invalid.
    private void selectLunchBreakHours(boolean editOnly)
    {
        int begin;
        int end;

        // Takes the remembered break if there is one, and the defaults otherwise.
        if (lastLunchBreakBegin != null)
        {
            begin = lastLunchBreakBegin;
            end = lastLunchBreakEnd;
        }
        else
        {
            begin = WorkHours.getDefaultBreakBegin();
            end = WorkHours.getDefaultBreakEnd();
        }
        
        if (!editOnly)
        {
            WorkHours wh = setLunchBreak(begin, end);
            // Applies the break silently and stops if that is accepted. If it is rejected, the
            // same begin and end open the dialog so the user can adjust them.
            boolean valid = validate(wh, false);

            if (valid)
                return;
        }
        
        Intent intent = new Intent(getActivity(), BeginEndTimeActivity.class);
        intent.putExtra("title", getString(R.string.workhours_breakhours_title));
        intent.putExtra("begin", begin);
        intent.putExtra("end", end);
        
        startActivityForResult(intent, LUNCHBREAK_BEGIN_END_REQUEST_CODE);
    }

    private void updateWorkHoursSlots(WorkHours workHours, WorkHours.Slots slots)
    {
        // Gives the same Slots instance to each current work day. Non-work days get no slots, so
        // they stay off.
        for (int i = 0, n = WorkHours.ALL_DAYS.length; i < n; ++i)
        {
            int day = WorkHours.ALL_DAYS[i];
            
            if (workHours.isWorkDay(day))
            {
                workHours.putSlots(day, slots);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        String key = preference.getKey();
        
        if (LogUtils.isLoggable(TAG, Log.VERBOSE))
        {
            Log.v(TAG, String.format("key %s changed", key));
        }
        
        if (key.equals(keyWorkDays))
        {
            // Checked days receive the common slots and unchecked days lose theirs. Only the clone
            // is changed until validate accepts it.
            WorkHours.Slots slots = workHours.getCommonSlots();
            WorkHours wh = workHours.clone();
            boolean[] entryChecks = daysPreference.getEntryChecks();
            
            for (int i = 0, n = entryDays.length; i < n; ++i)
            {
                int day = entryDays[i];
                boolean checked = entryChecks[i];
                
                if (checked)
                {
                    wh.putSlots(day, slots);
                }
                else
                {
                    wh.removeSlots(day);
                }
            }
            
            validate(wh);
        }
        else if (key.equals(keyLunchBreak))
        {
            // A CheckBoxPreference delivers its new state as a Boolean.
            boolean checked = (Boolean) newValue;
            
            if (checked)
            {
                selectLunchBreakHours(false);
            }            
            else
            {
                WorkHours wh = removeLunchBreak();
                validate(wh);
            }
        }
        
        // Returning false stops the framework from storing the new value. The widgets are set
        // instead by getSettings inside validate.
        return false;
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        String key = preference.getKey();
        
        if (LogUtils.isLoggable(TAG, Log.VERBOSE))
        {
            Log.i(TAG, String.format("key %s tapped", key));
        }
        
        if (key.equals(keyWorkHours))
        {
            // The dialog opens only when common slots exist. A missing begin or end is replaced
            // with the default.
            WorkHours.Slots slots = workHours.getCommonSlots();
            if (slots != null)
            {
                Integer begin = slots.getDayBegin();
                Integer end = slots.getDayEnd();
                
                if (begin == null)
                {
                    begin = WorkHours.getDefaultDayBegin();
                }
                
                if (end == null)
                {
                    end = WorkHours.getDefaultDayEnd();
                }
                
                Intent intent = new Intent(getActivity(), BeginEndTimeActivity.class);
                intent.putExtra("title", getString(R.string.workhours_hours_title));
                intent.putExtra("begin", begin);
                intent.putExtra("end", end);
                startActivityForResult(intent, WORKHOURS_BEGIN_END_REQUEST_CODE);
                
                // Returning false after launching the dialog skips the superclass handling for
                // this row.
                return false;
            }
        }
        else if (key.equals(keyLunchBreakHours))
        {
            selectLunchBreakHours(true);
        }
        
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    private WorkHours setBeginEnd(int begin, int end)
    {
        WorkHours wh = workHours.clone();
        
        WorkHours.Slots slots = wh.getCommonSlots();
        // An end of 0 or an end before begin means the range crosses midnight, so end moves to the
        // next day. For example, begin 79,200,000 (22:00) and end 21,600,000 (06:00) give an end
        // of 108,000,000 (30:00).
        if (end == 0 || end < begin)
            end = (int) (end + DateUtils.DAY_IN_MILLIS);
        slots.setDayBegin(begin);
        slots.setDayEnd(end);
        
        // With a break, the two slots are moved by 24 hours when the end of the first slot falls
        // before the new begin or after the new end, which keeps the break inside the new day
        // range.
        if (slots.size() > 0 && slots.size() == 2)
        {
            WorkHours.Slot slot0 = slots.get(0);
            WorkHours.Slot slot1 = slots.get(1);
            
            int end0 = slot0.getEnd();
            int begin1 = slot1.getBegin();
            
            if (end0 < begin)
            {
                slot0.setEnd(end0 + DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS);
                slot1.setBegin(begin1 + DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS);
            }
            else if (end0 > end)
            {
                slot0.setEnd(end0 - DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS);
                slot1.setBegin(begin1 - DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS);
            }
        }
        
        updateWorkHoursSlots(wh, slots);
        
        return wh;
    }
    
    /**
     * Needs common slots with a day begin and end. It splits the day into two slots around the
     * break.
     */
    private WorkHours setLunchBreak(int begin, int end)
    {
        WorkHours wh = workHours.clone();
        
        WorkHours.Slots slots = wh.getCommonSlots();
        
        // A break that starts before the day begins lies after midnight. For example, with a day
        // from 72,000,000 (20:00) to 100,800,000 (04:00), a break from 3,600,000 to 5,400,000
        // becomes 90,000,000 to 91,800,000. The slots are then 20:00–25:00 and 25:30–28:00.
        if (begin < slots.getDayBegin())
            begin += DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS;
        
        if (end < begin)
            end += DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS;
        
        WorkHours.Slot slot0 = new WorkHours.Slot(slots.getDayBegin(), begin);
        WorkHours.Slot slot1 = new WorkHours.Slot(end, slots.getDayEnd());
        
        slots = new WorkHours.Slots();
        slots.add(slot0);
        slots.add(slot1);
        
        updateWorkHoursSlots(wh, slots);
        
        return wh;
    }
    
    private WorkHours removeLunchBreak()
    {
        return removeLunchBreak(workHours);
    }
    
    /**
     * Replaces the slots with a single slot from day begin to day end. It takes a parameter so
     * onActivityResult can apply it to a candidate that has not been accepted yet.
     */
    private WorkHours removeLunchBreak(WorkHours workHours)
    {
        WorkHours wh = workHours.clone();
        
        WorkHours.Slots slots = wh.getCommonSlots();
        
        int begin = slots.getDayBegin();
        int end = slots.getDayEnd();
        WorkHours.Slot slot0 = new WorkHours.Slot(begin, end);
        
        slots = new WorkHours.Slots();
        slots.add(slot0);
        
        updateWorkHoursSlots(wh, slots);
        
        return wh;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Results other than RESULT_OK, such as a cancelled dialog, change nothing.
        if (requestCode == WORKHOURS_BEGIN_END_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle bundle = data.getExtras();
                int begin = bundle.getInt("begin");
                int end = bundle.getInt("end");
                
                // The begin uses rounded15mnLow and the end uses rounded15mnHigh. The break result
                // below uses the opposite pair.
                begin = WorkHours.rounded15mnLow(begin);
                end   = WorkHours.rounded15mnHigh(end);
                
                WorkHours wh = setBeginEnd(begin, end);
                // Tries the new hours first without a toast. If they are rejected, for example
                // because the current break no longer fits, it retries without the break, shows
                // any error from that attempt, and warns that the break was removed.
                boolean ok = validate(wh, false);
                
                if (!ok)
                {
                    wh = removeLunchBreak(wh);
                    ok = validate(wh);
                    
                    if (ok)
                    {
                        Toast.makeText(getActivity(), getString(R.string.workhours_lunch_break_removed_warning), Toast.LENGTH_LONG).show();
                    }
                }
                
                // Notifies only when one of the two attempts was accepted.
                if (ok)
                    NotificationCenter.onWorkHoursChanged(getActivity());
            }
        }
        else if (requestCode == LUNCHBREAK_BEGIN_END_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle bundle = data.getExtras();
                int begin = bundle.getInt("begin");
                int end = bundle.getInt("end");

                begin = WorkHours.rounded15mnHigh(begin);
                end   = WorkHours.rounded15mnLow(end);
                
                WorkHours wh = setLunchBreak(begin, end);
                
                // Validates with an error toast and notifies only when the new break was accepted.
                if (validate(wh))
                    NotificationCenter.onWorkHoursChanged(getActivity());
            }
        }
    }

}
