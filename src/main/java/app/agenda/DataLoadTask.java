/*
 * Runs one of two background jobs, chosen by kind. Kind 0 hands a freshly loaded contact list to
 * ContactsLoader, marks it loaded, registers change observers once and joins the stored email,
 * phone and postal records. Every other kind builds a MonthModel for a grid: five weekly cells
 * ending with the current week, completed tasks and busy calendar instances from the start of that
 * span up to now, and one separator per week. These are sorted together and turned into week
 * headers. The model is stored in the GridState, and a dispatcher is posted to the given Handler.
 */
package app.agenda;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;


import app.grid.DayCell;
import app.grid.DayItem;
import app.grid.GridState;
import app.header.DayHeader;
import app.jobs.RunnableDispatcher;
import app.model.MonthModel;
import app.permission.PermissionUtil;
import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.schedule.SortComparator;
import app.solver.FieldTypes;
import app.tasks.CalendarHelper;
import app.tasks.TaskInstances;
import app.ui.BaseActivity;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.CalendarRequestManager;
import calendar.TaskItem;
import calendar.TaskRequestManager;
import calendar.TimeCursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Vector;

public final class DataLoadTask implements Runnable {

    /**
     * 0 selects the contact hand-off; any other value builds the grid model.
     */
    public final int kind;

    /**
     * ContactsLoader for kind 0, GridState otherwise.
     */
    public final Object target;
    /**
     * The Context in both jobs.
     */
    public final Object arg;
    /**
     * Loaded contact list for kind 0, Handler for the grid job.
     */
    public final Object extra;

