/*
 * Switches the edited event to mode 1 when the all-day box is checked and to mode 2 when it is
 * unchecked, then rebuilds the more-options form.
 */
package app.bubble;

import android.widget.CompoundButton;

import app.ui.BaseActivity;
import calendar.CalendarEvent;

public final class AllDayCheckedListener implements CompoundButton.OnCheckedChangeListener {

	public final CalendarEvent event;

	public final EditMoreEventFragment fragment;

	public final BaseActivity activity;

	public AllDayCheckedListener(EditMoreEventFragment editMoreEventFragment, CalendarEvent calendarEvent, BaseActivity baseActivity) {
		this.fragment = editMoreEventFragment;
		this.event = calendarEvent;
		this.activity = baseActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if(isChecked) {
			this.event.setMode(this.activity, 1);
		}else {
			this.event.setMode(this.activity, 2);
		}
		// saveFields runs before populateFields, so values typed into the form are kept when the
		// form is refilled for the new mode; the click listeners are wired again afterwards.
		fragment.saveFields();
		fragment.populateFields();
		fragment.setupClickListeners();
	}
}
