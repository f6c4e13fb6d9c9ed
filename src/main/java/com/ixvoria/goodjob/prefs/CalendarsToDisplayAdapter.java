/*
 * Lists every calendar, grouped by account, with a checkbox that sets whether the calendar is
 * visible. Construction, account headers and icons work as in BusyCalendarsAdapter: calendars are
 * sorted by account, hasHeader compares each row with the one above, and accounts are cached once.
 * The default calendar from Prefs is drawn disabled and gets no listener, so it cannot be hidden
 * here. Toggling stores visibility on the CalendarInfo, and unchecking warns when the calendar is
 * still in Config's busy list.
 */
package com.ixvoria.goodjob.prefs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.zime.R;

import java.util.Vector;

public class CalendarsToDisplayAdapter extends ArrayAdapter<CalendarInfo> {

	private final Vector<CalendarInfo> mCalendars;
	private final Account[] mAccounts;

	/**
	 * Calendars are read, sorted by account then calendar, and added as rows; the account list is
	 * captured once for icon lookup.
	 */
	CalendarsToDisplayAdapter(Context context) {

		super(context, 0);

		CalendarRequestManager calRMng = SharedInstances.get(context)
				.getCalendarRequestManager();

		calRMng.readCalendars(context);

		Vector<CalendarInfo> orig = calRMng.getCalendars(context, false, false,
				false);

		CalendarInfo.sortByAccountAndCalendar(orig);

		mCalendars = orig;

		AccountManager accMng = AccountManager.get(context);

		mAccounts = accMng.getAccounts();

		addAll(mCalendars);

	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		Context context = getContext();
		View view;

		if (oldView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.pref_visible_calendars_item, null);
		} else {
			view = oldView;
		}

		// May be null when no default is set, in which case no row counts as default.
		final Long defaultCalendarId = Prefs.getDefaultCalendar(context);

		final CalendarInfo info = getItem(position);

		View accountLayout = view.findViewById(R.id.account_layout);
		View calendarLayout = view.findViewById(R.id.calendar_layout);

		Account account = getAccount(info);
		boolean isDefault = defaultCalendarId != null && info.getId() == defaultCalendarId;

		if (hasHeader(position)) {
			accountLayout.setVisibility(View.VISIBLE);

			ImageView icon = (ImageView) view.findViewById(R.id.account_icon);
			Drawable accountIcon = getIconForAccount(account,
					AccountManager.get(context));
			if (accountIcon != null) {
				icon.setVisibility(View.VISIBLE);
				icon.setImageDrawable(accountIcon);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}
			TextView accountName = (TextView) view
					.findViewById(R.id.account_email);
			accountName.setText(info.getAccountName());
		} else {
			accountLayout.setVisibility(View.GONE);
		}

		calendarLayout.setEnabled(!isDefault);
		calendarLayout.setVisibility(View.VISIBLE);
		TextView calendarName = (TextView) view
				.findViewById(R.id.calendar_name);
		calendarName.setText(info.getDisplayName());
		calendarName.setEnabled(!isDefault);

		CheckBox visible = (CheckBox) view.findViewById(R.id.checkBox);
		// Clearing first matters doubly here: setChecked must not fire a recycled row's listener,
		// and a default row must not keep another calendar's listener since none is reattached.
		visible.setOnCheckedChangeListener(null);
		visible.setChecked(info.isVisible(context));
		// The default row shows its state but cannot be toggled.
		visible.setEnabled(!isDefault);

		if (!isDefault) {

			visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					onCalendarSwitch(info, isChecked);
				}
			});
		}

		TextView colorView = (TextView) view
				.findViewById(R.id.calendarColorView);

		colorView.setBackgroundColor(info.getDisplayColor());

		return view;
	}

	/**
	 * First row, or account type or name differing from the previous row, starts a new header;
	 * this works only because rows are sorted by account.
	 */
	private boolean hasHeader(int position) {

		if (position == 0) {

			return true;
		}

		CalendarInfo info = getItem(position);

		CalendarInfo topInfo = getItem(position - 1);

		if (info.getAccountType().equals(topInfo.getAccountType())) {

			return !info.getAccountName().equals(topInfo.getAccountName());
		}

		return true;
	}

	/**
	 * Matches name and type; null leads to an invisible account icon.
	 */
	private Account getAccount(CalendarInfo info) {

		for (int k = 0; k < mAccounts.length; ++k) {

			Account a = mAccounts[k];

			if (a.name.equals(info.getAccountName())) {

				if (a.type.equals(info.getAccountType())) {

					return a;
				}
			}
		}

		return null;
	}

	/**
	 * Icon of the first authenticator whose type matches the account type, or null.
	 */
	private Drawable getIconForAccount(Account account, AccountManager accMng) {

		if (account == null) {

			return null;
		}

		final AuthenticatorDescription[] authTypes = accMng
				.getAuthenticatorTypes();

		for (AuthenticatorDescription ad : authTypes) {

			if (ad.type.equals(account.type)) {

				Context context = getContext();

				Drawable ret = context.getPackageManager().getDrawable(
						ad.packageName, ad.iconId, null);

				return ret;
			}
		}

		return null;
	}

	private void onCalendarSwitch(CalendarInfo info, boolean isChecked) {

		Context context = getContext();

		// Visibility is stored before the busy check, so the change holds even when the warning is
		// shown.
		info.setVisible(context, isChecked);

		// Warn when a hidden calendar is still marked as busy
		if (!isChecked) {
			long[] busy = Config.getBusyCalendarIds(context);

			boolean still = false;
			// Stops at the first matching id; one match is enough to warn.
			for (int k = 0; k < busy.length; ++k) {

				if (busy[k] == info.getId()) {

					still = true;
					break;
				}
			}

			if (still) {

				String format = context
						.getString(R.string.setting_calendars_toast_stillbusy);

				Toast toast = Toast.makeText(context,
						String.format(format, info.getDisplayName()),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

}
