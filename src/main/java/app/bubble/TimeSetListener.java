/*
 * Adapts the platform time picker's callback to TimeListener, passing on the hour and minute and
 * dropping the picker widget.
 */
package app.bubble;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.tasklists.CheckedStateHolder;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final TimeListener listener;

    public TimeSetListener(CheckedStateHolder holder, TimeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int i, int i2) {
        listener.onTimePicked(i, i2);
    }
}
