// Stand-in for the betterpickers radial time picker (the published one is built on the old support
// library's DialogFragment, which the androidx FragmentManager here cannot host): a dialog fragment
// around the platform time picker that hands the picked time to the listener given to initialize.
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

public class RadialTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mListener;
    private int mHour;
    private int mMinute;
    private boolean mIs24Hour;

    public void initialize(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        mListener = listener;
        mHour = hourOfDay;
        mMinute = minute;
        mIs24Hour = is24HourMode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (mListener != null) {
                    mListener.onTimeSet(new RadialPickerLayout(requireContext()), hourOfDay, minute);
                }
            }
        }, mHour, mMinute, mIs24Hour);
    }
}
