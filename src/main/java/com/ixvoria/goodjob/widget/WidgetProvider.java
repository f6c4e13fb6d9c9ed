package com.ixvoria.goodjob.widget;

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
import android.provider.CalendarContract;
import android.util.SparseArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.analytics.Analytics;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.zime.R;
import com.ixvoria.zime.SplashActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Android AppWidgetProvider that refreshes the widget's list of calendar events
 */
public class WidgetProvider extends AppWidgetProvider
{
    private static final String TAG = "WidgetProvider";
    
    private static final long REFRESH_DELAY_SLOW    = 5000;
    private static final long REFRESH_DELAY_NORMAL  = 1000;
    private static final long REFRESH_DELAY_FAST    = 500;

    /** Action intent which indicates that the widget should be refreshed */
    static final String REFRESH_ACTION = "refresh";

    /** Action intent which indicates that the layout should be displayed for FUTUR_TAB */
    static final String FUTUR_TAB = "to come";

    /** Action intent which indicates that the layout should be displayed for PAST_TAB */
    static final String PAST_TAB = "past";

    /** Action intent which indicates that a task belonging to the widget has been marked as done
     */
    public static final String DONE_TASK_ACTION = "done";

    /** Action intent which indicates that a task belonging to the widget must be marked as done and repeated
     */
    public static final String DONE_REPEAT_TASK_ACTION = "doneNRepeat";

	/** Extra key holding the ID of the widget whose tab was touched */
	public static final String WIDGET_ID = "widget_id";

    /** Action intents related to a transitional Intent */
    public static final String EXTRA_ACTION_INTENT = "action-intent";
    public static final String EXTRA_ACTION_INTENT_TYPE = "action-intent-type";
    public static final String TRANSITIONAL_ACTION = "transitional-action";

    /** Map that stores which tab is shown for each enabled widget */
    private static SparseArray<String> sWidgetTabs = new SparseArray<String>();

    private static DataProviderObserver sDataProviderObserverCalendar;
    private static DataProviderObserver sDataProviderObserverTasks;

    private static RefreshElement sRefreshElement = null;
    private static volatile Thread sRefreshThread = null;
    private static long sPreviousRefreshDate = 0l;

    
    
    /**
     * Counter put in the service intent so that each update builds a distinct
     * intent data URI.
     */
    private static int randomNumber = 0;


	@Override
    public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
        Debug.log(Debug.LogType.WIDGET, "WidgetProvider WidgetProvider.onReceive, action="+action);

