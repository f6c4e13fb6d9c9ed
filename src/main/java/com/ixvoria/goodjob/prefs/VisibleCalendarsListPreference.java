/*
 * Builds the dialog's entries from the calendars that CalendarRequestManager returns, labelling
 * each with its display name and storing its id as the entry value, with a parallel array of check
 * states read from each calendar. Toggles change only that array. Visibility is written back only
 * when the dialog closes with a positive result, and the default calendar is always kept visible.
 * When opened through show(), closing the dialog finishes the given activity.
 */
package com.ixvoria.goodjob.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A multi-choice list preference that lets the user choose which calendars are visible.
 */
public class VisibleCalendarsListPreference extends ListPreference {
    private Context mContext;
    /**
     * Set to true only by show(); when true, onDialogClosed finishes mParentActivity.
     */
    private boolean mFromHome;
    private Activity mParentActivity;
    /**
     * Parallel to the entries: index i is the check state of entries[i] and entryValues[i]. It is
     * rebuilt each time the dialog is prepared.
     */
    private boolean[] mVisibleState;
 
    public VisibleCalendarsListPreference(Context context) {
        super(context);
        this.mContext = context;
        this.mFromHome = false;
    }
 
    public VisibleCalendarsListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }
 
    public void show(Activity parentActivity) {
        this.mFromHome = true;
        this.mParentActivity = parentActivity;

        // Opens the dialog from code instead of from a preference click.
        showDialog(null);
    }
 
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	CharSequence[] entries;
    	CharSequence[] entryValues;

        // The entries are rebuilt every time so the list follows the current set of calendars.
        buildEntries();

        entries = getEntries();
        entryValues = getEntryValues();

        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        // Each toggle only updates mVisibleState; nothing is saved until onDialogClosed.
        builder.setMultiChoiceItems(entries, mVisibleState, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean val) {
				VisibleCalendarsListPreference.this.mVisibleState[which] = val;
			}
        });
    }
  
    private void buildEntries() {
        ArrayList<CharSequence> entries     = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
        SharedInstances sharedInstances = SharedInstances.get(mContext);
        CalendarRequestManager CRM = sharedInstances.getCalendarRequestManager();
        Vector<CalendarInfo> calendars = CRM.getCalendars(mContext, false, true, false);

        for (CalendarInfo calendar : calendars) {
            String calName = calendar.getDisplayName();

            // Names are compared without regard to case; clashing names get the account name
            // added, so "Work" and "work" under accounts a and b become "Work (a)" and "work (b)".
            boolean unique = true;
            for (CalendarInfo otherCalendar : calendars) {
                if (calendar == otherCalendar)
                    continue;
                String otherCalName = otherCalendar.getDisplayName();
                if (calName.equalsIgnoreCase(otherCalName)) {
                    unique = false;
                    break;
                }
            }
            if (!unique) {
                calName = calName + " (" + calendar.getAccountName() + ")";
            }

            // The id is stored as a decimal string and parsed back with Long.parseLong when the
            // dialog closes.
            String id = String.valueOf(calendar.getId());

            entries.add(calName);
            entryValues.add(id);
        }

        setEntries(entries.toArray(new CharSequence[entries.size()]));
        setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
        // Filled in the same order as the entries, so the indexes line up.
        mVisibleState = new boolean[entries.size()];
        for (int i=0; i < calendars.size(); i++) {
            CalendarInfo calendar = calendars.get(i);
            mVisibleState[i] = calendar.isVisible(mContext);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = getEntryValues();
        SharedInstances sharedInstances = SharedInstances.get(mContext);
        CalendarRequestManager CRM = (sharedInstances != null) ? sharedInstances.getCalendarRequestManager() : null;

        // A negative result, missing entry values or a missing request manager leaves every
        // calendar's visibility unchanged.
        if (positiveResult && entryValues != null && CRM != null) {
            long calId;
            Long defaultCalId = Prefs.getDefaultCalendar(mContext);

            for (int i = 0; i < entryValues.length; i++) {
                boolean isVisible = mVisibleState[i];
                calId = Long.parseLong(entryValues[i].toString());
                // A calendar the manager no longer knows is skipped.
                CalendarInfo calendar = CRM.getCalendarInfo(calId);
                if (calendar != null) {
                    // If the default calendar is unchecked, it is made visible anyway and a toast
                    // explains why.
                    if ((defaultCalId != null) && (calId == defaultCalId) && !isVisible) {
                        calendar.setVisible(mContext, true);
                        Toast.makeText(mContext, "Forced default calendar (" + calendar.getDisplayName() + ") to be visible", Toast.LENGTH_LONG).show();
                    } else {
                        calendar.setVisible(mContext, isVisible);
                    }
                }
            }
        }

        // Runs on both positive and negative close.
        if (mFromHome) {
            this.mParentActivity.finish();
        }
    }
}
