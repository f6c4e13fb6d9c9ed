/*
 * Keeps an in-memory vector of task items, the known task lists and a set of change listeners, and
 * moves tasks between that cache and the tasks content provider. taskFromCursor turns a provider
 * row into a TaskItem, skipping deleted rows and calendar tasks without instance times.
 * getNextCalendarTask and getTaskByInstance each query instances and pass one row through it.
 * saveTask inserts or updates a row; for a new task with a start time, it also records the task's
 * order after the latest earlier open calendar task in the cache. As a ContentObserver, it answers
 * every provider change by starting a background refresh thread.
 */
package calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Vector;

import app.agenda.ContactAction;
import app.agenda.SlotsAndDays;
import app.jobs.RefreshRunnable;
import app.pool.ObjectPool;
import app.text.TextEncoder;
import app.tasks.Settings;
import app.tasks.TaskInstances;
import app.tasks.TaskOrder;
import app.tasks.Tasks;

public final class TaskRequestManager extends ContentObserver {
    /**
     * Cached task items. Methods here cast the elements to TaskItem or CalendarEvent2 and walk
     * them while holding this vector's lock.
     */
    public final Vector tasks;
    public final Vector listeners = new Vector();
    /**
     * Context that onChange hands to refresh. The constructor leaves it null.
     */
    public Context context;
    /**
     * Encodes the jsonAction column in saveTask and decodes it in taskFromCursor, so both
     * directions use the same codec.
     */
    public final TextEncoder jsonCodec;
    /**
     * Task lists searched by findTaskList; the list starts empty.
     */
    public ArrayList taskLists;
    public CalendarSettings settings;
    /**
     * Projection for task-instance queries. taskFromCursor reads most of these columns by name,
     * and reads tiDateStart and tiDateEnd only if they are present.
     */
    public static final String TASK_COLUMNS[] = { "_id", "dateBegin", "dateDue", "tiDateStart", "tiDateEnd", "duration", "title", "description", "status", "inCalendar", "dateDone", "debriefingStatus", "lateOffset", "deleted", "taskListId", "jsonAction", "jsonSubtasks" };

    /**
     * Deletes the task's row by id and clears dbId, so a later saveTask inserts the task as a new
     * row. Returns the old id, or 0 when the task was never stored, in which case nothing is
     * deleted.
     */
    public static long deleteTask(Context context, TaskItem task) {
        long id = task.dbId;
        if(id == 0L)
            return 0L;
        context.getContentResolver().delete(ContentUris.withAppendedId(Tasks.contentUri, id), null, null);
        task.dbId = 0L;
        return id;
    }

    public TaskRequestManager() {
        // With a null Handler, onChange runs directly on the thread that delivers the notification
        // instead of being posted to a looper.
        super(null);
        tasks = new Vector();
        jsonCodec = new TextEncoder();
        taskLists = new ArrayList();
    }

