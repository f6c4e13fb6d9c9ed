/*
 * Carries out one of two follow-ups, fixed by which constructor built it. Kind 0 sets automatic
 * calendar sync for an account from the header switch and rebinds the calendar list. Kind 1 ends a
 * settings update by showing a toast on failure, closing its progress dialog and reloading the
 * skin.
 */
package app.calendar.ui;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.widget.Toast;

import app.util.AppUtils;
import com.ixvoria.zenday.R;

public final class SyncRunnable implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object extra;
    public final boolean enabled;

    public SyncRunnable(CalendarListAdapter adapter, Account account, boolean isChecked){

        this.kind = 0;
        this.owner = adapter;
        this.extra = account;
        this.enabled = isChecked;
    }

    public SyncRunnable(boolean finished, Context ctxTarget, ProgressDialog progressTarget){

        this.kind = 1;
        this.owner = ctxTarget;
        this.enabled = finished;
        this.extra = progressTarget;
    }

    @Override
    public final void run() {
        switch(kind){case 0:
        final CalendarListAdapter adapter = (CalendarListAdapter) owner;
        final Account account       = (Account) extra;
        // A null account, meaning one not found among the device accounts, skips the sync change,
        // but the list still rebinds.
        if (account != null)
            ContentResolver.setSyncAutomatically(account, "com.android.calendar", enabled);
        adapter.notifyDataSetChanged();
        return;
        default:
        final Context context = (Context) owner;
        final Dialog dialog = (ProgressDialog) extra;
        final boolean finished = enabled;
        if (!finished)
            Toast.makeText(context, R.string.settings_update_fail, Toast.LENGTH_SHORT).show();
        if (dialog != null)
            dialog.cancel();
        // The skin reloads whether the update succeeded or not.
        AppUtils.loadCssSkin(context, true);
        }

    }
}
