package calendar;

import android.content.Context;

import java.util.Calendar;

import app.agenda.ContactAction;
import app.agenda.SlotsAndDays;
import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.theme.ThemeColor;
import app.ui.BaseActivity;

/**
 * A task of the tasks provider shown as an item of type 3. startMillis/endMillis are its place in
 * the calendar (the instance columns), dateBegin is the day it may start from and dateDue its due
 * time (0 = none). lateOffset is its urgency (1 normal, 2 urgent, 3 late), computed from the due
 * time and lateOffsetDays, the days of warning before it.
 */
public class TaskItem extends CalendarEvent2 {
    public long dbId;
    public Long taskListId;
    public String description;
    public long dateBegin;
    public int startHour;
    public int startMinute;
    public long dateDue;
    public int dueDay;
    public int dueHour;
    public int dueMinute;
    public long duration;
    public boolean inCalendar;
    public int status;
    public long dateDone;
    public int lateOffset;
    public int lateOffsetDays;
    public ContactAction action;
    public SlotsAndDays subtasks;

    public TaskItem(Context context, long start, long end, long dateDue, String title, String description,
            Long taskListId, long dbId, boolean inCalendar, long duration, long dateBegin) {
        super(context, TYPE_TASK_ITEM, start, end, title, description);
        this.description = description;
        this.taskListId = taskListId;
        this.dbId = dbId;
        this.inCalendar = inCalendar;
        this.duration = duration;
        action = new ContactAction();
        subtasks = new SlotsAndDays();
        lateOffsetDays = 2;
        setStartDate(dateBegin, context);
        setDueDate(dateDue);
    }

    public TaskItem(Context context, TaskItem other) {
        super(context, TYPE_TASK_ITEM, other.startMillis, other.endMillis, other.title, other.location);
        copyFrom(other);
    }

    @Override
    public void copyFrom(CalendarEvent2 old) {
        super.copyFrom(old);
        TaskItem other = old.asTask();
        if (other == null)
            return;
        dbId = other.dbId;
        taskListId = other.taskListId;
        description = other.description;
        dateBegin = other.dateBegin;
        startHour = other.startHour;
        startMinute = other.startMinute;
        dateDue = other.dateDue;
        dueDay = other.dueDay;
        dueHour = other.dueHour;
        dueMinute = other.dueMinute;
        duration = other.duration;
        inCalendar = other.inCalendar;
        status = other.status;
        dateDone = other.dateDone;
        lateOffset = other.lateOffset;
        lateOffsetDays = other.lateOffsetDays;
        action = ContactAction.copy(other.action);
        subtasks = SlotsAndDays.fromJsonString(other.subtasks.toString());
    }

    @Override
    public final TaskItem asTask() {
        return this;
    }

    @Override
    public void init(Context context, long startTime, long endTime) {
        TimeCursor t0 = ObjectPool.obtain(TimeCursor.class);
        t0.setTimeInMillis(startTime);
        TimeCursor t1 = ObjectPool.obtain(TimeCursor.class);
        t1.setTimeInMillis(endTime);
        setTimes(context, t0, t1);
        ObjectPool.recycle(t0);
        ObjectPool.recycle(t1);
        lateOffset = computeLateOffset();
    }

    /** Status 1 is done. */
    public final boolean isCompleted() {
        return status == 1;
    }

    /**
     * 1 with no due time, 3 when the task starts after it, 2 when less than lateOffsetDays days
     * are left between its start and its due time, else 1.
     */
    public final int computeLateOffset() {
        if (dateDue == 0L)
            return 1;
        if (startMillis > dateDue)
            return 3;
        if (dateDue - startMillis < lateOffsetDays * TimeCursor.msPerDay)
            return 2;
        return 1;
    }

    /** A begin of 0 clears it. */
    public final void setStartDate(long begin, Context context) {
        dateBegin = begin;
        startHour = 0;
        startMinute = 0;
        if (begin != 0L) {
            TimeCursor t = ObjectPool.obtain(TimeCursor.class);
            t.setTimeInMillis(begin);
            startHour = t.get(Calendar.HOUR_OF_DAY);
            startMinute = t.get(Calendar.MINUTE);
            ObjectPool.recycle(t);
        }
    }

    public final void setDueDate(TimeCursor due) {
        setDueDate(due == null ? 0L : due.getTimeInMillis());
    }

    /** A due time of 0 clears it. */
    public final void setDueDate(long due) {
        dateDue = due;
        dueDay = 0;
        dueHour = 0;
        dueMinute = 0;
        if (due != 0L) {
            TimeCursor t = ObjectPool.obtain(TimeCursor.class);
            t.setTimeInMillis(due);
            dueDay = t.dayId;
            dueHour = t.get(Calendar.HOUR_OF_DAY);
            dueMinute = t.get(Calendar.MINUTE);
            ObjectPool.recycle(t);
        }
        lateOffset = computeLateOffset();
    }

    /** The colour of the task's list, or the normal task colour when the list is unknown. */
    public final int getColor(Context context) {
        TaskList list = FragmentRegistry.getInstance(context).getCore().findTaskList(taskListId);
        return list != null ? list.getColorIndex() : ThemeColor.TaskBgColor_Normal.defaultColor;
    }

    /** The colour of the urgency. */
    public final int getDueColor(boolean edit) {
        if (lateOffset == 3)
            return ThemeColor.TaskBgColor_Late.defaultColor;
        if (lateOffset == 2)
            return ThemeColor.TaskBgColor_Urgent.defaultColor;
        return ThemeColor.TaskBgColor_Normal.defaultColor;
    }

    /** Saves the task through the request manager. */
    public final void update(Context context, boolean showToast) {
        FragmentRegistry.getInstance(context).getCore().saveTask(context, this, showToast);
    }

    @Override
    public String getSubtitle() {
        return action.address;
    }

    @Override
    public int colorIndex(boolean edit) {
        return edit ? ThemeColor.TaskBgEditColor.defaultColor : ThemeColor.TaskBgColor.defaultColor;
    }

    @Override
    public long getSourceId() {
        return dbId;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public AccountInfo getAccount(Context context) {
        return FragmentRegistry.getInstance(context).getCore().findTaskList(taskListId);
    }

    /** Tasks sort by their due time, or after everything when they have none. */
    @Override
    public long getSortKey(BaseActivity activity) {
        return dateDue != 0L ? dateDue : Long.MAX_VALUE;
    }

    @Override
    public long getId() {
        return dbId;
    }

    @Override
    public ContactAction getStyle() {
        return action;
    }

    @Override
    public long delete(BaseActivity context) {
        return TaskRequestManager.deleteTask(context, this);
    }
}
