package app.calendar.view;

import android.content.Context;

/**
 * Posted when a recurring item may not change day: the view moves to the range it was dropped on.
 */
public final class RangeTransitionRunnable implements Runnable {
    public final CalendarController controller;
    public final Context context;
    public final long startMillis;
    public final long endMillis;

    public RangeTransitionRunnable(CalendarController controller, Context context, long startMillis, long endMillis) {
        this.controller = controller;
        this.context = context;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public final void run() {
        controller.queueRangeTransition(startMillis, endMillis);
    }
}
