package com.ixvoria.goodjob.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.widget.today.TodayWidgetProvider;
import com.ixvoria.goodjob.widget.today.TodayWidgetService;
import com.ixvoria.goodjob.widget.todo.TodoWidgetProvider;
import com.ixvoria.goodjob.widget.todo.TodoWidgetService;
import com.ixvoria.zime.R;
import com.ixvoria.zime.SplashActivity;

/**
 * Has no fields, and every call builds new RemoteViews and intents, so calls share no state.
 */
public class WidgetsUIFactory {
	
	/**
	 * Returns the row for a list position. Day headers get their own layout. Other rows get the
	 * task or event layout, filled with the title, a tinted background, the time text, one fill-in
	 * intent per clickable view, and the visibility of the done, repeat and action buttons.
	 */
	public static RemoteViews createItemRemoteViews(Context mContext, EventInfo e, int position) {
		// Checked first because a header needs none of the task or event fields read below.
		if (e instanceof DayItem) {
			return (handleDayItem(mContext, (DayItem) e, position));
		}
		int layout = R.layout.widget_event_item;
		if (e.isTask())
			layout = R.layout.widget_task_item;
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), layout);

		String title = getTitle(mContext, e);
		rv.setTextViewText(R.id.titleTask, title);
		int circleColor = getBackgroundColor(e);
		rv.setInt(R.id.item_event, "setBackgroundColor", circleColor);

		String period = getPeriod(mContext, e);
		rv.setTextViewText(R.id.periodTask, period);

		// The full string is copied into every fill-in intent, and this method compares against
		// the same literals, so renaming one means renaming all of them.
		String type = e.isTask()?"com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK":"com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT";

		// fill intents (click on item)
		if ((type.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK") && !e.getTaskEvent().isDone()) || type.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
			// Only an undone task or any event gets a row click; a done task's item_event has no
			// fill-in intent, so tapping that row sends nothing.
			Intent myIntent = new Intent();
			Bundle extrasIntent = new Bundle();
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", e.getUniqueId());
			extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_ITEM");
			extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", type);
			if (type.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
				// Only events add start and stop times; tasks are identified by their unique id
				// alone.
				extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", e.getStartTime());
				extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", e.getStopTime());
			}
			myIntent.putExtras(extrasIntent);
			// When item_event is tapped, these extras are merged into the pending intent template
			// on listEvents, which supplies the target component and the ITEM_TOUCHED action.
			rv.setOnClickFillInIntent(R.id.item_event, myIntent);
		}

		// fill intents (action, done, done and repeat, autorepeat, stop repeat)
		Intent myIntent = new Intent();
		// Each of the five button intents below differs only in its ACTION extra, which tells the
		// receiver which button was pressed, since all of them share the one template broadcast.
		Bundle extrasIntent = new Bundle();
		extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", e.getUniqueId());
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_ACTION");
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", type);
		if (type.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", e.getStartTime());
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", e.getStopTime());
		}
		myIntent.putExtras(extrasIntent);
		rv.setOnClickFillInIntent(R.id.taskButton, myIntent);

		myIntent = new Intent();
		extrasIntent = new Bundle();
		extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", e.getUniqueId());
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_DONE");
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", type);
		if (type.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", e.getStartTime());
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", e.getStopTime());
		}
		myIntent.putExtras(extrasIntent);
		rv.setOnClickFillInIntent(R.id.doneButton, myIntent);

		myIntent = new Intent();
		extrasIntent = new Bundle();
		extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", e.getUniqueId());
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_DONENREPEAT");
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", type);
		if (type.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", e.getStartTime());
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", e.getStopTime());
		}
		myIntent.putExtras(extrasIntent);
		rv.setOnClickFillInIntent(R.id.doneNRepeatButton, myIntent);

		myIntent = new Intent();
		extrasIntent = new Bundle();
		extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", e.getUniqueId());
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_AUTOREPEAT");
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", type);
		if (type.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", e.getStartTime());
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", e.getStopTime());
		}
		myIntent.putExtras(extrasIntent);
		rv.setOnClickFillInIntent(R.id.autoRepeat, myIntent);

		myIntent = new Intent();
		extrasIntent = new Bundle();
		extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", e.getUniqueId());
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_STOPREPEAT");
		extrasIntent.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", type);
		if (type.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", e.getStartTime());
			extrasIntent.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", e.getStopTime());
		}
		myIntent.putExtras(extrasIntent);
		rv.setOnClickFillInIntent(R.id.stopRepeat, myIntent);


		// managed buttons
		if (e.isTask() && e.getTaskEvent().isDone()) {
			// A done task shows none of the done or repeat buttons, whatever its repeat state.
			rv.setViewVisibility(R.id.doneButton, View.GONE);
			rv.setViewVisibility(R.id.doneNRepeatButton, View.GONE);
			rv.setViewVisibility(R.id.autoRepeat, View.GONE);
			rv.setViewVisibility(R.id.stopRepeat, View.GONE);
		} else {
			// Stays false for events, so an event always shows the done and done-and-repeat
			// buttons rather than the repeat controls.
			boolean isRepeating = false;
			// isRepeating takes a Context. Clearing the calling identity makes any provider or
			// permission check inside it run as this app rather than as the remote process that
			// asked for the row, and the finally block restores the caller's identity even if it
			// throws.
			final long identityToken = Binder.clearCallingIdentity();
			try {
				if (e.isTask()) {
					isRepeating = e.getTaskEvent().isRepeating(mContext);
				}
			} finally {
				Binder.restoreCallingIdentity(identityToken);
			}

			// Exactly one pair is visible: repeating tasks get auto-repeat and stop-repeat;
			// everything else gets done and done-and-repeat.
			if (isRepeating) {

				rv.setViewVisibility(R.id.autoRepeat, View.VISIBLE);
				rv.setViewVisibility(R.id.stopRepeat, View.VISIBLE);

				rv.setViewVisibility(R.id.doneButton, View.GONE);
				rv.setViewVisibility(R.id.doneNRepeatButton, View.GONE);
			} else {
				rv.setViewVisibility(R.id.doneButton, View.VISIBLE);
				rv.setViewVisibility(R.id.doneNRepeatButton, View.VISIBLE);

				rv.setViewVisibility(R.id.autoRepeat, View.GONE);
				rv.setViewVisibility(R.id.stopRepeat, View.GONE);

			}
		}

		// The action button appears for an undone task that has an action, or for an event with a
		// location. A done task's icon is still chosen below, but the button stays hidden.
		if ((e.isTask() && e.getTaskEvent().getAction() != null && !e.getTaskEvent().isDone()) || (e.isEvent() && e.getCalendarEvent().hasLocation())) {
			rv.setViewVisibility(R.id.taskButton, View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.taskButton, View.GONE);
		}

		if (e.isTask() && e.getTaskEvent().getAction() != null) {
			// Types 2 and 3 share the locate icon, and 4 and 5 share the sms icon; any value
			// outside 1 to 7 keeps the image set in the layout.
			switch (e.getTaskEvent().getAction().getActionType()) {
				case 1:
					rv.setImageViewResource(R.id.taskButton, R.drawable.ic_call);
					break;

				case 2:
				case 3:
					rv.setImageViewResource(R.id.taskButton, R.drawable.ic_locate);
					break;

				case 4:
				case 5:
					rv.setImageViewResource(R.id.taskButton, R.drawable.ic_sms);
					break;

				case 6:
					rv.setImageViewResource(R.id.taskButton, R.drawable.ic_email);
					break;

				case 7:
					rv.setImageViewResource(R.id.taskButton, R.drawable.ic_skype);
					break;

			}
		}

		return rv;
	}


	/**
	 * Today widget frame: the common setup plus past and to-come tab buttons, a refresh button and
	 * today's date.
	 */
	public static RemoteViews createTodayRemoteViews(Context mContext, int mAppWidgetId) {
		RemoteViews rv = createCommonRemoteViews(mContext, mAppWidgetId, R.layout.widget_today, TodayWidgetService.class, TodayWidgetProvider.class);

		Intent pastTabIntent = new Intent(TodayWidgetProvider.WidgetTab.PAST.toString());
		pastTabIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		pastTabIntent.setClass(mContext, TodayWidgetProvider.class);
		// All three broadcasts here use the widget id as request code. They stay separate
		// PendingIntents because their actions differ, and FLAG_UPDATE_CURRENT refreshes the
		// extras of an existing one. Two today widgets get different request codes, so they do not
		// share these intents.
		PendingIntent pastTabPendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, pastTabIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.pastButton, pastTabPendingIntent);

		Intent toComeTabIntent = new Intent(TodayWidgetProvider.WidgetTab.FUTURE.toString());
		toComeTabIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		toComeTabIntent.setClass(mContext, TodayWidgetProvider.class);
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, toComeTabIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.toComeButton, prevPendingIntent);

		// getTab is read at build time, so the tab highlight changes only when these views are
		// rebuilt.
		if (TodayWidgetProvider.getTab(mAppWidgetId) == TodayWidgetProvider.WidgetTab.PAST) {
			rv.setInt(R.id.toComeButton, "setBackgroundResource", R.drawable.transp);
			rv.setInt(R.id.pastButton, "setBackgroundResource", R.drawable.tab);
		} else {
			rv.setInt(R.id.toComeButton, "setBackgroundResource", R.drawable.tab);
			rv.setInt(R.id.pastButton, "setBackgroundResource", R.drawable.transp);
		}

		Intent refreshButtonIntent = new Intent(mContext, TodayWidgetProvider.class);
		refreshButtonIntent.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.REFRESH_WIDGET");
		refreshButtonIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, refreshButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.refreshButton, refreshPendingIntent);

		// Shows the date as of this build; it does not change until the next rebuild, even after
		// midnight.
		rv.setTextViewText(R.id.currentDayTitle, TimeCursor.getBottomDate(System.currentTimeMillis()));

		return rv;
	}

	public static RemoteViews createTodoRemoteViews(Context mContext, int mAppWidgetId) {
		RemoteViews rv = createCommonRemoteViews(mContext, mAppWidgetId, R.layout.widget_todo, TodoWidgetService.class, TodoWidgetProvider.class);

		Intent refreshButtonIntent = new Intent(mContext, TodoWidgetProvider.class);

		refreshButtonIntent.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.REFRESH_WIDGET");
		refreshButtonIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, refreshButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.refreshButton, refreshPendingIntent);

		rv.setTextViewText(R.id.currentDayTitle, TimeCursor.getBottomDate(System.currentTimeMillis()));

		return rv;
	}

	/**
	 * Inflates layoutResource, attaches full_class_service as the list adapter for this widget id,
	 * and wires the logo and date title to open the app. It also points the new-task button at
	 * ActionActivity and sets the list's click template as a broadcast to full_class_widget. The
	 * layout has to contain listEvents, currentDayTitle, logoWidget and newTaskButton, because
	 * RemoteViews fails when applied to a missing id.
	 */
	private static RemoteViews createCommonRemoteViews(Context mContext, int mAppWidgetId, int layoutResource, Class<?> full_class_service,
	                                                   Class<?> full_class_widget) {
		// Set up the collection
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutResource);
		Intent adapter = new Intent(mContext, full_class_service);
		adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

		// When intents are compared, the extras are ignored, so we need to embed the extras
		// into the data so that the extras will not be ignored.
		adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
		rv.setRemoteAdapter(R.id.listEvents, adapter);
		rv.setEmptyView(R.id.listEvents, android.R.id.empty);

		// Here we setup the a pending intent template. Individuals items of a collection
		// cannot setup their own pending intents, instead, the collection as a whole can
		// setup a pending intent template, and the individual items can set a fillInIntent
		// to create unique before on an item to item basis.
		Intent home = new Intent(mContext, SplashActivity.class);
		// If SplashActivity is already in the task, the activities above it are finished instead
		// of a new copy being stacked on top.
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent homePendingIntent = PendingIntent.getActivity(mContext, mAppWidgetId, home, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.currentDayTitle, homePendingIntent);
		rv.setOnClickPendingIntent(R.id.logoWidget, homePendingIntent);

		Intent addNewTaskIntent = new Intent(mContext, ActionActivity.class);
		// This extra uses the WidgetsActionLauncher prefix, unlike the WidgetsActionHandler keys
		// that list rows send.
		addNewTaskIntent.putExtra("com.ixvoria.goodjob.widget.WidgetsActionLauncher.TYPE", "com.ixvoria.goodjob.widget.WidgetsActionLauncher.TYPE_ADD");
		PendingIntent addNewTaskPendingIntent = PendingIntent.getActivity(mContext, mAppWidgetId, addNewTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.newTaskButton, addNewTaskPendingIntent);

		Intent playIntent = new Intent(mContext, full_class_widget);
		playIntent.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED");
		playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		playIntent.setData(Uri.parse(playIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent playPendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Rows can only add extras to this template. The ACTION extra from createItemRemoteViews,
		// not the intent action, identifies the pressed button.
		rv.setPendingIntentTemplate(R.id.listEvents, playPendingIntent);

		Intent actionIntent = new Intent(mContext, full_class_widget);
		actionIntent.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED");
		actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setPendingIntentTemplate(R.id.listEvents, actionPendingIntent);

		Intent doneIntent = new Intent(mContext, full_class_widget);
		doneIntent.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED");
		doneIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		doneIntent.setData(Uri.parse(doneIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent donePendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, doneIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setPendingIntentTemplate(R.id.listEvents, donePendingIntent);

		Intent doneNRepeatIntent = new Intent(mContext, full_class_widget);
		doneNRepeatIntent.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED");
		doneNRepeatIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		doneNRepeatIntent.setData(Uri.parse(doneNRepeatIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent doneNRepeatPendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, doneNRepeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Every setPendingIntentTemplate call on listEvents installs the same ITEM_TOUCHED
		// broadcast to full_class_widget with this widget id, so rows send the same action
		// whichever call applies last.
		rv.setPendingIntentTemplate(R.id.listEvents, doneNRepeatPendingIntent);

		return rv;
	}

	/**
	 * Falls back to the untitled string when the title is null or empty; a title made only of
	 * spaces is kept as it is.
	 */
	private static String getTitle(Context mContext, EventInfo e) {
		String title = e.getTitle();

		if ((title == null) || ("".equals(title))) {
			title = mContext.getResources().getString(R.string.untitled);
		}

		return title;
	}

	/**
	 * Uses the item's colour at alpha 125 of 255, about half opaque. For tasks, the skin's urgent
	 * colour or else its late colour replaces it. Example: item colour 0xFF3366CC becomes
	 * 0x7D3366CC.
	 */
	private static int getBackgroundColor(EventInfo e) {

		int circleColor = Color.argb(125, Color.red(e.getColor(false)), Color.green(e.getColor(false)), Color.blue(e.getColor(false)));

		if (e.isTask()) {
			TaskEvent te = e.getTaskEvent();
			// Urgent wins over late. A fixed task also counts as late once its fixed stop time is
			// before TimeCursor.getNow(), even when taskIsLate is false.
			if (te.taskIsUrgent()) {
				circleColor = Color.argb(125, Color.red(CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue()), Color.green(CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue()),
						Color.blue(CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue()));
			} else if (te.taskIsLate() || (te.isFixed() && te.getFixedTimeStop() < TimeCursor.getNow())) {
				circleColor = Color.argb(125, Color.red(CustomSkinSetter.CssElement.TaskBgColor_Late.getValue()), Color.green(CustomSkinSetter.CssElement.TaskBgColor_Late.getValue()),
						Color.blue(CustomSkinSetter.CssElement.TaskBgColor_Late.getValue()));
			} else {
				circleColor = Color.argb(125, Color.red(e.getColor(false)), Color.green(e.getColor(false)), Color.blue(e.getColor(false)));
			}

		}
		return circleColor;
	}

	private static String getPeriod(Context mContext, EventInfo e) {

		Resources mRes = mContext.getResources();
		StringBuilder timePeriod = new StringBuilder();

		// All-day is checked before done, so a done all-day task shows the all-day label rather
		// than its done time.
		if (e.isAllDay()) {
			timePeriod.append(mRes.getString(R.string.all_day));
		} else {
			if (e.isTask() && e.getTaskEvent().isDone()) {
				timePeriod.append(mRes.getString(R.string.doneat)).append(" ");
				timePeriod.append(TimeCursor.getAdaptativeTime(e.getTaskEvent().getDebriefingDate(), mContext));
			} else {
				long eventStartTime = e.getStartTime();
				// The end is derived, not read. Example: a 09:00 start with a duration of 5400000
				// ms (90 minutes) gives 10:30, and both times are formatted by getAdaptativeTime.
				long eventEndTime = eventStartTime + e.getEventDuration();

				timePeriod.append(TimeCursor.getAdaptativeTime(eventStartTime, mContext));
				timePeriod.append(" - ");
				timePeriod.append(TimeCursor.getAdaptativeTime(eventEndTime, mContext));
			}
		}

		return timePeriod.toString();
	}

	/**
	 * Header row labelled with the date of the item's start time.
	 */
	private static RemoteViews handleDayItem(Context mContext, DayItem e, int position) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_day_title_item);
		rv.setTextViewText(R.id.dayLabel, TimeCursor.getBottomDate(e.getStartTime()));

		// Every header except the one at position 0 gets a top gap from the previous day's rows,
		// so the list itself starts flush.
		if (position > 0) {
			rv.setViewVisibility(R.id.emptyMargin, View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.emptyMargin, View.GONE);
		}

		return rv;
	}
}
