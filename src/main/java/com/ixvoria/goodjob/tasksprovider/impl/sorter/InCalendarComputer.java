/*
 * Places task instances in free time and writes their start and end into the Instances table; it
 * can also count free slots of a given length. compute walks three instance cursors (past fixed
 * tasks, past tasks and future tasks), takes one row at a time, and asks findPlace for the first
 * slot that work hours, calendar events and fixed tasks all leave free before maxTime. Each placed
 * instance moves the shared startNow to its end, so instances are laid out one after another, and
 * all writes happen in one transaction.
 */
package com.ixvoria.goodjob.tasksprovider.impl.sorter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.goodjob.tasksprovider.impl.TasksDatabase;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.FreeTimeFinder.Result;
import com.ixvoria.goodjob.tasksprovider.utils.DateTimeUtils;

import java.util.Calendar;

public class InCalendarComputer {

    static final String TAG = "GJInCalendarComputer";

    /**
     * Marks a NULL column read through getLong(Cursor, int); as Long.MIN_VALUE it is unequal to
     * any real time and never after startNow.
     */
    static final long INVALID_LONG = Long.MIN_VALUE;

    public static final long MAX_SCHEDULED_DAYS = 365L;

    public static final int TASK_MIN_DURATION = 0;
    public static final int TASK_MAX_DURATION = 7200000;

    //the database holding the tasks and their instances
    TasksDatabase tasksDb;

    /**
     * Null when built with the two-argument constructor; compute then creates no work-hours finder
     * and findPlace skips that check.
     */
    WorkHours workHours;

    //the cursor read to access the data present in the device's calendar
    Cursor calendarCursor;

    /**
     * -1 means the shared column indexes below are not read yet; TasksRunner.initColumns fills
     * them once, from the first runner whose cursor is not null.
     */
    private int idColumn = -1;
    private int beginColumn;
    private int startColumn;
    private int endColumn;
    private int durationColumn;

    /**
     * Upper limit of the time used to place the instances.
     */
    private long maxTime;

    SQLiteDatabase db;

    // The milliseconds time the computation starts from
    private long startNow;

    TasksRunner runner;

    CalendarFreeTimeFinder calendarFreeTimeFinder;
    FixedTasksFreeTimeFinder fixedTasksFreeTimeFinder;
    WorkHoursFreeTimeFinder workHoursFreeTimeFinder;

    PastTasksRunner pastTasksRunner;
    FutureTasksRunner futureTasksRunner;
    PastFixedTasksRunner pastFixedTasksRunner;

    boolean started = false;

    public InCalendarComputer(TasksDatabase db,  Cursor calendarCursor) {
        this.calendarCursor = calendarCursor;
        this.tasksDb = db;

    }

    public InCalendarComputer(TasksDatabase db,  Cursor calendarCursor, WorkHours workHours) {
        this.calendarCursor = calendarCursor;
        this.tasksDb = db;
        this.workHours = workHours;
    }

    public void close() {
        if (calendarCursor != null) {
            calendarCursor.close();
            calendarCursor = null;
        }
    }

    public void compute() {
        compute(System.currentTimeMillis());
    }


    static long getLong(Cursor c, int colIdx, long defaultValue) {
        long value = defaultValue;
        if (c.getType(colIdx) != Cursor.FIELD_TYPE_NULL) {
            value = c.getLong(colIdx);
        }
        return value;
    }

    /**
     * @return duration in ms, one hour if not set, bounded to the task limits
     */
    static int getDuration(Cursor c, int colIdx) {
        // A NULL duration means one hour; the value is then clamped to 0..TASK_MAX_DURATION, so
        // 10,800,000 becomes 7,200,000 and -5 becomes 0, and the cast to int cannot overflow.
        long duration =  getLong(c, colIdx, FreeTimeFinder.DURATION_HOUR_IN_MS);
        if (duration < 0) {
            duration = 0;
        } else if (duration > TASK_MAX_DURATION) {
            duration = TASK_MAX_DURATION;
        }
        return (int) duration;
    }

    static long getLong(Cursor c, int colIdx) {
        return getLong(c, colIdx, INVALID_LONG);
    }

    /**
     * Creates the ContentValues when v is null and returns it, so update reuses the first call's
     * result in the following calls.
     */
    static ContentValues set(ContentValues v, String key, long value) {
        if (v == null) {
            v = new ContentValues();
        }
        v.put(key, value);
        return v;
    }

