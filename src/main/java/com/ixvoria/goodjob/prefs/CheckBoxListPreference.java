/*
 * Lets a list preference hold several checked entries: mEntryChecks is the stored state,
 * mDialogChecks the copy the open dialog edits, and OK copies it back before the listener sees a
 * further copy.
 */
package com.ixvoria.goodjob.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose dialog shows one check box per entry. On OK the checks are stored first,
 * then the change listener is called, so a listener can read getEntryChecks.
 */
public class CheckBoxListPreference extends ListPreference {

    private boolean[] mEntryChecks = new boolean[0];
    private boolean[] mDialogChecks;

    public CheckBoxListPreference(Context context) {
        super(context);
    }

    public CheckBoxListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntryChecks(boolean[] checks) {
        // Copies are taken in and handed out so callers can't change the stored checks through
        // their array.
        mEntryChecks = checks.clone();
    }

    public boolean[] getEntryChecks() {
        return mEntryChecks.clone();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        mDialogChecks = new boolean[getEntries().length];
        // Checks beyond the entries are dropped and entries beyond the checks start unchecked: 2
        // stored checks with 4 entries leave entries 2 and 3 off.
        System.arraycopy(mEntryChecks, 0, mDialogChecks, 0, Math.min(mEntryChecks.length, mDialogChecks.length));
        builder.setMultiChoiceItems(getEntries(), mDialogChecks, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mDialogChecks[which] = isChecked;
            }
        });
        // The preference itself handles the OK click, which closes the dialog with a positive
        // result.
        builder.setPositiveButton(android.R.string.ok, this);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && mDialogChecks != null) {
            mEntryChecks = mDialogChecks.clone();
            callChangeListener(mEntryChecks.clone());
        }
        mDialogChecks = null;
    }
}
