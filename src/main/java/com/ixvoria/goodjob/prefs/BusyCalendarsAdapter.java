/*
 * Lists every calendar from the shared CalendarRequestManager, grouped by account, each with a
 * checkbox that marks it as busy. The constructor reads and sorts the calendars and caches the
 * device accounts once. getView shows an account header with the authenticator's icon on the first
 * row of each account run, decided by hasHeader, and checks the box when the calendar id is in
 * Config's busy list. Toggling a box goes through onCalendarSwitch, which rewrites that list,
 * triggers a task update and warns when a newly busy calendar is not visible.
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

import java.util.ArrayList;
import java.util.Vector;

public class BusyCalendarsAdapter extends ArrayAdapter<CalendarInfo> {

	/**
	 * The same vector passed to addAll, so it holds the adapter's rows in display order.
	 */
	private final Vector<CalendarInfo> mCalendars;
	private final Account[] mAccounts;

	BusyCalendarsAdapter(Context context) {

		super(context, 0);

		CalendarRequestManager calRMng = SharedInstances.get(context)
				.getCalendarRequestManager();

		// The calendar list is read in before getCalendars queries the manager.
		calRMng.readCalendars(context);

		Vector<CalendarInfo> orig = calRMng.getCalendars(context, false, false,
				false);

		// Sorting by account keeps each account's calendars adjacent, which hasHeader relies on
		// because it compares only neighbouring rows.
		CalendarInfo.sortByAccountAndCalendar(orig);

		mCalendars = orig;

		AccountManager accMng = AccountManager.get(context);

		// Snapshot of device accounts taken once; a calendar whose account is not in it gets no
		// icon.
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

		// Busy ids are re-read from Config for every row, so a row redrawn after a toggle shows
		// the saved state.
		final long[] busyCalendarIds = Config.getBusyCalendarIds(context);

		final CalendarInfo info = getItem(position);

		View accountLayout = view.findViewById(R.id.account_layout);
		View calendarLayout = view.findViewById(R.id.calendar_layout);

		Account account = getAccount(info);

		boolean busy = Config.calendarIsBusy(busyCalendarIds, info.getId());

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

		calendarLayout.setVisibility(View.VISIBLE);
		TextView calendarName = (TextView) view
				.findViewById(R.id.calendar_name);
		calendarName.setText(info.getDisplayName());

		CheckBox visible = (CheckBox) view.findViewById(R.id.checkBox);
		// A recycled row still holds the previous calendar's listener; clearing it first stops
		// setChecked from toggling that other calendar.
		visible.setOnCheckedChangeListener(null);
		visible.setChecked(busy);
		visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				onCalendarSwitch(info, isChecked);
			}
		});

		TextView colorView = (TextView) view
				.findViewById(R.id.calendarColorView);

		colorView.setBackgroundColor(info.getDisplayColor());

		return view;
	}

	/**
	 * True for the first row or when account type or name differs from the row above; for rows
	 * (g,a),(g,a),(g,b) headers appear at positions 0 and 2.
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
	 * Needs both name and type to match; null makes getIconForAccount return null, and the icon is
	 * then made INVISIBLE so its space is kept.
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
	 * Uses the icon of the first authenticator whose type equals the account type, loaded from
	 * that authenticator's package.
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

	/**
	 * Rebuilds the busy list: ids of other calendars are copied, this calendar's entries are kept
	 * when checked and dropped when unchecked, and it is appended if checked but absent; with
	 * [3,5], unchecking 5 gives [3] and checking 7 gives [3,5,7].
	 */
	private void onCalendarSwitch(CalendarInfo info, boolean isChecked) {

		Context context = getContext();

		long[] busy = Config.getBusyCalendarIds(context);

		// The extra slot covers the possible append.
		ArrayList<Long> newBusyList = new ArrayList<Long>(busy.length + 1);
		boolean sawIt = false;
		for (int k = 0; k < busy.length; ++k) {

			if (busy[k] != info.getId()) {

				newBusyList.add(busy[k]);
			} else {

				if (isChecked) {
					newBusyList.add(busy[k]);
					sawIt = true;
				}
			}
		}

		if (isChecked && !sawIt) {
			newBusyList.add(info.getId());
		}

		// Config stores a primitive array, so the boxed list is copied out element by element.
		long[] newBusy = new long[newBusyList.size()];
		for (int k = 0; k < newBusy.length; ++k) {

			newBusy[k] = newBusyList.get(k);
		}

		Config.setBusyCalendarIds(context, newBusy);

		// The new busy list is saved before the task update is triggered.
		PrefsActivity.triggerTaskUpdate(context);

		// Busy calendars that are hidden from display get a long toast naming the calendar.
		if (isChecked) {
			if (!info.isVisible(context)) {

				String format = context
						.getString(R.string.setting_calendars_toast_notvisible);

				Toast toast = Toast.makeText(context,
						String.format(format, info.getDisplayName()),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

}