        long refreshDelay = REFRESH_DELAY_NORMAL;

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            // First widget enabled, let's init stuff
        	registerContentObserver(context);
        	CustomSkinSetter.reload(context);

        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
        	// Let's remove any observer
        	unregisterContentObserver(context, null);
            // No more widget, we can free the observer references
        	sDataProviderObserverCalendar = null;
        	sDataProviderObserverTasks = null;
        	// Let the refresh thread end and drop the pending refresh
        	sRefreshElement = null;
        	sRefreshThread = null;
        	
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            // Nothing to do when a single widget is deleted
            
        } else if (action.equals(TRANSITIONAL_ACTION)) {
        	handleTransitionalIntent(context, intent);
        	
        } else {
        	unregisterContentObserver(context, null);
            registerContentObserver(context);

        	if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
        			|| action.equals(Intent.ACTION_DATE_CHANGED)
        			|| action.equals(Intent.ACTION_TIME_CHANGED)
            		|| action.equals(Intent.ACTION_LOCALE_CHANGED)) {
    			TimeCursor.initStatics(context);

        	} else if (action.equals(DONE_TASK_ACTION)) {
                setTaskAsDone(context, intent);
            } else if (action.equals(DONE_REPEAT_TASK_ACTION)) {
                setDoneAndRepeat(context,intent);
            } else if (action.equals(FUTUR_TAB) || action.equals(PAST_TAB)) {
            	// Button actions to come or past
        		refreshDelay = REFRESH_DELAY_FAST;
        		int widgetId = intent.getIntExtra(WIDGET_ID, 0);
                setTabOnWidget(widgetId, action);
        		
        	} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
        		// AppWidget automatic update, handled by the refresh request below
        	}
        	
        	refreshRequest(context, refreshDelay);

        }
        
        super.onReceive(context, intent);
    }

	/**
	 * Tracks the action type then sends the pending intent carried by the intent
	 */
    private void handleTransitionalIntent(Context context, Intent intent) {
    	final WidgetFactory.IntentType itentType = WidgetFactory.IntentType.values()[intent.getIntExtra(EXTRA_ACTION_INTENT_TYPE, 0)];
    	switch (itentType) {
			case Call:{
				Analytics.qTrack("Widget", "Action", "Call");
			}
				break;

			case SendSMS:{
				Analytics.qTrack("Widget", "Action", "SMS");
			}
				break;

			case SendEmail:{
				Analytics.qTrack("Widget", "Action", "Email");
			}
				break;

			case OpenLocation:{
				Analytics.qTrack("Widget", "Action", "Open location");
			}
				break;

			default:
				break;
		}
        final PendingIntent actionIntent = intent.getParcelableExtra(EXTRA_ACTION_INTENT);
        try {
            actionIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
	}

    /**
     * Updates all the enabled widgets. 
     * @param appWidgetIds the IDs of the widgets to be updated
     */
    private void updateAllWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
    {
    	Debug.log(Debug.LogType.WIDGET, "WidgetProvider updateAllWidgets "+this);
    	
        for (int i=0 ; i<appWidgetIds.length ; i++) {
            final int appWidgetId = appWidgetIds[i];

            Debug.log(Debug.LogType.WIDGET, "WidgetProvider WidgetProvider.onUpdate : for(i="+ i + ") widgetID="+appWidgetId);
            
            // get the tab which is set on this widget
            getTabFromWidget(appWidgetId);

            Intent svcIntent = new Intent(context, WidgetService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            svcIntent.putExtra("random", randomNumber);
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            randomNumber++;

            final RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget);
            
            onClickTitle(widget, context, appWidgetId);
            final Calendar today = new GregorianCalendar();

            String titleDate = TimeCursor.getBottomDate(today.getTimeInMillis());
            widget.setTextViewText(R.id.currentDayTitle, titleDate);
            
            onClickAddTask(widget, context, appWidgetId);           
            updateTab(widget, appWidgetId, appWidgetManager);
            onClickOnTabs(widget, context, appWidgetId);

            widget.setRemoteAdapter(R.id.listEvents, svcIntent);

            widget.setEmptyView(R.id.listEvents, android.R.id.empty);
            appWidgetManager.updateAppWidget(appWidgetId, widget);
        }
    }
	
    /**
     * Update the tab buttons of a widget according to the tab set on it
     * @param widget reference to views for the remote layout
     * @param appWidgetId ID of the widget
     * @param mgr the widget manager
     */
    private void updateTab(RemoteViews widget, int appWidgetId, AppWidgetManager mgr)
    {
        if (getTabFromWidget(appWidgetId).equals(PAST_TAB)) {
        	// TODO: these colors should not be set by code
            widget.setInt(R.id.toComeButton, "setBackgroundResource", R.color.tab_widget);
            widget.setInt(R.id.pastButton, "setBackgroundResource", R.drawable.tab);
            
        } else {
            widget.setInt(R.id.toComeButton, "setBackgroundResource", R.drawable.tab);
            widget.setInt(R.id.pastButton, "setBackgroundResource", R.color.tab_widget);
        }
    }
    
    /**
     * Sets the intent launched when the title or the logo is touched
     */
    private void onClickTitle(RemoteViews widget, Context c, int appWidgetId)
    {
    	Intent onClickTitle = new Intent(c, SplashActivity.class);
    	onClickTitle.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		onClickTitle.putExtra("ga-launch-from-widget", true);
    	PendingIntent onClickPendingTitle = PendingIntent.getActivity(c, appWidgetId, onClickTitle, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	widget.setOnClickPendingIntent(R.id.currentDayTitle, onClickPendingTitle);
    	widget.setOnClickPendingIntent(R.id.logoWidget, onClickPendingTitle);
    }
    
    /**
     * Sets the intent launched when "addTask" (+) is touched
     */
    private void onClickAddTask(RemoteViews widget, Context c, int appWidgetId)
    {
    	Intent onClickAdd = new Intent(c, WidgetDialog.class);
        PendingIntent onClickPendingAdd = PendingIntent.getActivity(c, appWidgetId, onClickAdd, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        widget.setOnClickPendingIntent(R.id.newTaskButton, onClickPendingAdd);
    }
    
    /**
     * Sets the broadcasts sent when the tabs are touched
     */
	private void onClickOnTabs(RemoteViews widget, Context c, int widgetId)
    {
		// registering the Intent on the PAST button
		Intent onClickTabPast = new Intent(PAST_TAB);
	    onClickTabPast.putExtra(WIDGET_ID, widgetId);
	    onClickTabPast.setClass(c, getClass());
	    PendingIntent onClickPendingPast = PendingIntent.getBroadcast(c, widgetId, onClickTabPast, 
	    		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		widget.setOnClickPendingIntent(R.id.pastButton, onClickPendingPast);
		
		// registering the Intent on the TOCOME button
		Intent onClickTabToCome = new Intent(FUTUR_TAB);
		onClickTabToCome.putExtra(WIDGET_ID, widgetId);
		onClickTabToCome.setClass(c, getClass());
	    PendingIntent onClickPendingToCome = PendingIntent.getBroadcast(c, widgetId, onClickTabToCome,
	    		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		widget.setOnClickPendingIntent(R.id.toComeButton, onClickPendingToCome);
    }

    /**
     * Mark the task related to the intent as done
     * @param context The application context
     * @param intent The intent to consume, it must contains relevant extras
     */
    private void setTaskAsDone(Context context,Intent intent) {
        // check that intent has a task ID
        final Bundle b = intent.getExtras();
		final SharedInstances si = SharedInstances.get(context);
        final TaskRequestManager taskManager = si.getTaskRequestManager();
        if ((b != null) && (b.containsKey("TASK_ID") != false)) {
            final Long taskId = b.getLong("TASK_ID");
            if (taskId != null) {
            	
                TaskEvent task = taskManager.readTask(context, taskId);
                if (task != null) {
                	task.setAsDone();
                	task.save(context, false);
                	Analytics.qTrack("Widget", "Mark task done");

                } else {
                    Toast.makeText(context, "Error: Task not found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Error: Task not marked as done", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Open the done and repeat dialog for the task related to the intent
     * @param context The application context
     * @param intent The intent to consume, it must contains relevant extras
     */
    private void setDoneAndRepeat(Context context,Intent intent) {
        // check that intent has a task ID
        final Bundle b = intent.getExtras();
		final SharedInstances si = SharedInstances.get(context);
        final TaskRequestManager taskManager = si.getTaskRequestManager();
        if ((b != null) && (b.containsKey("TASK_ID") != false)) {
            final Long taskId = b.getLong("TASK_ID");
            if (taskId != null) {
                TaskEvent task = taskManager.readTask(context, taskId);
                if (task != null) {
                	Analytics.qTrack("Widget", "Mark task done");

                	//Let's launch the activity
	                Intent i = new Intent(context, DoneAndRepeatDialog.class);
	    			i.putExtra("TASK_ID", taskId);
	    			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			context.startActivity(i);
                } else {
                    Toast.makeText(context, "Error: Task not found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Error: Task not marked as done", Toast.LENGTH_SHORT).show();
            }
        }
    }

    
    /**
     * Refresh all the widgets
     * @param context
     */
    static void refreshWidget(Context context)
    {
		// Sends an intent so that onReceive is triggered from the main thread
		Intent intent = new Intent(REFRESH_ACTION);
		intent.setClass(context, WidgetProvider.class);
		context.sendBroadcast(intent);
    }
    
    
    /**
     * Get the tab which is currently set on a widget
     * @param id The ID of the widget
     * @param args if the first value is true, the result is logged
     */
    static String getTabFromWidget(int id, boolean... args)
    {
		String tab = sWidgetTabs.get(id, FUTUR_TAB);
        if (args.length > 0 && args[0] == true) {
        	Debug.log(Debug.LogType.WIDGET, "WidgetProvider WidgetProvider.getTabFromWidget("+id+")="+tab);
        }
        return tab;
    }

    /**
     * Stores the tab which is set for a specific widget
     * @param id The ID of the widget
     * @param tab The tab to set, possible values: PAST_TAB or FUTUR_TAB
     */
    private static void setTabOnWidget(int id, String tab)
    {
    	sWidgetTabs.put(id, tab);
    	Debug.log(Debug.LogType.WIDGET, "WidgetProvider WidgetProvider.setTabOnWidget("+id+", "+tab+")");
    }
    
    /** Called by the data provider observer */
    void onChange(Context context, DataProviderObserver caller, boolean selfChange, Uri uri)
    {
        Debug.log(Debug.LogType.WIDGET, "WidgetProvider WidgetProvider.onChange [" + uri.toString() + "] caller=" + caller);

        unregisterContentObserver(context, caller);
        registerContentObserver(context);
        refreshRequest(context, REFRESH_DELAY_SLOW);
    }
    

    /** Unregister the data provider observers
    * @param caller If not null, the observer that originated this call. It is also unregistered
    * when it is no longer one of the current observers.
    */
    private void unregisterContentObserver(Context context, DataProviderObserver caller)
    {
    	boolean unregisterCaller = (caller != null && caller != sDataProviderObserverTasks && caller != sDataProviderObserverCalendar);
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

    /** Register the data provider observer */
    private void registerContentObserver(Context context)
    {
        ContentResolver resolver = context.getContentResolver();
        if (sDataProviderObserverCalendar == null) {
    		// Register observers to refresh widget if calendar data is modified
            Handler handler = new Handler();
        	sDataProviderObserverCalendar = new DataProviderObserver(handler, context, this);
        }
        if (sDataProviderObserverTasks == null) {
    		// Register observers to refresh widget if internal tasks are modified
            Handler handler = new Handler();
        	sDataProviderObserverTasks = new DataProviderObserver(handler, context, this);
        }
        
        resolver.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, sDataProviderObserverCalendar);
        resolver.registerContentObserver(TasksContract.CONTENT_URI, true, sDataProviderObserverTasks);
    }
    
    private void refreshRequest(Context context, long refreshDelay)
    {
    	RefreshElement refreshElement = new RefreshElement(context, refreshDelay);
    	sRefreshElement = refreshElement;
		if (sRefreshThread == null) {
			sRefreshThread = new Thread() {
				public void run() {
					boolean stopRequested = false;

					Debug.log(Debug.LogType.WIDGET, "WidgetProvider refreshRequest start "+this);
					
					while (!stopRequested) {
    					RefreshElement refreshElement = sRefreshElement;
    					if (refreshElement != null) {
    						final long requestDate = refreshElement.getRequestDate();
    						final long refreshDelay = refreshElement.getRefreshDelay();
    						final long currentDate = System.currentTimeMillis();

    						if (requestDate > sPreviousRefreshDate && currentDate >= sPreviousRefreshDate + refreshDelay) {
            					final Context context = refreshElement.getContext();
    	                        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
    	                        final ComponentName cn = new ComponentName(context, WidgetProvider.class);
    	                		final int [] ids = mgr.getAppWidgetIds(cn);
    	                		updateAllWidgets(context, mgr, ids);
    							sPreviousRefreshDate = currentDate;
    	                        try {
									sleep(500l);
								} catch (InterruptedException e) {
								}
    	                        continue;
    						}
    					}
                        try {
							sleep(500l);
						} catch (InterruptedException e) {
						}
                        if (sRefreshThread != this) {
                        	Debug.log(Debug.LogType.WIDGET, "WidgetProvider refreshRequest removing "+this);

                        	stopRequested = true;
                        }
					}

				};
			};
			sRefreshThread.setName("WidgetProvider.CheckRefresh");
			sRefreshThread.start();
		}
    }

    private class RefreshElement {
        private long mRequestDate = System.currentTimeMillis();
        private long mRefreshDelay;
        private Context mContext;
        
        RefreshElement(Context context, long refreshDelay) {
        	mRefreshDelay = refreshDelay;
            mContext = context;
        }
        final Context getContext() { return mContext; }
        final long getRequestDate() { return mRequestDate; }
        final long getRefreshDelay() { return mRefreshDelay; }
    }
    
}