    static Result mergeResults(Result a, Result b) {
        return BaseFreeTimeFinder.mergeResults(a, b);
    }

    /**
     * Moves date forward in place to the first moment where the whole duration fits. Returns OK if
     * the date did not move, CHANGED if a finder moved it, and NOT_FOUND if a finder fails or the
     * slot would end after maxTime. The calendar and fixed-task cursors only move forward, so a
     * later call with an earlier date does not see rows already passed.
     */
    Result findPlace(Calendar date, int duration) {
        Result result = Result.OK;
        while (true) {
            //Before checking if we have space, we want to check if the date is less than the maxTime.
            if ((date.getTimeInMillis() + duration) <= maxTime) {
                if (workHoursFreeTimeFinder != null) {
                    result = mergeResults(result,
                            workHoursFreeTimeFinder.findFree(date, duration));
                    if (result == Result.NOT_FOUND) {
                        return Result.NOT_FOUND;
                    }
                }

                if (calendarFreeTimeFinder != null) {
                    Result localResult =
                            calendarFreeTimeFinder.findFree(date, duration);
                    result = mergeResults(result, localResult);
                    if (result == Result.NOT_FOUND) {
                        return Result.NOT_FOUND;
                    }
                    // Example: a 1h task at 9:00 with a busy event from 9:30 to 10:00 is moved to
                    // 10:00; the loop restarts, so work hours and the calendar are checked again
                    // at 10:00 before fixed tasks.
                    if (localResult == Result.CHANGED) {
                        // We need to check that the time slot is still free.
                        continue;
                    }
                }

                if (fixedTasksFreeTimeFinder != null) {
                    Result localResult = fixedTasksFreeTimeFinder.findFree(date, duration);
                    result = mergeResults(result, localResult);
                    if (result == Result.NOT_FOUND) {
                        return Result.NOT_FOUND;
                    }
                    // A date moved by a fixed task may now overlap a calendar event or fall
                    // outside work hours, so every check runs again from the top.
                    if (localResult == Result.CHANGED) {
                        // We need to check that the time slot is still free.
                        continue;
                    }
                }

                return result;

            } else {
                return Result.NOT_FOUND;
            }
        }
    }

    /**
     * Returns the start of the day containing millis, as DateTimeUtils.clearTime leaves it on a
     * default-time-zone Calendar; PastFixedTasksRunner queries with this value.
     */
    static long todayMidnight(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        DateTimeUtils.clearTime(calendar);
        long midnight = calendar.getTimeInMillis();
        return midnight;
    }


