package app.calendar.view;

/**
 * Runs on the UI thread when a touch of the day view ends: closes the open editor when asked to.
 */
public final class EditorCloseRunnable implements Runnable {
    public final DayViewFragment fragment;
    public final boolean close;

    public EditorCloseRunnable(DayViewFragment fragment, boolean close) {
        this.fragment = fragment;
        this.close = close;
    }

    @Override
    public final void run() {
        if (close) {
            fragment.closeDetail(true);
        }
    }
}
