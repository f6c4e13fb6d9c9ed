package app.bubble;

import app.tasklists.CheckedStateHolder;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Bundle of account, time zone and a millisecond time, passed along with the callback that
 * receives the result. It is the date picker's OK listener: the picked day, at the time of day of
 * timeMillis in timeZone, goes to the callback.
 */
public final class TimeSlotParams implements MaterialPickerOnPositiveButtonClickListener<Long> {
    public final CheckedStateHolder account;
    public final TimeListener2 callback;
    public final TimeZone timeZone;
    public final long timeMillis;

    public TimeSlotParams(CheckedStateHolder account2, TimeZone timeZone2, long timeMillis2, TimeListener2 callback2) {
        this.account = account2;
        this.timeZone = timeZone2;
        this.timeMillis = timeMillis2;
        this.callback = callback2;
    }

    @Override
    public final void onPositiveButtonClick(Long selection) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(selection);
        Calendar day = Calendar.getInstance(this.timeZone);
        day.setTimeInMillis(this.timeMillis);
        day.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        this.callback.onTime(day.getTimeInMillis());
    }
}
