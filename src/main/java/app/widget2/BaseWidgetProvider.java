/*
 * Shared base for home-screen widget providers. Subclasses supply the views for each widget id,
 * their component name and any actions they handle themselves, while this class keeps the update,
 * disable and receive paths final. Every update and every received broadcast ends by queuing
 * background update work. onReceive first offers each action to the subclass and falls back to
 * shared handling only when handleAction returns false. The shared handling covers item taps (mark
 * done, quick action, open for editing) and full refreshes.
 */
package app.widget2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.pool.FragmentRegistry;
import app.log.Logger;
import calendar.CalendarEvent2;
import calendar.TimeCursor;
import calendar.TaskItem;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.R;
import androidx.core.app.JobIntentService;
import com.ixvoria.goodjob.widget.WidgetOnClickActivity;
import com.ixvoria.goodjob.widget.WidgetsUpdateJob;
import com.ixvoria.goodjob.widget.WidgetsUpdateService;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

	public static final String tag = Logger.registerTag("Widget");
	/**
	 * Evaluated once at class load, so a later change of log level does not switch on the debug
	 * output in onUpdate and onDisabled; onReceive logs without checking it.
	 */
	public static final boolean loggable = Logger.isLoggable(tag, Log.DEBUG);

	/**
	 * Return true when the action was consumed; false lets onReceive run its shared handling for
	 * the same intent. Either way the update work is still queued afterwards.
	 */
	public abstract boolean handleAction(Context context, Intent intent, String action);

	public abstract RemoteViews buildRemoteViews(Context context, int appwidgetId);

	/**
	 * Used only by the refresh branch of onReceive to find every placed instance of this provider.
	 */
	public abstract ComponentName getComponentName(Context context);

	public final void refreshWidget(Context context, int appWidgetId) {
		int[] appWidgetIds = {appWidgetId};
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The list data is marked changed before the views are replaced. onUpdate itself does not
		// notify, so only this path and the refresh broadcast invalidate the list contents.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_listview);
		onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (final int appWidgetId : appWidgetIds) {

			if (loggable) Logger.log(Log.DEBUG, tag, "WidgetProvider onUpdate appwidget: " + appWidgetId);

			// Each id gets freshly built views; an empty array skips the loop but still reaches
			// startUpdateService.
			appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId));
		}
		startUpdateService(context);
	}

	/**
	 * On API 24 and newer, calendar and task work are enqueued as two separate jobs, each class
	 * under its own fixed job id (1 and 2). Older releases start one service that covers both.
	 */
	public static void startUpdateService(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Intent calendarIntent = new Intent(context, WidgetsUpdateJob.UpdateCalendarJob.class);
				Intent taskIntent = new Intent(context, WidgetsUpdateJob.UpdateTaskJob.class);
				JobIntentService.enqueueWork(context, WidgetsUpdateJob.UpdateCalendarJob.class, 1, calendarIntent);
				JobIntentService.enqueueWork(context, WidgetsUpdateJob.UpdateTaskJob.class, 2, taskIntent);
			} else {
				Intent serviceIntent = new Intent(context, WidgetsUpdateService.class);
				context.startService(serviceIntent);
			}
		} catch (IllegalStateException e) {
			// Either start call can throw IllegalStateException; it is printed and dropped so the
			// calling widget callback still completes.
			e.printStackTrace();
		}
	}

	@Override
	public final void onDisabled(Context context) {
		ComponentName[] components = ListUtils.getWidgetComponents(context);

		// Get all ids
		int count = 0;
		// Only the first two entries of the returned array are counted, so it must hold at least
		// two components.
		for (int i = 0; i < 2; ++i) {
			ComponentName component = components[i];
			int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(component);
			count += appWidgetIds.length;
		}
		if (loggable) {
			Logger.log(Log.DEBUG, tag, "onDisabled. remaining widgets: " + count);
		}
		// only stop the service if all widgets removed
		if (count == 0) {
			Intent serviceIntent = new Intent(context, WidgetsUpdateService.class);
			// Only the pre-N service is stopped here; queued jobs are left alone.
			context.stopService(serviceIntent);
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.log(Log.DEBUG, tag, "WidgetProvider onReceive: " + action);
		// A null action skips all custom handling, but update work is still queued and the intent
		// still reaches the framework handler.
		if (action != null) {
			if (!handleAction(context, intent, action)) {
				ComponentName name = getComponentName(context);
				// Shadows the class field tag for the rest of this block.
				String tag = WidgetLogTag.widgetTag;
				switch (action) {
					case "com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED":
						// Missing extras read as 0 for the id and times and as null for the two
						// strings.
						long instanceId = intent.getLongExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", 0);
						long dtLong = intent.getLongExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", 0);
						long detLong = intent.getLongExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", 0);
						String actionId = intent.getStringExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION");
						String valueType = intent.getStringExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE");

						FragmentRegistry pool = FragmentRegistry.getInstance(context);
						if (TextUtils.isEmpty(actionId)) {
							Logger.log(Log.WARN, tag, "handleWidgetAction without action to do");
							break;
						}
						switch (actionId) {
							case "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_DONE": {
								// Only tasks are marked done; other types fall through with no
								// effect.
								if ("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK".equals(valueType)) {
									TaskItem task = pool.getCore().getTaskByInstance(instanceId, context);
									if (task != null) {
										// mark the task as completed now
										task.dateDone = TimeCursor.nowMillis();
										task.status = 1;
										task.update(context, false);
									} else {
										Toast.makeText(context, R.string.widget_task_not_found, Toast.LENGTH_SHORT).show();
									}
								}
								break;
							}
							case "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_ACTION":
								if ("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK".equals(valueType)) {
									Intent intent1 = new Intent(context, WidgetOnClickActivity.class);
									// A broadcast receiver has no activity stack, so starting an
									// activity from it needs FLAG_ACTIVITY_NEW_TASK.
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.setAction("task_quick_action");
									intent1.putExtra("id", instanceId);
									context.startActivity(intent1);
								} else {
									Intent intent1 = new Intent(context, WidgetOnClickActivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.setAction("event_quick_action");
									intent1.putExtra("id", instanceId);
									intent1.putExtra("start", dtLong);
									intent1.putExtra("end", detLong);
									context.startActivity(intent1);
								}
								break;
							case "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_ITEM": {
								final CalendarEvent2 event;
								final String editAction;
								if ("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK".equals(valueType)) {
									// Tasks are found by instance id alone, events by id plus
									// start and end time. A miss shows a toast, and the break
									// skips building the edit intent.
									event = pool.getCore().getTaskByInstance(instanceId, context);
									if (event == null) {
										Toast.makeText(context, R.string.widget_task_not_found, Toast.LENGTH_SHORT).show();
										break;
									}
									editAction = "EDITBUBBLE_TASK";
								} else {
									event = pool.getHelper().queryEvent(context, instanceId, dtLong, detLong);
									if (event == null) {
										Toast.makeText(context, R.string.widget_event_not_found, Toast.LENGTH_SHORT).show();
										break;
									}
									editAction = "EDITBUBBLE_EVENT";
								}
								Intent editIntent = ZenDayActivity.createIntent(context);
								editIntent.setType("plain/text");
								editIntent.setAction(editAction);
								// The edit request carries the found item's own source id and
								// times, not those from the intent.
								editIntent.putExtra("key_event_id", event.getSourceId());
								editIntent.putExtra("beginTime", event.startMillis);
								editIntent.putExtra("endTime", event.endMillis);
								context.startActivity(editIntent);
								break;
							}
						}
						break;
					case "com.ixvoria.goodjob.widget.WidgetsActionHandler.REFRESH_WIDGET":
					// A system clock change is handled like an explicit refresh request.
					case Intent.ACTION_TIME_CHANGED:
						AppWidgetManager mgr = AppWidgetManager.getInstance(context);
						int[] appWidgetIds = mgr.getAppWidgetIds(name);
						mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);

						for (final int appWidgetId : appWidgetIds) {
							mgr.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId));
						}
						break;
				}
			}
		}
		startUpdateService(context);
		// The framework dispatch runs last, so standard widget broadcasts still reach onUpdate and
		// onDisabled after the handling above.
		super.onReceive(context, intent);
	}
}
