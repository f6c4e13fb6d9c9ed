/*
 * Schedules the app's reminder alarms with AlarmManager and, when they fire, turns them into
 * notifications and home-screen widget refreshes. Each schedule method gets a PendingIntent back
 * to this receiver from createAlarmIntent, cancels any matching alarm, then sets a new one;
 * onReceive then dispatches on the intent action. Boot, clock, time zone and locale broadcasts
 * register the five repeating alarms again: morning, weekend, week start, hourly watcher and
 * midnight. The watcher and each task reminder call schedulePonctualAlarm, which picks one
 * upcoming task and sets a single one-shot alarm for it. Every notification goes through
 * buildNotification and postNotification, which apply the sound, vibration, light and enable
 * settings from the default shared preferences and the runtime permission.
 */
package com.ixvoria.zime.notification;


import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.pool.FragmentRegistry;
import app.pool.ObjectPool;

import app.permission.PermissionUtil;

import app.solver.FieldTypes;

import app.tasks.CalendarHelper;
import app.tasks.TaskInstances;

import app.ui.ViewHelper;

import calendar.TaskItem;
import calendar.TaskRequestManager;
import calendar.TimeCursor;


import com.ixvoria.goodjob.widget.today.TodayWidgetProvider;
import com.ixvoria.goodjob.widget.todo.TodoWidgetProvider;
import com.ixvoria.zime.R;
import com.ixvoria.zime.SplashActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NotificationCenter extends BroadcastReceiver
{
	/**
	 * Request codes for alarm PendingIntents. PendingIntents only match when action, component and
	 * request code all agree, so actions that share a code still stay apart.
	 */
	public final static int NOISE_PLURAL_REQ_ID_START = 8960;
	public final static int WEEK_START_REQ_ID_START = 5376;
	public final static int WEEK_END_REQ_ID_START = 5888;
	public final static int MORNING_REQ_ID_START = 2048;
	
	/**
	 * Keys into the default SharedPreferences. Each one is read with a default of true, so a
	 * missing key means the feature is on.
	 */
	private final static String NOTIFICATION_ENABLE = "notification_enabled";
	private final static String NOTIFICATION_SOUND = "notification_sound";
	private final static String NOTIFICATION_LIGHT = "notification_lights";
	private final static String NOTIFICATION_VIBRATION = "notification_vibration";
	private final static String NOTIFICATION_TASKS = "notification_tasks";
	
	/**
	 * Alarm actions that this receiver sends to itself; onReceive switches on them.
	 */
	final public static String NOTIFICATION_TIME_PONCTUAL = "com.ixvoria.zime.notification.NotificationCenter.NOTIFICATION_TIME_PONCTUAL";
	final public static String NOTIFICATION_TIME_MORNING = "com.ixvoria.zime.notification.NotificationCenter.NOTIFICATION_TIME_MORNING";
	final public static String NOTIFICATION_TIME_MIDNIGHT = "com.ixvoria.zime.notification.NotificationCenter.NOTIFICATION_TIME_MIDNIGHT";
	final public static String NOTIFICATION_TIME_WEEKSTART = "com.ixvoria.zime.notification.NotificationCenter.NOTIFICATION_TIME_WEEKSTART";
	final public static String NOTIFICATION_TIME_WEEKEND = "com.ixvoria.zime.notification.NotificationCenter.NOTIFICATION_TIME_WEEKEND";
	final public static String NOTIFICATION_TIME_WATCHER = "com.ixvoria.zime.notification.NotificationCenter.NOTIFICATION_TIME_WATCHER";
	final public static String NOTIFICATION_TIME_LATE_TODAY = "com.ixvoria.zime.notification.NotificationCenter.NOTIFICATION_TIME_LATE_TODAY";
	
	public static final int UNSET = 0;


	/**
	 * The system creates broadcast receivers through this public no-argument constructor.
	 */
	public NotificationCenter()
	{}


	public static final int initMarker;

	static
	{
		initMarker = 0;
	}


	/**
	 * The morning alarm follows the work schedule, so it is set again when the work hours change.
	 */
	public static void onWorkHoursChanged(Context context)
	{
		scheduleMorningAlarm(context);
	}


	/**
	 * AlarmManager.cancel matches alarms by intent equality, not by object identity, so a
	 * PendingIntent freshly built by createAlarmIntent with the same action cancels the alarm that
	 * was registered earlier.
	 */
	public static void cancelAlarm(Context context, PendingIntent intent)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(intent);
	}


	public static PendingIntent createAlarmIntent(Context context, String action, long taskId)
	{
		Intent intent = new Intent(context, NotificationCenter.class);
		intent.setAction(action);
		// Only a positive id is stored; receivers read "task_id" with a default of 0 and ignore
		// that value.
		if (taskId > 0)
		{
			intent.putExtra("task_id", taskId);
		}
		
		// Morning, week start and weekend get their own codes; every other action, including
		// midnight, watcher, ponctual and late-today, uses 8960.
		int reqId = NOISE_PLURAL_REQ_ID_START;
		switch (action)
		{
			case NOTIFICATION_TIME_MORNING: 
				reqId = MORNING_REQ_ID_START;
				break;
				
			case NOTIFICATION_TIME_WEEKSTART: 
				reqId = WEEK_START_REQ_ID_START;
				break;
				
			case NOTIFICATION_TIME_WEEKEND: 
				reqId = WEEK_END_REQ_ID_START;
				break;
		}
		// FLAG_UPDATE_CURRENT swaps in the new extras. Extras are not part of intent equality, so
		// a ponctual alarm for a new task replaces the one for the previous task instead of adding
		// a second.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		return pendingIntent;
	}


	public static void scheduleMidnightAlarm(Context context)
	{
		PendingIntent alarmPendingIntent = createAlarmIntent(context, NOTIFICATION_TIME_MIDNIGHT, 0);
		cancelAlarm(context, alarmPendingIntent);
		
		Calendar calMidnight = Calendar.getInstance();
		calMidnight.setTimeInMillis(System.currentTimeMillis());
		// Moving a day forward and then zeroing the hour, minute and second gives the coming
		// midnight, which is always in the future, so no past-time check is needed here.
		calMidnight.add(Calendar.DAY_OF_MONTH, 1);
		calMidnight.set(Calendar.HOUR_OF_DAY, 0);
		calMidnight.set(Calendar.MINUTE, 0);
		calMidnight.set(Calendar.SECOND, 0);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				calMidnight.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY,
				alarmPendingIntent);
		logNewAlarm(context, "createRepeatingMidnightAlarm", calMidnight.getTimeInMillis() );
	}
	
	
	public static void scheduleMorningAlarm(Context context)
	{
		PendingIntent alarmPendingIntent = createAlarmIntent(context, NOTIFICATION_TIME_MORNING, 0);
		cancelAlarm(context, alarmPendingIntent);
		
		// The hour comes from the work-start offset of the first day of the week. For example, if
		// workStartMillis returns 30,600,000 and msPerHour is 3,600,000, the result is hour 8.
		int hour = (int) Math.floor(CalendarHelper.loadWorkSchedule(context).workStartMillis(TimeCursor.findFirstDayOfWeek(context)).intValue() / TimeCursor.msPerHour);
		int minute = TimeCursor.getWeekStartMinute(context);
	
		Calendar calMorning = Calendar.getInstance();
		calMorning.setTimeInMillis(System.currentTimeMillis());
		{
			calMorning.set(Calendar.HOUR_OF_DAY, hour);
			calMorning.set(Calendar.MINUTE, minute);
			calMorning.set(Calendar.SECOND, 0);
		}
		
		long notificationTime = calMorning.getTimeInMillis();
		// If today's slot has already passed, one day is added. For example, at 10:00 with an 8:30
		// start, the first alarm is at 8:30 tomorrow.
		if (notificationTime < System.currentTimeMillis())
			notificationTime += AlarmManager.INTERVAL_DAY;
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				notificationTime,
				AlarmManager.INTERVAL_DAY,
				alarmPendingIntent);
		logNewAlarm(context, "createRepeatingMorningAlarm", notificationTime );
	}


	public static void scheduleWatchAlarm(Context context)
	{
		PendingIntent alarmPendingIntent = createAlarmIntent(context, NOTIFICATION_TIME_WATCHER, 0);
		cancelAlarm(context, alarmPendingIntent);
		Calendar calMorning = Calendar.getInstance();
		calMorning.setTimeInMillis(System.currentTimeMillis());
		// Sets the minute to 0x3B of the current hour. From there the alarm repeats every hour,
		// and each firing runs schedulePonctualAlarm.
		calMorning.set(Calendar.MINUTE, 0x3B);
		calMorning.set(Calendar.SECOND, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				calMorning.getTimeInMillis(),
				AlarmManager.INTERVAL_HOUR,
				alarmPendingIntent);
		logNewAlarm(context, "createRepeatingWatchAlarm", calMorning.getTimeInMillis() );
	}


	public static void scheduleWeekStartAlarm(Context context)
	{
		PendingIntent alarmPendingIntent = createAlarmIntent(context, NOTIFICATION_TIME_WEEKSTART, 0);
		cancelAlarm(context, alarmPendingIntent);
		
		Calendar calStart = Calendar.getInstance();
		calStart.setTimeInMillis(System.currentTimeMillis());
		// Moves to Monday within the Calendar's current week, which can lie before now. The check
		// below then pushes a past result forward by seven days. For example, on a Wednesday this
		// gives next Monday at 09:00.
		calStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calStart.set(Calendar.HOUR_OF_DAY, 9);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		
		long notificationTime = calStart.getTimeInMillis();
		if (notificationTime < System.currentTimeMillis())
			notificationTime += AlarmManager.INTERVAL_DAY * 7;	
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				notificationTime,
				AlarmManager.INTERVAL_DAY * 7,
				alarmPendingIntent);
		logNewAlarm(context, "createRepeatingWeekStartAlarm", notificationTime);
	}


    public static void scheduleWeekendAlarm(Context context)
    {
    	PendingIntent alarmPendingIntent = createAlarmIntent(context, NOTIFICATION_TIME_WEEKEND, 0);
    	cancelAlarm(context, alarmPendingIntent);
	
    	Calendar calEnd = Calendar.getInstance();
    	calEnd.setTimeInMillis(System.currentTimeMillis());
    	// Same scheme as the week-start alarm, but set to Friday at 18:00. A Friday that has
    	// already passed this week moves on to next week's Friday.
    	calEnd.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
    	calEnd.set(Calendar.HOUR_OF_DAY, 18);
    	calEnd.set(Calendar.MINUTE, 0);
    	calEnd.set(Calendar.SECOND, 0);
	
	long notificationTime = calEnd.getTimeInMillis();
	if (notificationTime < System.currentTimeMillis())
	    notificationTime += AlarmManager.INTERVAL_DAY * 7;
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	am.setRepeating(AlarmManager.RTC_WAKEUP, 
    			notificationTime,
    			AlarmManager.INTERVAL_DAY * 7,
    			alarmPendingIntent);
	logNewAlarm(context, "createRepeatingWeekendAlarm", notificationTime);
    }
    
    
    public static Notification buildNotification(Context context, String title, String message, Intent intent, int reqId)
    {
        // The tap opens SplashActivity's parent chain followed by intent; the root intent gets the
        // new-task flags. NotificationCompat caps title and text at 5120 characters.
        TaskStackBuilder stack = TaskStackBuilder.create(context);
        // Reuses the request code, so notifications built with the same reqId share one
        // PendingIntent. With FLAG_UPDATE_CURRENT, the latest intent's extras win.
        stack.addParentStack(new ComponentName(context, SplashActivity.class));
        stack.addNextIntent(intent);
        PendingIntent contentIntent = stack.getPendingIntent(reqId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On Android O and later, a notification posted to a channel id that has not been created
        // is not shown.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "ZendayChannel")
                // small notification icon
                .setSmallIcon(2131230917)
                .setColor(ContextCompat.getColor(context, R.color.zime_blue))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // Before O the sound, vibration and light preferences go on the notification itself;
        // from O the channel owns them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_SOUND, true))
            {
                b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_VIBRATION, true))
            {
                // Vibration pattern as alternating off and on durations in ms: wait 1, buzz 50,
                // pause 250, buzz 50.
                b.setVibrate(new long[]{1, 50, 250, 50});
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_LIGHT, true))
            {
                // The LED blinks 750 ms on and 750 ms off.
                b.setLights(ContextCompat.getColor(context, R.color.notification_color), 750, 750);
            }
        }
        return b.build();
    }


    public static void logNewAlarm(Context context, String logPrefix, long timestamp)
    {
    	String message = logPrefix + ", New Alarm: ";
    	
		// Only the date part is formatted here; TimeCursor.formatTimeMillis then appends the time
		// of day.
		DateFormat fmtDateTime = DateFormat.getDateInstance(DateFormat.SHORT);
		message += fmtDateTime.format(new Date(timestamp)) + ", ";
		message += TimeCursor.formatTimeMillis(timestamp, context);
		
		Log.i("NotificationCenter", message);
    }
    
    
    /**
     * Posts the notification if notifications are enabled in the preferences and permitted.
     */
	public static void postNotification(Context context, Notification notification, int notificationId)
	{				
		boolean hasNotificationPermission = true;
		// If notifications are turned off in the preferences, nothing is posted at all.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_ENABLE, true))
		{
			String[] permissions;
			// Before Android 13 no runtime permission exists for notifications, so the array stays
			// null and the flag keeps its default of true.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				permissions = PermissionUtil.NOTIFICATION_PERMISSIONS;
			}
			else
			{
				permissions = null;
			}
			if (permissions != null)
			{
				hasNotificationPermission = PermissionUtil.hasPermissions(context, permissions);
			}
		
			// Post notification if permitted
			if (hasNotificationPermission)
			{
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	
				// The id passed in goes through FieldTypes.ordinal before notify. notify replaces
				// any notification already shown with the resulting id.
				manager.notify(FieldTypes.ordinal(notificationId), notification);
			}
		}
	}


	public static void schedulePonctualAlarm(Context context)
	{
		TaskItem ponctualTask = null;
		// Long.MAX_VALUE means no reminder found yet. If the query returns no rows, it stays above
		// tomorrowMillis, so no task is kept from the query.
		long alarmTime = Long.MAX_VALUE;
		
		TaskRequestManager requestManager = FragmentRegistry.getInstance(context).getCore();
		
		if (requestManager != null)
		{
			// The pooled cursor is read into plain longs before recycle, so nothing touches it
			// after it goes back to the pool.
			TimeCursor timeCursor = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
			timeCursor.setToNow();
			timeCursor.setTimeOfDay(0, 0);
			timeCursor.addDays(1);
			// tomorrowMillis is the coming midnight. The query range runs from now up to 1 ms
			// before midnight seven days later.
			long tomorrowMillis = timeCursor.getTimeInMillis();
			timeCursor.addDays(7);
			long alarmRangeStart = System.currentTimeMillis();
			long alarmRangeEnd = timeCursor.getTimeInMillis();
			alarmRangeEnd--;
			ObjectPool.recycle(timeCursor);
		
			ContentResolver contentResolver = context.getContentResolver();
			
			/* Find the pending task with the earliest reminder among those due within the range */
			String whereClause = "tlVisible=1 AND status <> ? AND dateDue >= ? AND dateDue < ?";
			// Tasks whose status is 1 are left out, and so are tasks whose due date falls outside
			// the range.
			String[] whereArgs = { Integer.toString(1), Long.toString(alarmRangeStart), Long.toString(alarmRangeEnd) };
			Cursor cursor = contentResolver.query(TaskInstances.contentUri, TaskRequestManager.TASK_COLUMNS, whereClause, whereArgs, null);
			TaskItem earliestTask = null;
			if (cursor != null) {
				while (cursor.moveToNext())
				{
					TaskItem item = requestManager.taskFromCursor(context, cursor);										
					// A task's reminder comes lateOffsetDays days before its due date. For
					// example, a task due Friday 10:00 with lateOffsetDays 2 gets a reminder on
					// Wednesday at 10:00.
					long dueTime = item.dateDue - (item.lateOffsetDays * TimeCursor.msPerDay);
					
					// The comparison is strict, so when two reminders fall at the same time, the
					// row read first is kept.
					if (alarmTime > dueTime)
					{
						earliestTask = item;
						alarmTime = dueTime;
					}
				}
				cursor.close();
			}
			
			/* Only keep the earliest task if its reminder falls before tomorrow */
			if (alarmTime < tomorrowMillis) {
				ponctualTask = earliestTask;
			}
			
			// The next calendar task takes over when no query task was kept, or when the kept
			// task's reminder is not earlier than the calendar task's due time.
			TaskItem nextAlarmItem = requestManager.getNextCalendarTask(context);
			
			/* Determine whether a nextTask can be used */
			if (ponctualTask == null || (nextAlarmItem != null && ponctualTask.dateDue - (ponctualTask.lateOffsetDays * TimeCursor.msPerDay) >= nextAlarmItem.dateDue) ) {
				ponctualTask = nextAlarmItem;
			}			
		}
		
		// When requestManager is null or no task qualifies, it returns here, before any cancel, so
		// an alarm that was already set stays in place.
		if (ponctualTask == null)
			return;
		
		long dueTime = ponctualTask.dateDue - (ponctualTask.lateOffsetDays * TimeCursor.msPerDay);
		// The reminder time is used only while it is still in the future and strictly before the
		// due time. Otherwise the alarm fires at the due time. For example, with lateOffsetDays 0
		// the reminder equals dateDue, so dateDue is used.
		if (dueTime > System.currentTimeMillis() && dueTime < ponctualTask.dateDue)
		{
			alarmTime = dueTime;
		}
		else
		{
			alarmTime = ponctualTask.dateDue;
		}
		
		// All ponctual alarms share one action and request code, so this cancel also clears the
		// alarm for any earlier task. Only one ponctual alarm exists at a time.
		PendingIntent alarmPendingIntent = createAlarmIntent(context, NOTIFICATION_TIME_PONCTUAL, ponctualTask.dbId);
		cancelAlarm(context, alarmPendingIntent);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A one-shot alarm. The next one is set when this one fires, in the
		// NOTIFICATION_TIME_PONCTUAL case.
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
		
		logNewAlarm(context, "preparePonctualAlarm", alarmTime );
	}
	
	
	public static void notifyLateTodayTask(long taskId, Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the same task-notification switch as the ponctual reminders.
		boolean noisePlural = preferences.getBoolean(NOTIFICATION_TASKS, true);
		if( noisePlural ) {
			FragmentRegistry provider = FragmentRegistry.getInstance(context);
			TaskRequestManager requestManager = provider.getCore();
			// Looks the task up again by its instance id, so a task completed since scheduling
			// produces no notification.
			TaskItem item = requestManager.getTaskByInstance(taskId, context);
			if (null != item && !item.isCompleted()) {
				Resources resources = context.getResources();
				String title = resources.getString(R.string.notification_day_title);
				String message = resources.getString(R.string.notification_day_message, item.title);
				// The tap target is the intent returned by a_2.z. It is given its own request
				// code, 0x120000, and id 2 so it stays apart from the reminder notifications.
				Intent actualIntent = android.support.v4.media.session.a_2.z(context);
				Notification notification = buildNotification(context, title, message, actualIntent, 0x120000);	
				postNotification(context, notification, 2);
			}
		}
	}
	
	
	@Override
	public final void onReceive(final Context context, Intent intent)
	{
		if (context == null)
			return;
		
		// This check runs before the switch, so with notifications disabled even the boot and
		// clock-change cases skip scheduling their alarms.
		boolean notificationEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_ENABLE, true);
		
		if (!notificationEnabled)
			return;
		
		String action = intent.getAction();
		if (action == null)
			return;
		switch ( action )
		{
			case NOTIFICATION_TIME_MIDNIGHT:
			
				FragmentRegistry provider = FragmentRegistry.getInstance(context);
				TaskRequestManager requestManager = provider.getCore();

				// The midnight run looks at the next calendar task. If it is due before the
				// current week start, the late notification goes out at once; otherwise a one-shot
				// LATE_TODAY alarm is set for the week start with the task's id.
				TaskItem item = requestManager != null ? requestManager.getNextCalendarTask(context) : null;
				if (null != item) {
					long weekStart = TimeCursor.getWeekStartMillis(context);
					if (item.dateDue < weekStart) {
						notifyLateTodayTask(item.dbId, context);
					}
					else {
						long triggerNext = TimeCursor.getWeekStartMillis(context);
						
						PendingIntent alarmPendingIntent = createAlarmIntent(context, NOTIFICATION_TIME_LATE_TODAY, item.dbId);
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						am.set(AlarmManager.RTC_WAKEUP, triggerNext, alarmPendingIntent);
					}					
				}
	
				ComponentName ponctualWidget = new ComponentName(context, TodoWidgetProvider.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// updateAppWidget with a ComponentName pushes the same views to every instance of
				// the provider, so views built for the first id are shown on all of them.
				int ponctualIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, TodoWidgetProvider.class));
				if( null != ponctualIds && ponctualIds.length > 0 ) {
					RemoteViews views = ViewHelper.buildTodoRemoteViews(context, ponctualIds[0]);
					appWidgetManager.updateAppWidget(ponctualWidget, views);
				}

				ComponentName todayWidget = new ComponentName(context, TodayWidgetProvider.class);
				appWidgetManager = AppWidgetManager.getInstance(context);
				int todayIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, TodayWidgetProvider.class));
				if (null != todayIds && todayIds.length > 0) {
					RemoteViews views = ViewHelper.buildTodayRemoteViews(context, todayIds[0]);
					appWidgetManager.updateAppWidget(todayWidget, views);
				}
				
				break;
				
			case NOTIFICATION_TIME_PONCTUAL:
				
				// checking if you can get a task id, otherwise no need to poke the user
				{

					// A zero id means the extra was never set. This returns without rescheduling,
					// and the watcher alarm sets the next one within the hour.
					long taskId = intent.getLongExtra("task_id", 0);
					if (taskId == 0)
					{
						break;
					}

					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					boolean ponctualTasksEnabled = preferences.getBoolean(NOTIFICATION_TASKS, true);
					
					if (ponctualTasksEnabled)
					{
						provider = FragmentRegistry.getInstance(context);
						requestManager = provider.getCore();
						// Fetched fresh here, so a task that was completed or removed since the
						// alarm was set is skipped.
						item = requestManager.getTaskByInstance(taskId, context);
						if (item != null && !item.isCompleted()) {
							Resources resources = context.getResources();
							
							// lateOffset 2 sends an "n days left" message that uses
							// lateOffsetDays, and 3 sends a due-now message. Any other value posts
							// nothing, but the next alarm is still scheduled below.
							switch(item.lateOffset) {
							case 2:
								String title = resources.getString(R.string.notification_tasks_title);
								String message;

								message = resources.getString(R.string.notification_tasks_message, item.title, item.lateOffsetDays);

								Intent appIntent = android.support.v4.media.session.a_2.z(context);
								Notification notification = buildNotification(context, title, message, appIntent, NOISE_PLURAL_REQ_ID_START);

								postNotification(context, notification, 3);
								break;

							case 3:
								title = resources.getString(R.string.notification_due_title);
								message = resources.getString(R.string.notification_due_message, item.title);

								appIntent = android.support.v4.media.session.a_2.z(context);
								notification = buildNotification(context, title, message, appIntent, NOISE_PLURAL_REQ_ID_START);

								postNotification(context, notification, 3);
								break;
							}
						}

					}

					// Chains the one-shot alarms by choosing the next task after this one has
					// fired, even when task notifications are turned off.
					schedulePonctualAlarm(context);
					
					}
				break;
				
			case NOTIFICATION_TIME_LATE_TODAY:
				{
					// Delivered by the alarm that the midnight case sets for the week start.
					long taskId = intent.getLongExtra("task_id", 0);
					if (taskId == 0)
					{
						break;
					}
					notifyLateTodayTask(taskId, context);
				}
				break;
				
			// The date, time, time zone or locale changed, or the device booted. Each schedule
			// call cancels its own alarm before setting it again, so running them more than once
			// does not stack alarms.
			case Intent.ACTION_BOOT_COMPLETED:
			case Intent.ACTION_TIME_CHANGED:
			case Intent.ACTION_TIMEZONE_CHANGED:
			case Intent.ACTION_LOCALE_CHANGED:
				
				scheduleMorningAlarm(context);
				scheduleWeekendAlarm(context);
				scheduleWeekStartAlarm(context);
				scheduleWatchAlarm(context);
				scheduleMidnightAlarm(context);
				break;
				
			case NOTIFICATION_TIME_WATCHER:

				// The hourly watcher picks the ponctual alarm again, so tasks added or changed
				// since the last run are caught.
				schedulePonctualAlarm(context);
				
				break;
				
			case NOTIFICATION_TIME_WEEKSTART:
				
				
				String title = context.getString(R.string.notification_week_start_title);
				String message = context.getString(R.string.notification_week_start_message);
				Notification notification = buildNotification(context, title, message, android.support.v4.media.session.a_2.z(context), WEEK_START_REQ_ID_START);

	
				// Week start and weekend both post under id 1, so one replaces the other if it is
				// still shown.
				postNotification(context, notification, 1);
				// Scheduling again works out the next Monday at 09:00 from the current time and
				// replaces the repeating alarm.
				scheduleWeekStartAlarm(context);
				
				
				break;
				
			case NOTIFICATION_TIME_WEEKEND:

				title = context.getString(R.string.notification_week_end_title);
				message = context.getString(R.string.notification_week_end_message);
				
				Intent debriefIntent = new Intent(context, SplashActivity.class); 
				// The "screen" extra asks SplashActivity to open the debriefing. CLEAR_TOP with
				// NEW_TASK reuses an existing instance instead of stacking a new one.
				debriefIntent.putExtra("screen", "debriefing");
				debriefIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
				notification = buildNotification(context, title, message, debriefIntent, WEEK_END_REQ_ID_START);
				
				postNotification(context, notification, 1);
				scheduleWeekendAlarm(context);
				
	
				break;
				
		}
	
	}
}
