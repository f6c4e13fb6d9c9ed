package app.editor;

import app.calendar.view.DayViewFragment;
import calendar.CalendarEvent2;
import calendar.TaskItem;

import com.ixvoria.ZenDayActivity;

/**
 * Kind 1: opens the full editor of an item of the day view (FULLEDIT_EVENT, or a long press). A
 * task is edited on a copy; the event editor makes its own copies.
 */
public final class OpenEventRunnable implements Runnable {
    public final DayViewFragment fragment;
    public final CalendarEvent2 event;
    public final int kind;

    public OpenEventRunnable(DayViewFragment fragment, CalendarEvent2 event, int kind) {
        this.fragment = fragment;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ZenDayActivity activity = (ZenDayActivity) this.fragment.getActivity();
        // Nothing opens once the day view has left its activity.
        if (activity == null) {
            return;
        }
        // An event's guests and reminders are loaded first, as the quick edit and the bubble load
        // them, so the editor shows them and its save writes them back.
        if (!this.event.isTask()) {
            this.event.recurrence().loadAttendees(activity);
            this.event.recurrence().loadReminders(activity);
        }
        CalendarEvent2 edited = this.event.isTask() ? new TaskItem(activity, this.event.asTask()) : this.event;
        new EditItemRunnable(activity, this.event, edited).run();
    }
}
