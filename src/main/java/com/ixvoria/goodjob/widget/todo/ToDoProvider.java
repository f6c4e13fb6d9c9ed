package com.ixvoria.goodjob.widget.todo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Calendars;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.Debug.LogType;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.analytics.Analytics;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.goodjob.widget.DataProviderObserver;
import com.ixvoria.goodjob.widget.DoneAndRepeatDialog;
import com.ixvoria.goodjob.widget.WidgetDialog;
import com.ixvoria.goodjob.widget.WidgetFactory;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.zime.R;
import com.ixvoria.zime.SplashActivity;

public class ToDoProvider extends AppWidgetProvider {

    private static final String TAG = "ToDoProvider";

    /**
     * Minimum gap in milliseconds between the previous refresh and the next one. The fast value
     * serves day navigation, the normal one most broadcasts, and the slow one content changes.
     */
    private static final long REFRESH_DELAY_FAST = 500;
    private static final long REFRESH_DELAY_NORMAL = 1000;
    private static final long REFRESH_DELAY_SLOW = 5000;

    /**
     * Used both as broadcast actions for the arrow buttons and as the direction argument of
     * setWidgetDay.
     */
    private static final String PREVIOUS_DAY = "previous";
    private static final String NEXT_DAY = "next";
    /**
     * Midnight, in milliseconds, of the day each widget shows, keyed by widget id. A missing or
     * past entry means today.
     */
    private static SparseArray<Long> sToDoTime = new SparseArray<Long>();

    /**
     * Bumped once per widget update so that each service intent built in updateAllWidgets differs
     * from the previous one.
     */
    static private int randomNumber = 0;

    /**
     * Created lazily in registerContentObserver and tied to the provider instance that created
     * them. They are cleared on disable, so the next enable creates new ones.
     */
    private static DataProviderObserver sDataProviderObserverCalendar = null;
    private static DataProviderObserver sDataProviderObserverTasks = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        long refreshDelay = REFRESH_DELAY_NORMAL;

        Debug.log(LogType.WIDGET, "ToDoProvider ToDoProvider.onReceive : " + action);

