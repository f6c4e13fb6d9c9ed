/*
 * Turns every task the task request manager returns for the task center into list rows, sorted so
 * later start times come first. Each row shows schedule, icon and time to deadline. An order
 * number and a drag grip appear only for tasks that were movable when the adapter was built.
 * Tapping a row opens one QuickEdit at a time. moveTask reorders mEvents on the list's drop events
 * and persists the move on a new thread, while onTaskEventRequestFinished rereads and resorts the
 * whole list on the UI thread.
 */
package com.ixvoria.zime.cards;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestListener;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.edit.QuickEdit;
import com.ixvoria.goodjob.edit.QuickEditListener;
import com.ixvoria.zime.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class ManagedTaskAdapter extends ArrayAdapter<TaskEvent> implements TaskRequestListener, QuickEditListener {
    private final Activity mActivity;
    /**
     * Replaced wholesale on each task request refresh and reordered in place by moveTask; getCount
     * and getItem read it directly rather than the ArrayAdapter's own storage.
     */
    private List<TaskEvent> mEvents;
    /**
     * At most one quick edit is held; it is cleared on dismissal, on back press and before a new
     * one opens.
     */
    private QuickEdit mQuickEdit;
    /**
     * Fixed at construction and never updated, so movability is judged against that moment even
     * after a refresh.
     */
    private final long mNow;
    private final RelativeLayout mQuickEditParent;

    public ManagedTaskAdapter(Activity activity, View parentView) {
        super(activity, R.layout.manage_task_item);

        mActivity = activity;
        mQuickEditParent = QuickEdit.findParentRelativeLayout(parentView);
        mEvents = readTasks(activity);

        SharedInstances.get(activity).getTaskRequestManager().addListener(this);

        mNow = new GregorianCalendar().getTimeInMillis();
    }


    private List<TaskEvent> readTasks(Context ctx)
    {
        List<TaskEvent> tasks = SharedInstances.get(ctx).getTaskRequestManager().getAllTasksForTaskCenter();
        sortTasks(tasks);
        return tasks;
    }


    @Override
    protected void finalize() throws Throwable {
        // Detaches when collected, in addition to any removal by the owning fragment.
        SharedInstances.get(mActivity).getTaskRequestManager().removeListener(this);
        super.finalize();
    }


    @Override
    public int getCount() {
        return mEvents.size();
    }


    @Override
    public TaskEvent getItem(int i) {
        return mEvents.get(i);
    }


    @Override
    public int getPosition(TaskEvent item) {
        for (int i = 0; i < mEvents.size(); i++) {
            if (item.equals(mEvents.get(i))) {
                return i;
            }
        }

        // A task not in the list yields 0, the same as the first row.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.manage_task_item, null);
        }

        final TaskEvent task = getItem(position);

        TextView taskNumber = (TextView)convertView.findViewById(R.id.taskNumber);
        // Computed once and reused for both the order number and the grip below.
        boolean movable = task.isMovable(mNow);
        if (movable) {
            taskNumber.setVisibility(View.VISIBLE);
            // With five rows, position 0 shows 5 and position 4 shows 1.
            taskNumber.setText(getTaskDisplayedOrder(position) + "");
        }
        else {
            taskNumber.setVisibility(View.GONE);
        }

        int color = task.getIconColor(mActivity);

        // View color
        CircleView colorView = (CircleView)convertView.findViewById(R.id.taskColor);
        colorView.setColor(color);

        // View title
        String title = task.getTitle();
        TextView titleView = (TextView)convertView.findViewById(R.id.taskTitle);
        titleView.setText(title);

        // View scheduling
        TimeCursor tccur = (TimeCursor) Pool.getObject(TimeCursor.class);
        tccur.setNow();
        // The year is compared so start dates in the current year use getBottomDate and others
        // getFullDate.
        int thisYear = tccur.get(Calendar.YEAR);

        // Fixed tasks are placed by their fixed start, others by their start time.
        long startTime = task.isFixed() ?
                task.getFixedTimeStart() : task.getStartTime();

        tccur.setTimeInMillis(startTime);
        String scheduling = thisYear == tccur.get(Calendar.YEAR)?
                TimeCursor.getBottomDate(startTime) : TimeCursor.getFullDate(startTime);
        scheduling += ", " + TimeCursor.getAdaptativeTime(startTime, mActivity);

        TextView taskScheduling = (TextView) convertView.findViewById(R.id.taskScheduling);
        taskScheduling.setText(scheduling);
        // Returned to the pool only after its last use; it must not be touched afterwards.
        Pool.recycleObject(tccur);

        // Task icon
        int iconResource = getTaskIconResource(task);
        ImageView icon = (ImageView) convertView.findViewById(R.id.taskIcon);
        if (iconResource > 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResource);
        }
        else {
            icon.setVisibility(View.GONE);
        }

        // Task urgency
        TextView deadline = (TextView) convertView.findViewById(R.id.taskDeadline);
        // A deadline of zero means none, so only floating tasks with a deadline show the time
        // left.
        if (task.isFloating() && task.getDeadlineTime() != 0) {
            deadline.setVisibility(View.VISIBLE);
            deadline.setText(getTimeLeftText(mActivity, task));
            deadline.setTextColor(task.getEmergencyColor());
        }
        else {
            deadline.setVisibility(View.GONE);
        }

        // Task grip
        ImageView grip = (ImageView) convertView.findViewById(R.id.taskGrip);
        if (movable) {
            grip.setVisibility(View.VISIBLE);
        }
        else {
            grip.setVisibility(View.GONE);
        }

        convertView.findViewById(R.id.clickableView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mQuickEdit != null) {
                    mQuickEdit.dismiss();
                    mQuickEdit = null;
                }

                // Contact details are loaded before the quick edit is built for the task.
                task.readContact(mActivity);

                // Integer division happens first: a 98 px row gives 24, not 24.5.
                float padding = view.getHeight() / 4; // add some padding

                // The quick edit's anchor band is the row's vertical extent in the parent's
                // coordinates, shrunk by that padding at top and bottom.
                float fromY = getVerticalPosInParentView(view.getTop(), view, mQuickEditParent) + padding;
                float toY = getVerticalPosInParentView(view.getBottom(), view, mQuickEditParent) - padding;

                mQuickEdit = new QuickEdit(mActivity, task, ManagedTaskAdapter.this);
                mQuickEdit.show(mQuickEditParent, fromY, toY, true);
            }
        });

        return convertView;
    }


    /**
     * Adds the top offset of each ancestor in turn, starting from the view's parent and including
     * the target's own top, stopping there or when the chain reaches a parent that is not a View.
     */
    private float getVerticalPosInParentView(float y, View view, View parent) {
        ViewParent vp = view.getParent();
        if (!(vp instanceof View)) {
            return y;
        }

        View v = (View) vp;
        y += v.getTop();

        if (v == parent) {
            return y;
        }

        return getVerticalPosInParentView(y, v, parent);
    }


    private void sortTasks(List<TaskEvent> tasks) {
        Collections.sort(tasks, new Comparator<TaskEvent>() {
            @Override
            public int compare(TaskEvent task0, TaskEvent task1) {
                long closest0 = task0.getStartTime() / TimeCursor.MILLISECONDS_PER_MINUTE;
                long closest1 = task1.getStartTime() / TimeCursor.MILLISECONDS_PER_MINUTE;
                // Later starts sort first; 10:30 against 10:00 returns a positive value. Starts
                // within the same whole minute compare equal.
                return closest1 < closest0 ? -1 : (closest1 == closest0 ? 0 : 1);
            }
        });
    }


    private int getTaskDisplayedOrder(int position) {
        // Floating are ordered in descending mode
        return mEvents.size() - position;
    }


    private int getTaskIconResource(TaskEvent task) {
        // Only fixed tasks get an icon; 0 tells getView to hide it.
        if (task.isFixed()) {
            if (task.isFixedLate()) {
                return R.drawable.fixed_late_black;
            }
            else {
                return R.drawable.fixed_ontime_black;
            }
        }
        else {
            return 0;
        }
    }


    private String getTimeLeftText(Context ctx, TaskEvent task) {
        // Measures from the task's start, not from now: whole days between the deadline's day and
        // the start day first, then whole hours, then minutes.
        int startDayId = task.getStartDayId();
        long startTime = task.getStartTime();
        long deadlineTime = task.getDeadlineTime();

        TimeCursor tc = (TimeCursor) Pool.getObject(TimeCursor.class);
        tc.copyFrom(deadlineTime);
        int deadlineDayId = tc.getDayId();
        Pool.recycleObject(tc);

        // Day ids are compared, so a 23:00 start with a 01:00 deadline the next day gives 1 day;
        // values are negative when the deadline lies before the start.
        int daysLeft = deadlineDayId - startDayId;
        if (Math.abs(daysLeft) > 0) {
            return daysLeft + ctx.getString(R.string.edit3d_days_left);
        }

        long timeLeft = deadlineTime - startTime;
        // Truncates toward zero: 90 minutes gives 1 hour, while 40 minutes gives 0 hours and falls
        // through to 40 minutes.
        long hoursLeft = timeLeft / TimeCursor.MILLISECONDS_PER_HOUR;
        if (Math.abs(hoursLeft) > 0) {
            return hoursLeft + ctx.getString(R.string.edit3d_hours_left);
        }

        long minutesLeft = timeLeft / TimeCursor.MILLISECONDS_PER_MINUTE;

        return minutesLeft + ctx.getString(R.string.edit3d_minutes_left);
    }


    @Override
    public void onTaskEventRequestFinished() {
        // The list is swapped and notified on the UI thread, where the list view reads the
        // adapter.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEvents = readTasks(mActivity);
                notifyDataSetChanged();
            }
        });
    }


    public void moveTask(int from, int to) {
        // The moved task is placed right before the row at to + 1; with five rows, from 1 and to 2
        // put it before the old row 3.
        int toItemAfter = to + 1;
        // Dropped on or past the last row: the task is appended and persisted with no other task
        // id.
        if (toItemAfter >= mEvents.size()) {
            if (from >= 0 && from < mEvents.size()) {
                // Move to last
                TaskEvent first = mEvents.get(from);
                mEvents.remove(first);
                mEvents.add(first);

                notifyDataSetChanged();
                asyncMove(mActivity, first, null); // move as last
            }
            return;
        }

        if (from != toItemAfter && from >= 0 && toItemAfter >= 0 &&
                from < mEvents.size() && toItemAfter < mEvents.size())
        {
            TaskEvent first = mEvents.get(from);
            TaskEvent firstAfter = mEvents.get(toItemAfter);

            int toItem = toItemAfter;
            // A target that is not movable is skipped forward to the next movable row; if none
            // remains, firstAfter becomes null and nothing moves.
            if (!firstAfter.isMovable(mNow)) {
                // Take the first movable after toItemAfter
                do {
                    toItem++;
                    if (toItem < mEvents.size()) {
                        firstAfter = mEvents.get(toItem);
                    }
                    else {
                        firstAfter = null;
                    }
                } while (firstAfter != null && !firstAfter.isMovable(mNow));
            }

            if (toItem != from && firstAfter != null) {
                Log.i("zenday", "Adapter Move Task from " + from + first.getTitle() + " to " + toItem + firstAfter.getTitle());

                // Either branch leaves first directly before firstAfter: moving up removes it from
                // below the target first, while moving down inserts at toItem before removing at
                // from, whose index is unshifted because from is smaller; from 1 to toItem 3 ends
                // with it at index 2.
                if (toItem < from) {
                    // Move up
                    mEvents.remove(first);
                    mEvents.add(toItem, first);
                }
                else {
                    // Move down
                    mEvents.add(toItem, first);
                    mEvents.remove(from);
                }

                // The local order changes first so the list redraws at once; the stored order is
                // updated on a separate thread.
                notifyDataSetChanged();
                asyncMove(mActivity, first, firstAfter.getTaskId());
            }
            else {
                notifyDataSetChanged(); // Notify refresh to reset drag
            }
        }
        else {
            notifyDataSetChanged(); // Notify refresh to reset drag
        }
    }


    private void asyncMove(final Context ctx, final TaskEvent taskToMove, final Long otherTaskId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // moveTaskAfterOther runs off the UI thread, and no result is reported back here.
                if (ctx != null) {
                    SharedInstances.get(ctx).getTaskRequestManager().moveTaskAfterOther(ctx, taskToMove, otherTaskId);
                }
            }
        });
        t.start();
    }


    @Override
    public void onQuickEditDisplayed(EventInfo mEventQuickEdit3d) {
    }


    @Override
    public void onQuickEditDismissed() {
        // Keeps an already dismissed quick edit from being dismissed again on the next click or
        // back press.
        mQuickEdit = null;
    }


    public boolean onBackPressed() {
        // Consumes the back press only when it closes an open quick edit.
        if (mQuickEdit != null) {
            mQuickEdit.dismiss();
            mQuickEdit = null;
            return true;
        }
        return false;
    }
}