    /**
     * Place the task instances in free time from the given date.
     *
     * @param startNow The date when to compute from.
     */
    public void compute(long startNow) {

        // startNow must be set before the runners are built, because their constructors query the
        // database with it.
        this.startNow = startNow;

        // now plus the maximum delay
        this.maxTime = startNow + FreeTimeFinder.MAX_DELAY;
        Calendar maxTimeCal = DateTimeUtils.getCalendar(maxTime);

        try {
            pastTasksRunner = new PastTasksRunner();
            futureTasksRunner = new FutureTasksRunner();
            pastFixedTasksRunner = new PastFixedTasksRunner();

            // Returning here still runs the outer finally, which closes any runner cursor already
            // opened.
            if (pastTasksRunner.getCursor() == null) {
                return;
            }
            if (futureTasksRunner.getCursor() == null) {
                return;
            }

            if (pastFixedTasksRunner.getCursor() == null) {
                return;
            }

           if (this.calendarCursor != null) {
               this.calendarFreeTimeFinder = new CalendarFreeTimeFinder(maxTimeCal, this.calendarCursor);
            }

            // The finder's constructor calls moveToFirst on this cursor, so getFixedTasksCursor
            // must not return null here.
            this.fixedTasksFreeTimeFinder = new FixedTasksFreeTimeFinder(maxTimeCal, tasksDb.getFixedTasksCursor());

            if(this.workHours != null){
                this.workHoursFreeTimeFinder = new WorkHoursFreeTimeFinder(maxTimeCal, workHours);
            }

            db = tasksDb.getWritableDatabase();

            // All instance updates are committed together; an exception leaving the loop skips
            // setTransactionSuccessful, so endTransaction rolls them back.
            db.beginTransaction();
            //The current calendar to use...
            Calendar calendar = Calendar.getInstance();
            try {
                while (true) {
                    // Past fixed tasks come first, then a future task whose begin is not after
                    // startNow, then past tasks. Once past tasks run out, the next future task is
                    // taken and startNow jumps to its begin, for example from 9:00 to 11:00. If
                    // the chosen runner is not ok, all three are exhausted.
                    runner = pastTasksRunner;
                    if (pastFixedTasksRunner.ok()) {
                        runner = pastFixedTasksRunner;
                    }  else if (futureTasksRunner.ok()) {
                        if (futureTasksRunner.currentBegin <= startNow) {
                            runner = futureTasksRunner;
                        } else if (!pastTasksRunner.ok()) {
                            runner = futureTasksRunner;
                            startNow = futureTasksRunner.currentBegin;
                        }
                    }

                    if (runner.ok()) {
                        int duration = runner.currentDuration;

                        calendar.setTimeInMillis(startNow);
                        Result result = findPlace(calendar, duration);

                        if (result != Result.NOT_FOUND) {
                            long currentStart = calendar.getTimeInMillis();
                            long currentEnd = currentStart + duration;
                            // Instances are laid end to end: an instance placed at 10:00 for one
                            // hour makes the next search start at 11:00.
                            startNow = currentEnd;

                            runner.update(currentStart, currentEnd);

                            runner.moveNext();
                            continue;
                        } else {
                            // Once an instance does not fit before maxTime, the current row and
                            // all remaining rows of every runner have their start and end cleared,
                            // and the loop stops.
                            futureTasksRunner.nullify();
                            pastTasksRunner.nullify();
                            pastFixedTasksRunner.nullify();
                            break;
                        }
                    }
                    break;
                }

                db.setTransactionSuccessful();
            }
            finally{
                db.endTransaction();
            }
        } finally {
            if (futureTasksRunner != null) {
                futureTasksRunner.close();
            }
            if (pastTasksRunner != null) {
                pastTasksRunner.close();
            }
            if (pastFixedTasksRunner != null) {
                pastFixedTasksRunner.close();
            }
            if(fixedTasksFreeTimeFinder != null){
                fixedTasksFreeTimeFinder.close();
            }
            // Closing this finder also closes the calendar cursor given to the constructor.
            if (calendarFreeTimeFinder != null) {
                calendarFreeTimeFinder.close();
            }
        }
    }

    /**
     * Compute the slot count from the calendar cursors.
     *
     * @param startNow The date when to compute from.
     * @param maxTime  The date stop to compute to (<= 0 will use the default maximum delay)
     * @param duration Task duration
     * @param limit    if <= 0 no limit else immediatly stop computing and return this limit
     *                 if the limit is reached
     * @return the number of slots found
     */
    public long countSlots(long startNow, long maxTime,
                    int duration, long limit) {
        this.startNow = startNow;
        if (maxTime <= 0) {
            this.maxTime = startNow + FreeTimeFinder.MAX_DELAY;
        } else {
            this.maxTime = maxTime;
        }
        Calendar maxTimeCal = DateTimeUtils.getCalendar(this.maxTime);

        try {
            if (this.calendarCursor != null) {
                this.calendarFreeTimeFinder = new CalendarFreeTimeFinder(maxTimeCal, this.calendarCursor);
            }

            this.fixedTasksFreeTimeFinder = new FixedTasksFreeTimeFinder(maxTimeCal, tasksDb.getFixedTasksCursor());

            Calendar calendar = Calendar.getInstance();

            // Example: a 1h duration, a limit of 3 and no busy time give slots at startNow, +1h
            // and +2h, and the method returns 3.
            long slotCount = 0;
            while (true) {

                calendar.setTimeInMillis(startNow);
                Result result = findPlace(calendar, duration);
                if (result == Result.NOT_FOUND) {
                    return slotCount;
                } else {
                    slotCount++;
                }
                if (limit > 0) {
                    if (slotCount >= limit) {
                        return slotCount;
                    }
                }
                if (duration <= 0) {
                    // A zero-length slot does not move the search start, so it is counted once.
                    return slotCount;
                }

                // The next search starts where the found slot ends, so counted slots never
                // overlap.
                startNow = calendar.getTimeInMillis() + duration;
            }
        } finally {
            if (fixedTasksFreeTimeFinder != null) {
                fixedTasksFreeTimeFinder.close();
            }
            if (calendarFreeTimeFinder != null) {
                calendarFreeTimeFinder.close();
            }
        }
    }

