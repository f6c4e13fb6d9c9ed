/*
 * Binds a list of calendars into rows grouped by account. The first calendar of each account also
 * shows a header row with the account name, the authenticator's icon and a switch for automatic
 * calendar sync. Flipping that switch runs a SyncRunnable, which changes the account's sync
 * setting and calls notifyDataSetChanged, so every row rebinds with the new state. A calendar's
 * own row appears only while its account syncs automatically. That row shows the calendar's colour
 * and name, a mark for the default calendar, and icons for a hidden or unsynced calendar.
 */
package app.calendar.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.ViewHelper;
import calendar.CalendarInfo;
import com.ixvoria.zenday.R;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

/**
 * Both public fields must be set before the RecyclerView asks for items, because getItemCount and
 * onBindViewHolder dereference them directly.
 */
public final class CalendarListAdapter extends RecyclerView.Adapter {

    /**
     * Holds CalendarInfo entries. Calendars of one account must sit next to each other, or the
     * account header appears again further down.
     */
    public Vector calendars;
    public Account[] accounts;


    @Override
    public final int getItemCount() {
        return calendars.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, final int position){

        final CalendarViewHolder holder = (CalendarViewHolder) h;
        final View parent           = holder.itemView;
        final TextView subtitle     = holder.subtitle;
        final SwitchCompat toggle   = holder.toggle;
        final View row              = holder.row;
        final ImageView icon        = holder.icon;
        final View subRow           = holder.subRow;
        final Context context = parent.getContext();
        final CalendarInfo calendar = (CalendarInfo) calendars.get(position);

        Account account = null;
        // The match needs both name and type, since one name can exist under several account
        // types. With no match, account stays null, which leaves the switch off and hides the
        // calendar row.
        for (Account a : accounts) {
            if (a.name.equals(calendar.accountName) && a.type.equals(calendar.accountType)) {
                account = a;
                break;
            }
        }

        final Long defaultCalendarId = ViewHelper.getDefaultCalendarId(context);
        // global is the matched account's automatic sync for the calendar authority, and false
        // when no account matched.
        final boolean global = account != null && ContentResolver.getSyncAutomatically(account, "com.android.calendar");
        final boolean synk = calendar.isSyncEvents(context);
        // The 1 or 0 serves twice below: as the typeface style (Typeface.BOLD or NORMAL) and as
        // the flag for the check icon.
        final int bold = (defaultCalendarId != null && calendar.rowId == defaultCalendarId) ? 1 : 0;
        final boolean visible = calendar.isVisible(context);
        final boolean displayAccount;
        // A header shows at position 0 and wherever the account type or name differs from the
        // previous entry. Example: for [a@x/google, a@x/google, b@x/google], headers show at 0 and
        // 2 only.
        if (position == 0) {
            displayAccount = true;
        } else {
            CalendarInfo calendarTarget = (CalendarInfo) calendars.get(position);
            CalendarInfo calendarPrev = (CalendarInfo) calendars.get(position - 1);
            if (calendarTarget.accountType.equals(calendarPrev.accountType)) {
                displayAccount = !calendarTarget.accountName.equals(calendarPrev.accountName);
            } else {
                displayAccount = true;
            }
        }
        if (displayAccount) {
            // First calendar of an account shows the account row
            row.setVisibility(View.VISIBLE);
            holder.title.setText(calendar.accountName);
            if (account != null) {
                final AccountManager accountManager = AccountManager.get(context);
                final PackageManager packageManager = context.getPackageManager();
                Drawable icon2 = null;
                for (AuthenticatorDescription authDesc : accountManager.getAuthenticatorTypes()) {
                    if (authDesc.type.equals(account.type)) {
                        icon2 = packageManager.getDrawable(authDesc.packageName, authDesc.iconId, null);
                        break;
                    }
                }
                if (icon2 != null) {
                    icon.setImageDrawable(icon2);
                } else {
                    icon.setImageResource(R.drawable.ic_launcher);
                }
            } else {
                icon.setImageResource(R.drawable.ic_launcher);
            }
            // The previous row's listener comes off first, so setting the state changes no sync.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(global);
            final Account rowAccount = account;
            // rowAccount gives the lambda an effectively final copy. A null account still triggers
            // a rebind but changes no sync setting.
            toggle.setOnCheckedChangeListener((button, isChecked) -> new SyncRunnable(this, rowAccount, isChecked).run());
        } else {
            row.setVisibility(View.GONE);
        }
        // When the account does not sync automatically, or is unknown, the calendar row is hidden.
        if (!global) {
            subRow.setVisibility(View.GONE);
        } else {
            subRow.setVisibility(View.VISIBLE);
            subRow.setOnClickListener(new ClickActionListener(context, 0, calendar));
            final int color = calendar.displayColor;
            holder.colorBar.setBackgroundColor(color);
            subtitle.setText(calendar.displayName);
            subtitle.setTypeface(null, bold);
            holder.checkIcon.setVisibility(bold != 0 ? View.VISIBLE : View.GONE);
            // These icons flag the missing state: visibleIcon appears for a hidden calendar, and
            // syncIcon for one that does not sync. The row dims to 0.35 unless both hold, so a
            // synced but hidden calendar gets 0.35.
            holder.visibleIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
            holder.syncIcon.setVisibility(synk ? View.GONE : View.VISIBLE);
            subRow.setAlpha(synk && visible ? 1.0f : 0.35f);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_calendar_item, parent, false);
        return new CalendarViewHolder(rootView);
    }
}
