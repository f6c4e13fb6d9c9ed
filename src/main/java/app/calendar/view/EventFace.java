package app.calendar.view;

/**
 * Runs on the GL side: creates an item (type 2 event, 3 task) at a screen point of the day view
 * and opens its bubble.
 */
public final class EventFace implements Runnable {
    public final DayViewFragment fragment;
    public final float x;
    public final float y;
    public final int type;

    public EventFace(DayViewFragment fragment, float x, float y, int type) {
        this.fragment = fragment;
        this.x = x;
        this.y = y;
        this.type = type;
    }

    @Override
    public final void run() {
        CalendarController controller = fragment.renderController;
        if (controller != null) {
            controller.createEventAt(x, y, type);
        }
    }
}
