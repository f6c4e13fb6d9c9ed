package task.instance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.BaseFreeTimeFinder;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.CalendarFreeTimeFinder;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.FixedTasksFreeTimeFinder;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.FreeTimeFinder;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.FreeTimeFinder.Result;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.WorkHoursFreeTimeFinder;
import com.ixvoria.goodjob.tasksprovider.utils.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;

import app.agenda.SlotsAndDays;
import app.tasks.CalendarHelper;
import app.tasks.EventIndex;
import app.tasks.TimeSlot;
import app.tasks.data.TasksDatabaseHelper;

/**
 * Plans the open tasks of one task list into free time: inside the list's work hours and outside
 * the busy calendar instances and the fixed tasks' slots. Tasks are placed one after the other in
 * their order; a task with a future begin date waits for it, a fixed one keeps its slot. Once a
 * task finds no place, it and the ones after it get no dates, but for the fixed ones.
 */
public final class InstanceGenerator {

    static final String TABLES = "Tasks, Instances";
    /**
     * A fixed task is due one duration after its begin: no time is left to plan it elsewhere, so
     * it keeps that slot, which no other task takes.
     */
    static final String FIXED = "dateBegin > 0 AND duration > 0 AND dateDue = dateBegin + duration";
    static final String[] PROJECTION = { "_id", "dateBegin", "duration", "tiDateStart", "tiDateEnd", "(" + FIXED + ")" };
    static final String SELECTION = "Tasks._id=Instances.instanceTaskId AND taskListId=?"
            + " AND inCalendar=1 AND status<>1 AND deleted<>1";

    /**
     * Clamped like the old computer: a task lasts one hour when not set, at most two.
     */
    static final int TASK_MAX_DURATION = 7200000;

    // Number of tasks placed so far
    public int index;
    // Busy calendar instances (begin, end, availability), by begin
    public Cursor cursor;
    public TasksDatabaseHelper database;
    public long taskListId;

    private long maxTime;
    private WorkHoursFreeTimeFinder workHoursFinder;
    private CalendarFreeTimeFinder calendarFinder;
    private FixedTasksFreeTimeFinder fixedFinder;

