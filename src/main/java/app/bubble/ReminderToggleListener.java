/*
 * Turns a task's start date on or off from its checkbox. Checking with no start date picks a
 * default, while checking with an existing start date keeps it. Unchecking sets the start date to
 * 0, which refreshView reads as none. The date row is shown or hidden to match.
 */
package app.bubble;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import calendar.TaskItem;
import calendar.TimeCursor;
import app.pool.ObjectPool;
import app.ui.BaseActivity;

import java.util.Calendar;

public final class ReminderToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final EventEditorFragment fragment;
    public final TaskItem calendar;
    public final BaseActivity callback;
    public final LinearLayout container;

    public ReminderToggleListener(EventEditorFragment taskEditFragment, TaskItem taskItem, BaseActivity baseActivity, LinearLayout linearLayout) {
        this.fragment = taskEditFragment;
        this.calendar = taskItem;
        this.callback = baseActivity;
        this.container = linearLayout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        long j;
        EventEditorFragment taskEditFragment = fragment;
        TaskItem taskItem = calendar;
        BaseActivity baseActivity = callback;
        View linearLayout = container;
        if (z) {
            if (taskItem.dateBegin == 0) {
                // Default to the next Monday at the start of the working day, kept before the due date
                TimeCursor timeCursor = ObjectPool.obtain(TimeCursor.class);
                timeCursor.setToNow();
                long timeInMillis = timeCursor.getTimeInMillis();
                // Setting the weekday moves within the current calendar week, so a result already
                // in the past moves on by 7 days. For example, with a work start of 9, on a
                // Wednesday at 10:00 this week's Monday 09:00 has passed, so next Monday is used.
                timeCursor.set(Calendar.DAY_OF_WEEK, 2);
                timeCursor.set(Calendar.HOUR_OF_DAY, timeCursor.getWorkStartHour());
                timeCursor.set(Calendar.MINUTE, 0);
                timeCursor.set(Calendar.SECOND, 0);
                timeCursor.set(Calendar.MILLISECOND, 0);
                if (timeCursor.getTimeInMillis() < timeInMillis) {
                    timeCursor.add(Calendar.DAY_OF_YEAR, 7);
                }
                long j2 = taskItem.dateDue;
                // A due date earlier than this default pulls the start back to the work start hour
                // on the day before the due day. For example, a Thursday due date gives Wednesday.
                if (j2 != 0 && timeCursor.getTimeInMillis() > j2) {
                    timeCursor.setTimeInMillis(j2);
                    timeCursor.set(Calendar.HOUR_OF_DAY, timeCursor.getWorkStartHour());
                    timeCursor.set(Calendar.MINUTE, 0);
                    timeCursor.set(Calendar.SECOND, 0);
                    timeCursor.set(Calendar.MILLISECOND, 0);
                    timeCursor.add(Calendar.DAY_OF_YEAR, -1);
                }
                taskItem.setStartDate(timeCursor.getTimeInMillis(), baseActivity);
                ObjectPool.recycle(timeCursor);
            }
            taskEditFragment.updateDateButtons();
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            j = 0;
        } else {
            taskItem.setStartDate(0L, baseActivity);
            j = 8;
        }
        linearLayout.setVisibility((int) j);
        taskEditFragment.getHostActivity();
    }
}
