package app.calendar.view;

import android.content.Context;

import app.pool.FragmentRegistry;

import calendar.TaskItem;

/**
 * Runs on the GL side for an item the day view was asked to show (a dropped task): the view
 * moves to the task's time.
 */
public final class PendingEventRunnable implements Runnable {
    public final CalendarController controller;
    public final long eventId;
    public final int kind;

    public PendingEventRunnable(CalendarController controller, long eventId, int kind) {
        this.controller = controller;
        this.eventId = eventId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Context context = controller.glView.getContext();
        TaskItem task = FragmentRegistry.getInstance(context).getCore().getTaskByInstance(eventId, context);
        if (task != null) {
            controller.queueRangeTransition(task.startMillis, task.endMillis);
        }
    }
}
