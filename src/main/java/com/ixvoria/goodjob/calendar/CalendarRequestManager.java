/*
 * Caches Android calendar instances for a sliding window of day ids around the day a ZimeView asks
 * for, and writes events, attendees, reminders and debriefing status back through content
 * providers. request answers from the cache when the window covers the day. Otherwise it starts a
 * CalendarRequest thread over a range of days, and queues further requests while one runs.
 * onRequestFinished merges the cursor into mEventInfos, moves the window bounds, adds tasks and
 * trims far days, while tick replays queued requests. Provider changes, saves and deletes stamp a
 * time that a background check thread turns into throttled listener notifications and a task
 * refresh.
 */
package com.ixvoria.goodjob.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.widget.Toast;

import com.bi.perms.Perms;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeView;

import java.util.Vector;

public class CalendarRequestManager extends ContentObserver
{
	/**
	 * The MIN constants size a fresh read around the requested day (20 days back, 30 ahead). The
	 * MAX constants bound what is kept after the window has been extended (40 back, 60 ahead).
	 */
	private static final int				REQ_PAST_MINDAYS	= 20;
	private static final int				REQ_PAST_MAXDAYS	= 40;
	private static final int				REQ_FUTUR_MINDAYS	= 30;
	private static final int				REQ_FUTUR_MAXDAYS	= 60;

	// Projection array. Creating indices for this array instead of doing dynamic
	// lookups improves performance.
	private static final String[]	CALENDAR_PROJECTION	= new String[] { Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.NAME, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR,
			Calendars.CALENDAR_ACCESS_LEVEL, Calendars.OWNER_ACCOUNT };

	/**
	 * These indices must match the column order of CALENDAR_PROJECTION; reordering either one
	 * without the other makes readAllCalendars read the wrong columns.
	 */
	private static final int				CALENDAR_ID			= 0;
	private static final int				CALENDAR_AccountName			= 1;
	private static final int				CALENDAR_AccountType	= 2;
	private static final int				CALENDAR_Name	= 3;
	private static final int				CALENDAR_DisplayName	= 4;
	private static final int				CALENDAR_Color			= 5;
	private static final int				CALENDAR_AccessLevel			= 6;
	private static final int				CALENDAR_OwnerAccount			= 7;

	/**
	 * Column order is read by position through the EVENT_* index constants in createEvent, and the
	 * same array is handed to CalendarRequest, so both must change together.
	 */
	public static String[]			EVENT_PROJECTION	= new String[] { Instances.CALENDAR_ID, Instances.EVENT_ID, Instances._ID, Instances.BEGIN, Instances.END, Instances.TITLE,
			Instances.DESCRIPTION, Instances.ALL_DAY, Instances.EVENT_LOCATION, Instances.RRULE, Instances.RDATE, Instances.DTSTART, Instances.DURATION, Instances.AVAILABILITY, Instances.ACCESS_LEVEL,
			Instances.EVENT_TIMEZONE, Instances.EVENT_COLOR, Instances.ORGANIZER };

	// The indices for the projection array above.
	private static final int				EVENT_CALENDARID_INDEX			= 0;
	private static final int				EVENT_ID_INDEX				= 1;
	/**
	 * The Instances row id identifies one occurrence, while EVENT_ID is shared by every occurrence
	 * of a recurring event.
	 */
	private static final int				EVENT_INSTANCE_ID				= 2;
	private static final int				EVENT_STARTTIME_INDEX			= 3;
	private static final int				EVENT_STOPTIME_INDEX			= 4;
	private static final int				EVENT_TITLE_INDEX			= 5;
	private static final int				EVENT_DESCRIPTION_INDEX		= 6;
	private static final int				EVENT_ALLDAY_INDEX			= 7;
	private static final int				EVENT_LOCATION_INDEX		= 8;
	private static final int				EVENT_RECURRENCE_RULE_INDEX	= 9;
	private static final int				EVENT_RECURRENCE_DATE_INDEX	= 10;
	private static final int				EVENT_DTSTART				= 11;
	private static final int				EVENT_DURATION				= 12;
	private static final int				EVENT_AVAILABILITY				= 13;
	private static final int				EVENT_ACCESSLEVEL			= 14;
	private static final int				EVENT_TIMEZONE			= 15;
	private static final int				EVENT_COLOR			= 16;
	private static final int				EVENT_ORGANIZER			= 17;

	/**
	 * Column 0, the event id, has no index constant because loadAttendees takes the id from the
	 * event it is filling.
	 */
	private static final String[]			ATTENDEES_PROJECTION	= new String[] { Attendees.EVENT_ID, Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_RELATIONSHIP,
			Attendees.ATTENDEE_TYPE, Attendees.ATTENDEE_STATUS };

	private static final int				ATTENDEE_NAME				= 1;
	private static final int				ATTENDEE_EMAIL				= 2;
	private static final int				ATTENDEE_RELATIONSHIP		= 3;
	private static final int				ATTENDEE_TYPE					= 4;
	private static final int				ATTENDEE_STATUS				= 5;

	/**
	 * REMINDER_MINUTE and REMINDER_METHOD below index this array.
	 */
	private static final String[]			REMINDER_PROJECTION			= new String[] { Reminders.MINUTES, Reminders.METHOD, };

	// The indices for the projection array above.
	private static final int				REMINDER_MINUTE				= 0;
	private static final int				REMINDER_METHOD				= 1;

	/**
	 * Inclusive range of day ids whose events are held in mEventInfos; both values mean something
	 * only once mBoundariesSet is true.
	 */
	private int								mDayInfoMin;
	private int								mDayInfoMax;
	private boolean							mBoundariesSet			= false;

	/**
	 * Replaced as a whole by readCalendars; readers copy the reference into a local first so a
	 * concurrent swap cannot change the list under their loop.
	 */
	private Vector<CalendarInfo>			mCalendars;

	/**
	 * Background poller created lazily by createCheckThread; its run loop exits only when this
	 * field no longer refers to it.
	 */
	private Thread							mCheckThread			= null;
	/**
	 * Time of the last callProviderUpdated call, used to space notifications at least 1500 ms
	 * apart.
	 */
	private long							mLastUpdate;
	/**
	 * Time of the latest recorded provider change or local save/delete; zero until the first one.
	 */
	private long							mSlowUpdateDate;		// Update needed !

	/**
	 * Time the last provider read was started; request allows a new read only after one second has
	 * passed, or when the clock has moved backwards.
	 */
	private long							mPreviousRefreshDate	= 0;

	private final boolean					mHideDeclined			= true;

	/**
	 * Its lock also guards mDayInfoMin, mDayInfoMax and mBoundariesSet, which are read and written
	 * together with the event list.
	 */
	private final Vector<EventInfo>			mEventInfos;
	/**
	 * FIFO of requests that could not run at once, replayed one per tick; addUniqueId keeps at
	 * most one entry per day id.
	 */
	private final Vector<PendingRequest>	mPendingRequests;

	/**
	 * Set before a read thread starts and cleared at the end of onRequestFinished; while true,
	 * every request is queued.
	 */
	private boolean							mRequestInProgress;

	private final Vector<CalendarRequestListener> mListeners;

	////////////////////////////////////////////////
	public CalendarRequestManager()
	{
		// No Handler is given, so onChange is invoked directly on the thread delivering the
		// notification instead of being posted to a looper.
		super(null);

		mEventInfos = new Vector<EventInfo>();
		mPendingRequests = new Vector<PendingRequest>();
		mListeners = new Vector<CalendarRequestListener>();
	}

	public void init(Context context)
	{
		// Loads the calendar list that createEvent uses for visibility and organizer checks;
		// before this, mCalendars is null and no event is filtered by calendar.
		readCalendars(context);
	}

	public void addListener(CalendarRequestListener listener)
	{
		synchronized (mListeners)
		{
			// Duplicates are ignored, so a listener registered twice is still notified once per
			// result.
			if (listener != null && !mListeners.contains(listener))
			{
				mListeners.add(listener);
			}
		}
	}

