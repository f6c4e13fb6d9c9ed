/*
 * Builds a list of calendars grouped under account header rows, with checkboxes that switch
 * account and calendar sync on and off. The constructor reads calendars through the shared
 * CalendarRequestManager, sorts them so each account's calendars sit together, and keeps a
 * snapshot of the device's accounts. getView recomputes global, account and calendar sync state on
 * every bind. The checkbox listeners write changes to ContentResolver sync settings or to the
 * Calendars provider, then call notifyDataSetChanged so rows redraw from fresh state. Calendars
 * whose account is not on the device are drawn as empty rows.
 */
package com.ixvoria.goodjob.prefs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.zime.R;

import java.util.Vector;

class SyncedCalendarsAdapter extends ArrayAdapter<CalendarInfo> {

    private final Vector<CalendarInfo> mCalendars;
    private final Activity mActivity;
    private final Account[] mAccounts;

    SyncedCalendarsAdapter(final Activity activity) {
        // Passes layout resource 0 because getView inflates its own row layout.
        super(activity, 0);
        mActivity = activity;
        final CalendarRequestManager calendarRequestManager = SharedInstances.get(activity)
                .getCalendarRequestManager();
        calendarRequestManager.readCalendars(activity);
        mCalendars = calendarRequestManager.getCalendars(activity, false, false, false);
        // hasHeader compares each row with the one before it, so it relies on this sort to keep
        // rows of one account together.
        CalendarInfo.sortByAccountAndCalendar(mCalendars);
        AccountManager am = AccountManager.get(activity);
        // The accounts are captured once; an account added later is treated as unknown until the
        // adapter is rebuilt.
        mAccounts = am.getAccounts();
        addAll(mCalendars);
    }

    /**
     * Shows a header at position 0 and wherever the account type or name differs from the previous
     * row. Example: rows (google, a), (google, a), (google, b) get headers at 0 and 2.
     */
    private boolean hasHeader(final int position) {
        if (position == 0) {
            return true;
        }
        final CalendarInfo calendarInfo = getItem(position);
        final CalendarInfo previousCalendarInfo = getItem(position - 1);

        if (calendarInfo.getAccountType().equals(previousCalendarInfo.getAccountType())) {
            // if the person use multiple account of the same type, we need to
            // check if it's not the same that is displayed several
            // times
            if (calendarInfo.getAccountName().equals(previousCalendarInfo.getAccountName())) {
                return false;
            }

        }
        return true;
    }

    private boolean isCalendarSynced(final CalendarInfo calendarInfo) {
        return calendarInfo.isSynched(getContext());
    }

    private boolean areCalendarsSynced(final Account account) {
        // Reads the per-account automatic sync setting for the calendar provider's authority.
        return ContentResolver.getSyncAutomatically(account, Calendars.CONTENT_URI.getAuthority());
    }