        // The first instance was placed, so start watching the calendar and tasks providers.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            registerContentObserver(context);
            CustomSkinSetter.reload(context);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            // The last instance was removed, so stop watching and drop the observers and refresh
            // state. Nulling sRefreshThread makes a running poll loop exit at its next check.
            unregisterContentObserver(context, null);
            sDataProviderObserverCalendar = null;
            sDataProviderObserverTasks = null;
            sRefreshThread = null;
            sRefreshElement = null;
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {

        } else {

            // A forwarded action is sent on without re-registering observers or asking for a
            // refresh.
            if (action.equals("transitional-action")) {
                handleTransitionalIntent(context, intent);
            } else {
                // everything else will cause a refresh

                // un-register listener and re-register it
                unregisterContentObserver(context, null);
                // Unregistering first keeps the same observer from being registered twice with the
                // resolver.
                registerContentObserver(context);

                if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                        || action.equals(Intent.ACTION_DATE_CHANGED)
                        || action.equals(Intent.ACTION_TIME_CHANGED)
                        || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    // intents that say that the date or the locale changed will
                    // cause a refresh of the TimeCursor
                    TimeCursor.initStatics(context);
                } else if (action.equals(NEXT_DAY) || action.equals(PREVIOUS_DAY)) {
                    // The ACTION_NEXT and ACTION_PREVIOUS intents will cause a
                    // minimum refresh
                    refreshDelay = REFRESH_DELAY_FAST;
                    Debug.log(LogType.WIDGET, "ToDoProvider ToDoProvider.onReceive : " + action);

                    // A missing extra falls back to widget id 0.
                    int widgetId = intent.getIntExtra("widget_id", 0);

                    setWidgetDay(widgetId, action);
                } else if (action.equals("done")) {
                    setTaskAsDone(context, intent);
                } else if (action.equals("doneNRepeat")) {
                    Debug.log(LogType.WIDGET, "ToDoProvider ToDoProvider.onReceive : Done & repeat");
                    setDoneAndRepeat(context, intent);

                }
                // other intents will trigger a refresh without changing
                // anything
                refreshRequest(context, refreshDelay);
            }
        }

        // The base class turns the standard widget broadcasts into its onUpdate, onEnabled and
        // related callbacks.
        super.onReceive(context, intent);
    }

    /**
     * Opens the app from the title and the logo. Using the widget id as request code keeps each
     * instance's PendingIntent separate under FLAG_UPDATE_CURRENT.
     */
    private void onClickTitle(RemoteViews widget, Context c, int appWidgetId) {
        Intent intent;
        PendingIntent pendingIntent;
        // click on title
        intent = new Intent(c, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ga-launch-from-widget", true);
        pendingIntent = PendingIntent.getActivity(c, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        widget.setOnClickPendingIntent(R.id.currentDayTitle, pendingIntent);
        widget.setOnClickPendingIntent(R.id.logoWidget, pendingIntent);
    }

    private void onClickAddTask(RemoteViews widget, Context c, int appWidgetId) {
        Intent intent;
        PendingIntent pendingIntent;
        // click on new task
        intent = new Intent(c, WidgetDialog.class);
        pendingIntent = PendingIntent.getActivity(c, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        widget.setOnClickPendingIntent(R.id.newTaskButton, pendingIntent);
    }

    /**
     * Binds the day arrows. Both dates are cut to midnight so the check compares whole days. The
     * left arrow is hidden when the shown day is today or earlier, since setWidgetDay would clamp
     * a step back to today anyway.
     */
    private void onClickOnArrows(RemoteViews widget, Context c, int appWidgetId) {
        Intent intent;
        PendingIntent pendingIntent;
        TimeCursor widgetTime = (TimeCursor) Pool.getObject(TimeCursor.class);
        widgetTime.setTimeInMillis(getWidgetDay(appWidgetId));
        widgetTime.setHour(0, 0, 0, 0);

        TimeCursor nowTime = (TimeCursor) Pool.getObject(TimeCursor.class);
        nowTime.setNow();
        nowTime.setHour(0, 0, 0, 0);

        // do not show the left arrow if the currently
        // displayed date is today
        if (nowTime.getTimeInMillis() >= widgetTime.getTimeInMillis()) {
            widget.setInt(R.id.leftArrow, "setVisibility", View.INVISIBLE);
        } else {
            widget.setInt(R.id.leftArrow, "setVisibility", View.VISIBLE);
            // Set click listeners on the buttons
            intent = new Intent(PREVIOUS_DAY);
            intent.putExtra("widget_id", appWidgetId);
            intent.setClass(c, getClass());
            pendingIntent = PendingIntent.getBroadcast(c, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            widget.setOnClickPendingIntent(R.id.leftArrow, pendingIntent);
        }

        // The right arrow is always active. It shares its request code with the left arrow, but
        // its different action keeps the two PendingIntents apart.
        intent = new Intent(NEXT_DAY);
        intent.putExtra("widget_id", appWidgetId);
        intent.setClass(c, getClass());
        pendingIntent = PendingIntent.getBroadcast(c, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        widget.setOnClickPendingIntent(R.id.rightArrow, pendingIntent);

        // The pooled cursors go back only after their last use and must not be touched afterwards.
        Pool.recycleObject(nowTime);
        Pool.recycleObject(widgetTime);
    }

    /**
     * Loads the task named by the TASK_ID extra, marks it done and saves it. An intent with no
     * extras or without that key is ignored, and a task that cannot be read shows a toast.
     */
    private void setTaskAsDone(Context context, Intent intent) {

        Bundle b = intent.getExtras();

        final SharedInstances si = SharedInstances.get(context);
        final TaskRequestManager taskManager = si.getTaskRequestManager();

        if (b != null) {
            if (b.containsKey("TASK_ID")) {
                Long taskId = b.getLong("TASK_ID");
                if (taskId != null) {
                    final TaskEvent task = taskManager.readTask(context, taskId);
                    if (task != null) {
                        task.setAsDone();
                        task.save(context, true);
                        Analytics.qTrack("Widget", "Mark task done");
                    } else {
                        Toast.makeText(context, "Error: Task not found", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(context, "Error: Task not marked as done",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uses the same lookup as setTaskAsDone, but instead of saving the task it opens
     * DoneAndRepeatDialog with the task id. NEW_TASK is required to start an activity from a
     * receiver's context, which is not an activity.
     */
    private void setDoneAndRepeat(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        final SharedInstances si = SharedInstances.get(context);
        final TaskRequestManager taskManager = si.getTaskRequestManager();
        if (b != null) {
            if (b.containsKey("TASK_ID")) {
                Long taskId = b.getLong("TASK_ID");
                if (taskId != null) {
                    final TaskEvent task = taskManager.readTask(context, taskId);
                    if (task != null) {
                        Analytics.qTrack("Widget", "Mark task done");
                        Intent startIntent = new Intent(context, DoneAndRepeatDialog.class);
                        startIntent.putExtra("TASK_ID", taskId);
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    } else {
                        Toast.makeText(context, "Error: Task not found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Error: Task not marked as done",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Moves a widget's shown day by one in the given direction, never to before today. A stored
     * day that is still in the future is the base; otherwise today is. Example: when tomorrow is
     * shown, NEXT gives the day after. When today is shown, PREVIOUS gives yesterday's midnight,
     * which is before now and is clamped back to today's midnight.
     */
    private static synchronized void setWidgetDay(int id, String day) {

        // Zero marks a widget that has no stored day yet.
        final Long lastDisplayedTime = sToDoTime.get(id, Long.valueOf(0));
        long todoDate;
        if (lastDisplayedTime.longValue() != 0 && lastDisplayedTime >= TimeCursor.getNow()) {
            todoDate = lastDisplayedTime;
        } else {
            todoDate = TimeCursor.getNow();
        }
        TimeCursor t = (TimeCursor) Pool.getObject(TimeCursor.class);
        t.setTimeInMillis(todoDate);
        t.setHour(0, 0, 0, 0);
        if (day.equals(NEXT_DAY)) {
            t.addDays(1);
        } else if (day.equals(PREVIOUS_DAY)) {
            t.addDays(-1);
        }

        // Any result earlier than now, including today's own midnight, becomes today's midnight.
        if (t.getTimeInMillis() < TimeCursor.getNow()) {
            t.setNow();
            t.setHour(0, 0, 0, 0);
        }

        Debug.log(LogType.WIDGET, "ToDoProvider ToDoProvider.setWidgetDay = "
                + TimeCursor.getFullDate(t.getTimeInMillis()));
        sToDoTime.put(id, t.getTimeInMillis());

        Pool.recycleObject(t);
    }

    /**
     * Returns the shown day for a widget. It falls back to today's midnight when no day is stored
     * or the stored day is before now; the fallback is computed but not written back to sToDoTime.
     */
    static synchronized Long getWidgetDay(int id) {
        Long t = sToDoTime.get(id);
        if (t == null || t < TimeCursor.getNow()) {
            final TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
            timeCursor.setNow();
            timeCursor.setHour(0, 0, 0, 0);
            t = timeCursor.getTimeInMillis();
        }
        Debug.log(LogType.WIDGET,
                "ToDoProvider ToDoProvider.getWidgetDay = " + TimeCursor.getFullDate(t));
        return t;
    }

    private void updateAllWidgets(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Debug.log(LogType.WIDGET, "ToDoProviderupdateAllWidgets " + this);

        for (int i = 0; i < appWidgetIds.length; ++i) {

            final int appWidgetId = appWidgetIds[i];
            Debug.log(LogType.WIDGET, "ToDoProvider ToDoProvider.onUpdate : for(i=" + i
                    + ") widgetID=" + appWidgetId);

            Intent svcIntent = new Intent(context, TodoService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            svcIntent.putExtra("random", randomNumber);
            // Intent equality compares data but not extras. Writing the intent's own URI, which
            // carries its widget id and counter, as its data therefore makes each adapter intent
            // distinct instead of matching an earlier one.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            Debug.log(LogType.WIDGET, "ToDoProvider ToDoProvider.updateAllWidgets");
            randomNumber++;

            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_todo);
            this.onClickTitle(widget, context, appWidgetId);

            final Long time = getWidgetDay(appWidgetIds[i]);
            final String todayString = TimeCursor.getBottomDate(time);

            widget.setTextViewText(R.id.currentDate, todayString);

            this.onClickAddTask(widget, context, appWidgetId);

            this.onClickOnArrows(widget, context, appWidgetId);

            widget.setRemoteAdapter(R.id.listEvents, svcIntent);
            // android.R.id.empty is shown when the adapter has no rows.
            widget.setEmptyView(R.id.listEvents, android.R.id.empty);
            appWidgetManager.updateAppWidget(appWidgetId, widget);
        }
    }

    /**
     * Called with the observer that saw the change. It re-arms both observers and asks for a slow
     * refresh, so a burst of changes within the delay is served by a single update.
     */
    public void onChange(Context context, DataProviderObserver caller, boolean selfChange, Uri uri) {

        Debug.log(LogType.WIDGET, "ToDoProvider ToDoProvider.onChange [" + uri.toString()
                + "] caller=" + caller);

        // un-register listener and re-register it
        unregisterContentObserver(context, caller);
        registerContentObserver(context);

        refreshRequest(context, REFRESH_DELAY_SLOW);
    }

    /**
     * Unregisters both shared observers. When the caller is some other observer, it unregisters
     * that one too; a null caller clears only the shared pair.
     */
    private void unregisterContentObserver(Context context, DataProviderObserver caller) {

        boolean unregisterCaller = caller != null;

        unregisterCaller = unregisterCaller
                && (caller != sDataProviderObserverTasks && caller != sDataProviderObserverCalendar);

        ContentResolver resolver = context.getContentResolver();
        if (sDataProviderObserverCalendar != null) {
            resolver.unregisterContentObserver(sDataProviderObserverCalendar);
        }

        if (sDataProviderObserverTasks != null) {
            resolver.unregisterContentObserver(sDataProviderObserverTasks);
        }

        if (unregisterCaller) {
            resolver.unregisterContentObserver(caller);
        }
    }

    /**
     * Creates any missing shared observer with a Handler on the calling thread's looper. It then
     * registers both, on the calendars URI and the tasks URI, with descendants included.
     */
    private void registerContentObserver(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        if (sDataProviderObserverCalendar == null) {
            final Handler handler = new Handler();
            sDataProviderObserverCalendar = new DataProviderObserver(handler, context, this);
        }
        if (sDataProviderObserverTasks == null) {
            final Handler handler = new Handler();
            sDataProviderObserverTasks = new DataProviderObserver(handler, context, this);
        }
        resolver.registerContentObserver(Calendars.CONTENT_URI, true, sDataProviderObserverCalendar);
        resolver.registerContentObserver(TasksContract.CONTENT_URI, true, sDataProviderObserverTasks);
    }

    /**
     * Wall-clock time of the last refresh. It is written by the polling thread and read on others,
     * hence volatile.
     */
    private static volatile long sPreviousRefreshDate = 0;
    /**
     * Only the newest request is kept; a later call replaces an earlier one that has not been
     * served yet.
     */
    private static volatile RefreshElement sRefreshElement;
    private static volatile Thread sRefreshThread;

    /**
     * Queues a refresh and starts the polling thread if none is running. A request is served when
     * it is newer than the last refresh and at least refreshDelay ms have passed since that
     * refresh. Example: with the last refresh at 10 000 and a normal request at 10 200 (delay
     * 1000), the request runs at the first poll at or after 11 000. With the fast 500 delay, it
     * could run from 10 500.
     */
    private void refreshRequest(Context context, long refreshDelay) {

        RefreshElement refreshElement = new RefreshElement(context, refreshDelay);
        sRefreshElement = refreshElement;

        if (sRefreshThread == null) {
            sRefreshThread = new Thread() {
                public void run() {
                    Debug.log(LogType.WIDGET, "ToDoProvider refreshRequest start " + this);

                    boolean finished = false;
                    while (!finished) {
                        // The shared request is read once so that every field used below comes
                        // from the same request.
                        RefreshElement refreshElement = sRefreshElement;
                        if (refreshElement != null) {
                            final long requestDate = refreshElement.getRequestDate();
                            final long delay = refreshElement.getRefreshDelay();
                            final long currentTime = System.currentTimeMillis();

                            // Once a request is served, its date is no later than
                            // sPreviousRefreshDate, so it is not served again.
                            if (requestDate > sPreviousRefreshDate
                                    && currentTime >= sPreviousRefreshDate + delay) {
                                // perform the update of all widgets
                                Context context = refreshElement.getContext();
                                AppWidgetManager appWidgetManager = AppWidgetManager
                                        .getInstance(context);
                                ComponentName widgetComponent = new ComponentName(context,
                                        ToDoProvider.class);
                                int[] appWidgetIds = appWidgetManager
                                        .getAppWidgetIds(widgetComponent);
                                // Runs on the background thread, using the outer provider instance
                                // and the context captured by the request.
                                ToDoProvider.this.updateAllWidgets(context, appWidgetManager,
                                        appWidgetIds);
                                sPreviousRefreshDate = currentTime;
                                try {
                                    // sleep until next check
                                    sleep(500);
                                } catch (InterruptedException e) {
                                }
                                continue;
                            }
                        }
                        try {
                            // no update is needed, sleep 500ms
                            sleep(500);
                        } catch (InterruptedException e) {
                        }
                        // check if loop should still run
                        // if another thread has started,
                        // finish this loop
                        if (sRefreshThread != this) {
                            Debug.log(LogType.WIDGET, "ToDoProvider refreshRequest removing "
                                    + this);
                            finished = true;
                        }
                    }
                }
            };
            sRefreshThread.setName("ToDoProvider.CheckRefresh");
            sRefreshThread.start();
        }
    }

    /**
     * Snapshot of one refresh request: when it was created, the gap it asks for and the context to
     * update with.
     */
    private class RefreshElement {

        /**
         * Set at construction and compared with sPreviousRefreshDate to tell whether the request
         * has already been served.
         */
        private long mRequestDate = System.currentTimeMillis();
        private long mRefreshDelay;

        private Context mContext;

        RefreshElement(Context context, long refreshDelay) {
            mRefreshDelay = refreshDelay;
            mContext = context;
        }

        final Context getContext() {
            return mContext;
        }

        final long getRequestDate() {
            return mRequestDate;
        }

        final long getRefreshDelay() {
            return mRefreshDelay;
        }
    };

    /**
     * Logs the action type for analytics and sends the wrapped PendingIntent. The type extra is an
     * ordinal into WidgetFactory.IntentType, so a missing extra picks the first constant; types
     * other than the four listed are only forwarded.
     */
    private void handleTransitionalIntent(Context context, Intent intent) {
        WidgetFactory.IntentType intentType = WidgetFactory.IntentType.values()[intent.getIntExtra(
                "action-intent-type", 0)];
        switch (intentType) {
        case Call:
            Analytics.qTrack("Widget", "Action", "Call");
            break;
        case SendSMS:
            Analytics.qTrack("Widget", "Action", "SMS");
            break;
        case SendEmail:
            Analytics.qTrack("Widget", "Action", "Email");
            break;
        case OpenLocation:
            Analytics.qTrack("Widget", "Action", "Open location");
            break;
        default:
            break;
        }
        PendingIntent actionIntent = intent
                .getParcelableExtra("action-intent");
        try {
            actionIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

    }

}