    /**
     * The argument order differs from the field order: the second argument goes to extra and the
     * third to arg.
     */
    public DataLoadTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.extra = obj2;
        this.arg = obj3;
    }

    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0: {
                ContactsLoader loader = (ContactsLoader) obj;
                ArrayList contacts = (ArrayList) this.extra;
                Context context = (Context) this.arg;
                // The list is replaced, not merged, so the detail joins below must run after this
                // assignment to reach the new contacts.
                loader.entries = contacts;
                loader.state = 3;
                // Guarded by observing, so repeated loads register only one set of four observers;
                // the integer given to each observer picks what it reloads.
                if (!loader.observing && PermissionUtil.hasPermissions(context, PermissionUtil.CONTACTS_PERMISSIONS)) {
                    ContentResolver cr = context.getContentResolver();
                    cr.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, new ContactChangeObserver(loader, context, 0));
                    cr.registerContentObserver(ContactsContract.CommonDataKinds.Email.CONTENT_URI, false, new ContactChangeObserver(loader, context, 1));
                    cr.registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, new ContactChangeObserver(loader, context, 2));
                    cr.registerContentObserver(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, false, new ContactChangeObserver(loader, context, 3));
                    loader.observing = true;
                }
                // Detail lists loaded earlier are joined now; they may still be empty if their
                // tasks have not finished.
                loader.attachEmails(loader.emailStore.items);
                loader.attachPhoneNumbers(loader.phoneStore.items);
                loader.attachPostalAddresses(loader.postalStore.items);
                return;
            }
            default: {
                GridState grid = (GridState) obj;
                Context context2 = (Context) this.arg;
                Handler handler = (Handler) this.extra;
                // A null context skips the whole job, and nothing is posted.
                if (context2 != null) {
                    MonthModel model = new MonthModel();
                    Looper.myLooper();
                    Looper.getMainLooper();
                    // Start of the current week by the locale's first day, at midnight, then moved
                    // back 28 days. Example: with Monday weeks and today Thursday the 15th, the
                    // cursor first lands on Monday the 12th, then on the Monday 28 days earlier.
                    TimeCursor gridCursor = ObjectPool.obtain(TimeCursor.class);
                    gridCursor.setToNow();
                    gridCursor.set(Calendar.DAY_OF_WEEK, gridCursor.getFirstDayOfWeek());
                    gridCursor.setTimeOfDay(0, 0);
                    gridCursor.addDays(-28); // start of the week four weeks before the current week
                    // Five consecutive week cells, each spanning [start, start + 7 days); the
                    // fifth is the current week.
                    for (int i2 = 0; i2 < 5; i2++) {
                        DayCell cell = new DayCell();
                        DayCell[] cells = model.cells;
                        cells[i2] = cell;
                        long startMillis = gridCursor.getTimeInMillis();
                        gridCursor.addDays(7);
                        long endMillis = gridCursor.getTimeInMillis();
                        cell.kind = 0;
                        cell.count = 0;
                        cell.weight = 0;
                        cell.flags = 0;
                        cell.startMillis = startMillis;
                        cell.endMillis = endMillis;
                    }
                    // Pooled cursors are returned to ObjectPool once they are no longer needed.
                    ObjectPool.recycle(gridCursor);
                    TimeCursor newMonthCursor = ObjectPool.obtain(TimeCursor.class);
                    newMonthCursor.setToNow();
                    newMonthCursor.set(Calendar.DAY_OF_WEEK, newMonthCursor.getFirstDayOfWeek());
                    newMonthCursor.setTimeOfDay(0, 0);
                    newMonthCursor.addDays(-28);

                    // Repeats the cells' computation on a new cursor, which later walks the week
                    // separators.
                    long start = newMonthCursor.getTimeInMillis();
                    TimeCursor endCursor = ObjectPool.obtain(TimeCursor.class);
                    endCursor.setToNow();
                    // The range ends now, so the later days of the current week are left out.
                    long end = endCursor.getTimeInMillis();
                    ObjectPool.recycle(endCursor);

                    Vector<TaskItem> tasks = new Vector<>();
                    FragmentRegistry registry = FragmentRegistry.getInstance(context2);
                    TaskRequestManager taskReq = registry.getCore();
                    taskReq.getClass();
                    ContentResolver cr = context2.getContentResolver();
                    // Selects visible, in-calendar tasks with status 1 whose dateDone lies in
                    // [start, end).
                    Cursor cursor = cr.query(TaskInstances.contentUri.buildUpon().appendQueryParameter("no_in_calendar_ordering", "true").build()
                        , TaskRequestManager.TASK_COLUMNS, "tlVisible=1 AND inCalendar=1 AND status = ? AND dateDone >= ? AND dateDone < ?", new String[]{Integer.toString(1), Long.toString(start), Long.toString(end)}, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Rows the manager cannot turn into a task are skipped.
                            TaskItem task = taskReq.taskFromCursor(context2, cursor);
                            if (task != null) {
                                tasks.add(task);
                            }
                        }
                        cursor.close();
                    }

                    CalendarRequestManager calReq = registry.getHelper();
                    calReq.getClass();
                    Vector<CalendarEvent> events = new Vector<>();
                    // Without calendar permission, the grid shows tasks and week separators only.
                    if (PermissionUtil.hasPermissions(context2, PermissionUtil.CALENDAR_PERMISSIONS)) {
                        long[] ids = CalendarHelper.getBusyCalendarIds(context2);
                        ContentResolver cr2 = context2.getContentResolver();
                        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                        // The Instances URI takes the range as two path segments, begin then end,
                        // in milliseconds.
                        ContentUris.appendId(builder, start);
                        ContentUris.appendId(builder, end);
                        // Excludes instances the user declined (self-attendee status 2 in
                        // CalendarContract).
                        Cursor cursor2 = cr2.query(builder.build(), CalendarRequestManager.INSTANCE_PROJECTION, "selfAttendeeStatus!=2", null, null);
                        if (cursor2 != null) {
                            while (cursor2.moveToNext()) {
                                CalendarEvent e3 = calReq.readEvent(context2, calReq.calendars, cursor2);
                                // An instance is kept only if its availability is 0, its calendar
                                // is among the busy ids, it is not all-day and it starts in
                                // [start, end); an event from any other calendar is dropped.
                                if (e3 != null && e3.availability == 0) {
                                    long id = e3.calendarId;
                                    for (long busyId : ids) {
                                        if (id == busyId) {
                                            if (e3.isAllDay()) {
                                                break;
                                            }
                                            long timeMillis = e3.startMillis;
                                            if (timeMillis >= start && timeMillis < end) {
                                                events.add(e3);
                                            }
                                            // Stops at the first matching id, so a repeated id
                                            // cannot add the event twice.
                                            break;
                                        }
                                    }
                                }
                            }
                            cursor2.close();
                        }
                    }

                    // Tasks and events are wrapped in DayItems in one list, so a single sort
                    // interleaves them.
                    model.events = new Vector<>();
                    for (TaskItem taskItem : tasks) {
                        DayItem anagenda_month_item = new DayItem(taskItem);
                        model.events.add(anagenda_month_item);
                    }

                    for (CalendarEvent calEvent : events) {
                        DayItem anagenda_month_item = new DayItem(calEvent);
                        model.events.add(anagenda_month_item);
                    }

                    // one week-separator item per displayed week
                    for (int j = 0; j < 5; j++) {
                        long millis = newMonthCursor.getTimeInMillis();
                        DayItem anagenda_month_item3 = new DayItem();
                        anagenda_month_item3.kind = 2;
                        anagenda_month_item3.cursor = ObjectPool.obtain(TimeCursor.class);
                        anagenda_month_item3.cursor.setTimeInMillis(millis);
                        anagenda_month_item3.millis = anagenda_month_item3.cursor.getTimeInMillis();
                        anagenda_month_item3.cursor.addDays(7);

                        Calendar calAlt = new GregorianCalendar();
                        calAlt.setTimeInMillis(anagenda_month_item3.millis);
                        anagenda_month_item3.week = calAlt.get(Calendar.WEEK_OF_YEAR);
                        newMonthCursor.addDays(7);
                        model.events.add(anagenda_month_item3);
                    }

                    ObjectPool.recycle(newMonthCursor);

                    // Sorted with SortComparator mode 2 before headers are derived from the
                    // separators.
                    SortComparator sortcomp = new SortComparator(2);
                    Collections.sort(model.events, sortcomp);
                    Vector<DayItem> eventVector = model.events;
                    model.items = new Vector<>();
                    DayHeader anagenda_month_item4 = null;
                    for (DayItem anagenda_month_item5 : eventVector) {
                        int i5 = anagenda_month_item5.kind;
                        if (i5 == 0) {
                            throw null;
                        }
                        boolean z5 = i5 == 2;
                        // A separator's cursor points at the next week's start, so a copy moved
                        // back seven days gives the week number and year for the header label.
                        // Example: a separator for the week starting 29 December keeps a cursor on
                        // 5 January; the copy returns to 29 December, so the label shows
                        // December's year.
                        if (z5) {
                            anagenda_month_item4 = new DayHeader();
                            TimeCursor cursor5 = anagenda_month_item5.cursor;
                            TimeCursor cursor6 = ObjectPool.obtain(TimeCursor.class);
                            cursor6.copyFrom(cursor5);
                            cursor6.addDays(-7);
                            anagenda_month_item4.week = cursor6.get(Calendar.WEEK_OF_YEAR);
                            anagenda_month_item4.label = cursor5.formatWeekRange(context2, anagenda_month_item4.week);
                            anagenda_month_item4.label += ", " + cursor6.get(Calendar.YEAR);
                            ObjectPool.recycle(cursor6);
                            TimeCursor nowCursor2 = ObjectPool.obtain(TimeCursor.class);
                            nowCursor2.setToNow();
                            if (nowCursor2.get(Calendar.WEEK_OF_YEAR) == anagenda_month_item4.week) {
                                while (true) {
                                    if (nowCursor2.isWeekStart()) {
                                        break;
                                    } else if (nowCursor2.hasEventsAfter(context2)) {
                                        break;
                                    } else {
                                        nowCursor2.addDays(1);
                                    }
                                }
                            }
                            ObjectPool.recycle(nowCursor2);
                            // Only separators become headers in model.items; this loop adds no
                            // other items.
                            model.items.add(anagenda_month_item4);
                            continue;
                        }
                        if (anagenda_month_item4 != null) {
                            CalendarEvent2 event3 = anagenda_month_item5.target;
                            int category = FieldTypes.categoryOf(event3.type);
                            if (category == 0 || category == 1) {
                                Math.round(event3.duration() / 3600000L);
                            }
                        }
                    }

                    // Second pass over the sorted list: every non-task item of kind 1 has its
                    // recurrence's debriefing status loaded and is marked checked.
                    CalendarRequestManager reqManager2 = FragmentRegistry.getInstance(context2).getHelper();
                    for (DayItem anagenda_month_item7 : model.events) {
                        if (anagenda_month_item7.kind == 1) {
                            CalendarEvent2 event4 = anagenda_month_item7.target;
                            if (!event4.isTask()) {
                                CalendarEvent event5 = event4.recurrence();
                                reqManager2.getClass();
                                CalendarRequestManager.loadDebriefingStatus(context2, event5);
                                anagenda_month_item7.checked = true;
                            }
                        }
                    }
                    // The model is finished before it is published; then the handler's thread
                    // receives dispatcher 13 with the grid.
                    model.finish();
                    grid.model = model;
                    handler.post(new RunnableDispatcher(13, grid));
                }
                return;
            }
        }
    }

    /**
     * Grid-job constructor: kind 3 takes the non-contact branch, with the activity as the context
     * and the handler for the result.
     */
    public DataLoadTask(GridState gridState, BaseActivity baseActivity, Handler handler) {
        this.kind = 3;
        this.target = gridState;
        this.arg = baseActivity;
        this.extra = handler;
    }
}
