/*
 * Closes the fragment's current bubble when constructed with true; with false, running it has no
 * effect.
 */
package app.calendar.view;

public final class OverlayDismissRunnable implements Runnable {
    public final DayViewFragment fragment;
    public final boolean dismissOverlay;

    public OverlayDismissRunnable(DayViewFragment fragment, boolean dismissOverlay) {
        this.fragment = fragment;
        this.dismissOverlay = dismissOverlay;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.dismissOverlay) {
            DayViewFragment fragment = this.fragment;
            // Resets busy and pendingAction together, as EventOverlayRunnable does; running it
            // again finds pendingAction null and does nothing.
            if (fragment.pendingAction != null) {
                fragment.pendingAction.dismiss();
                fragment.busy = false;
                fragment.pendingAction = null;
            }
        }
    }
}
