/*
 * Builds the rows of an Android home-screen collection widget that lists today's tasks, calendar
 * events and, on the "past" tab, today's missed calls. The constructor starts a background thread
 * that reads tasks and calendar events through the shared request managers, adds missed calls from
 * the call log, sorts everything by start time, schedules a refresh alarm and filters the list for
 * the widget's tab. That thread then replaces mAllEvents in one assignment and tells the
 * AppWidgetManager to reload the list. The framework reads the list through getCount, getItemId
 * and getViewAt, which build a RemoteViews row per item and attach PendingIntents for its buttons,
 * each with a request code made from the widget id, row position and IntentType.
 */
package com.ixvoria.goodjob.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskListInfo;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.edit.ActionItem;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

/**
 * Each instance serves one widget id and holds its own event list. The public static helpers take
 * the context, widget id and receiver class as arguments, so they can also fill rows outside this
 * class.
 */
public class WidgetFactory
implements android.widget.RemoteViewsService.RemoteViewsFactory
{
	/**
	 * Written only by the background thread in updateAllEventsVector and read by the framework
	 * callbacks. It is swapped for a new vector rather than changed in place, so a reader sees
	 * either the whole old list or the whole new one.
	 */
	private Vector<EventInfo> mAllEvents;
	private Context mContext;
	private int mAppWidgetId;
	private SharedInstances mSharedInstances;
	/**
	 * Passed as the previous alarm intent to setAlarmOnNextEndingEvent, where a null value skips
	 * the explicit cancel.
	 */
	private static PendingIntent sPendingIntent;
	private AlarmManager mAlarmManager;
	
	/**
	 * The numbers fill the low byte of every request code built by getRequestCode, which keeps the
	 * PendingIntents of one row apart. The declared numbers match the ordinals, and
	 * wrapInTransitionalAction sends the ordinal.
	 */
	public enum IntentType
	{
		OpenEvent(0),
		OpenTask(1),
		SetTaskDone(2),
		OpenLocation(3),
		SendEmail(4),
		SendSMS(5),
		Call(6),
		DoneAndRepeat(7);
		
		private int mTypeNumber;
		private IntentType(int typeNumber)
		{
			mTypeNumber = typeNumber;
		}
		
		public int getNumber()
		{
			return mTypeNumber;
		}
	}
	
	/**
	 * Until the loading thread publishes its result, mAllEvents is empty, so getCount returns 0
	 * and the widget first shows an empty list.
	 */
	WidgetFactory(Context ctxt, Intent intent)
	{
		mAllEvents = new Vector<EventInfo>();
		// Without the extra the id becomes INVALID_APPWIDGET_ID, and every tab lookup and request
		// code is then built from that value.
		mAppWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID
		);
		Debug.log(Debug.LogType.WIDGET,
				"WidgetFactory.constructor widgetId=" + mAppWidgetId);
		
		mContext = ctxt;
		mSharedInstances = SharedInstances.get(ctxt);
		mAlarmManager = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
		// The loading runs off the calling thread because it queries content providers. It
		// publishes its result itself through notifyAppWidgetViewDataChanged when it finishes.
		Thread updateEventThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				updateAllEventsVector();
			}
		});
		updateEventThread.setName("WidgetFactory.updateAllEventsVector");
		updateEventThread.start();
	}
	
	@Override
	public void onCreate()
	{
	}
	
	@Override
	public void onDestroy()
	{
	}
	
	/**
	 * Reports the size of the list last published by the loading thread, which is 0 before the
	 * first load completes.
	 */
	@Override
	public int getCount()
	{
		return mAllEvents.size();
	}
	
	/**
	 * Read all unfinished events, task or ical due today
	 */
	private void updateAllEventsVector()
	{
		// The new list is built in a local vector and assigned to the field only at the end, so
		// callbacks never see a half-filled or unsorted list.
		Vector<EventInfo> eventTab = new Vector<EventInfo>();
		if(mSharedInstances  != null)
		{
			// The tab is looked up by widget id. "to come" selects the future view. Any other
			// value reads the events of the day so far, and only "past" also adds missed calls.
			boolean isFuturTab = WidgetProvider.getTabFromWidget(mAppWidgetId).equals("to come");
			TaskRequestManager taskManager = mSharedInstances.getTaskRequestManager();
			CalendarRequestManager calManager = mSharedInstances.getCalendarRequestManager();
			Vector<TaskEvent> tasks = null;
			Vector<CalendarEvent> events = null;
			
			if (taskManager != null)
			{
				// The same "to come" flag is passed to the task reader, so it reads either the
				// future tasks or the tasks already due today.
				tasks = taskManager.readTasksToday(mContext,
					WidgetProvider.getTabFromWidget(mAppWidgetId).equals("to come"));
			}
			
			// On the future tab, events run from now to the next midnight. On any other tab,
			// readDebriefingEvents covers today's 0h00 up to now, with the start taken from a
			// pooled TimeCursor.
			if (calManager != null && isFuturTab)
			{
				// Read calendar events between now and midnight
				events = calManager.readIntervalEvents(mContext,
						TimeCursor.getNow(), getMidnightTime());
			}
			else if (calManager != null && !isFuturTab)
			{
				// Read calendar events between 0h00 and Now
				TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
				timeCursor.setTimeInMillis(TimeCursor.getNow());
				timeCursor.setHour(0, 0, 0, 0);
				long thisMorning = timeCursor.getTimeInMillis();
				// The pooled cursor goes back to the pool right after its value is read. It must
				// not be touched after recycling.
				Pool.recycleObject(timeCursor);
				
				events = calManager.readDebriefingEvents(mContext,
						thisMorning, TimeCursor.getNow());
			}
			
			if(tasks != null && !tasks.isEmpty())
			{
				eventTab.addAll(tasks);
			}
			
			if(events != null && !events.isEmpty())
			{
				eventTab.addAll(events);
			}
			
			// Add missed calls
			if (WidgetProvider.getTabFromWidget(mAppWidgetId).equals("past")) 
			{
				// The missed-call count is only logged. Its rows join the same list and are sorted
				// and filtered along with tasks and events.
				Vector<MissedCallEvent> miss = addMissedCalls();
				Debug.log(Debug.LogType.WIDGET,
						"WidgetFactory.updateAllEventsVector count=" + miss.size());
				eventTab.addAll(miss);
			}
			
			// Sort by date
			sortEventsByStartDate(eventTab);
			// Add new alarm
			setAlarmOnNextEndingEvent(eventTab, mContext,
					mAlarmManager, sPendingIntent, WidgetProvider.class);
			// Filter the list to display:
			// - all uncompleted  + late tasks
			// - only the calendar event which haven't started yet
			// - only the calendar event that ended since the beginning of the day
			// - only the task which has state "late" or "to do".
			filterDisplayedEvents(eventTab);

		}
		// When mSharedInstances is null, this publishes an empty list and the widget shows no
		// rows.
		mAllEvents = eventTab;
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
		// Tells the host to re-query the listEvents collection, which brings it back through
		// getCount and getViewAt for the new list.
		widgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.listEvents);
		
	}
	
	/*****************************************************************************
	 *
	 *                          CONTACT
	 *
	 *****************************************************************************/
	
	private ContactInfo getContactDisplayNameByNumber(String number)
	{
		// Look up the contact owning this phone number
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(number));

		// Returns null when the lookup cursor is null or empty. The default name is never returned
		// on its own because the result is built only from a matching row.
		String name = "?";
		ContactInfo c = null;

		ContentResolver contentResolver = mContext.getContentResolver();
		// PhoneLookup matches the given number against contacts. Only the id and display name
		// columns are requested.
		Cursor contactLookup = contentResolver.query(uri,
				new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, null);

		try {
		if(contactLookup != null && contactLookup.getCount() > 0)
		{
			// Only the first matching contact is used. The id column is parsed as a long for
			// ContactInfo.
			contactLookup.moveToNext();
			// Display name
			String id = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup._ID));
			name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			c = new ContactInfo(Long.parseLong(id), name, "", true);
		}
		} finally {
		// The cursor is closed on every path, including when parsing the id throws.
		if(contactLookup != null)
		{
				contactLookup.close();
		}
		}
		return c;
	}
	
	/**
	 * Sort events by start date
	 * @param events
	 */
	public static void sortEventsByStartDate(Vector<EventInfo> events)
	{
		// Sorts the vector in place into ascending start time. Collections.sort is stable, so
		// items with equal starts keep their earlier relative order.
		Collections.sort(events, new Comparator<EventInfo>()
		{
			@Override
			public int compare(EventInfo eventLeft,
					EventInfo eventRight)
			{
				// The millisecond difference is divided by 1000 before the cast. Items that start
				// less than a second apart therefore compare as equal, so a 400 ms gap gives 0.
				return (int)((eventLeft.getStartTime() - eventRight.getStartTime())/1000);
			}
		});
	}
	
	/**
	 * Set alarm on next ending event, or on midnight
	 * @param events
	 * @param context
	 * @param alarmManager
	 * @param pendingIntent: will be recycled, so null is correct
	 */
	public static void setAlarmOnNextEndingEvent(Vector<EventInfo> events,
			Context context, AlarmManager alarmManager,
			PendingIntent pendingIntent, Class<?> classe)
	{
		// Picks the earliest future stop among the items that are not done tasks. A stop between
		// now and the next midnight becomes the alarm time. Otherwise the alarm goes at midnight.
		// For example, at 14:00 with a next stop at 15:30 the alarm is 15:30, and with a next stop
		// at 01:00 tomorrow it is midnight.
		EventInfo nextEndingEvent = getNextEndingEvent(events);
		long midnightTime = getMidnightTime();
		long nextTime;
		if(nextEndingEvent != null)
		{
			long stopTime = nextEndingEvent.getStopTime();
			// Do no set it tomorow or it will set it now
			if(stopTime < midnightTime && stopTime > TimeCursor.getNow())
			{
				// Both bounds are strict. A stop exactly at midnight or exactly at now falls
				// through to the midnight case.
				nextTime = stopTime;
				setAlarm(context, nextTime, alarmManager, pendingIntent, classe);
			}
			else
			{
				nextTime = midnightTime;
				setAlarm(context, nextTime, alarmManager, pendingIntent, classe);
			}
		}
		else
		{
			// An empty list, or one holding only done tasks and ended items, still schedules a
			// midnight refresh, so the day rollover always reloads the widget.
			nextTime = midnightTime;
			setAlarm(context, nextTime, alarmManager, pendingIntent, classe);
		}
	}

	/**
	 * Get a task which is not done, and has the smallest stop time from now
	 */
	private static EventInfo getNextEndingEvent(Vector<EventInfo> events)
	{
		// Compares stop times with the current wall-clock time. Items that have already ended are
		// never chosen.
		long now = GregorianCalendar.getInstance().getTimeInMillis();
		EventInfo result = null;
		for(int i = 0; i < events.size(); ++i)
		{
			EventInfo event = events.get(i);
			// Done tasks are skipped because their stop time no longer triggers a visible change.
			if(event.isTask()
					&& event.getTaskEvent().isDone())
			{
				continue;
			}
			long stopDate = event.getStopTime();
			if(stopDate > now)
			{
				// The comparison is strict, so when two items share the earliest stop time, the
				// one that comes first in the vector wins.
				if(result == null)
				{
					result = event;
				}
				else if(stopDate < result.getStopTime())
				{
					result = event;
				}
			}
		}
		return result;
	}
	
	private static long getMidnightTime()
	{
		long MidnightTime;
		// Computes the start of the next day, today's 0h00 plus one day, using a pooled TimeCursor
		// that is recycled once its value is read.
		TimeCursor time = (TimeCursor) Pool.getObject(TimeCursor.class);
		time.setTimeInMillis(TimeCursor.getNow());
		time.setHour(0, 0, 0, 0);
		time.addDays(1);
		MidnightTime = time.getTimeInMillis();
		Pool.recycleObject(time);
		return MidnightTime;
	}
	
	private static void setAlarm(Context context, long alarmTime,
			AlarmManager alarmManager, PendingIntent pendingIntent,
			Class<?> classe)
	{
		// The explicit cancel runs only for a non-null intent. Because the broadcast below always
		// uses request code 0 and the "refresh" action aimed at the given class, AlarmManager.set
		// with the same PendingIntent also replaces any earlier alarm for it.
		if(pendingIntent != null)
		{
			alarmManager.cancel(pendingIntent);
		}
		Intent intent = new Intent("refresh");
		intent.setClass(context, classe);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		long now = Calendar.getInstance().getTimeInMillis();
		// A time already in the past is moved one minute ahead. For example, a target of 13:59 at
		// 14:00:30 becomes 14:01:30, so the refresh does not fire at once.
		if(alarmTime < now)
		{
			alarmTime = now + TimeCursor.MILLISECONDS_PER_MINUTE;
		}
		GregorianCalendar next = new GregorianCalendar();
		next.setTimeInMillis(alarmTime);
		
		// RTC_WAKEUP uses wall-clock time and can wake the device for the refresh broadcast.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
	}
	
	/**
	 * Remove from the eventTab any uninteresting event
	 * (completed task, then normal event that ended or will start after now) 
	 * @param events
	 */
	private void filterDisplayedEvents(Vector<EventInfo> events)
	{
		// Both bounds are computed once, so every item in one pass is judged against the same
		// morning and now.
		long morning = getToday0h().getTimeInMillis();
		long now = GregorianCalendar.getInstance().getTimeInMillis();
		boolean futurTab = WidgetProvider.getTabFromWidget(mAppWidgetId).equals("to come");
		
		for(int i = 0; i < events.size(); ++i)
		{
			EventInfo event = events.get(i);
			// Removing an item shifts the later ones down by one. Decrementing i makes the loop
			// re-check the item that moved into slot i, so consecutive rejected items are all
			// removed.
			if(!hasToDisplayEvent(event, morning, now, futurTab))
			{
				events.remove(i);
				--i;
			}
		}
	}
	
	/**
	 * @param event
	 * @return whether given event needs to be displayed
	 */
	private boolean hasToDisplayEvent(EventInfo event, long morning, long now, boolean futurTab)
	{
		// Items that match none of the branches below are hidden.
		boolean displayEvent = false;
		long stopTime = event.getStopTime();
		
		// On the future tab, an unfinished fixed task is shown even after its stop time. Any other
		// item is shown only while it has not ended, and done tasks are hidden.
		if(futurTab)
		{
			// Fixed tasks which are not done yet are always displayed
			if(event.isTask() && event.getTaskEvent().isFixed() && !event.getTaskEvent().isDone())
			{
				displayEvent = true;
			}
			// Don't show ended events
			else if(stopTime > now)
			{
				// Don't show done tasks
				displayEvent = !(event.isTask() && event.getTaskEvent().isDone());
			}
		}
		else
		{
			// Missed calls are always displayed
			if(event instanceof MissedCallEvent)
			{
				// On the other tabs, missed calls and done tasks are always shown, whatever their
				// times.
				displayEvent = true;
			}
			else if(event.isTask() && event.getTaskEvent().isDone()) // display one good job
			{
				// This branch is only reached when the task is done, so it always sets true.
				displayEvent = event.getTaskEvent().isDone();
			}
			// The event ended since this morning
			else if(stopTime <= now && stopTime > morning)
			{
				// Other items must have ended today. For example, with morning at 0h00 and now at
				// 14:00, an item that stopped at 09:00 is shown, and one that stops at 15:00 is
				// not.
				displayEvent = true;
			}
		}
		return displayEvent;
	}
	
	private Calendar getToday0h()
	{
		// Sets today's hour, minute and second to zero on a calendar for the current time, in the
		// default time zone.
		Calendar todayMorning = GregorianCalendar.getInstance();
		// get today 0h
		todayMorning.set(Calendar.HOUR_OF_DAY, 0);
		todayMorning.set(Calendar.MINUTE, 0);
		todayMorning.set(Calendar.SECOND, 0);
		return todayMorning;
	}
	
	private Vector<MissedCallEvent> addMissedCalls()
	{
		// Builds at most one entry per distinct caller. Repeated calls are merged into that entry,
		// whose description carries the count.
		Vector<MissedCallEvent> missedCalls = new Vector<MissedCallEvent>();
		// Missed call length, in milliseconds
		final long CALL_LENGHT_MS = 15;
		// The call log is read with every column and no filter, newest first. Filtering is done in
		// the loop below.
		final String[] projection = null;
	    final String selection = null;
	    final String[] selectionArgs = null;
	    Cursor c = null;
	    
		// Query the data
		try
		{
			// Any exception, including a null cursor or a number parse failure, ends the scan. The
			// calls gathered so far are still returned.
			c = mContext.getContentResolver().query(
			        Uri.parse("content://call_log/calls"), projection,
			        selection, selectionArgs, android.provider.CallLog.Calls.DATE + " DESC");

			// Keep today's missed calls
			String callNumber;
			String callDate;
			String callType;
			Calendar timeMidnight = getToday0h();
			while (c.moveToNext()) {
				// Read number
				callNumber = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
				callDate = c.getString(c.getColumnIndex(CallLog.Calls.DATE));
				callType = c.getString(c.getColumnIndex(CallLog.Calls.TYPE));
				// Only missed calls dated at or after today's 0h00 are kept. For example, a missed
				// call at 08:15 today passes, and one late last night does not.
				if (Integer.parseInt(callType) == CallLog.Calls.MISSED_TYPE
						&& timeMidnight.getTimeInMillis() <= Long.parseLong(callDate)) // Only if it is today's one
				{
					// Each missed call ends CALL_LENGHT_MS after its log date, so its stop time is
					// never before its start.
					ContactInfo contact = getContactDisplayNameByNumber(callNumber);
					MissedCallEvent missedCallEvent;
					// These two number values give the "Unknown caller" title with no contact
					// attached. An unmatched number is shown as the number itself. A matched
					// contact supplies the title and the contact.
					if(callNumber.equals("-1") || callNumber.equals("-2"))
					{
						missedCallEvent = new MissedCallEvent(mContext,
								 Long.parseLong(callDate), CALL_LENGHT_MS + Long.parseLong(callDate),
								 "Unknown caller", "", null);
					}
					else if(contact == null)
					{
						// Unknown number, show the number itself
						missedCallEvent = new MissedCallEvent(mContext,
								 Long.parseLong(callDate), CALL_LENGHT_MS + Long.parseLong(callDate),
								 callNumber, "", null);
					}
					else
					{
						// Else, add in contact list
						missedCallEvent = new MissedCallEvent(mContext,
								 Long.parseLong(callDate), CALL_LENGHT_MS + Long.parseLong(callDate),
								 contact.getTitleText(), "", contact);
					}
					// Matching uses MissedCallEvent.equals. When a match is found, the older entry
					// is removed and the newer event takes its count forward.
					int index = containsMissedCall(missedCalls, missedCallEvent);
					if (index != -1)
					{
						String description =  missedCalls.get(index).getDescription();
						missedCalls.remove(index);
						String numMissedCalls;
						// An empty description means the earlier entry counted one call, so the
						// merge starts at "2". Otherwise the stored number is incremented, so a
						// third call turns "2" into "3".
						if (description.isEmpty())
						{
							numMissedCalls = "2"; // Means that there was at less 2 missed calls 
						}
						else
						{
							numMissedCalls = String.valueOf(Integer.decode(description).intValue() + 1);
						}
						missedCallEvent.setDescription(numMissedCalls);
					}
					// Since the log is read newest first, the merged entry is rebuilt from each
					// older call, and the date kept is that of the oldest missed call today.
					missedCalls.add(missedCallEvent);
				}
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return missedCalls;
	}
	
	/**
	 * Returns the index of the first equal entry, or -1 when there is none or the vector is null.
	 */
	private int containsMissedCall(Vector<MissedCallEvent> array, MissedCallEvent mce)
	{
		if (array != null)
		{
			for (int i = 0; i < array.size(); i++)
			{
				if (array.get(i).equals(mce))
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	
	@Override
	public long getItemId(int position)
	{
		// The position check guards against a list that the loading thread replaced with a shorter
		// one. Such a call returns id 0 and logs a warning.
		long uniqueId = 0;
		// Check mAllEvents size to avoid race condition due to thread
		if(mAllEvents != null && position < mAllEvents.size())
		{
			uniqueId = mAllEvents.get(position).getUniqueId();
		}
		else
		{
			Debug.warn(Debug.LogType.WIDGET,
					"ToDoRemoteViewFactory.getItemId asked for out of bound item at position " + position);
		}
		return uniqueId;
	}

	@Override
	public boolean hasStableIds()
	{
		// Stable ids rely on getUniqueId returning the same value for the same item across
		// reloads.
		return true;
	}

	@Override
	public RemoteViews getLoadingView()
	{
		// Returning null lets the host use its default loading view.
		return null;
	}
	private RemoteViews createTaskItem(TaskEvent eventInfo, int position)
	{
		RemoteViews row = null;
		
		// A missed-call row shows "title (count)" in its description. The prefix check stops a
		// repeat render from wrapping it again. With title T and description 3 the first call
		// stores "T (3)", and later calls leave it unchanged.
		if(eventInfo instanceof MissedCallEvent)
		{
			MissedCallEvent miss =  (MissedCallEvent) eventInfo;
			String desc;
			desc = miss.getTitle() + " (" + miss.getDescription() + ")";
			if (!miss.getDescription().startsWith(miss.getTitle() + " ("))
			{
				eventInfo.setDescription(desc);
			}
			row = createMissedCallItem(eventInfo, position);
		}
		else
		{
			row = createSimpleTaskItem(eventInfo, position);
		}
		// The background color, title and time text are applied after the layout is chosen, so
		// they are set on both missed-call and task layouts.
		setPriorityColor(row, eventInfo);
		setTitle(row, eventInfo);
		setTextPeriod(row, eventInfo, mContext);
		return row;
	}

	private RemoteViews createEventItem(CalendarEvent eventInfo, int position)
	{
		// Calendar rows use the event_item layout and get a location button and a press intent,
		// but no done buttons.
		RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.event_item);
		
		setPriorityColor(row, eventInfo);
		setTitle(row, eventInfo);
		setTextPeriod(row, eventInfo, mContext);
		setLocation(row, eventInfo,position,mAppWidgetId, mContext);
		associateItemPressIntent(row, eventInfo,position,mAppWidgetId, mContext);
		
		return row;
	}

	public static void setLocation(RemoteViews row, EventInfo eventInfo, int position, int appWidgetId, Context context)
	{
		PendingIntent onClickPendingDone = null;
		
		// Requires an item that has a calendar event. The button is hidden when the location is
		// null or empty.
		CalendarEvent ev = eventInfo.getCalendarEvent();
		String location = ev.getEventLocation();
		if (location == null || location.isEmpty() == true)
		{
			row.setViewVisibility(R.id.taskButton, View.GONE);
		}
		else
		{
			row.setImageViewResource(R.id.taskButton,
					R.drawable.ic_locate_white);
			
			// Commas are removed before the location becomes a geo query. For example, "Main St,
			// 5" becomes "geo:0,0?q=Main St 5".
			Intent onClickDone = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("geo:0,0?q="+location.replaceAll(",", "")));			
		    // The OpenLocation type keeps this row's map intent apart from the same row's other
		    // PendingIntents.
		    int requestCode = getRequestCode(IntentType.OpenLocation, position, appWidgetId);
		    PendingIntent onMapIntent = PendingIntent
		    		.getActivity(context, requestCode,
		    				onClickDone, PendingIntent.FLAG_IMMUTABLE);
		    onClickPendingDone = onMapIntent;
		    row.setOnClickPendingIntent(
					R.id.taskButton, wrapInTransitionalAction(
							onClickPendingDone, IntentType.OpenLocation,
							requestCode, context, WidgetProvider.class));
			row.setViewVisibility(R.id.taskButton, View.VISIBLE);
		}
	}
	
	public static void setPriorityColor(RemoteViews row, EventInfo eventInfo)
	{
		// Every branch uses alpha 0x42 over an RGB color. For tasks, urgent comes first, then late
		// or a fixed task whose fixed stop has passed, and otherwise the task list color. Non-task
		// items always use their own color.
		if(eventInfo.isTask())
		{
			if (eventInfo.getTaskEvent().taskIsUrgent())
			{
				// urgent color
				row.setInt(R.id.item_event, "setBackgroundColor", Color.argb(0x42,
						Color.red(CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue()),
						Color.green(CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue()),
						Color.blue(CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue())));
			}
			else if (eventInfo.getTaskEvent().taskIsLate()
					|| (eventInfo.getTaskEvent().isFixed() 
							&& eventInfo.getTaskEvent().getFixedTimeStop() < TimeCursor.getNow()))
			{
				// late color
				row.setInt(R.id.item_event, "setBackgroundColor", Color.argb(0x42,
						Color.red(CustomSkinSetter.CssElement.TaskBgColor_Late.getValue()),
						Color.green(CustomSkinSetter.CssElement.TaskBgColor_Late.getValue()),
						Color.blue(CustomSkinSetter.CssElement.TaskBgColor_Late.getValue())));
			}
			else
			{
				// set the color of task list
				row.setInt(R.id.item_event, "setBackgroundColor", Color.argb(0x42,
						Color.red(eventInfo.getColor(false)),
						Color.green(eventInfo.getColor(false)),
						Color.blue(eventInfo.getColor(false))));
			}
		}
		else
		{
			// set the color of the event
			row.setInt(R.id.item_event, "setBackgroundColor", Color.argb(0x42,
					Color.red(eventInfo.getColor(false)),
					Color.green(eventInfo.getColor(false)),
					Color.blue(eventInfo.getColor(false))));			
		}
	}
	
	public static void setTitle(RemoteViews row, EventInfo eventInfo)
	{
		String title = eventInfo.getTitle();
		row.setTextViewText(R.id.titleTask, title);
	}
	
	/**
	 * The end time is start plus duration, not the stored stop time. A done task shows its
	 * debriefing date in place of the start, and that date also supplies the day label.
	 */
	public static void setTextPeriod(RemoteViews row, EventInfo eventInfo, Context context)
	{
		String startTime = TimeCursor.getAdaptativeTime(eventInfo.getStartTime(), context);
		String endTime = TimeCursor.getAdaptativeTime(eventInfo.getEventDuration()
				+ eventInfo.getStartTime(), context);
		Calendar c =  Calendar.getInstance();
		c.setTimeInMillis(eventInfo.getStartTime());
		
		if(eventInfo.isTask() && eventInfo.getTaskEvent().isDone())
		{
			TaskEvent task = eventInfo.getTaskEvent();
			c.setTimeInMillis(task.getDebriefingDate());
			startTime = TimeCursor.getAdaptativeTime(task.getDebriefingDate(), context);
		}
		// The day label is the full month name in the default locale followed by the day of month,
		// for example "March 5".
		String day = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + c.get(Calendar.DATE);
		
		// The branches are checked in order: missed call, all-day, done task, then the plain
		// range. A done all-day task therefore shows the all-day text.
		if (eventInfo instanceof MissedCallEvent)
		{
			row.setTextViewText(R.id.periodTask, "Missed call at " + startTime);
		}
		else if(eventInfo.isAllDay())
		{
			row.setTextViewText(R.id.periodTask, day + ", allDay");
		}
		else if(eventInfo.isTask() && eventInfo.getTaskEvent().isDone())
		{
			row.setTextViewText(R.id.periodTask, "Done at " + startTime);
		}
		else
		{
			row.setTextViewText(R.id.periodTask, day + ", " + startTime + " to " + endTime);
		}
	}
	
	private RemoteViews createMissedCallItem(TaskEvent eventInfo, int position)
	{
		// The callback target depends on the caller. A known contact uses its phone numbers.
		// Otherwise the title is the raw number from the call log, used as a single dial choice.
		// "Unknown caller" gets the plain task formatting.
		RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.missedcall);
		// Call back button
		if (eventInfo.getContact() != null && eventInfo instanceof MissedCallEvent)
		{
			Vector<ActionItem> tel;
			tel = getPhoneNumbers(eventInfo,mContext);
			associatePendingDialIntent(row, tel, R.id.taskButton, position, mAppWidgetId, mContext, WidgetProvider.class);
		}
		else if (eventInfo.getTitle().equals("Unknown caller") == false 
				&& eventInfo instanceof MissedCallEvent)
		{
			// The title is passed as the only number, with a fixed "Phone" label.
			Vector<ActionItem> tel = new Vector<ActionItem>();
			tel.add(new ActionItem(eventInfo.getTitle(), "Phone", null));
			associatePendingDialIntent(row, tel, R.id.taskButton, position, mAppWidgetId, mContext, WidgetProvider.class);
		}
		else
		{
			formatSimpleEvent(row, eventInfo, position);
		}
		return row;
	}
	
	private void formatSimpleEvent(RemoteViews row, TaskEvent eventInfo, int position)
	{
		// The action button is shown only for a task that has an action and is not done. Unhandled
		// action types and a missing companion app hide it.
		if (eventInfo.getAction() != null && !eventInfo.getTaskEvent().isDone())
		{
			row.setViewVisibility(R.id.taskButton, View.VISIBLE);
			int action = eventInfo.getAction().getActionType();
			if (action == 1) // phone
			{
				Vector<ActionItem> tel;
				row.setImageViewResource(R.id.taskButton,
						R.drawable.ic_call_white);
				tel = getPhoneNumbers(eventInfo,mContext);
				associatePendingDialIntent(row, tel, R.id.taskButton, position, mAppWidgetId, mContext, WidgetProvider.class);
			}
			else if (action == 4) // sms
			{
				Vector<ActionItem> tel;
				row.setImageViewResource(R.id.taskButton,
						R.drawable.ic_sms_white);
				tel = getPhoneNumbers(eventInfo,mContext);
				associatePendingSMSIntent(row, tel, R.id.taskButton, position, mAppWidgetId, mContext, WidgetProvider.class);
			}
			else if (action == 6) // e-mail
			{
				Vector<ActionItem> emails;
				row.setImageViewResource(R.id.taskButton,
						R.drawable.ic_email_white);
				emails = getEmailAddresses(eventInfo,mContext);
				associatePendingEmailIntent(row, emails, R.id.taskButton, position, mAppWidgetId, mContext, WidgetProvider.class);
			}
			else if (action == 7) // skype
			{
				// The action type is handled only when the app it opens is installed. Otherwise
				// the button would lead nowhere, so it is hidden.
				if (isSkypeInstalled(mContext))
				{
					row.setImageViewResource(R.id.taskButton,
							R.drawable.ic_skype_white);
					associatePendingSkypeIntent(row, R.id.taskButton, position, mAppWidgetId, mContext, WidgetProvider.class);
				}
				else
				{
					row.setViewVisibility(R.id.taskButton, View.GONE);
				}
			}
			else
			{
				row.setViewVisibility(R.id.taskButton, View.GONE);
			}
		}
		else
		{
			row.setViewVisibility(R.id.taskButton, View.GONE);
		}

		// The done buttons and the press intent depend on the tab, and are applied last so they
		// can override the action button's visibility.
		boolean isFutureTab = WidgetProvider.getTabFromWidget(mAppWidgetId).equals("to come");
		associateActionsTaskItem(row, eventInfo, isFutureTab, position);
	}
	
	/**
	 * Sends the "done" broadcast with the task id to the given class. The SetTaskDone request code
	 * keeps each row's button from replacing another row's.
	 */
	public static void associateDoneButtonIntent(RemoteViews row,
			EventInfo eventInfo, int position, int appWidgetId, Context context, Class<?> classe)
	{
		// Done button
		Intent onClickDone = new Intent("done");
		onClickDone.setType("plain/text");
		
		onClickDone.putExtra("TASK_ID", eventInfo.getTaskEvent().getTaskId());
		onClickDone.setClass(context, classe);
		
		int requestCode = getRequestCode(IntentType.SetTaskDone, position, appWidgetId);
		PendingIntent onClickPendingDone = PendingIntent
				.getBroadcast(context, requestCode, onClickDone, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		row.setOnClickPendingIntent(R.id.doneButton, onClickPendingDone);
		row.setViewVisibility(R.id.doneButton, View.VISIBLE);
	}
	
	/**
	 * Works like the done button, but with the "doneNRepeat" action, the DoneAndRepeat request
	 * code and the separate doneNRepeatButton view.
	 */
	public static void associateDoneNRepeatButtonIntent(RemoteViews row,
			EventInfo eventInfo, int position, int appWidgetId, Context context, Class<?> classe)
	{
		// Done and repeat button
		Intent onClickDone = new Intent("doneNRepeat");
		onClickDone.setType("plain/text");
		
		onClickDone.putExtra("TASK_ID", eventInfo.getTaskEvent().getTaskId());
		onClickDone.setClass(context, classe);
		
		int requestCode = getRequestCode(IntentType.DoneAndRepeat, position, appWidgetId);
		PendingIntent onClickPendingDone = PendingIntent
				.getBroadcast(context, requestCode, onClickDone, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		row.setOnClickPendingIntent(R.id.doneNRepeatButton, onClickPendingDone);
		row.setViewVisibility(R.id.doneNRepeatButton, View.VISIBLE);
	}
	
	public static void associateItemPressIntent(RemoteViews row,
			EventInfo eventInfo, int position, int appWidgetId, Context context)
	{
			// Both branches open the main activity with CLEAR_TOP and pass the unique id and the
			// start and stop times. Only the action and the IntentType differ, so a task row and
			// an event row at the same position get different request codes.
			if(eventInfo.isTask())
			{
				// Title
				Intent onClickTitle = new Intent(context, ZimeActivity.class);
				onClickTitle.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				onClickTitle.setType("plain/text");
				onClickTitle.setAction("QUICKEDIT_TASK");
				onClickTitle.putExtra("key_event_id", eventInfo.getUniqueId());
				onClickTitle.putExtra("beginTime", eventInfo.getStartTime());
				onClickTitle.putExtra("endTime", eventInfo.getStopTime());
				
				int requestCode = getRequestCode(IntentType.OpenEvent,
						position, appWidgetId);
				PendingIntent onClickPendingTitle = PendingIntent
						.getActivity(context, requestCode, onClickTitle,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				row.setOnClickPendingIntent(R.id.item_event, onClickPendingTitle);
			}
			else
			{
				// Title
				Intent onClickTitle = new Intent(context, ZimeActivity.class);
				onClickTitle.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				onClickTitle.setType("plain/text");
				onClickTitle.setAction("QUICKEDIT_EVENT");
				onClickTitle.putExtra("key_event_id", eventInfo.getUniqueId());
				onClickTitle.putExtra("beginTime", eventInfo.getStartTime());
				onClickTitle.putExtra("endTime", eventInfo.getStopTime());
				
				int requestCode = getRequestCode(IntentType.OpenTask,
						position, appWidgetId);
				PendingIntent onClickPendingTitle = PendingIntent
						.getActivity(context, requestCode, onClickTitle,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				row.setOnClickPendingIntent(R.id.item_event, onClickPendingTitle);
			}
	}
	
	private static int getRequestCode(IntentType type, int position,
			int appWidgetId)
	{
		// Packs the widget id above bit 16, the position in bits 8 to 15 and the type in the low
		// byte. For example, widget 3, position 2 and Call (6) give 196608 + 512 + 6 = 197126. The
		// parts stay apart while the position and type are below 256.
		return (appWidgetId<<16) + (position<<8) + type.getNumber();
	}
	
	private void associateActionsTaskItem(RemoteViews row,
			TaskEvent taskEvent, boolean isFutureTab, int position)
	{
		// On the future tab, tasks from a read-only list lose both done buttons but stay openable.
		// On the other tabs, all three buttons are hidden and no press intent is attached.
		if(isFutureTab)
		{
			TaskListInfo taskList = taskEvent.getTaskListInfo(mContext);
			if (taskList != null && taskList.isReadOnly())
			{
				row.setViewVisibility(R.id.doneButton, View.GONE);
				row.setViewVisibility(R.id.doneNRepeatButton, View.GONE);
			}
			else
			{
				associateDoneButtonIntent(row, taskEvent, position, mAppWidgetId, mContext, WidgetProvider.class);
				associateDoneNRepeatButtonIntent(row, taskEvent, position, mAppWidgetId, mContext, WidgetProvider.class);
			}
			associateItemPressIntent(row, taskEvent, position, mAppWidgetId, mContext);
		}
		else
		{
			row.setViewVisibility(R.id.doneButton, View.GONE);
			row.setViewVisibility(R.id.doneNRepeatButton, View.GONE);
			row.setViewVisibility(R.id.taskButton, View.GONE);
		}
	}
	// Check if the skype is install or not
	public static boolean isSkypeInstalled(Context context) {
		// Asks the package manager for the fixed package name. A NameNotFoundException means the
		// package is not installed.
		PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try
	    {
	        pm.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
	        installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        installed = false;
	    }
	    return installed;
	}

	/**
	 * If the contact has e-mail addresses, let the user pick one in
	 * ContactNumberDialog, else open a plain send intent
	 *
	 * @param emails
	 * @param button
	 */
	public static void associatePendingEmailIntent(RemoteViews row, Vector<ActionItem> emails,
			int button, int position, int appWidgetId, Context context, Class<?> classe)
	{
		Intent emailIntent;
		// A non-empty list goes to ContactNumberDialog as parallel NUMBERS and TYPES arrays, where
		// index i of each belongs to the same entry. An empty or null list falls back to a plain
		// ACTION_SEND.
		if (emails != null && emails.size() > 0)
		{
			String[] numbers = new String[emails.size()];
			String[] types = new String[emails.size()];
			for (int i = 0; i < emails.size(); i++)
			{
				numbers[i] = emails.get(i).getMainText();
				types[i] = emails.get(i).getSubtitle();
			}
			emailIntent = new Intent(ContactNumberDialog.MAIL_CONTACT);
			emailIntent.setClass(context, ContactNumberDialog.class);
			emailIntent.putExtra("NUMBERS", numbers);
			emailIntent.putExtra("TYPES", types);
		}
		else
		{
			emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
		}
		
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The user's tap does not start the activity directly. It goes through the transitional
		// broadcast built by wrapInTransitionalAction.
		int requestCode = getRequestCode(IntentType.SendEmail, position, appWidgetId);
		PendingIntent onClickPendingIntent = PendingIntent
				.getActivity(context, requestCode, emailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		row.setOnClickPendingIntent(button, wrapInTransitionalAction(
				onClickPendingIntent, IntentType.SendEmail,
				requestCode, context, classe));
	}

	// Start the Skype application
	public static void associatePendingSkypeIntent(RemoteViews row,
			int button, int position, int appWidgetId, Context context, Class<?> classe)
	{
		// Opens a VIEW intent on the bare scheme URI. It is built only when isSkypeInstalled
		// returned true.
		Intent sky = new Intent(android.content.Intent.ACTION_VIEW);
		sky.setData(Uri.parse("skype:"));
		// This reuses the SendEmail type, so its request code matches an email intent for the same
		// row.
		int requestCode = getRequestCode(IntentType.SendEmail, position, appWidgetId);
		PendingIntent onClickPendingIntent = PendingIntent.getActivity(
				context, requestCode, sky, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		sky.putExtra("xx", sky);

		row.setOnClickPendingIntent(button, wrapInTransitionalAction(
				onClickPendingIntent, IntentType.SendEmail,
				requestCode, context, classe));
	}

	public static Vector<ActionItem> getEmailAddresses(EventInfo eventInfo,Context mContext)
	{
		// Returns null when the item has no contact. The email helper treats that the same as an
		// empty list.
		return eventInfo.getContact() == null ? null
				: eventInfo.getContact().readEMails(mContext, eventInfo.getAction());
	}
	/**
	 * If the contact has phone numbers, let the user pick one in
	 * ContactNumberDialog, else open an empty sms intent
	 *
	 * @param tel
	 * @param button
	 */
	public static void associatePendingSMSIntent(RemoteViews row, Vector<ActionItem> tel,
			int button, int position, int appWidgetId, Context context, Class<?> classe)
	{
		Intent smsIntent;
		// With no numbers, the tap opens an empty SMS composer. Otherwise ContactNumberDialog gets
		// parallel NUMBERS and TYPES arrays so the user can pick a recipient.
		if (tel == null || tel.size() == 0)
		{
			smsIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:"));
		}
		else
		{
			String[] numbers = new String[tel.size()];
			String[] types = new String[tel.size()];
			for (int i = 0; i < tel.size(); i++)
			{
				numbers[i] = tel.get(i).getMainText();
				types[i] = tel.get(i).getSubtitle();
			}
			smsIntent = new Intent(ContactNumberDialog.SMS_CONTACT);
			smsIntent.setClass(context, ContactNumberDialog.class);
			smsIntent.putExtra("NUMBERS", numbers);
			smsIntent.putExtra("TYPES", types);
		}
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		int requestCode = getRequestCode(IntentType.SendSMS, position, appWidgetId);
		PendingIntent onClickPendingIntent = PendingIntent
				.getActivity(context, requestCode, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		row.setOnClickPendingIntent(button, wrapInTransitionalAction(
				onClickPendingIntent, IntentType.SendSMS,
				requestCode, context, classe));
	}
	
	private static PendingIntent wrapInTransitionalAction(
			PendingIntent pendingIntent, IntentType intentType, int requestCode, Context context,
			Class<?> classe)
	{
		// The real PendingIntent travels as an extra on a broadcast to the given receiver class,
		// along with the ordinal of its IntentType.
		Intent transitionalIntent = new Intent("transitional-action");
		transitionalIntent.setClass(context, classe);
		transitionalIntent.putExtra("action-intent", pendingIntent);
		transitionalIntent.putExtra("action-intent-type", intentType.ordinal());
		// The same request code as the inner intent is used, but this one is a broadcast, so the
		// two do not collide. FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
		return PendingIntent.getBroadcast(context, requestCode,
				transitionalIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * If the contact has phone numbers, let the user pick one in
	 * ContactNumberDialog, else open the dialer
	 *
	 * @param tel
	 * @param button
	 */
	public static void associatePendingDialIntent(RemoteViews row, Vector<ActionItem> tel,
			int button, int position, int appWidgetId, Context context, Class<?> classe)
	{
		Intent callIntent;
		// With no numbers, the tap opens the dialer. Otherwise ContactNumberDialog with
		// CALL_CONTACT lets the user pick a number from the parallel arrays.
		if (tel == null || tel.size() == 0)
		{
			callIntent = new Intent(Intent.ACTION_DIAL);
		}
		else
		{
			String[] numbers = new String[tel.size()];
			String[] types = new String[tel.size()];
			for (int i = 0; i < tel.size(); i++)
			{
				numbers[i] = tel.get(i).getMainText();
				types[i] = tel.get(i).getSubtitle();
			}
			callIntent = new Intent(ContactNumberDialog.CALL_CONTACT);
			callIntent.setClass(context, ContactNumberDialog.class);
			callIntent.putExtra("NUMBERS", numbers);
			callIntent.putExtra("TYPES", types);
		}
		callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		int requestCode = getRequestCode(IntentType.Call, position, appWidgetId);
		PendingIntent onClickPendingIntent = PendingIntent.getActivity(context,
				requestCode,
				callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		row.setOnClickPendingIntent(button, wrapInTransitionalAction(
				onClickPendingIntent, IntentType.Call, requestCode, context, classe));
	}
	
	public static Vector<ActionItem> getPhoneNumbers(EventInfo eventInfo, Context context)
	{
		// Returns null when the item has no contact. The dial and SMS helpers then fall back to
		// the dialer or an empty composer.
		return eventInfo.getContact() == null ? null :
			eventInfo.getContact().getAllPhoneNumbers(context.getResources(),
				context, eventInfo.getAction());
	}
	
	private RemoteViews createSimpleTaskItem(TaskEvent eventInfo, int position)
	{
		// Task rows use the task_item layout and get the action button, done buttons and press
		// intent from formatSimpleEvent.
		RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.task_item);
		formatSimpleEvent(row, eventInfo, position);
		
		return row;
	}

	@Override
	public RemoteViews getViewAt(int position)
	{
		// Returns null when the position is past the current list, which happens when the host
		// asks before a new, shorter list has been announced.
		RemoteViews row = null;
		// Be careful because sometimes this is called before
		// mAllEvents is initiated or updated
		if(position < mAllEvents.size())
		{
			EventInfo eventInfo = mAllEvents.get(position);
			
			// Tasks, including missed calls, go through createTaskItem. Everything else is built
			// as a calendar event row.
			if(eventInfo.isTask())
			{
				row = createTaskItem(eventInfo.getTaskEvent(), position);
			}
			else
			{
				row = createEventItem(eventInfo.getCalendarEvent(), position);
			}
		}
		return row;
	}

	@Override
	public int getViewTypeCount()
	{
		// Matches the three row layouts used here: event_item, task_item and missedcall.
		return 3;
	}

	/**
	 * Left empty. The rows change only when the loading thread started in the constructor
	 * publishes a new list.
	 */
	@Override
	public void onDataSetChanged()
	{
	}
}
