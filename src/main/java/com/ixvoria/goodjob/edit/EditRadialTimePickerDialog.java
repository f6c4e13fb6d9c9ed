/*
 * Wraps the radial time picker so the chosen hour and minute reach a listener along with this
 * dialog, which lets one listener tell several pickers apart.
 */
package com.ixvoria.goodjob.edit;

import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

public class EditRadialTimePickerDialog extends RadialTimePickerDialog implements RadialTimePickerDialog.OnTimeSetListener {
	public static String FRAGMENT_TAG = "editRadialTimePickerDialog";
	
	interface OnTimePickedListener {
		public void onTimePicked(EditRadialTimePickerDialog editRadialTimePickerDialog, int hour, int minute);
	}
	
	private OnTimePickedListener mListener;
	
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		mListener.onTimePicked(this, hourOfDay, minute);		
	}

	/**
	 * The dialog registers itself as the picker's own listener, so initialize must be called
	 * before it is shown.
	 */
	public void initialize(OnTimePickedListener listener, int hour, int minute, boolean is24Hour) {
		mListener = listener;
		super.initialize(this, hour, minute, is24Hour);
	}
}
