/*
 * Wraps the calendar date picker around a pooled TimeCursor. initialize takes a cursor from Pool,
 * sets its zone and time from the given millis, and seeds the picker with its year, month and day.
 * onDateSet writes the chosen date into that cursor, hands it to the listener and then returns it
 * to the pool, so each initialize serves one date selection.
 */
package com.ixvoria.goodjob.edit;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.TimeCursor;

import java.util.Calendar;
import java.util.TimeZone;

public class EditCalendarDatePickerDialog extends CalendarDatePickerDialog implements CalendarDatePickerDialog.OnDateSetListener {
	public static String FRAGMENT_TAG = "editCalendarDatePickerDialog";
	interface OnDatePickedListener {
		public void onDatePicked(EditCalendarDatePickerDialog fragment, TimeCursor eventTime);
	}
	
	private OnDatePickedListener mListener;
	private TimeCursor mTimeCursor;
	
	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year,
			int month, int day) {
	    // Month is zero-based as in Calendar; time of day and zone stay as set in initialize.
	    mTimeCursor.set(Calendar.YEAR, year);
	    mTimeCursor.set(Calendar.MONTH, month);
	    mTimeCursor.set(Calendar.DAY_OF_MONTH, day);
	    
	    // The listener must copy what it needs during this call, because the cursor is recycled
	    // and cleared right after.
	    mListener.onDatePicked(this, mTimeCursor);
	    
	    Pool.recycleObject(mTimeCursor);
	    mTimeCursor = null;
	}
	
	public void initialize(OnDatePickedListener listener, long timeMillis, TimeZone timeZone) {
		mListener	= listener;
		
		mTimeCursor = (TimeCursor)Pool.getObject(TimeCursor.class);
		mTimeCursor.setTimeZone(timeZone);
		mTimeCursor.setTimeInMillis(timeMillis);
		
		super.initialize(this, mTimeCursor.get(Calendar.YEAR), mTimeCursor.get(Calendar.MONTH), mTimeCursor.get(Calendar.DAY_OF_MONTH));
	}	
}
