/*
 * Moves the controller's view from its current date to a stored time by queueing a range
 * transition between the two. It does nothing when the controller has no current date.
 */
package app.calendar.view;

import java.util.Calendar;

public final class SetTimeRunnable implements Runnable {
    public final CalendarController controller;
    public final long time;

    public SetTimeRunnable(CalendarController homeFgMethod, long j) {
        this.controller = homeFgMethod;
        this.time = j;
    }

    @Override
    public final void run() {
        CalendarController calendarController = this.controller;
        Calendar time = calendarController.currentDate;
        if (time != null) {
            long time2 = this.time;
            // The transition runs from the date shown now to the new time, in that order.
            long previousDate = time.getTimeInMillis();
            calendarController.queueRangeTransition(previousDate, time2);
        }
    }
}
