/*
 * Placeholder calendar item with no identity: its ids, sort key and color index are all 0, it
 * cannot be edited, saving does nothing and it has no account. Only the constructor passes real
 * values to the parent.
 */
package app.widget2;

import android.content.Context;

import calendar.AccountInfo;
import calendar.CalendarEvent;

import app.ui.BaseActivity;

public final class EmptyItem extends CalendarEvent {


	public EmptyItem(Context context, int from1, long dt, long det, String start, String name, long msPerHour, long type1, long startDayMillis) {
		super(context, from1, dt, det, start, name, msPerHour, type1, startDayMillis);
	}

	@Override
	public long getSortKey(BaseActivity act) {
		return 0;
	}

	@Override
	public int colorIndex(boolean any) {
		return 0;
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public long getSourceId() {
		return 0;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void save(Context act, boolean checkDirty) {

	}

	@Override
	public AccountInfo getAccount(Context context) {
		return null;
	}
}
