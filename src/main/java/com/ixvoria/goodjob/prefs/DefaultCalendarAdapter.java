/*
 * Lists the device's calendars as radio-button rows, grouped under account headers, so the user
 * can pick the default calendar. The constructor loads and sorts the calendars once and takes a
 * snapshot of the device accounts. getView draws each row, using hasHeader to decide whether the
 * row starts a new account group, and getAccount with getIconForAccount to find that group's icon.
 * Checking a writable row calls onCalendarSelected, which stores the choice, makes the calendar
 * busy and visible, and redraws the list so every row re-reads the stored default.
 */
package com.ixvoria.goodjob.prefs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.zime.R;

import java.util.Vector;

public class DefaultCalendarAdapter extends ArrayAdapter<CalendarInfo> {

    /**
     * Calendars sorted by account, then by calendar; hasHeader relies on this order to keep each
     * account's rows next to each other.
     */
    private final Vector<CalendarInfo> mCalendars;
    /**
     * Accounts present when the adapter was built; the array is not refreshed afterwards.
     */
    private final Account[] mAccounts;

    DefaultCalendarAdapter(Context context) {
        super(context, 0);

        CalendarRequestManager calendarRequestManager = SharedInstances.get(context)
                .getCalendarRequestManager();
        calendarRequestManager.readCalendars(context);
        mCalendars = calendarRequestManager.getCalendars(context, false, false, false);
        // Sorting must happen before addAll, because the adapter keeps items in insertion order
        // and headers are decided by comparing neighbouring rows.
        CalendarInfo.sortByAccountAndCalendar(mCalendars);
        mAccounts = AccountManager.get(context).getAccounts();

        addAll(mCalendars);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.pref_def_calendar_item, null);
        }

        // Read on every getView call, so after notifyDataSetChanged each row checks itself against
        // the newly stored default; null when no default is set.
        Long defaultCalendar = Prefs.getDefaultCalendar(context);
        final CalendarInfo calendar = getItem(position);

        View accountItem = convertView.findViewById(R.id.account_layout);
        View accountCalendarItem = convertView.findViewById(R.id.calendar_layout);

        Account account = getAccount(calendar);

        // The null check comes first because comparing the long id with a null Long would unbox it
        // and throw.
        final boolean isDefaultCalendar = defaultCalendar != null && calendar.getId() == defaultCalendar;
        boolean isReadOnly = calendar.isReadOnly();

        // Position 0 always gets a header; a later row gets one only when its account type or name
        // differs from the row above, e.g. rows [a, a, b] show headers at positions 0 and 2.
        boolean hasHeader = hasHeader(position);
        if (hasHeader) {
            accountItem.setVisibility(View.VISIBLE);

            ImageView accountIcon = (ImageView) convertView.findViewById(R.id.account_icon);
            AccountManager accountManager = AccountManager.get(context);
            Drawable icon = getIconForAccount(account, accountManager);
            if (icon != null) {
                accountIcon.setVisibility(View.VISIBLE);
                accountIcon.setImageDrawable(icon);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout when no icon was
                // found.
                accountIcon.setVisibility(View.INVISIBLE);
            }
            ((TextView) convertView.findViewById(R.id.account_email)).setText(
                    calendar.getAccountName());
        } else {
            // A recycled view may still show a header from an earlier row, so it is hidden
            // explicitly.
            accountItem.setVisibility(View.GONE);
        }

        accountCalendarItem.setEnabled(!isReadOnly);
        accountCalendarItem.setVisibility(View.VISIBLE);

        RadioButton checkbox = (RadioButton) convertView.findViewById(R.id.radioButton);
        // The listener is removed before setChecked because convertView may come from another row;
        // otherwise that row's old listener would fire and select its calendar.
        checkbox.setOnCheckedChangeListener(null);
        TextView calendarName = (TextView) convertView.findViewById(R.id.calendar_name);

        checkbox.setChecked(isDefaultCalendar);
        checkbox.setEnabled(!isReadOnly);
        // Read-only calendars get no listener, so they cannot become the default from this list.
        if (!isReadOnly) {
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking matters; the old default is unchecked when the list is redrawn
                    // after the new choice is stored.
                    if (isChecked) {
                        onCalendarSelected(calendar);
                    }
                }
            });
        }
        calendarName.setEnabled(!isReadOnly);
        calendarName.setText(calendar.getDisplayName());
        TextView calendarColor = (TextView) convertView.findViewById(R.id.calendarColorView);
        calendarColor.setBackgroundColor(calendar.getDisplayColor());

        return convertView;

    }

    private boolean hasHeader(int position) {
        if (position == 0) {
            return true;
        }

        CalendarInfo calendar = getItem(position);
        CalendarInfo previousCalendar = getItem(position - 1);

        // Don't need a top slice if we're in the same account as the previous entry
        boolean differentType = !calendar.getAccountType().equals(previousCalendar.getAccountType());

        if (differentType) {
            return true;
        }
        boolean differentName = !calendar.getAccountName().equals(previousCalendar.getAccountName());
        return differentName;
    }

    /**
     * Matches on both name and type because the same account name can exist under several account
     * types; returns null when no device account matches, which leaves the header without an icon.
     */
    private Account getAccount(CalendarInfo calendar) {
        for (int i = 0; i < mAccounts.length; i++) {
            Account account = mAccounts[i];
            if (account.name.equals(calendar.getAccountName())
                    && account.type.equals(calendar.getAccountType())) {
                return account;
            }
        }

        return null;
    }

    private Drawable getIconForAccount(Account account, AccountManager accountManager) {
        if (account == null) {
            return null;
        }

        // Uses the icon of the first authenticator whose type equals the account type, loaded from
        // that authenticator's package; null when the account is null or no authenticator matches.
        AuthenticatorDescription[] desc = accountManager.getAuthenticatorTypes();
        for (int j = 0; j < desc.length; j++) {
            if (desc[j].type.equals(account.type)) {
                Drawable icon = getContext().getPackageManager()
                        .getDrawable(desc[j].packageName, desc[j].iconId, null);
                return icon;
            }
        }

        return null;
    }

    private void onCalendarSelected(CalendarInfo calendar) {
        Log.i("zenday", "Selected Calendar " + calendar.getDisplayName());
        Context context = getContext();
        long calendarId = calendar.getId();

        // A new default must also be a busy calendar: a missing id is put at the front, e.g. busy
        // ids [5, 9] and selection 12 give [12, 5, 9], and a task update is triggered to pick up
        // the change.
        long busyCalendarIds[] = Config.getBusyCalendarIds(context);
        boolean isBusy = Config.calendarIsBusy(busyCalendarIds, calendarId);
        if (!isBusy) {
            // Add the calendar to the list of tasks calendars
            long[] data = new long[busyCalendarIds.length + 1];
            data[0] = calendarId;
            System.arraycopy(busyCalendarIds, 0, data, 1, busyCalendarIds.length);
            Config.setBusyCalendarIds(context, data);

            // Refresh the task
            PrefsActivity.triggerTaskUpdate(context);
        }

        Prefs.setDefaultCalendar(context, calendarId);
        // A hidden default calendar is made visible, and a long toast naming it tells the user.
        if (!calendar.isVisible(context)) {
            calendar.setVisible(context, true);
            String text = context.getString(R.string.setting_calendars_toast_forceddefaultvisible);
            text = String.format(text, calendar.getDisplayName());
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }

        // Redraws every row so the previous default's radio button is cleared.
        this.notifyDataSetChanged();
    }

}