    /**
     * Ignores null and listeners that are already registered, so each listener is called at most
     * once per notification.
     */
    public final void addListener(TaskChangeListener listener) {
        synchronized(listeners)
        {
            if(listener != null && !listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     * Adds to result each open calendar task whose day span overlaps the inclusive range
     * begin..end. Example: with begin 10 and end 12, a task spanning days 8 to 10 is kept, while
     * one spanning days 13 to 14 is skipped.
     */
    public final void collectTasksInRange(Vector result, int begin, int end) {
        synchronized(tasks)
        {
            int count = tasks.size();
            for(int j = 0; j < count; j++)
            {
                TaskItem task = (TaskItem)tasks.get(j);
                if(task.endDay < begin || task.startDay > end)
                    continue;
                if(task.isCompleted())
                    continue;
                if(task.inCalendar)
                    CalendarEvent2.addUnique(result, task);
            }

        }
    }

    /**
     * Callbacks run on the caller's thread while the listeners lock is held, so addListener and
     * removeListener called from other threads wait until every callback has returned.
     */
    public final void notifyListeners() {
        synchronized(listeners)
        {
            for(int i = 0; i < listeners.size(); i++)
            {
                TaskChangeListener l = (TaskChangeListener)listeners.get(i);
                l.onTasksChanged();
            }

        }
    }

    /**
     * Returns null for a row marked deleted, or for a calendar task when the cursor lacks either
     * instance-time column.
     */
    public final TaskItem taskFromCursor(Context context, Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorStringToContentValues(cursor, "_id", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "dateBegin", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "dateDue", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "title", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "description", values);
        DatabaseUtils.cursorLongToContentValues(cursor, "duration", values);
        DatabaseUtils.cursorLongToContentValues(cursor, "status", values);
        DatabaseUtils.cursorIntToContentValues(cursor, "inCalendar", values);
        DatabaseUtils.cursorLongToContentValues(cursor, "dateDone", values);
        DatabaseUtils.cursorIntToContentValues(cursor, "debriefingStatus", values);
        DatabaseUtils.cursorIntToContentValues(cursor, "lateOffset", values);
        DatabaseUtils.cursorIntToContentValues(cursor, "deleted", values);
        DatabaseUtils.cursorLongToContentValues(cursor, "taskListId", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "jsonAction", values);
        DatabaseUtils.cursorStringToContentValues(cursor, "jsonSubtasks", values);
        // Instance times are read only when the projection contains these columns; otherwise they
        // stay null.
        int filed = cursor.getColumnIndex("tiDateStart");
        Long dtStart = null;
        if(filed >= 0)
            dtStart = Long.valueOf(cursor.getLong(filed));
        filed = cursor.getColumnIndex("tiDateEnd");
        Long dtEnd = null;
        if(filed >= 0)
            dtEnd = Long.valueOf(cursor.getLong(filed));
        Integer deleted = values.getAsInteger("deleted");
        if(deleted != null && deleted.intValue()!= 0)
            return null;
        String title = values.getAsString("title");
        // A missing title or description becomes an empty string.
        if(title == null)
            title = "";
        String description = values.getAsString("description");
        if(description == null)
            description = "";
        Long id = values.getAsLong("_id");
        Integer iicalendar = values.getAsInteger("inCalendar");
        // Only the exact value 1 marks the task as shown in the calendar.
        boolean inCalendar = iicalendar != null && iicalendar.intValue() == 1;
        // a calendar task without instance start and end cannot be shown
        if((dtStart == null || dtEnd == null) && inCalendar)
            return null;
        Long dateBegin = values.getAsLong("dateBegin");
        Long dateDue = values.getAsLong("dateDue");
        Long duration = values.getAsLong("duration");
        String jsAction = values.getAsString("jsonAction");
        String rawAction = null;
        // The stored action is decoded before parsing. An empty jsonAction leaves action null, and
        // item.action is then left untouched.
        if(jsAction != null)
            rawAction = jsonCodec.decode(jsAction);
        ContactAction action = null;
        if(!TextUtils.isEmpty(jsAction))
            action = ContactAction.fromJsonString(rawAction);
        Integer status = values.getAsInteger("status");
        Long dateDone = values.getAsLong("dateDone");
        Integer debrief = values.getAsInteger("debriefingStatus");
        Long lateOffset = values.getAsLong("lateOffset");
        Long tlId = values.getAsLong("taskListId");
        long itemDateBegin = dateBegin != null ? dateBegin.longValue() : 0L;
        long itemDateDue = dateDue != null ? dateDue.longValue() : 0L;
        long itemDuration = duration != null ? duration.longValue() : 0L;
        // Example: with a stored duration of 0, an instance from 9:00 to 10:30 gives 5,400,000 ms.
        if(itemDuration == 0L && dtStart != null && dtEnd != null)
            itemDuration = dtEnd.longValue() - dtStart.longValue();
        // _id is unboxed here, so each row must carry an id. Absent dates are passed as 0.
        TaskItem item = new TaskItem(context, dtStart != null ? dtStart.longValue() : 0L, dtEnd != null ? dtEnd.longValue() : 0L, itemDateDue, title, description, tlId, id.longValue(), inCalendar, itemDuration, itemDateBegin);
        if(dateDone != null)
            item.dateDone = dateDone.longValue();
        else
            item.dateDone = 0L;
        if(debrief != null)
            item.debriefingStatus = debrief.intValue();
        else
            item.debriefingStatus = 0;
        if(status != null)
            item.status = status.intValue();
        else
            item.status = 0;
        if(action != null)
            item.action = action;
        if(lateOffset != null)
        {
            // lateOffset is stored in milliseconds and converted to whole days by truncation.
            // Example: a stored value of 2.5 × msPerDay becomes 2 days, and saveTask later writes
            // back 2 × msPerDay.
            item.lateOffsetDays = (int)(lateOffset.longValue() / TimeCursor.msPerDay);
            item.lateOffset = item.computeLateOffset();
        }
        String jsSubtasks = values.getAsString("jsonSubtasks");
        if(!TextUtils.isEmpty(jsSubtasks))
            item.subtasks = SlotsAndDays.fromJsonString(jsSubtasks);
        return item;
    }

    /**
     * Finds the earliest-due open calendar task in a visible list whose due time lies between now
     * and the last millisecond of today.
     */
    public final TaskItem getNextCalendarTask(Context context) {
        TimeCursor start = ObjectPool.obtain(TimeCursor.class);
        start.setToNow();
        start.setTimeOfDay(0, 0);
        start.addDays(1);
        long now = System.currentTimeMillis();
        // The start of tomorrow minus 1 ms gives the inclusive end of today.
        long enddate = start.getTimeInMillis() - 1;
        // The pooled TimeCursor is given back once its time has been read, so it must not be
        // touched after this line.
        ObjectPool.recycle(start);
        ContentResolver resolver = context.getContentResolver();
        TaskItem result = null;
        String args[] = new String[2];
        args[0] = Long.toString(now);
        args[1] = Long.toString(enddate);
        // The query excludes status 1, and LIMIT 1, added after the sort order, keeps only the
        // earliest row.
        Cursor cursor = resolver.query(TaskInstances.contentUri, TASK_COLUMNS, "tlVisible=1 AND inCalendar=1 AND dateDue >= ? AND dateDue <= ? AND status <> 1", args, "dateDue ASC LIMIT 1");
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                // taskFromCursor may return null for this row, and that null is passed on to the
                // caller.
                result = taskFromCursor(context, cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Linear search by row id. A null id, a null list or no match all give null.
     */
    public final TaskList findTaskList(Long id) {
        if(id == null)
            return null;
        if(taskLists == null)
            return null;
        for(int i = 0; i < taskLists.size(); i++)
        {
            TaskList tl = (TaskList)taskLists.get(i);
            if(tl.rowId == id.longValue())
                return tl;
        }
        return null;
    }

    /**
     * Replaces the first cached entry that task matches. Before storing task, it re-initialises
     * task with that entry's start and task's own duration, so the entry keeps its place in time.
     * Example: a cached start of 9:00 with a one-hour duration gives 9:00 to 10:00. Nothing
     * changes when no entry matches.
     */
    public final void updateTask(Context context, TaskItem task) {
        synchronized(tasks)
        {
            for(int i = 0; i < tasks.size(); i++)
            {
                CalendarEvent2 itask = (CalendarEvent2)tasks.get(i);
                if(task.matches(itask))
                {
                    long duration = task.duration;
                    task.init(context, itask.startMillis, itask.startMillis + duration);
                    tasks.setElementAt(task, i);
                    return;
                }
            }

        }
    }

    public final TaskItem getTaskByInstance(long instance, Context context) {
        ContentResolver resolver = context.getContentResolver();
        TaskItem result = null;
        String selectionArgs[] = new String[1];
        selectionArgs[0] = Long.toString(instance);
        // Looks up instance rows by instanceTaskId with calendar ordering and converts only the
        // first match; returns null when there is none.
        Cursor cursor = resolver.query(TaskInstances.withCalendarOrdering(TaskInstances.contentUri), TASK_COLUMNS, "instanceTaskId = ?", selectionArgs, null);
        if(cursor != null)
        {
            if(cursor.moveToNext())
            {
                result = taskFromCursor(context, cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Each call starts a new thread and nothing merges repeated calls, so rapid changes can run
     * several refreshes at the same time.
     */
    public final void refresh(Context context) {
        Thread thread = new Thread(new RefreshRunnable(context, 5, this));
        thread.setName("TaskRequestManager.TaskRequest_refresh");
        thread.start();
    }

    public final void removeListener(TaskChangeListener listener) {
        synchronized(listeners)
        {
            // Removing a listener that was never registered has no effect.
            listeners.remove(listener);
        }
    }

    /**
     * Inserts a new row when dbId is 0 and stores the new id in item.dbId; otherwise it updates
     * the row with that id. Returns the row id in both cases.
     */
    public final long saveTask(Context context, TaskItem item, boolean showToast) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        long result = item.dbId;
        boolean isNew = result == 0L;
        long duration = item.duration;
        // A zero duration is saved as one hour.
        if(duration == 0L)
            duration = TimeCursor.msPerHour;
        values.put("title", item.title);
        // The description column is written from item.location.
        values.put("description", item.location);
        values.put("dateBegin", Long.valueOf(item.dateBegin));
        values.put("dateDue", Long.valueOf(item.dateDue));
        values.put("inCalendar", Integer.valueOf(item.inCalendar ? 1 : 0));
        values.put("duration", Long.valueOf(duration));
        values.put("status", Integer.valueOf(item.status));
        values.put("dateDone", Long.valueOf(item.dateDone));
        values.put("debriefingStatus", Integer.valueOf(item.debriefingStatus));
        // Days are converted back to milliseconds, the inverse of taskFromCursor's conversion.
        values.put("lateOffset", Long.valueOf(item.lateOffsetDays * TimeCursor.msPerDay));
        // Both action and subtasks are serialised unconditionally, so neither may be null.
        String jsAction = item.action.toJson().toString();
        values.put("jsonAction", jsonCodec.encode(jsAction));
        values.put("jsonSubtasks", item.subtasks.toString());
        TaskItem nextTask = null;
        boolean checkOrder = false;
        if(isNew)
        {
            long start = item.startMillis;
            // Only new tasks with a start time take part in ordering. checkOrder is set even when
            // no earlier task is found, and updateOrder then receives a null predecessor.
            if(start != 0L)
            {
                synchronized(tasks)
                {
                    // latest visible calendar task starting no later than this one
                    for(int i = 0; i < tasks.size(); i++)
                    {
                        TaskItem other = (TaskItem)tasks.get(i);
                        if(!other.isCompleted() && other.inCalendar)
                        {
                            long otherStart = other.startMillis;
                            // Example: a new task at 10:00, with cached open calendar tasks at
                            // 8:00, 9:30 and 11:00, picks the 9:30 task.
                            if(otherStart <= start && (nextTask == null || otherStart > nextTask.startMillis))
                                nextTask = other;
                        }
                    }
                    checkOrder = true;
                }
            }
            Long tlId = item.taskListId;
            // Without a list, the stored default-tlid setting is used. If that is also absent, the
            // insert leaves out taskListId.
            if(tlId == null)
                tlId = Settings.getSettingLong(resolver, "default-tlid");
            if(tlId != null)
                values.put("taskListId", tlId);
            // The new row id is parsed from the last path segment of the URI that insert returns.
            result = Long.parseLong(resolver.insert(Tasks.contentUri, values).getLastPathSegment());
            item.dbId = result;
            if(checkOrder)
                TaskOrder.updateOrder(context.getContentResolver(), item.dbId, nextTask == null ? null : Long.valueOf(nextTask.dbId));
        } else
        {
            // A null taskListId leaves the row's current list unchanged.
            if(item.taskListId != null)
                values.put("taskListId", item.taskListId);
            Uri updateUri = ContentUris.withAppendedId(Tasks.contentUri, result);
            resolver.update(updateUri, values, null, null);
        }
        if(showToast)
            Toast.makeText(context, 2131886487, 0).show();
        return result;
    }

    @Override
    public final void onChange(boolean selfchange) {
        super.onChange(selfchange);
        refresh(context);
    }
}
