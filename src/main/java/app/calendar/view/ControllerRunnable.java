package app.calendar.view;

/**
 * Runs on the GL side after the day view's editor closed (kind 0: the edits of the current item
 * are applied) or after back dropped the selection (kind 1); either way the scene is rebuilt for
 * the next frames.
 */
public final class ControllerRunnable implements Runnable {
    public final CalendarController controller;
    public final int kind;

    public ControllerRunnable(CalendarController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            controller.syncEvent();
        }
        controller.settleFrames = 15;
    }
}
