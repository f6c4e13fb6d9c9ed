package app.calendar.view;

import calendar.CalendarEvent2;

/**
 * Runs on the GL side when an item is opened in the editor: its day is redrawn with it.
 */
public final class ControllerUpdate implements Runnable {
    public final CalendarController controller;
    public final CalendarEvent2 item;
    public final int kind;

    public ControllerUpdate(CalendarController controller, CalendarEvent2 item, int kind) {
        this.controller = controller;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void run() {
        controller.queueRefresh(item);
        controller.settleFrames = 15;
    }
}