    /**
     * Walks one cursor of instance rows. cursorOk stays true while the cursor points at a valid
     * row, and currentDuration holds that row's duration; update and nullify write the current row
     * through the shared db.
     */
    class TasksRunner {
        Cursor cursor;
        public int currentDuration;

        void initColumns() {
            // These indexes are outer-class fields read only from the first cursor seen, so every
            // runner cursor needs the same column layout.
            if (idColumn < 0 && getCursor() != null) {
                idColumn = getCursor().getColumnIndex("_id");
                beginColumn = getCursor().getColumnIndex("dateBegin");
                startColumn = getCursor().getColumnIndex("tiDateStart");
                endColumn = getCursor().getColumnIndex("tiDateEnd");
                durationColumn = getCursor().getColumnIndex("duration");
            }
        }

        void readCurrent() {
            currentDuration = getDuration(cursor, durationColumn);
        }

        boolean ok() {
            return this.cursorOk;
        }

        boolean cursorOk;

        /**
         * A null cursor, or one with no rows, leaves cursorOk false, so ok() reports the runner
         * exhausted from the start.
         */
        TasksRunner(Cursor c) {
            this.cursor = c;
            if (c != null) {
                initColumns();
                if (c.moveToFirst()) {
                    cursorOk = true;
                    readCurrent();
                }
            }
        }

        Cursor getCursor() {
            return cursor;
        }

        void close() {
            if (cursor != null) {
                cursor.close();
            }
        }

        Long getLong(int colIdx) {
            return InCalendarComputer.getLong(cursor, colIdx);
        }

        void updateTask(long id, ContentValues vals) {
            db.update("Tasks", vals, "_id = " + id, null);
        }

        /**
         * Updates every Instances row whose instanceTaskId equals id.
         */
        void updateInstance(long id, ContentValues vals) {
            db.update("Instances", vals, "instanceTaskId = " + id, null);
        }

        /**
         * A stored NULL reads as INVALID_LONG, which differs from any computed time, so a row
         * without dates is always written; a row that already holds these times is left alone.
         */
        void update(long start, long end) {
            long id = cursor.getLong(idColumn);

            if ((getLong(startColumn) != start) || (getLong(endColumn) != end)) {
                ContentValues vals;
                vals = set(null, "tiDateStart", start);
                set(vals, "tiDateEnd", end);
                updateInstance(id, vals);
            }
        }

        void updateNull() {
            long id = cursor.getLong(idColumn);
            // Writes only when at least one of the two dates is set.
            if ((cursor.getType(startColumn) != Cursor.FIELD_TYPE_NULL) ||
                    (cursor.getType(endColumn) != Cursor.FIELD_TYPE_NULL)) {
                ContentValues vals = new ContentValues();
                vals.putNull("tiDateStart");
                vals.putNull("tiDateEnd");
                updateInstance(id, vals);
            }
        }

        /**
         * Clears the dates from the current row through the last one, then marks the runner
         * exhausted; does nothing if it already is exhausted.
         */
        void nullify() {
            if (!cursorOk) {
                return;
            }
            while (true) {
                updateNull();
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            cursorOk = false;
        }

        void moveNext() {
            if (cursor.moveToNext()) {
                readCurrent();
            } else {
                cursorOk = false;
            }
        }
    }

    class PastTasksRunner extends TasksRunner {
        public PastTasksRunner() {
            super(tasksDb.getTasksInDatabaseToComputeStartDateBefore(startNow));
        }
    }

    class PastFixedTasksRunner extends TasksRunner {
        public PastFixedTasksRunner() {
            super(tasksDb.getPastFixedTasksInDatabaseToComputeEndDateBefore(todayMidnight(startNow)));
        }
    }

    class FutureTasksRunner extends TasksRunner {
        long currentBegin;

        public FutureTasksRunner() {
            super(tasksDb.getTasksInDatabaseToComputeStartDateAfter(startNow));
        }

        /**
         * A NULL dateBegin becomes INVALID_LONG, which is not after startNow, so once past fixed
         * tasks are done, compute takes such a task ahead of past tasks.
         */
        @Override
        void readCurrent() {
            super.readCurrent();
            currentBegin = getLong(beginColumn);
        }
    }
}