	public void removeListener(CalendarRequestListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.remove(listener);
		}
	}

	public void readCalendars(Context context)
	{
		mCalendars = readAllCalendars(context);
	}

	/**
	 * Returns an empty vector when calendar permission is missing or the provider returns no
	 * cursor; each row becomes one CalendarInfo.
	 */
	public static Vector<CalendarInfo> readAllCalendars(Context context)
	{
		Vector<CalendarInfo> tmpCalendars = new Vector<CalendarInfo>();

		if (Perms.areCalendarGranted(context))
		{
			// Run query
			Cursor cur = null;
			cur = context.getContentResolver().query(Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null);
			if (cur != null)
			{
				while (cur.moveToNext())
				{
					// These defaults are all overwritten below; they only keep each row's values
					// separate.
					int calID = 0;
					String accountName = null;
					String accountType = null;
					String name = null;
					String displayName = null;
					int color = 0;
					String accessLevel= null;
					String ownerAccount= null;

					// Get the field values
					calID = cur.getInt(CALENDAR_ID);
					accountName = cur.getString(CALENDAR_AccountName);
					accountType = cur.getString(CALENDAR_AccountType);
					name = cur.getString(CALENDAR_Name);
					displayName = cur.getString(CALENDAR_DisplayName);
					color = cur.getInt(CALENDAR_Color);
					accessLevel = cur.getString(CALENDAR_AccessLevel);
					ownerAccount = cur.getString(CALENDAR_OwnerAccount);

					CalendarInfo cal = new CalendarInfo(calID, accountName, accountType, name, displayName, color, accessLevel, ownerAccount);
					tmpCalendars.add(cal);
				}
				cur.close();
			}
		}

		return tmpCalendars;
	}

	/**
	 * The three flags combine with AND, and a false flag skips that test. The result is empty when
	 * permission is missing or readCalendars has not run yet.
	 */
	public Vector<CalendarInfo> getCalendars(Context context, boolean pOnlyWritable, boolean pOnlySynched, boolean pOnlyVisible)
	{
		Vector<CalendarInfo> tmpVisibleCals = new Vector<CalendarInfo>();
		Vector<CalendarInfo> calendars = mCalendars;

		if (Perms.areCalendarGranted(context) && calendars != null)
		{
			for (int i = 0; i < calendars.size(); i++)
			{
				CalendarInfo cal = calendars.get(i);
				// Example: with pOnlyWritable true and pOnlyVisible true, a visible read-only
				// calendar is skipped by this first test.
				if(pOnlyWritable && !cal.isWritable()) continue;
				if(pOnlySynched && !cal.isSynched(context)) continue;
				if(pOnlyVisible && !cal.isVisible(context)) continue;
				
				tmpVisibleCals.add(cal);
			}
		}
		return tmpVisibleCals;
	}

	/**
	 * Fires for changes reported on Calendars.CONTENT_URI; the work is handed to the check thread
	 * so the caller's thread is not held.
	 */
	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		notifyNeedSlowUpdate();
	}

	//////////////////////////////////////////

	public void registerObserver(Context context)
	{
		if (Perms.areCalendarGranted(context))
		{
			// Unregistering first keeps repeated calls from registering this observer twice. With
			// notifyForDescendants false, changes notified on more specific URIs under Calendars
			// are not delivered.
			unregisterObserver(context);
			context.getContentResolver().registerContentObserver(Calendars.CONTENT_URI, false, this);
		}
	}

	public void unregisterObserver(Context context)
	{
		if (Perms.areCalendarGranted(context))
		{
			context.getContentResolver().unregisterContentObserver(this);
		}
	}

	/**
	 * Returns nothing directly; results reach listeners through sendResultForDay, either at once
	 * from the cache or later through onRequestFinished.
	 */
	public void request(ZimeView view, int requestedDayId)
	{
		if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))		{			String debug = "REQUEST dayId=" + requestedDayId;			if (mBoundariesSet)			{				debug += ", bounds = [" + mDayInfoMin + ", " + mDayInfoMax + "]";			}			else			{				debug += ", bounds = [not defined yet]";			}			Debug.log(Debug.LogType.CALENDAR, debug);		}

		// A provider read is needed when no window exists yet or the day lies outside
		// [mDayInfoMin, mDayInfoMax].
		boolean doReadCalendar = !mBoundariesSet || (requestedDayId < mDayInfoMin) || (requestedDayId > mDayInfoMax);

		long now = System.currentTimeMillis();
		// isTimePassed limits provider reads to one per second. When a read is needed but the view
		// no longer holds DayInfo for the day, the request is dropped rather than queued.
		boolean isTimePassed = now < mPreviousRefreshDate || now > (mPreviousRefreshDate + 1 * 1000);

		// if the requested date is outside bounds, and if the day has gone
		// (user scrooling timing) then we'll not re read calendar
		if (doReadCalendar && (view.getDayInfo(requestedDayId) == null))		{			if (Debug.isLoggableDebug(Debug.LogType.CALENDAR) && Debug.DisplayType.isCalendar())
				Debug.log(Debug.LogType.CALENDAR, "REQUEST Day " + requestedDayId + " has gone, skip reading");			return;		}

		// Requests that arrive while a read runs, or that need a read within a second of the last
		// one, are queued and replayed by tick.
		if (mRequestInProgress || (doReadCalendar && !isTimePassed))
		{
			synchronized (mPendingRequests)
			{
				PendingRequest preq = new PendingRequest(view, requestedDayId);
				// Only the day id is compared, so a second request for a queued day is dropped
				// even if it comes from another view.
				addUniqueId(mPendingRequests, preq);
			}
			if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
			{
				Debug.log(Debug.LogType.CONTACT, " add to pending requests");
			}
		}
		else
		{
			// Taken from the pool and returned on both the first-request path and the common exit,
			// so every branch gives it back.
			TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
			timeCursor.copyFromDayId(requestedDayId);
			if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
			{
				Debug.log(Debug.LogType.CALENDAR, "  ok to investigate for (" + requestedDayId + ")");
			}

			synchronized (mEventInfos)
			{
				// We build the bounds of the request
				// if existing, we'll continue the request from the backward or forward bound
				// 
				if(!mBoundariesSet)
				{
					// Set before the thread starts so requests arriving meanwhile are queued
					// instead of starting a second read.
					mRequestInProgress = true;
					mPreviousRefreshDate = now;
					// Example: requesting day 125 with no window reads days [105, 155].
					int min = requestedDayId - REQ_PAST_MINDAYS;
					int max = requestedDayId + REQ_FUTUR_MINDAYS;
					Context context = view.getContext();
					CalendarRequest request = new CalendarRequest(view, this, context, requestedDayId, min, max, EVENT_PROJECTION);
					Thread thread = new Thread(request);
					thread.setName("CalendarRequestManager.CalendarRequest [ " + min + " ; " + max + " ]");
					thread.start();
					Pool.recycleObject(timeCursor);
					return;
				}else if((requestedDayId>= mDayInfoMin) && (requestedDayId<= mDayInfoMax))
				{
					// Served synchronously on the caller's thread while the mEventInfos lock is
					// held, so listeners also run under that lock.
					DayEvents dayEvent = createDayEvents(view, requestedDayId);
					sendResultForDay(dayEvent);
				}else
				{
					// here there are 2 cases :
					// - the requested date is inside the previous request (just a little bit outside)
					// - far outside : then will re request between limit and 1+limit (plus/minus REQ_DAYS range)
					int min = requestedDayId - REQ_PAST_MINDAYS;
					int max = requestedDayId + REQ_FUTUR_MINDAYS;
					
					// Clipping keeps the new range adjacent to the window. Example: window [100,
					// 150] and day 160 give [140, 190]; min 140 falls inside, so it becomes 151,
					// and onRequestFinished sees 151 == 150 + 1 and extends forward.
					if((min >= mDayInfoMin) && (min<=mDayInfoMax))
						min= mDayInfoMax+1;
					
					// Example: window [100, 150] and day 75 give [55, 105]; max 105 falls inside,
					// so it becomes 99, a backward extension.
					if((max >= mDayInfoMin) && (max<=mDayInfoMax))
						max= mDayInfoMin-1;
					
					// Case where the range spans the whole window. Example: window [100, 110] and
					// day 95 give [75, 125]. The day lies before the window, so max becomes 99 and
					// [75, 99] is read. A range far from the window keeps its own bounds and later
					// replaces the window.
					if((min<= mDayInfoMin) && (max>= mDayInfoMax))
					{
						if(requestedDayId< mDayInfoMin) // requested before
							max= mDayInfoMin-1;
						else // requested after
							min= mDayInfoMax+1;
					}

					if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))					{						Debug.log(Debug.LogType.CALENDAR, "Request from " + min + " to " + max);					}

					// Same throttle and in-progress bookkeeping as the first request.
					mRequestInProgress = true;
					mPreviousRefreshDate = now;
					Context context = view.getContext();
					CalendarRequest request = new CalendarRequest(view, this, context, requestedDayId, min, max, EVENT_PROJECTION);
					Thread thread = new Thread(request);
					thread.setName("CalendarRequestManager.CalendarRequest [ " + min + " ; " + max + " ]");
					thread.start();
				}
			}

			Pool.recycleObject(timeCursor);
		}
	}

	/**
	 * An event is dropped only when it ends before minDay or starts after maxDay, so multi-day
	 * events that cross an edge stay cached. The i-- re-checks the element that shifted into the
	 * removed slot.
	 */
	private void removeFarDays(int minDay, int maxDay)
	{
		if (Debug.isLoggableDebug(Debug.LogType.CALENDAR) && Debug.DisplayType.isCalendar())
			Debug.log(Debug.LogType.CALENDAR, "CalendarRequestManager removeFarDays outside [" + minDay + ";" + maxDay + "]");
		synchronized (mEventInfos)
		{
			for (int i = 0; i < mEventInfos.size(); i++)
			{
				EventInfo event = mEventInfos.get(i);
				int st = event.getStopDayId();
				int stt = event.getStartDayId();
				if ((st < minDay) || (stt > maxDay))
				{
					mEventInfos.remove(i);
					i--;
				}
			}
		}
	}

	private CalendarEvent createEvent(Context context, Cursor cur, boolean filterLinked, boolean filterUndone)
	{
		return createEvent(context, mCalendars, cur, filterLinked, filterUndone);
	}

	/**
	 * Builds a CalendarEvent from the current cursor row and returns null when the row's calendar
	 * is known and hidden, or when the linked-task filters reject it. Only the cursor's current
	 * row is read; the cursor is not moved.
	 */
	public static CalendarEvent createEvent(Context context, Vector<CalendarInfo> calendars, Cursor cur, boolean filterLinked, boolean filterUndone)
	{
		CalendarEvent event;
		long calendarId = cur.getLong(EVENT_CALENDARID_INDEX);
		long eventId = cur.getLong(EVENT_ID_INDEX);

		// check for calendar visibility
		// do that first to avoid checking for Task (it's just useless if no visible calendar
		CalendarInfo calInfo = getCalendarInfo(calendars, calendarId);
		// A calendar missing from the list, for example before readCalendars ran, is not filtered.
		if (calInfo != null)
		{
			if (!calInfo.isVisible(context)) return null;
		}

		{
			// detect task
			TaskRequestManager taskRequestManager = SharedInstances.get(context).getTaskRequestManager();
			if (taskRequestManager != null)
			{
				// A value above zero means the calendar event is linked to a task in the tasks
				// provider.
				long GJtaskId = taskRequestManager.getLinkedEvents().getLinkedTask(eventId);
				if (GJtaskId > 0) // task linked
				{
					TaskEvent task = taskRequestManager.readTask(context, GJtaskId);
					if (task != null) // task exists in tasks table
					{
						// filterLinked drops every event whose linked task exists; otherwise
						// filterUndone keeps only linked tasks that are done. A link to a missing
						// task leaves the event as a plain event.
						if (filterLinked)
							return null; // then we just filter linked task
						if (filterUndone && !task.isDone())
						{
							return null; // just view done task
						}
					}
				}
			}
		}
		
		long beginTime = cur.getLong(EVENT_STARTTIME_INDEX);
		long endTime = cur.getLong(EVENT_STOPTIME_INDEX);
		String title = cur.getString(EVENT_TITLE_INDEX);
		String description = cur.getString(EVENT_DESCRIPTION_INDEX);
		// Any positive ALL_DAY value counts as all-day.
		boolean isAllDay = (cur.getInt(EVENT_ALLDAY_INDEX) > 0);
		String location = cur.getString(EVENT_LOCATION_INDEX);
		long eventInstanceId = cur.getLong(EVENT_INSTANCE_ID);

		String rrule = cur.getString(EVENT_RECURRENCE_RULE_INDEX);
		String rdate = cur.getString(EVENT_RECURRENCE_DATE_INDEX);
		long rtime = cur.getLong(EVENT_DTSTART);
		String duration = cur.getString(EVENT_DURATION);

		int availability = cur.getInt(EVENT_AVAILABILITY);
		int accessLevel = cur.getInt(EVENT_ACCESSLEVEL);
		String eventTimeZone = cur.getString(EVENT_TIMEZONE);
		String eventColor = cur.getString(EVENT_COLOR);
		
		String eventOrganizer = cur.getString(EVENT_ORGANIZER);

		// checking isOrganizer
		boolean isOrganizer = false;
		// False when the calendar is unknown or either string is null or empty; otherwise the
		// organizer is compared with the calendar owner account, ignoring case.
		if((calInfo != null) && (eventOrganizer!=null) && !eventOrganizer.isEmpty())
		{
			String ownerAccount = calInfo.getOwnerAccount();
			if((ownerAccount!=null && !ownerAccount.isEmpty()))
			{
				isOrganizer = eventOrganizer.equalsIgnoreCase(ownerAccount);
			}
		}
		
		//////////////////////////////////////////////
		// build event
		//////////////////////////////////////////////
		
		// Adjust GMT times to local times
		if (isAllDay)
		{
			// CalendarContract stores all-day times as UTC; these are mapped into the current time
			// zone here, and saveEvent applies the reverse mapping with
			// currentTimeZoneTimeToAllDayTime.
			beginTime = TimeCursor.allDayTimeToCurrentTimeZoneTime(beginTime);
			endTime = TimeCursor.allDayTimeToCurrentTimeZoneTime(endTime);
		}

		{
			if (isAllDay)
				event = new CalendarEvent(context, EventInfo.EventType.ALLDAY, beginTime, endTime, title, description, calendarId, eventId, eventInstanceId);
			else
				event = new CalendarEvent(context, EventInfo.EventType.EVENT, beginTime, endTime, title, description, calendarId, eventId, eventInstanceId);

			// CalendarContract gives recurring events a DURATION instead of DTEND, so a non-null
			// duration is taken as a recurrence. rtime is then the DTSTART of the series, not this
			// instance's begin.
			if (duration != null)
			{
				// Adjust GMT times to local times
				if (isAllDay)
					rtime = TimeCursor.allDayTimeToCurrentTimeZoneTime(rtime);

				event.setRecurrence(rtime, duration, rrule, rdate);
			}

			// complete event parameters
			event.setEventLocation(location);
			event.setAvailability(availability);
			event.setAccessLevel(accessLevel);
			event.setTimeZone(eventTimeZone);
			event.setCustomColor(eventColor);
			event.setIsOrganizer(isOrganizer);
		}

		return event;
	}

	// init mEventInfos
	void onRequestFinished(ZimeView view, int requestedDayId, Cursor cur, int cursorDayMinId, int cursorDayMaxId)
	{
		// Runs with the results of a provider read covering [cursorDayMinId, cursorDayMaxId]. It
		// merges rows into the cache, updates the window, adds tasks, answers the requested day
		// and trims the window. The cursor is consumed and closed here.
		synchronized (mEventInfos)
		{
			Context context = view.getContext();
			while (cur.moveToNext())
			{
				// filterUndone is true, so linked tasks that are not done never enter the cache;
				// addUniqueEvent avoids duplicating events already cached.
				CalendarEvent event = createEvent(context, cur, false, true);
				if (event != null)
				{
					CalendarEvent.addUniqueEvent(mEventInfos, event);

					if (Debug.isLoggableDebug(Debug.LogType.CALENDAR) && Debug.DisplayType.isCalendar())
					{
						String start = TimeCursor.debugCondensedDate(event.getStartTime());
						String stop = TimeCursor.debugCondensedDate(event.getStopTime());
						Debug.log(Debug.LogType.CALENDAR, "onRequestFinished Add " + event.getTitle() + " start:" + start + ", stop:" + stop);
					}
				}
			}
			cur.close();

			boolean farDaysRemoved = false;
			// The first read defines the window as is.
			if(!mBoundariesSet) // first request
			{
				mDayInfoMin = cursorDayMinId;
				mDayInfoMax = cursorDayMaxId;
				mBoundariesSet = true;			
			}else if(cursorDayMaxId == (mDayInfoMin-1))
			{
				// a new request has been made backward (in the past), ie not overlaps
				// and precedes the previous request : max day stays the same
				mDayInfoMin = cursorDayMinId;
			}else if(cursorDayMinId == (mDayInfoMax+1))
			{
				// a new request has been made forward (in the future), ie not overlaps
				// and follows the previous request : min day stays the same
				mDayInfoMax = cursorDayMaxId;
			}else
			{
				// in the other cases, we built the new request
				mDayInfoMin = cursorDayMinId;
				mDayInfoMax = cursorDayMaxId;
				
				// events outside the new bounds are removed right away
				removeFarDays(cursorDayMinId, cursorDayMaxId);
				farDaysRemoved= true;
			}

			// this is a post process on events :
			// add the tasks between the read bounds
			if((mDayInfoMin <= mDayInfoMax))
			{
				TaskRequestManager taskRequestManager = SharedInstances.get(context).getTaskRequestManager();
				taskRequestManager.addTasksBetweenDays(mEventInfos, mDayInfoMin, mDayInfoMax);
				if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))					
				{						
					Debug.log(Debug.LogType.CALENDAR, "added tasks (or not) between " + mDayInfoMin + " and " + mDayInfoMax);					
				}
			}else
			{
				Debug.assertMessage("CalendarRequest with fucked Boundaries !");
			}
			
			// The requested day is answered before trimming, so it is built from the widest cache.
			DayEvents dayEvent = createDayEvents(view, requestedDayId);
			sendResultForDay(dayEvent);
			
			// when the bounds were extended, keep only the days near the requested day
			if(!farDaysRemoved && (mDayInfoMin <= mDayInfoMax))
			{
				// Example: window [105, 155] extended forward to [105, 190] for day 160. newMin =
				// 120 >= 105, so min becomes 120; newMax = 220 > 190, so max stays 190. Events
				// outside [120, 190] are then removed.
				int newMinVisibleDay= requestedDayId- REQ_PAST_MAXDAYS;
				int newMaxVisibleDay= requestedDayId+ REQ_FUTUR_MAXDAYS;
				if(newMinVisibleDay >= mDayInfoMin)
					mDayInfoMin = newMinVisibleDay;
				if(newMaxVisibleDay <= mDayInfoMax)
					mDayInfoMax = newMaxVisibleDay;
				
				Debug.assertTrue(mDayInfoMin <= mDayInfoMax);
				removeFarDays(mDayInfoMin, mDayInfoMax);	
			}
		}
		// Cleared after the lock is released; the next tick can then start a queued request.
		mRequestInProgress = false;
	}

	/**
	 * Iterates mEventInfos without locking it, so callers hold the mEventInfos lock, as request
	 * and onRequestFinished do.
	 */
	private DayEvents createDayEvents(ZimeView view, int requestedDayId)
	{
		// exclude EditEvent
		EventInfo editedEvent = null;
		if (view != null)
		{
			// The view's edited event is excluded from the cache pass and added once at the end,
			// so the view's copy replaces the cached one without duplicates.
			editedEvent = view.getEditedEvent();
		}

		DayEvents dayEvent = new DayEvents(requestedDayId);

		for (int i = 0, size = mEventInfos.size(); i < size; i++)
		{
			EventInfo event = mEventInfos.get(i);
			// excld EditEvent
			if (!event.equals(editedEvent))
			{
				EventForDay eventForThisDay = EventForDay.create(event, requestedDayId);
				if (eventForThisDay != null)
				{
					dayEvent.addEvent(event);
					dayEvent.addEventForDay(eventForThisDay);
				}
			}
		}
		if (editedEvent != null)
		{
			EventForDay eventForThisDay = EventForDay.create(editedEvent, requestedDayId);
			if (eventForThisDay != null)
			{
				dayEvent.addEvent(editedEvent);
				dayEvent.addEventForDay(eventForThisDay);
			}
		}

		// Layout preparation runs on the collected list before listeners receive it.
		Vector<EventForDay> listToPrepare = dayEvent.getEventsForDay();
		dayEvent.prepareEventsForDisplay(listToPrepare);
		return dayEvent;
	}

	public void tick()
	{
		// Must be called periodically; each call starts at most one queued request.
		retryPendingRequests();
	}

	private void retryPendingRequests()
	{
		// The unlocked test avoids taking the lock on every tick when the queue is idle; it is
		// repeated under the lock before acting.
		if ((mPendingRequests.size() > 0) && !mRequestInProgress)
		{
			synchronized (mPendingRequests)
			{
				if ((mPendingRequests.size() > 0) && !mRequestInProgress)
				{
					PendingRequest preq = mPendingRequests.firstElement();
					mPendingRequests.remove(0);
					// If request decides to queue again, for example within a second of the last
					// read, addUniqueId puts the entry back at the end of the queue.
					request(preq.mView, preq.mDayId);
				}
			}
		}
	}

	/**
	 * Listeners run synchronously on the calling thread while mListeners is locked.
	 */
	private void sendResultForDay(DayEvents dayEvents)
	{
		synchronized (mListeners)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				CalendarRequestListener listener = mListeners.get(i);
				listener.calReq_OnRequestFinished(dayEvents);
			}
		}
	}

	/**
	 * Linear scan on day id only; the view of an already queued request is kept.
	 */
	private void addUniqueId(Vector<PendingRequest> requests, PendingRequest preq)
	{
		for (int i = 0; i < requests.size(); i++)
		{
			PendingRequest p = requests.get(i);
			if (p.mDayId == preq.mDayId)
			{
				return;
			}
		}
		requests.add(preq);
	}

	/**
	 * Runs on the check thread. Listeners are told the provider changed, then the shared task
	 * manager is refreshed; the event cache itself is not cleared here.
	 */
	private void callProviderUpdated()
	{
		if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
		{
			Debug.log(Debug.LogType.CALENDAR, "CalendarRequestManager.callProviderUpdated");
		}

		// notify listeners
		synchronized (mListeners)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				CalendarRequestListener listener = mListeners.get(i);
				listener.calReq_OnProviderChanges();
			}
		}
		
		SharedInstances sgd = SharedInstances.get();
		if (sgd != null)
		{
			Context context = sgd.getApplicationContext();
			TaskRequestManager taskMgr = sgd.getTaskRequestManager();
			taskMgr.refresh(context);
		}
	}

	private void notifyNeedSlowUpdate()
	{
		// Only the time is recorded; the check thread decides when to notify, which folds bursts
		// of changes into one call.
		mSlowUpdateDate = System.currentTimeMillis();
		createCheckThread();
	}

	/**
	 * synchronized so two callers cannot each create a checker.
	 */
	private synchronized void createCheckThread()
	{
		if (mCheckThread == null)
		{
			mCheckThread = new Thread()
			{
				@Override
				public void run()
				{
					if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
					{
						Debug.log(Debug.LogType.CALENDAR, "CalendarRequestManager.createCheckThread start " + this);
					}
					boolean bStop = false;
					while (!bStop)
					{
						// Read once so the tests below use a single value even if onChange updates
						// the field meanwhile.
						long slowUpdateDate = mSlowUpdateDate;
						long now = System.currentTimeMillis();

						// Fires when a change was recorded after the last notification and at
						// least 1500 ms have passed. Example: a change at t=0 fires at once;
						// changes at t=300 and t=800 fire together on the first poll at or after
						// t=1500.
						if ((slowUpdateDate != 0) && (slowUpdateDate > mLastUpdate)
						&& (now >= (mLastUpdate + 1500)))
						{
							if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
							{
								Debug.log(Debug.LogType.CALENDAR, "CalendarRequestManager.createCheckThread callProviderUpdated from " + this);
							}
							// notify listeners of a calendar change
							// need to re-read calendar and refresh UI !!
							callProviderUpdated();
							// Uses the time taken before the callbacks, so a change recorded
							// during callProviderUpdated is still newer and triggers another
							// round.
							mLastUpdate = now;
							try
							{
								sleep(1000);
							}
							catch(InterruptedException e)
							{
							}
							continue;
						}
						else
						{
							try
							{
								sleep(200);
							}
							catch(InterruptedException e)
							{
							}
						}
						// Stop test runs only after a 200 ms idle sleep, not after a notification.
						if (mCheckThread != this)
						{
							if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
							{
								Debug.log(Debug.LogType.CALENDAR, "CalendarRequestManager.createCheckThread removing " + this);
							}
							bStop = true;
						}
					}
				}
			};
			mCheckThread.setName("CalendarRequestManager.CheckRequest");
			mCheckThread.start();
		}
	}

	/**
	 * Clears queued requests and cached events so the next request starts a fresh first window;
	 * mCalendars and mRequestInProgress are left as they are.
	 */
	public void resetAll()
	{
		synchronized (mPendingRequests)
		{
			mPendingRequests.clear();
		}

		synchronized (mEventInfos)
		{
			mEventInfos.clear();
			mBoundariesSet = false;
			mDayInfoMin = 0;
			mDayInfoMax = 0;
		}
	}

	// Add free text to append on any save
	private void addvertising(Context context, CalendarEvent event)
	{
		// Advertise only if attendees have been chosen...
		if (event != null && event.hasAttendees(false))
		{
			// Text comes from a string resource; an empty or missing resource leaves the
			// description alone.
			String ad = context.getString(R.string.advertise_note_with_attendees);
			if (ad != null && !ad.isEmpty())
			{
				String description = event.getDescription();
				if (description != null && !description.isEmpty())
				{
					// prevent circular adv !
					if (description.endsWith(ad))
						return;

					// Added after a newline; an empty description is replaced by the text alone.
					description += "\n" + ad;
					event.setDescription(description);
				}
				else
				{
					event.setDescription(ad);
				}
			}
		}
	}

	/**
	 * Returns the provider event id, or 0 when permission is missing or the insert fails. The
	 * event is changed in place: description, rule, and for new events the event and instance ids.
	 */
	long saveEvent(Context context, CalendarEvent event, boolean showToast)
	{
		long eventId = 0;
		boolean permissionsOK = Perms.areCalendarGranted(context);
		if (!permissionsOK)
		{
			return 0;
		}

		// Add advertising for users
		addvertising(context, event);

		long startTimeUTC = event.getStartTime();
		long stopTimeUTC = event.getStopTime();
		String eventTimeZone = event.getTimeZone();
		if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
		{
			Debug.log(Debug.LogType.CALENDAR, "SAVED EVENT AT DATE " + TimeCursor.debugCondensedDate(startTimeUTC));
		}
		if (event.isAllDay())
		{
			// Adjust local times to GMT times
			startTimeUTC = TimeCursor.currentTimeZoneTimeToAllDayTime(startTimeUTC);
			stopTimeUTC = TimeCursor.currentTimeZoneTimeToAllDayTime(stopTimeUTC);
			// CalendarContract requires all-day events to use the UTC time zone.
			eventTimeZone = "UTC";
		}

		// to add the event rule, depending on which really was typed by user
		event.setRule(context.getResources());

		ContentValues cv = new ContentValues();
		cv.put(Events.TITLE, event.getTitle());
		cv.put(Events.DESCRIPTION, event.getDescription());

		if (event.isRecurrent())
		{
			// The series start, not this occurrence's start, becomes DTSTART.
			long startTimeLocal = event.getRecurrenceStart();
			// we revert the adjust GMT times to local times
			if (event.isAllDay())
			{
				startTimeLocal = TimeCursor.currentTimeZoneTimeToAllDayTime(startTimeLocal);
			}

			if (event.isStandardRecurrence(context))
			{
				cv.put(Events.DTSTART, startTimeLocal);
			}
			else
			{
				if (event.isAllDay())
				{
					cv.put(Events.DTSTART, startTimeLocal);
				}
				else
				{
					cv.put(Events.DTSTART, startTimeLocal);
				}
			}
			cv.put(Events.DURATION, event.getRecurrenceDuration());
			// CalendarContract expects recurring events to carry DURATION and no DTEND; the
			// non-recurring branch clears DURATION for the same reason.
			cv.putNull(Events.DTEND);
			cv.put(Events.RRULE, event.getRecurrenceRule());
		}
		else
		{
			cv.put(Events.DTSTART, startTimeUTC);
			cv.put(Events.DTEND, stopTimeUTC);

			cv.putNull(Events.DURATION);
		}
		cv.put(Events.CALENDAR_ID, event.getCalendarId());
		cv.put(Events.ALL_DAY, event.isAllDay() ? 1 : 0);
		
		String location = event.getEventLocation();
		// Null location or color is left out of the values, so an update keeps the stored column.
		if(location!=null)
			cv.put( Events.EVENT_LOCATION, event.getEventLocation());
		
		String color= event.getCustomColor();
		if(color!=null)
			cv.put( Events.EVENT_COLOR, event.getCustomColor());
		
		////////////////////////////
		// these ones are not modifiable... yet !
	    ////////////////////////////
		cv.put( Events.AVAILABILITY, event.getAvailability());
		cv.put( Events.ACCESS_LEVEL, event.getAccessLevel());
		cv.put( Events.EVENT_TIMEZONE, eventTimeZone);
		
		ContentResolver resolver = context.getContentResolver();
		eventId = event.getEventId();

		
		// An event id of 0 marks an event not yet in the provider.
		if (eventId == 0)
		{
			// event to create
			Uri newEvent = resolver.insert(Events.CONTENT_URI, cv);
			if (newEvent == null)
				return 0;
			// The provider returns the new row's Uri, whose last path segment is the event id.
			eventId = Long.parseLong(newEvent.getLastPathSegment());
			event.setEventId(eventId);
			
			if (Debug.isLoggableDebug(Debug.LogType.LOADSAVE))			{				Debug.log(Debug.LogType.LOADSAVE, "Create event " + eventId + " " + event.getTitle());			}

			// The instance id is found by reading instances of the new event between its start and
			// stop; a recurring event may have none in that range.
			Vector<CalendarEvent> vfix= readEventInstances(context, event);
			if(vfix.size()>0)
				event.setEventInstanceId(vfix.firstElement().getEventInstanceId());
			else if(!event.isRecurrent())
			{
				Debug.assertMessage("Can't retrieve instances of event just saved");
			}
		}
		else
		{
			// event just modified
			Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
			// Updates the row addressed by event id; the count of changed rows is not checked.
			resolver.update(eventUri, cv, null, null);
			
			if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))			{				Debug.log(Debug.LogType.LOADSAVE, "Update event " + eventId + " " + event.getTitle());			}
		}

		if (showToast)
		{
			if (event.isAllDay())
				Toast.makeText(context, R.string.allday_saved, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, R.string.event_saved, Toast.LENGTH_SHORT).show();
		}

		// Triggers a throttled refresh so listeners re-read the changed calendar.
		notifyNeedSlowUpdate();
		return eventId;
		
	}

	public long deleteEvent(Context context, CalendarEvent event, boolean showToast)
	{
		// An instance id of 0 means the event was never read from or saved to the provider, so
		// nothing is deleted and 0 is returned.
		long eventInstanceId = event.getEventInstanceId();
		if (eventInstanceId == 0)
		{
			return 0;
		}

		long eventId = event.getEventId();
		// Deletes by event id, which removes every occurrence of a recurring event, not only this
		// instance.
		Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
		context.getContentResolver().delete(deleteUri, null, null);

		if (Debug.isLoggableDebug(Debug.LogType.LOADSAVE))
		{
			Debug.log(Debug.LogType.LOADSAVE, "Delete event " + eventId + " " + event.getTitle());
		}

		// Mark the event as no more sync'ed with the calendar
		event.setEventId(0);
		event.setEventInstanceId(0);

		if (showToast)
		{
			if (event.isAllDay())
				Toast.makeText(context, "All Day deleted", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "Event deleted", Toast.LENGTH_SHORT).show();
		}

		notifyNeedSlowUpdate();
		// return the instance id of the deleted event
		return eventInstanceId;
	}

	////////////////////////////////////////////////////
	// DUMPER
	////////////////////////////////////////////////////
	public String getCalendarDump(ZimeView gridView)
	{
		// Example: window [105, 155] with bottom day 125 prints "51 days" and offsets [-20 ; +30].
		TimeCursor cursor = gridView.getTimeCursor();
		int count = mDayInfoMax - mDayInfoMin + 1;

		String dump = "Calendar\n" + count + " days in [ " + mDayInfoMin + " ; " + mDayInfoMax + " ]\n";
		long startDay = mDayInfoMin - cursor.getDayId();
		long stopDay = mDayInfoMax - cursor.getDayId();
		dump += "Bottom day " + cursor.getDayId() + " [" + startDay + " ; +" + stopDay + "]\n";
		dump += "Nb Events: " + mEventInfos.size() + ", Pending:" + mPendingRequests.size() + ", Progress:";
		dump += mRequestInProgress ? "yes" : "no";

		synchronized (mEventInfos)
		{
			for (int i = 0, size = mEventInfos.size(); i < size; i++)
			{
				EventInfo evt = mEventInfos.get(i);
				dump += "\n.   " + evt.getStartDayId() + " : " + evt.getTitle();
			}
		}

		return dump;
	}

	/**
	 * Replaces the first cached entry equal to edit, so later day results show the edited copy;
	 * false when the cache holds no equal entry.
	 */
	public boolean mergeWithEditEvent(CalendarEvent edit)
	{
		synchronized (mEventInfos)
		{
			for (int i = 0; i < mEventInfos.size(); i++)
			{
				EventInfo event = mEventInfos.get(i);
				if (edit.equals(event))
				{
					mEventInfos.setElementAt(edit, i);
					return true;
				}
			}
		}
		return false;
	}

	public void loadAttendees(Context context, CalendarEvent event)
	{
		// Without permission the event's attendee list is left untouched; otherwise it is
		// replaced, even by an empty list.
		if (Perms.areCalendarGranted(context))
		{
			long eventId = event.getEventId();
			Vector<Attendee> attendees = new Vector<Attendee>();

			ContentResolver resolver = context.getContentResolver();
			String[] whereArgs = new String[] { Long.toString(eventId) };
			Cursor ca = resolver.query(Attendees.CONTENT_URI, ATTENDEES_PROJECTION, Attendees.EVENT_ID + " = ?", whereArgs, null);
			if (ca != null)
			{
				while (ca.moveToNext())
				{

					String attendeeName = ca.getString(ATTENDEE_NAME);
					String attendeeEmail = ca.getString(ATTENDEE_EMAIL);
					int attendeeRelationship = ca.getInt(ATTENDEE_RELATIONSHIP);
					int attendeeType = ca.getInt(ATTENDEE_TYPE);
					int attendeeStatus = ca.getInt(ATTENDEE_STATUS);

					Attendee a = new Attendee(context, eventId, attendeeName, attendeeEmail, attendeeRelationship, attendeeType, attendeeStatus);
					attendees.add(a);
				}
				ca.close();
			}
			event.setAttendees(attendees);
		}
	}

	// je traite le contact indiqué de manière simple
	// on efface les contact précédents et on créé ce nouveau participant
	// on peut éventuellement améliorer en traitant les attendees existant de la manière suivante :
	// - si contact existe deja, on ne le reinsere pas
	// - si nouveau contact, on l'insere
	// - si contact existant mais non présent (ie choisi par l utilisateur), on l'efface;
	void saveAttendees(Context context, CalendarEvent event)
	{
		// Delete-then-insert means a null or empty attendee list leaves the event with no
		// attendees; the name is written only when present.
		long eventId = event.getEventId();
	
		deleteAllAttendeesFor(context, eventId);

		ContentResolver resolver = context.getContentResolver();
		Vector<Attendee> attendees = event.getAttendees();
		if (attendees != null)
		{
			for (int i = 0; i < attendees.size(); i++)
			{
				Attendee attendee = attendees.get(i);
				ContentValues v = new ContentValues();
				v.put(Attendees.EVENT_ID, eventId);

				String name = attendee.getDisplayName();
				if (name != null)
					v.put(Attendees.ATTENDEE_NAME, name);

				v.put(Attendees.ATTENDEE_EMAIL, attendee.getEMail());

				v.put(Attendees.ATTENDEE_RELATIONSHIP, attendee.getRelationShip());
				v.put(Attendees.ATTENDEE_TYPE, attendee.getType());
				v.put(Attendees.ATTENDEE_STATUS, attendee.getStatus());
				// One insert per attendee; a failed insert is not reported.
				resolver.insert(Attendees.CONTENT_URI, v);
			}
		}
	}

	private void deleteAllAttendeesFor(Context context, long eventId)
	{
		if (Perms.areCalendarGranted(context))
		{
			ContentResolver resolver = context.getContentResolver();
			String[] whereArgs = new String[] { Long.toString(eventId) };
			// Removes all attendee rows of the event; the count is used only for logging.
			int cr = resolver.delete(Attendees.CONTENT_URI, "event_id=?", whereArgs);
			if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
			{
				Debug.log(Debug.LogType.CALENDAR, "Attendees " + cr + " deleted");
			}
		}
	}

	void saveReminders(Context context, CalendarEvent event)
	{
		if (Perms.areCalendarGranted(context))
		{
			long eventId = event.getEventId();
			deleteAllRemindersFor(context, eventId);

			ContentResolver resolver = context.getContentResolver();
			Vector<Reminder> reminders = event.getReminders();
			if (reminders != null)
			{
				for (int i = 0; i < reminders.size(); i++)
				{
					Reminder reminder = reminders.get(i);
					// Reminders with a negative minute count are not written; for example one of
					// -1 minutes is dropped while the old reminders are still deleted.
					if (reminder.getMinute() >= 0)
					{
						ContentValues v = new ContentValues();
						v.put(Reminders.MINUTES, reminder.getMinute());
						v.put(Reminders.EVENT_ID, eventId);
						v.put(Reminders.METHOD, reminder.getMethod());
						resolver.insert(Reminders.CONTENT_URI, v);
					}
				}
			}
		}
	}

	private void deleteAllRemindersFor(Context context, long eventId)
	{
		if (Perms.areCalendarGranted(context))
		{
			ContentResolver resolver = context.getContentResolver();
			String[] whereArgs = new String[] { Long.toString(eventId) };
			// Removes all reminder rows of the event before saveReminders writes the current list.
			int cr = resolver.delete(Reminders.CONTENT_URI, "event_id=?", whereArgs);
			if (Debug.isLoggableDebug(Debug.LogType.CALENDAR))
			{
				Debug.log(Debug.LogType.CALENDAR, "Reminders: " + cr + " deleted");
			}
		}
	}

	/**
	 * Returns the cached occurrence matching all three ids, or null; task entries are skipped
	 * before the cast.
	 */
	public CalendarEvent getCachedEvent(long calendarId, long eventId, long instanceId)
	{
		synchronized (mEventInfos)
		{
			for (int i = 0; i < mEventInfos.size(); i++)
			{
				EventInfo ei = mEventInfos.get(i);
				if (!ei.isTask())
				{
					CalendarEvent event = (CalendarEvent) ei;
					if ((event.getCalendarId() == calendarId) && (event.getEventId() == eventId) && (event.getEventInstanceId() == instanceId))
					{
						return event;
					}
				}
			}
		}
		return null;
	}

	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////

	// reads the instances of the event between its start and stop times
	private Vector<CalendarEvent> readEventInstances(Context context, CalendarEvent event)
	{
		// Empty without permission. Instances URIs take begin and end as appended path segments,
		// and filterUndone is true, so an undone linked task yields no instance.
		Vector<CalendarEvent> vectInstances= new Vector<CalendarEvent>();
		if(!Perms.areCalendarGranted(context))
			return vectInstances;
		
		// recherche du calendrier via les instances de cet event
		final String whereSelection = "event_id=?";
		ContentResolver resolver = context.getContentResolver();
		String[] whereArgs = new String[] { Long.toString(event.getEventId()) };
		Uri uriInst = CalendarContract.Instances.CONTENT_URI;
		Uri.Builder builder = uriInst.buildUpon();

		long startDate = event.getStartTime();
		long endDate = event.getStopTime();
		//
		ContentUris.appendId(builder, startDate);
		ContentUris.appendId(builder, endDate);

		Cursor cur = resolver.query(builder.build(), EVENT_PROJECTION, whereSelection, whereArgs, null);
		if (cur != null)
		{
			while (cur.moveToNext())
			{
				CalendarEvent ev = createEvent(context, cur, false, true);
				if(ev!=null)
					vectInstances.add(ev);
			}
			cur.close();
		}
		return vectInstances;
	}

	/**
	 * Returns 0 when the calendar is not in mCalendars or the list has not been read.
	 */
	int getCalendarColor(long calendarId, boolean forEdit)
	{
		int color = 0;
		
		Vector<CalendarInfo> calendars = mCalendars;
		if(calendars!=null)
		for (int i = 0; i < calendars.size(); i++)
		{
			CalendarInfo cal = calendars.get(i);
			if (cal.getId() == calendarId)
			{
				if (forEdit)
					color = cal.getDisplayColorEdit();
				else
					color = cal.getDisplayColor();
				break;
			}
		}
		return color;
	}

	/**
	 * Linear search by id; null when the list is null or holds no such calendar.
	 */
	public static CalendarInfo getCalendarInfo(Vector<CalendarInfo> calendars, long calendarId)
	{
		if(calendars==null) return null;
		
		for (int j = 0; j < calendars.size(); j++)
		{
			CalendarInfo cal = calendars.get(j);
			if (cal.getId() == calendarId)
			{
				return cal;
			}
		}
		return null;
	}
	
	public CalendarInfo getCalendarInfo(long calendarId)
	{
		return getCalendarInfo(mCalendars, calendarId);
	}	

	// recherche de l'event seul
	public CalendarEvent readEvent(Context context, long calEventId, long time1, long time2)
	{
		// Returns the first instance of the event overlapping [time1, time2], or null when there
		// is none or createEvent filters it out.
		boolean permissionsOK = Perms.areCalendarGranted(context);
		if (!permissionsOK)
		{
			return null;
		}

		// the event is found through one of its instances between time1 and time2
		final String whereSelection = "event_id=?";
		ContentResolver resolver = context.getContentResolver();
		String[] whereArgs = new String[] { Long.toString(calEventId) };
		CalendarEvent event = null;

		Uri uriInst = CalendarContract.Instances.CONTENT_URI;
		Uri.Builder builder = uriInst.buildUpon();
		ContentUris.appendId(builder, time1);
		ContentUris.appendId(builder, time2);
		Cursor cur = resolver.query(builder.build(), EVENT_PROJECTION, whereSelection, whereArgs, null);
		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				event = createEvent(context, cur, false, true);
			}
			cur.close();
		}
		if (event == null && Debug.isLoggableWarning(Debug.LogType.CALENDAR))
		{
			Debug.warn(Debug.LogType.CALENDAR, "CalendarRequestManager.readEvent() event " + calEventId + " not found");
		}
		return event;
	}

	public Vector<CalendarEvent> readDebriefingEvents(Context context, long time1, long time2)
	{
		// Collects busy, non-all-day events from calendars listed as busy whose start lies in
		// [time1, time2). Events linked to tasks are excluded.
		Vector<CalendarEvent> cevents = new Vector<CalendarEvent>();
		if (!Perms.areCalendarGranted(context))
		{
			return cevents;
		}

		long[] testedIds = Config.getBusyCalendarIds(context);
		String whereSelection = buildInstancesQuerySelection();
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = null;
		{
			Uri uriInst = CalendarContract.Instances.CONTENT_URI;
			Uri.Builder builder = uriInst.buildUpon();
			ContentUris.appendId(builder, time1);
			ContentUris.appendId(builder, time2);
			cur = resolver.query(builder.build(), EVENT_PROJECTION, whereSelection, null, null);
		}

		if (cur != null)
		{
			while (cur.moveToNext())
			{
				CalendarEvent event = createEvent(context, cur, true, true);
				if (event != null && event.isBusy())
				{
					if (!Config.calendarIsBusy(testedIds, event.getCalendarId()))	continue; 
					if (event.isAllDay()) continue;		
					
					long startTime = event.getStartTime();
					// The Instances query returns occurrences that overlap the range, so this test
					// drops those that started before time1.
					if ((startTime >= time1) && (startTime < time2))
					{
						cevents.add(event);
					}
				}
			}
			cur.close();
		}

		return cevents;
	}

	public void loadDebriefing(Context context, CalendarEvent event)
	{
		// Looks up the debriefing row of this occurrence in the tasks provider; without a row the
		// event is left unchanged.
		long eventId = event.getEventId();
		long eventInstanceId = event.getEventInstanceId();

		ContentResolver cr = context.getContentResolver();
		Cursor cur = TasksContract.Events.queryByCalendarEvent(cr, new String[] { "_id", "debriefingStatus" }, eventId, eventInstanceId, event.getDebriefingDayId(),
				event.isRecurrent());

		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorLongToContentValues(cur, "_id", values);
				DatabaseUtils.cursorIntToContentValues(cur, "debriefingStatus", values);

				// Read back through ContentValues using the cursor column names.
				int status = values.getAsInteger("debriefingStatus");

				event.setDebriefingId(values.getAsLong("_id"));
				event.setDebriefStatus(status);
			}

			cur.close();
		}
	}

	public void saveDebriefing(Context context, EventInfo event)
	{
		// Updates the existing row by debriefing id; no row is inserted when none exists.
		final long debriefingId = event.getDebriefingId();
		final int debriefStatus = event.getDebriefStatus();

		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("debriefingStatus", debriefStatus);

		Uri uri = ContentUris.withAppendedId(TasksContract.Events.CONTENT_URI, debriefingId);
		cr.update(uri, values, null, null);
	}

	void loadReminders(Context context, CalendarEvent event)
	{
		Vector<Reminder> reminders = new Vector<Reminder>();

		long eventId = event.getEventId();

		// Android Reminders
		ContentResolver resolver = context.getContentResolver();
		// Reminders.query selects the reminder rows of the event; the event's list is replaced,
		// even by an empty one.
		Cursor cr = Reminders.query(resolver, eventId, REMINDER_PROJECTION);
		if (cr != null)
		{
			while (cr.moveToNext())
			{
				int minute = cr.getInt(REMINDER_MINUTE);
				int method = cr.getInt(REMINDER_METHOD);
				Reminder android = new Reminder(eventId, method, minute);
				reminders.add(android);
			}
			cr.close();
		}
		event.setReminders(reminders);
	}

	public Vector<CalendarEvent> readCalendarEventsToday(Context context)
	{
		Vector<CalendarEvent> cevents = new Vector<CalendarEvent>();
		if (!Perms.areCalendarGranted(context))
		{
			return cevents;
		}

		// Today runs from local midnight to the next midnight; the pooled cursor is returned
		// before the query.
		TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		cursor.setNow();
		cursor.setHour(0, 0, 0, 0);
		long time1 = cursor.getTimeInMillis();
		cursor.addDays(1);
		long time2 = cursor.getTimeInMillis();
		Pool.recycleObject(cursor);
		int today = TimeCursor.getTodayDayId();

		ContentResolver resolver = context.getContentResolver();
		Cursor itemsCursor = null;

		Uri uriInst = CalendarContract.Instances.CONTENT_URI;
		Uri.Builder builder = uriInst.buildUpon();
		ContentUris.appendId(builder, time1);
		ContentUris.appendId(builder, time2);

		String selection = buildInstancesQuerySelection();
		itemsCursor = resolver.query(builder.build(), EVENT_PROJECTION, selection, null, null);

		if (itemsCursor != null)
		{
			while (itemsCursor.moveToNext())
			{
				CalendarEvent event = createEvent(context, itemsCursor, false, true);

				// filter undone task inside
				if (event != null)
				{
					// EventForDay.create returns null for events that do not fall on today, which
					// drops occurrences the Instances query returned only through overlap.
					EventForDay t = EventForDay.create(event, today);
					if (t != null)
					{
						cevents.add(event);
					}
				}
			}
			itemsCursor.close();
		}

		return cevents;
	}

	public CalendarEvent readNextEvent(Context context)
	{
		if (!Perms.areCalendarGranted(context))
		{
			return null;
		}

		// search the next event in the 3 next days
		long timeStart = TimeCursor.getNow();
		long startDate = timeStart;
		long endDate = startDate + (TimeCursor.MILLISECONDS_PER_DAY * 3);
		long iteratedDate = endDate;
		CalendarEvent nextEvent = null;

		ContentResolver resolver = context.getContentResolver();
		Cursor itemsCursor = null;
		Uri uriInst = CalendarContract.Instances.CONTENT_URI;
		Uri.Builder builder = uriInst.buildUpon();

		ContentUris.appendId(builder, startDate);
		ContentUris.appendId(builder, endDate);
		Uri uri = builder.build();
		String selection = "allDay = 0";
		// Sorted by dtstart, but the loop still compares each start, so the result does not depend
		// on that order.
		itemsCursor = resolver.query(uri, EVENT_PROJECTION, selection, null, "dtstart");

		if (itemsCursor == null)
			return null;

		while (itemsCursor.moveToNext())
		{
			CalendarEvent event = createEvent(context, itemsCursor, false, true);

			if (event != null && event.getStartTime() < iteratedDate)
			{
				iteratedDate = event.getStartTime();
				nextEvent = event;
			}
		}
		itemsCursor.close();

		return nextEvent;
	}

	///////////////////////////////////////////////
	public Vector<CalendarEvent> readIntervalEvents(Context context, long time1, long time2)
	{
		// Returns non-declined instances overlapping [time1, time2], excluding events linked to
		// tasks and undone linked tasks.
		Vector<CalendarEvent> cevents = new Vector<CalendarEvent>();
		if (!Perms.areCalendarGranted(context))
		{
			return cevents;
		}

		String whereSelection = buildInstancesQuerySelection();
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = null;
		{
			Uri uriInst = CalendarContract.Instances.CONTENT_URI;
			Uri.Builder builder = uriInst.buildUpon();
			ContentUris.appendId(builder, time1);
			ContentUris.appendId(builder, time2);
			cur = resolver.query(builder.build(), EVENT_PROJECTION, whereSelection, null, null);
		}

		if (cur != null)
		{
			while (cur.moveToNext())
			{
				CalendarEvent event = createEvent(context, cur, true, true);
				if (event != null)
				{
					cevents.add(event);
				}
			}
			cur.close();
		}

		return cevents;
	}

	// ne trouve que les event dont l'instance est dans time1/time2
	public CalendarEvent hasCalendarEventConflicts(Context context, long time1, long time2, long eventId)
	{
		// Only checks for conflicts when the event eventId itself is busy, in a busy calendar,
		// with an instance in the range.
		if (!areEventAndCalendarBusy(context, eventId, time1, time2))
		{
			return null;
		}

		boolean permissionsOK = Perms.areCalendarGranted(context);
		if (!permissionsOK)
		{
			return null;
		}

		CalendarEvent conflictEvent = null;

		ContentResolver resolver = context.getContentResolver();
		Cursor cur = null;
		Uri uriInst = CalendarContract.Instances.CONTENT_URI;
		Uri.Builder builder = uriInst.buildUpon();
		// The range is shrunk by 1 ms at each end so events merely touching it do not count.
		// Example: for 10:00-11:00, an event from 11:00 to 12:00 is not returned.
		ContentUris.appendId(builder, time1 + 1);
		ContentUris.appendId(builder, time2 - 1);
		cur = resolver.query(builder.build(), EVENT_PROJECTION, buildInstancesQuerySelection(), null, null);
		
		if (cur != null)
		{
			long[] testedIds = Config.getBusyCalendarIds(context);
			while (cur.moveToNext())
			{
				CalendarEvent event = createEvent(context, cur, false, false);
				// The event being tested is skipped, so it cannot conflict with itself; the last
				// matching row wins.
				if (event == null || (event.getEventId()==eventId) || !event.isBusy() || !Config.calendarIsBusy(testedIds, event.getCalendarId()))
				{
					continue;
				}
				conflictEvent = event;
			}
			cur.close();
		}

		return conflictEvent;
	}

	public CalendarEvent hasFixedTaskConflicts(Context context, long time1, long time2)
	{
		// Same search as hasCalendarEventConflicts, without the busy check of a given event and
		// without excluding any event id.
		boolean permissionsOK = Perms.areCalendarGranted(context);
		if (!permissionsOK)
		{
			return null;
		}
		CalendarEvent conflictEvent = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = null;
		Uri uriInst = CalendarContract.Instances.CONTENT_URI;
		Uri.Builder builder = uriInst.buildUpon();
		ContentUris.appendId(builder, time1 + 1);
		ContentUris.appendId(builder, time2 - 1);
		cur = resolver.query(builder.build(), EVENT_PROJECTION, buildInstancesQuerySelection(), null, null);
		
		if (cur != null)
		{
			long[] testedIds = Config.getBusyCalendarIds(context);
			while (cur.moveToNext())
			{
				CalendarEvent event = createEvent(context, cur, false, false);
				if (event == null || !event.isBusy() || !Config.calendarIsBusy(testedIds, event.getCalendarId()))
				{
					continue;
				}
				conflictEvent = event;
			}
			cur.close();
		}
		return conflictEvent;
	}

	public boolean areEventAndCalendarBusy(Context context, long eventId, long startTime, long stopTime)
	{
		// True only when the event has an instance in the range, is busy, and its calendar is
		// among the configured busy calendars.
		long[] testedIds = Config.getBusyCalendarIds(context);

		CalendarEvent event = null;
		event = readEvent(context, eventId, startTime, stopTime);

		if ((event == null) || !event.isBusy() || !Config.calendarIsBusy(testedIds, event.getCalendarId()))
			return false;

		return true;
	}

	// ignore declined events
	String buildInstancesQuerySelection()
	{
		// Builds a selection that excludes instances the user declined; it takes no arguments, so
		// callers pass null selection args.
		String selection= Instances.SELF_ATTENDEE_STATUS+"!="+Attendees.ATTENDEE_STATUS_DECLINED;
		return selection;
	}
}
