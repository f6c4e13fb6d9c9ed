// Stand-in for the betterpickers calendar date picker (the published one is built on the old support
// library's DialogFragment, which the androidx FragmentManager here cannot host): a dialog fragment
// around the platform date picker that hands the picked date to the listener given to initialize.
package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

public class CalendarDatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;

    /** Month is 0-based, as in Calendar. */
    public void initialize(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        mListener = listener;
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (mListener != null) {
                    mListener.onDateSet(CalendarDatePickerDialog.this, year, month, dayOfMonth);
                }
            }
        }, mYear, mMonth, mDay);
    }
}
