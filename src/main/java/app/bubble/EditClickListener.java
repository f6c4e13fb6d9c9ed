/*
 * Opens the date and time pickers of the more-options editor and runs its two buttons, choosing
 * the behaviour by the action code. Codes 0 and 1 pick the end date and end time; code 4 and any
 * other code pick the start date and start time. Code 2 discards the edit, and code 3 saves the
 * fields and reports the selection to the activity. Date pickers reply through EventTimeListener
 * and time pickers through ActionGroup or SettingsPickerListener, each given the fragment and the
 * zone the picker opened in.
 */
package app.bubble;

import app.editor.EditorHost;

import app.ui.BaseActivity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;

import app.calendar.ui.SettingsPickerListener;
import app.calendar.view.NoOpDialogClickListener;
import app.calendar.view.ZimeDialogClickListener;
import app.calendar.view.ZimeFragmentState;
import app.jobs.ActionGroup;
import app.pool.ObjectPool;
import app.tasklists.CheckedStateHolder;
import calendar.CalendarEvent;
import calendar.RecurrenceRule;
import calendar.TimeCursor;
import com.ixvoria.ZenDayActivity;

import java.util.Calendar;
import java.util.TimeZone;

public final class EditClickListener implements View.OnClickListener {

	public final int action;

	public final EditMoreEventFragment fragment;