    public void generateInstances(long now) {
        startFinders(now);
        final SQLiteDatabase db = database.getWritableDatabase();
        final String[] args = { Long.toString(taskListId), Long.toString(now) };
        final Cursor past = db.query(TABLES, PROJECTION, SELECTION + " AND (dateBegin <= ? OR dateBegin IS NULL)",
                args, null, null, "taskOrder ASC, _id ASC");
        final Cursor future = db.query(TABLES, PROJECTION, SELECTION + " AND dateBegin > ?",
                args, null, null, "dateBegin ASC, taskOrder ASC, _id ASC");
        db.beginTransaction();
        try {
            boolean pastOk = past.moveToFirst();
            boolean futureOk = future.moveToFirst();
            long start = now;
            index = 0;
            while (pastOk || futureOk) {
                final Cursor task;
                if (futureOk && (!pastOk || future.getLong(1) <= start)) {
                    task = future;
                    start = Math.max(start, future.getLong(1));
                } else {
                    task = past;
                }
                final Long slot = slotOf(task);
                final int duration = getDuration(task);
                final Calendar date = Calendar.getInstance();
                date.setTimeInMillis(slot != null ? slot : start);
                if (slot == null && findPlace(date, duration) == Result.NOT_FOUND) {
                    while (pastOk) {
                        setDates(db, past, slotOf(past));
                        pastOk = past.moveToNext();
                    }
                    while (futureOk) {
                        setDates(db, future, slotOf(future));
                        futureOk = future.moveToNext();
                    }
                    break;
                }
                if (slot == null) {
                    start = date.getTimeInMillis() + duration;
                }
                setDates(db, task, date.getTimeInMillis());
                index++;
                if (task == past) {
                    pastOk = past.moveToNext();
                } else {
                    futureOk = future.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            past.close();
            future.close();
            fixedFinder.close();
        }
    }

    /**
     * Counts the one-hour slots, back to back, in free time from now.
     */
    public long countSlots(long now) {
        startFinders(now);
        final Calendar date = Calendar.getInstance();
        long start = now;
        long count = 0;
        try {
            while (true) {
                date.setTimeInMillis(start);
                if (findPlace(date, FreeTimeFinder.DURATION_HOUR_IN_MS) == Result.NOT_FOUND) {
                    return count;
                }
                count++;
                start = date.getTimeInMillis() + FreeTimeFinder.DURATION_HOUR_IN_MS;
            }
        } finally {
            fixedFinder.close();
        }
    }

    void startFinders(long now) {
        maxTime = now + FreeTimeFinder.MAX_DELAY;
        final Calendar maxTimeCal = DateTimeUtils.getCalendar(maxTime);
        workHoursFinder = new WorkHoursFreeTimeFinder(maxTimeCal, loadWorkHours());
        calendarFinder = cursor != null ? new CalendarFreeTimeFinder(maxTimeCal, cursor) : null;
        fixedFinder = new FixedTasksFreeTimeFinder(maxTimeCal, database.getReadableDatabase().query("Tasks",
                new String[] { "dateBegin AS dateStart", "dateDue AS dateEnd" },
                "inCalendar=1 AND status<>1 AND deleted<>1 AND " + FIXED, null, null, null, "dateBegin ASC"));
    }

    /**
     * Moves the date to where a task of the duration fits; a fixed task or busy instance found on
     * the way sends the search back to the work hours.
     */
    Result findPlace(Calendar date, int duration) {
        Result result = Result.OK;
        while (date.getTimeInMillis() + duration <= maxTime) {
            result = BaseFreeTimeFinder.mergeResults(result, workHoursFinder.findFree(date, duration));
            if (result == Result.NOT_FOUND) {
                return result;
            }
            Result localResult = fixedFinder.findFree(date, duration);
            if (localResult == Result.OK && calendarFinder != null) {
                localResult = calendarFinder.findFree(date, duration);
            }
            result = BaseFreeTimeFinder.mergeResults(result, localResult);
            if (localResult != Result.CHANGED) {
                return result;
            }
        }
        return Result.NOT_FOUND;
    }

    /** The start of a fixed task's slot, null for a task to plan. */
    static Long slotOf(Cursor task) {
        return task.getInt(5) == 1 ? task.getLong(1) : null;
    }

    static int getDuration(Cursor task) {
        long duration = task.isNull(2) ? FreeTimeFinder.DURATION_HOUR_IN_MS : task.getLong(2);
        // A fixed task keeps its whole slot
        return (int) Math.max(0, slotOf(task) != null ? duration : Math.min(duration, TASK_MAX_DURATION));
    }

    /**
     * Writes the planned dates of the task when they changed; a null start clears them.
     */
    static void setDates(SQLiteDatabase db, Cursor task, Long start) {
        final Long end = start == null ? null : start + getDuration(task);
        final Long oldStart = task.isNull(3) ? null : task.getLong(3);
        final Long oldEnd = task.isNull(4) ? null : task.getLong(4);
        if (start == null ? oldStart == null && oldEnd == null : start.equals(oldStart) && end.equals(oldEnd)) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("tiDateStart", start);
        values.put("tiDateEnd", end);
        db.update("Instances", values, "instanceTaskId = ?", new String[] { task.getString(0) });
    }

    /**
     * The list's work hours (tlWorkHours); a list without them uses the schedule the lists
     * screens show for it.
     */
    WorkHours loadWorkHours() {
        EventIndex schedule = null;
        final Cursor c = database.getReadableDatabase().query("TaskLists", new String[] { "tlWorkHours" },
                "_tlId = ?", new String[] { Long.toString(taskListId) }, null, null, null);
        final String json = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (!TextUtils.isEmpty(json)) {
            try {
                final SlotsAndDays slots = SlotsAndDays.fromJsonObject(new JSONObject(json));
                if (slots != null) {
                    schedule = slots.toDaySchedule();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (schedule == null) {
            schedule = taskListId == 1 ? CalendarHelper.createWorkSchedule() : CalendarHelper.createOffHoursSchedule();
        }
        final WorkHours hours = new WorkHours();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            final List<?> daySlots = schedule.slotsFor(day);
            if (daySlots == null || daySlots.isEmpty()) {
                continue;
            }
            final WorkHours.Slots slots = new WorkHours.Slots();
            for (Object slot : daySlots) {
                slots.add(new WorkHours.Slot(((TimeSlot) slot).begin, ((TimeSlot) slot).end));
            }
            hours.putSlots(day, slots);
        }
        return hours;
    }
}
