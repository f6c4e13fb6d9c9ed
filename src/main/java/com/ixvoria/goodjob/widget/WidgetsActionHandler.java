/*
 * Handles broadcasts sent by the app's home-screen widgets. handleWidgetAction sends a refresh
 * request or a system time change to reloadWidgets, which redraws every instance of the given
 * provider, and sends an item touch to onItemTouched. onItemTouched reads the event id, action,
 * type and time window from the intent extras and loads the task or calendar event through
 * SharedInstances. It then marks a task done, opens a dialog or activity for the item, or shows a
 * "not found" toast. The public constants are the intent action and extra keys, so intents read
 * here must be built with these same strings.
 */
package com.ixvoria.goodjob.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.logger.Log;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

public class WidgetsActionHandler
{
    private static final String TAG = Log.tag("Widget");
    /**
     * LOGV is computed once when the class loads, so the debug lines below follow the log level
     * set at that moment.
     */
    private static final boolean LOGV = Log.isLoggable(TAG, 3);
    
    private static final String _PREFIX = "com.ixvoria.goodjob.widget.WidgetsActionHandler.";
    
    public static final String REFRESH_WIDGET = _PREFIX + "REFRESH_WIDGET";
    
    public static final String ACTION = _PREFIX + "ACTION";
    public static final String TYPE = _PREFIX + "TYPE";
    public static final String EVENTINFO_ID = _PREFIX + "EVENTINFO_ID";
    public static final String START_TIME = _PREFIX + "START_TIME";
    public static final String STOP_TIME = _PREFIX + "STOP_TIME";
    
    public static final String ITEM_TOUCHED = _PREFIX + "ITEM_TOUCHED";
    public static final String ACTION_AUTOREPEAT = _PREFIX + "ACTION_AUTOREPEAT";
    public static final String ACTION_DONENREPEAT = _PREFIX + "ACTION_DONENREPEAT";
    public static final String ACTION_DONE = _PREFIX + "ACTION_DONE";
    public static final String ACTION_STOPREPEAT = _PREFIX + "ACTION_STOPREPEAT";
    public static final String ACTION_ACTION = _PREFIX + "ACTION_ACTION";
    public static final String ACTION_ITEM = _PREFIX + "ACTION_ITEM";
    