	public EditClickListener(EditMoreEventFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		switch(action) {
			case 0: {
				EditMoreEventFragment editMoreEventFragment = fragment;
				CalendarEvent calendarEvent1 = editMoreEventFragment.newEvent;
				TimeZone timeZone = calendarEvent1.isAllDay() ? TimeZone.getDefault() : calendarEvent1.getTimeZone();
				CalendarEvent calendarEvent2 = calendarEvent1;
				long endMillis = calendarEvent2.endMillis;
				// The picker opens on the current end in the device zone for all-day events and
				// the event's zone otherwise. Its result goes to EventTimeListener action 0.
				CheckedStateHolder datePickerDialogFactory = new CheckedStateHolder(endMillis, timeZone, new EventTimeListener(editMoreEventFragment, 0));
				((com.google.android.material.datepicker.MaterialDatePicker) datePickerDialogFactory.dialog).show(editMoreEventFragment.getParentFragmentManager(), "editCalendarDatePickerDialog");
				break;
			}
			case 1: {
				EditMoreEventFragment editMoreEventFragment1 = fragment;
				// The end time picker always uses the event's own zone, even for an all-day event,
				// unlike the start time picker below.
				TimeZone timeZone1 = editMoreEventFragment1.newEvent.getTimeZone();
				TimeCursor tmpCalTime = ObjectPool.obtain(TimeCursor.class);
				tmpCalTime.setTimeZone(timeZone1);
				CalendarEvent calendarEvent1 = editMoreEventFragment1.newEvent;
				long endMillis1 = calendarEvent1.endMillis;
				tmpCalTime.setTimeInMillis(endMillis1);
				// Example: an endMillis of 14:30 in the event's zone gives hour 14 and minute 30
				// as the picker's starting values.
				int hour = tmpCalTime.get(Calendar.HOUR_OF_DAY);
				int minute = tmpCalTime.get(Calendar.MINUTE);
				// The cursor goes back to the pool as soon as the hour and minute are read, and it
				// must not be used after this.
				ObjectPool.recycle(tmpCalTime);
				Context context = editMoreEventFragment1.requireContext();
				// The picker follows the device's 12-hour or 24-hour setting.
				boolean is24 = DateFormat.is24HourFormat(context);
				CheckedStateHolder timePickerDialogFactory = new CheckedStateHolder(editMoreEventFragment1.requireContext(), hour, minute, is24, new ActionGroup(editMoreEventFragment1, timeZone1, 22, false));
				TimePickerDialog timePickerDialog = (TimePickerDialog) timePickerDialogFactory.dialog;
				timePickerDialog.show();
				break;
			}
			case 2: {
				EditMoreEventFragment editMoreEventFragment9 = fragment;
				EditorHost editHost = editMoreEventFragment9.getHostActivity();
				if(editHost != null) {
					// Both events come from the fragment's own fields, and both are reported as
					// changed after the edit state is cleared and the editor is popped.
					CalendarEvent calendarEvent1 = editMoreEventFragment9.originalEvent;
					CalendarEvent calendarEvent2 = editMoreEventFragment9.newEvent;
					ZenDayActivity baseActivity = (ZenDayActivity) editHost;
					ZimeFragmentState.INSTANCE.clearEvent("Fragment", true);
					ZimeFragmentState.INSTANCE.clearEvent("Fragment", true);
					androidx.fragment.app.FragmentManager m = baseActivity.getSupportFragmentManager();
					m.popBackStack();
					baseActivity.notifyEventChanged(calendarEvent1);
					baseActivity.notifyEventChanged(calendarEvent2);
				}
				break;
			}
			case 3: {
				EditMoreEventFragment editMoreEventFragment7 = fragment;
				// The fields are saved into newEvent before the activity receives the original and
				// new events.
				editMoreEventFragment7.saveFields();
				EditorHost editHost8 = editMoreEventFragment7.getHostActivity();
				if(editHost8 != null) {
					CalendarEvent calendarEvent1 = editMoreEventFragment7.originalEvent;
					CalendarEvent calendarEvent2 = editMoreEventFragment7.newEvent;
					ZenDayActivity baseActivity = (ZenDayActivity) editHost8;
					baseActivity.onSelectionChanged(calendarEvent1, calendarEvent2);
				}
				break;
			}
			case 4: {
				EditMoreEventFragment editMoreEventFragment4 = fragment;
				CalendarEvent calendarEvent1 = editMoreEventFragment4.newEvent;
				TimeZone timeZone1;
				if(editMoreEventFragment4.newEvent.isAllDay())
					timeZone1 = TimeZone.getDefault();
				else
					timeZone1 = calendarEvent1.getTimeZone();
				// For a recurring event whose start is not the rule's first occurrence, a confirm
				// dialog appears instead of the picker, and the case ends there; the Yes button
				// passes the chosen zone on to ZimeDialogClickListener.
				if(calendarEvent1.hasRecurrence()) {
					String rrule = calendarEvent1.rrule;
					long startMillis1 = calendarEvent1.startMillis;
					editMoreEventFragment4.requireActivity();
					if(!RecurrenceRule.isFirstOccurrence(rrule, startMillis1)) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(((BaseActivity) editMoreEventFragment4.getActivity()));
						DialogInterface.OnClickListener onClickListener = new ZimeDialogClickListener(editMoreEventFragment4, timeZone1, 1);
						DialogInterface.OnClickListener onClickListener1 = new NoOpDialogClickListener(1);
						alertDialogBuilder.setMessage(R.string.formatEditSingleRecurrenceDialog).setTitle(R.string.titleEditRecurringEvent).setPositiveButton(R.string.labelYes, onClickListener).setNegativeButton(R.string.labelNo, onClickListener1);
						alertDialogBuilder.create().show();
						break;
					}
				}
				// A non-recurring event, or a first occurrence, goes straight to the start date
				// picker; EventTimeListener code 1 applies the result and keeps the duration.
				CalendarEvent calendarEvent3 = editMoreEventFragment4.newEvent;
				long startMillis = calendarEvent3.startMillis;
				CheckedStateHolder datePickerDialogFactory1 = new CheckedStateHolder(startMillis, timeZone1, new EventTimeListener(editMoreEventFragment4, 1));
				((com.google.android.material.datepicker.MaterialDatePicker) datePickerDialogFactory1.dialog).show(editMoreEventFragment4.getParentFragmentManager(), "editCalendarDatePickerDialog");
				break;
			}
			default: {
				EditMoreEventFragment editMoreEventFragment5 = fragment;
				CalendarEvent calendarEvent13 = editMoreEventFragment5.newEvent;
				TimeZone timeZone5;
				// The start time picker uses the device zone for all-day events and the event's
				// zone otherwise, and passes that same zone to SettingsPickerListener.
				if(editMoreEventFragment5.newEvent.isAllDay())
					timeZone5 = TimeZone.getDefault();
				else
					timeZone5 = calendarEvent13.getTimeZone();
				TimeCursor tmpCalTime1 = ObjectPool.obtain(TimeCursor.class);
				tmpCalTime1.setTimeZone(timeZone5);
				tmpCalTime1.setTimeInMillis(editMoreEventFragment5.newEvent.startMillis);
				int hour1 = tmpCalTime1.get(Calendar.HOUR_OF_DAY);
				int minute1 = tmpCalTime1.get(Calendar.MINUTE);
				ObjectPool.recycle(tmpCalTime1);
				boolean is241 = DateFormat.is24HourFormat(editMoreEventFragment5.requireContext());
				CheckedStateHolder timePickerDialogFactory1 = new CheckedStateHolder(editMoreEventFragment5.requireContext(), hour1, minute1, is241, new SettingsPickerListener(editMoreEventFragment5, timeZone5));
				TimePickerDialog timePickerDialog1 = (TimePickerDialog) timePickerDialogFactory1.dialog;
				timePickerDialog1.show();
				break;
			}
		}
	}
}