    private boolean isGlocalSynced() {
        // Reads the device-wide master sync switch; when it is off, every checkbox is disabled.
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Matches on both name and type, since one name can exist under several account types; returns
     * null when none matches.
     */
    private Account getAccount(final CalendarInfo calendarInfo) {
        for (int i = 0; i < mAccounts.length; i++) {
            Account account = mAccounts[i];
            if (account.name.equals(calendarInfo.getAccountName())
                    && account.type.equals(calendarInfo.getAccountType())) {
                return account;
            }
        }
        return null;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View accountAndCalendarView = convertView;
        if (convertView == null) {
            final LayoutInflater layoutInflater = mActivity.getLayoutInflater();
            accountAndCalendarView = layoutInflater.inflate(R.layout.account_and_calendar_item,
                    null);
        }
        final Activity activity = mActivity;
        // The default calendar is read again on each bind, so a change shows on the next redraw.
        final Long defaultCalendarId = Prefs.getDefaultCalendar(activity);
        boolean glocalSynced = this.isGlocalSynced();
        boolean accountSynced;
        boolean calendarSynced;

        final CalendarInfo calendar = getItem(position);

        // get layouts
        final View accountLayout = accountAndCalendarView
                .findViewById(R.id.account_layout);

        final View calendarLayout = accountAndCalendarView
                .findViewById(R.id.calendar_layout);

        Account account = getAccount(calendar);
        // hide calendars whose account is not known to the device
        if (account == null) {
            // Both parts are hidden, so the row takes no space but keeps its position in the list.
            accountLayout.setVisibility(View.GONE);
            calendarLayout.setVisibility(View.GONE);
            return accountAndCalendarView;
        }

        accountSynced = account != null && areCalendarsSynced(account);

        calendarSynced = isCalendarSynced(calendar);
        // The null check must come first, because comparing with a null Long would unbox it and
        // throw.
        boolean isDefaultCalendar = defaultCalendarId != null && calendar.getId() == defaultCalendarId;

        if (!hasHeader(position)) {
            // if it has not a header, hide the first layout
            accountLayout.setVisibility(View.GONE);
        } else {
            // if it has a header, show the header
            accountLayout.setVisibility(View.VISIBLE);
            // Header visibility is set both ways because a recycled view may come from a row that
            // hid it.
            accountLayout.setActivated(glocalSynced);

            ImageView accountImage = (ImageView) accountAndCalendarView
                    .findViewById(R.id.account_icon);

            Drawable icon = getIconForAccount(account, AccountManager.get(activity));
            if (icon != null) {
                accountImage.setVisibility(View.VISIBLE);
                accountImage.setImageDrawable(icon);
            } else {
                accountImage.setVisibility(View.INVISIBLE);
            }

            TextView accountName = (TextView) accountAndCalendarView
                    .findViewById(R.id.account_email);
            accountName.setText(calendar.getAccountName());
            accountName.setEnabled(glocalSynced);

            final CheckBox accountCheckBox = (CheckBox) accountAndCalendarView
                    .findViewById(R.id.account_CheckBox);
            // A recycled view still carries its previous row's listener, so it is cleared before
            // setChecked. Otherwise loading state from data would fire it and write sync settings
            // for the wrong account.
            accountCheckBox.setOnCheckedChangeListener(null);
            accountCheckBox.setChecked(accountSynced);
            accountCheckBox.setEnabled(glocalSynced);
            // When global sync is off, the checkbox stays disabled and gets no listener.
            if (glocalSynced) {
                setOnclickAccount(accountCheckBox, account);
            }
        }

        // enable layout only if account is synced
        calendarLayout.setEnabled(glocalSynced && accountSynced);
        // This must be reset because the unknown-account branch may have hidden this recycled
        // view.
        calendarLayout.setVisibility(View.VISIBLE);
        final TextView calendarName = (TextView) accountAndCalendarView
                .findViewById(R.id.calendar_name);

        if (isDefaultCalendar) {
            calendarName.setText("(*) " + calendar.getDisplayName());
        } else {
            calendarName.setText(calendar.getDisplayName());
        }
        // True unless the calendar is both the default and synced, so only a synced default
        // calendar is locked against unchecking. Example: default and synced gives false, which
        // disables the checkbox and dims the name.
        boolean disableCalendarSyncInteraction = !isDefaultCalendar || !calendarSynced;

        calendarName.setEnabled(glocalSynced && accountSynced && disableCalendarSyncInteraction);

        final CheckBox calendarCheckBox = (CheckBox) accountAndCalendarView
                .findViewById(R.id.calendar_checkbox);

        calendarCheckBox.setOnCheckedChangeListener(null);
        calendarCheckBox.setChecked(calendarSynced);
        calendarCheckBox.setEnabled(glocalSynced && accountSynced && disableCalendarSyncInteraction);

        final TextView colorView = (TextView) accountAndCalendarView
                .findViewById(R.id.calendarColorView);
        colorView.setBackgroundColor(calendar.getDisplayColor());

        // The listener is attached only when the checkbox is enabled; otherwise it stays null from
        // the clear above.
        if (glocalSynced && accountSynced && disableCalendarSyncInteraction) {
            setOnclickCalendar(calendarCheckBox, calendar);
        }

        return accountAndCalendarView;
    }

    /**
     * Writes SYNC_EVENTS and VISIBLE together as 1 or 0, so syncing a calendar also shows it and
     * unsyncing hides it. The list is then redrawn from the provider.
     */
    private void setOnclickCalendar(final CheckBox calendarCheckBox, final CalendarInfo calendar) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        final long calendarId = calendar.getId();
        calendarCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                ContentValues values = new ContentValues();
                values.put(Calendars.SYNC_EVENTS, isChecked ? 1 : 0);
                values.put(Calendars.VISIBLE, isChecked ? 1 : 0);

                Uri calendarItem = ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId);
                contentResolver.update(calendarItem, values, null, null);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles automatic sync for the calendar authority on that account. The redraw then
     * re-enables or disables that account's calendar rows.
     */
    private void setOnclickAccount(final CheckBox accountCheckBox, final Account account) {
        accountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                ContentResolver
                        .setSyncAutomatically(account, Calendars.CONTENT_URI.getAuthority(),
                                isChecked);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Finds the authenticator whose type matches the account's type and loads its icon from that
     * authenticator's package. Returns null when none matches, which leaves the image slot
     * invisible but still taking space.
     */
    private Drawable getIconForAccount(final Account account, final AccountManager am) {

        AuthenticatorDescription description[] = am.getAuthenticatorTypes();

        for (int i = 0; i < description.length; i++) {
            AuthenticatorDescription authenticatorDescription = description[i];

            if (authenticatorDescription.type.equals(account.type)) {
                return getContext().getPackageManager().getDrawable(
                        authenticatorDescription.packageName,
                        authenticatorDescription.iconId, null);
            }
        }

        return null;

    }

}
