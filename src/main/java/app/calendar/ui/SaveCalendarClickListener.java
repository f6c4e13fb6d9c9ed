/*
 * Handles the calendar editor's two buttons: kind 0 closes it without saving, and any other kind
 * saves. Saving reads the editor's views by id and applies, in order, the name, the default
 * calendar, sync or visibility, and the busy state. Each setting is written only where its switch
 * differs from what is stored. The save then refreshes the calendars and closes the editor.
 * updateCalendarSettings runs on every save path with the updated calendar.
 */
package app.calendar.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.pool.FragmentRegistry;
import app.tasks.CalendarHelper;
import app.ui.ViewHelper;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.zenday.R;
import com.ixvoria.zenday.settings.SettingsActivityEditCalendar;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SaveCalendarClickListener implements View.OnClickListener {

    public final int kind;
    public final SettingsActivityEditCalendar activity;


    public SaveCalendarClickListener(final SettingsActivityEditCalendar s, final int kind) {
        this.kind = kind;
        this.activity = s;
    }

    @Override
    public final void onClick(final View v) {

        switch(kind) { case 0:
        activity.finish();
        break; default:// save button
        final TextView title = (TextView) activity.findViewById(R.id.calendar_name);
        final Context context = activity;
        final String value = title.getText().toString();
        // The title goes into both displayTitle and displayName before updateCalendarSettings
        // reads the calendar.
        activity.calendar.displayTitle = value;
        activity.calendar.displayName = value;
        final Long defaultCalendarId = ViewHelper.getDefaultCalendarId(activity);
        final SwitchCompat defaultButton = (SwitchCompat) activity.findViewById(R.id.calendar_default_switch);
        final boolean isDefaultCalendar = defaultCalendarId != null && defaultCalendarId == activity.calendar.rowId;
        final boolean checkedDefault = defaultButton.isChecked();
        // A checked switch can only set calendar_default. Unchecking the current default leaves
        // the stored id in place.
        if (checkedDefault && !isDefaultCalendar) {
            final String TAG = "SettingsActivityEditCalendar";
            Log.i(TAG, "set Default Id " + activity.calendar.rowId);
            final long id = activity.calendar.rowId;
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong("calendar_default", id);
            editor.apply();
        }
        final SwitchCompat sync_switch_button = (SwitchCompat) activity.findViewById(R.id.calendar_sync_switch);
        final boolean isSync = activity.calendar.isSyncEvents(context);
        final boolean checkedSynk = sync_switch_button.isChecked();
        // A sync change wins over any visibility change. Visibility is forced to match sync, so
        // turning sync off also hides the calendar, and the visible switch is not read.
        if (isSync != checkedSynk) {
            activity.calendar.setVisible(context, checkedSynk);
            SettingsActivityEditCalendar.updateCalendarSettings(activity, activity.calendar, checkedSynk, checkedSynk);
        } else {
            final SwitchCompat visible_switch_button = (SwitchCompat) activity.findViewById(R.id.calendar_visible_switch);
            final boolean isVisible = activity.calendar.isVisible(context);
            final boolean visible = visible_switch_button.isChecked();
            if (visible != isVisible) {
                activity.calendar.setVisible(context, visible);
                // Showing the calendar turns sync on as well; hiding it passes null for sync.
                if (visible)
                    SettingsActivityEditCalendar.updateCalendarSettings(activity, activity.calendar, Boolean.TRUE, Boolean.TRUE);
                else
                    SettingsActivityEditCalendar.updateCalendarSettings(activity, activity.calendar, null, Boolean.FALSE);
            } else {
                // Neither flag changed: the row still takes the name and the colour.
                SettingsActivityEditCalendar.updateCalendarSettings(activity, activity.calendar, null, isVisible);
            }
        }
        final SwitchCompat busy_switch_button = (SwitchCompat) activity.findViewById(R.id.calendar_busy_switch);
        final long[] currentBusyIds = CalendarHelper.getBusyCalendarIds(context);
        boolean busy = false;
        for (long busyId : currentBusyIds) {
            if (busyId == activity.calendar.rowId) {
                busy = true;
                break;
            }
        }
        final boolean checkedBusy = busy_switch_button.isChecked();
        // Membership comes from the stored id list, so a write happens only on a real change.
        // Example: with stored [3, 7], unchecking calendar 7 gives {3}, and checking calendar 9
        // instead gives {3, 7, 9}.
        if (checkedBusy != busy) {
            // The set drops duplicate ids. Its iteration order, and therefore the stored order, is
            // not fixed.
            final Set<Long> busyCalendars = new HashSet<>();
            final long[] busyCalendarIds = CalendarHelper.getBusyCalendarIds(context);
            for (long l : busyCalendarIds) {
                busyCalendars.add(l);
            }
            if (checkedBusy)
                busyCalendars.add(activity.calendar.rowId);
            else
                busyCalendars.remove(activity.calendar.rowId);
            final long[] newBusyIds = new long[busyCalendars.size()];
            int index = 0;
            final Iterator<Long> iterator = busyCalendars.iterator();
            while (iterator.hasNext()) {
                newBusyIds[index] = iterator.next();
                index++;
            }
            Log.i("SettingsActivityEditCalendar", "set Busy calendars " + busyCalendars);
            final SharedPreferences.Editor busyEditor = context
                    .getSharedPreferences("com.ixvoria.tasksprovider", Context.MODE_MULTI_PROCESS).edit();
            busyEditor.putString("busy_calendar_ids", CalendarHelper.joinIds(newBusyIds));
            // commit writes synchronously, so the preference is on disk before needsRefresh flags
            // the tasks provider.
            busyEditor.commit();
            TasksProvider.needsRefresh = true;
        }
        // Runs on every save path, whether or not anything changed.
        FragmentRegistry.getInstance(activity).getHelper().refreshCalendars(activity);
        activity.finish();}
   }
}
