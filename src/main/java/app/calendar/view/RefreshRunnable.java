/*
 * Refreshes the calendar view in one of two ways picked by kind. Kind 0 only raises the
 * controller's needsMarkerRefresh flag for other code to act on. Any other kind calls updateEvent
 * on every day column in the controller's entries, passing the host fragment and false.
 */
package app.calendar.view;

import java.util.Vector;

import calendar.DayColumnRenderer;

public final class RefreshRunnable implements Runnable {
    public final CalendarController controller;
    public final int kind;

    public RefreshRunnable(CalendarController homeFgMethod, int i) {
        this.kind = i;
        this.controller = homeFgMethod;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.controller.needsMarkerRefresh = true;
                return;
            default:
                CalendarController homeFgMethod = this.controller;
                Vector<DayColumnRenderer> entries = homeFgMethod.entries;
                // The size is read once before the loop, so this pass covers exactly the columns
                // present when the run started.
                int size = entries.size();
                for (int i = 0; i < size; i++) {
                    DayColumnRenderer zoomColumn = entries.get(i);
                    zoomColumn.updateEvent(homeFgMethod.host, false);
                }
                return;
        }
    }
}
