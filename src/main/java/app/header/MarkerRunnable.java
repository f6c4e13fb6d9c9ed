package app.header;

import app.calendar.view.DayViewFragment;

/**
 * Runs on the UI thread when the year at the centre of the day view changed: the day view's title
 * shows that year.
 */
public final class MarkerRunnable implements Runnable {
    public final int year;
    public final int kind;
    public final DayViewFragment host;

    public MarkerRunnable(int year, int kind, DayViewFragment host) {
        this.year = year;
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        if (host.titleView != null) {
            host.titleView.setText(String.valueOf(year));
        }
    }
}