    public static final String TYPE_TASK = _PREFIX + "TYPE_TASK";
    public static final String TYPE_EVENT = _PREFIX + "TYPE_EVENT";
    
    
    public static void handleWidgetAction(Context context, Intent intent, String action,
            ComponentName componentName, BaseWidgetProvider widgetProvider)
    {
        // Any other action, including null, is ignored.
        if (REFRESH_WIDGET.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action))
            reloadWidgets(context, componentName, widgetProvider);
        else if (ITEM_TOUCHED.equals(action))
            onItemTouched(context, intent);
    }
    
    
    /**
     * This works in two steps: notifyAppWidgetViewDataChanged makes each widget's list collection
     * refetch its rows, then updateAppWidget replaces the rest of the layout with fresh
     * RemoteViews from the provider. With no placed widgets the id array is empty and nothing is
     * updated.
     */
    private static void reloadWidgets(Context context, ComponentName componentName,
            BaseWidgetProvider widgetProvider)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listEvents);
        
        // We have to update the widget normally
        for (int a_id : appWidgetIds)
            appWidgetManager.updateAppWidget(a_id, widgetProvider.getRemoteViews(context, a_id));
    }
    
    
    private static void onItemTouched(Context context, Intent intent)
    {
        // Missing extras fall back to 0 for the id and times and to null for the strings. A null
        // action matches no branch below, so the touch does nothing.
        long uniqueId  = intent.getLongExtra(EVENTINFO_ID, 0);
        String action  = intent.getStringExtra(ACTION);
        String type    = intent.getStringExtra(TYPE);
        long startTime = intent.getLongExtra(START_TIME, 0);
        long stopTime  = intent.getLongExtra(STOP_TIME, 0);
        
        SharedInstances sharedInstances = SharedInstances.get(context);
        
        if (LOGV)
            Log.d(TAG, "button action:" + action);
        
        // The task is marked done and saved before createNextRepeatingTask receives it, so the
        // next occurrence is built from the completed task. Types other than TYPE_TASK are ignored
        // in this branch without a toast.
        if (ACTION_AUTOREPEAT.equals(action)) {
            if (TYPE_TASK.equals(type)) {
                TaskEvent taskEvent = sharedInstances.getTaskRequestManager()
                                                     .readTask(context, uniqueId);
                if (taskEvent != null) {
                    taskEvent.setAsDone();
                    taskEvent.save(context, false);
                    sharedInstances.getTaskRequestManager()
                                    .createNextRepeatingTask(context, taskEvent);
                } else {
                    String text = context.getResources().getString(R.string.eventinfo_not_found);
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (ACTION_DONENREPEAT.equals(action)) {
            if (TYPE_TASK.equals(type)) {
                TaskEvent taskEvent = sharedInstances.getTaskRequestManager()
                                                     .readTask(context, uniqueId);
                if (taskEvent != null) {
                    // The task is read here only to check that it exists; the dialog receives just
                    // the id under "TASK_ID".
                    Intent mainDialog = new Intent(context, DoneAndRepeatDialog.class);
                    mainDialog.putExtra("TASK_ID", uniqueId);
                    
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity
                    // context such as a broadcast receiver.
                    mainDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainDialog);
                } else {
                    String text = context.getResources().getString(R.string.eventinfo_not_found);
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (ACTION_DONE.equals(action) || ACTION_STOPREPEAT.equals(action)) {
            if (TYPE_TASK.equals(type)) {
                TaskEvent taskEvent = sharedInstances.getTaskRequestManager()
                                                     .readTask(context, uniqueId);
                if (taskEvent != null) {
                    taskEvent.setAsDone();
                    taskEvent.save(context, false);
                } else {
                    String text = context.getResources().getString(R.string.eventinfo_not_found);
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (ACTION_ITEM.equals(action)) {
            String quickEditAction;
            EventInfo event;
            // Any type other than TYPE_TASK, including a missing one, is treated as a calendar
            // event and looked up with the start and stop times from the intent.
            if (TYPE_TASK.equals(type)) {
                quickEditAction = "QUICKEDIT_TASK";
                event = sharedInstances.getTaskRequestManager().readTask(context, uniqueId);
            } else {
                quickEditAction = "QUICKEDIT_EVENT";
                event = sharedInstances.getCalendarRequestManager()
                                       .readEvent(context, uniqueId, startTime, stopTime);
            }
            if (event != null) {
                Intent mainDialog = new Intent(context, ZimeActivity.class);
                // CLEAR_TOP brings back an existing ZimeActivity in the task and removes the
                // activities above it. The extras below come from the loaded event, not from the
                // touched intent.
                mainDialog.setFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP
                                     |Intent.FLAG_ACTIVITY_NEW_TASK);
                mainDialog.setType("plain/text");
                mainDialog.setAction(quickEditAction);
                mainDialog.putExtra("key_event_id", event.getUniqueId());
                mainDialog.putExtra("beginTime", event.getStartTime());
                mainDialog.putExtra("endTime", event.getStopTime());
                
                context.startActivity(mainDialog);
            } else {
                String text = context.getResources().getString(R.string.eventinfo_not_found);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        } else if (ACTION_ACTION.equals(action)) {
            // The action type defaults to 0. A task uses the type of its own action when it has
            // one. A calendar event gets 2 when it has a location and 0 otherwise. If no event is
            // found, nothing is launched and no toast is shown.
            int eventAction = 0;
            EventInfo event = null;
            if (TYPE_TASK.equals(type)) {
                event = sharedInstances.getTaskRequestManager().readTask(context, uniqueId);
                if (event != null && event.getAction() != null)
                    eventAction = event.getAction().getActionType();
            } else {
                event = sharedInstances.getCalendarRequestManager()
                                       .readEvent(context, uniqueId, startTime, stopTime);
                // Events with a location get action type 2
                if (event != null && event.getCalendarEvent().hasLocation())
                    eventAction = 2;
            }
            if (LOGV) Log.d(TAG, "event info: " + event);
            if (event != null)
                startActionActivity(context, eventAction, event);
        }
    }
    
    
    /**
     * Builds the ActionActivity intent. The type and action keys use the WidgetsActionLauncher
     * prefix, while the item type, id and times reuse this class's keys.
     */
    private static void startActionActivity(Context context, int action, EventInfo event)
    {
        Intent intent = new Intent(context, com.ixvoria.goodjob.widget.ActionActivity.class);
        intent.putExtra("com.ixvoria.goodjob.widget.WidgetsActionLauncher.TYPE",
                        "com.ixvoria.goodjob.widget.WidgetsActionLauncher.TYPE_CHOICE");
        intent.putExtra("com.ixvoria.goodjob.widget.WidgetsActionLauncher.ACTION", action);
        intent.putExtra(TYPE, event.isTask() ? TYPE_TASK : TYPE_EVENT);
        intent.putExtra(EVENTINFO_ID, event.getUniqueId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only calendar events carry start and stop times, so a task is identified by its id
        // alone.
        if (event.isEvent()) {
            intent.putExtra(START_TIME, event.getStartTime());
            intent.putExtra(STOP_TIME,  event.getStopTime());
        }
        
        context.startActivity(intent);
    }
}
