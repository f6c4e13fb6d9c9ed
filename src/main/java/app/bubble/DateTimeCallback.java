/*
 * Writes dates and times chosen in picker dialogs into the task being edited, then refreshes the
 * matching buttons on the editor fragment. onTime takes a whole millisecond value and picks the
 * start or due date by mode, while onTimePicked changes only the hour and minute of the current
 * start date.
 */
package app.bubble;

import calendar.TaskItem;
import calendar.TimeCursor;
import app.pool.ObjectPool;

import java.util.Calendar;

public final class DateTimeCallback implements TimeListener2, TimeListener {
    public final int mode;
    public final EventEditorFragment fragment;
    public final TaskItem calendar;

    public DateTimeCallback(EventEditorFragment taskEditFragment, TaskItem calendar, int i) {
        this.mode = i;
        this.fragment = taskEditFragment;
        this.calendar = calendar;
    }

    @Override // app.bubble.TimeListener2
    public void onTime(long j) {
        // Mode 0 sets the start date. Every other mode falls to the due-date branch, which is
        // where the due-date picker's mode 1 ends up.
        switch (mode) {
            case 0:
                TaskItem taskItem = this.calendar;
                EventEditorFragment taskEditFragment = this.fragment;
                taskItem.setStartDate(j, taskEditFragment.requireContext());
                taskEditFragment.updateDateButtons();
                return;
            default:
                // The due date is set through a pooled cursor. The cursor goes back to the pool
                // right after use and must not be held past the recycle call.
                TimeCursor timeCursor = ObjectPool.obtain(TimeCursor.class);
                timeCursor.setTimeInMillis(j);
                this.calendar.setDueDate(timeCursor);
                ObjectPool.recycle(timeCursor);
                this.fragment.updateEndDateButtons();
                return;
        }
    }

    @Override // app.bubble.TimeListener
    public void onTimePicked(int i, int i2) {
        TaskItem taskItem = this.calendar;
        long timeInMillis = taskItem.dateBegin;
        // Starting from the current start date keeps the day. A start at 09:30 on some day, picked
        // as 14:05, becomes 14:05 on that same day, with seconds and milliseconds unchanged.
        TimeCursor timeCursor = ObjectPool.obtain(TimeCursor.class);
        timeCursor.setTimeInMillis(timeInMillis);
        timeCursor.set(Calendar.HOUR_OF_DAY, i);
        timeCursor.set(Calendar.MINUTE, i2);
        long timeInMillis2 = timeCursor.getTimeInMillis();
        EventEditorFragment eventEditorFragment = this.fragment;
        taskItem.setStartDate(timeInMillis2, eventEditorFragment.requireContext());
        // The millisecond value was read before the cursor goes back to the pool.
        ObjectPool.recycle(timeCursor);
        eventEditorFragment.updateDateButtons();
    }
}
