package app.bubble;

import app.tasklists.CheckedStateHolder;

import java.util.TimeZone;

/**
 * Bundle of account, time zone and a millisecond time, passed along with the callback that
 * receives the result.
 */
public final class TimeSlotParams {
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
}
