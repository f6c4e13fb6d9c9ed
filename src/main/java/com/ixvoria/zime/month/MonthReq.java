/*
 * Loads calendar instances and task instances into one shared list, then answers which of them
 * fall on a given day. requestRead queries both providers outside the lock and only clears and
 * refills the list under synchronization, so getEventsForDay, which locks the same list, never
 * sees it half filled. Calendar events are limited to the requested day range and skip instances
 * the user declined, while tasks are queried over a wide time range whatever days are asked. Each
 * requestRead replaces all earlier contents.
 */
package com.ixvoria.zime.month;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.bi.perms.Perms;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.LinkedEvents;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.tasksprovider.TasksContract;

import java.util.Vector;

public class MonthReq {

	//store all the events for this month views
	private final Vector<EventInfo> mEvents = new Vector<EventInfo>();

	MonthReq() {

	}

	public void requestRead(Context ctx, int startDay, int stopDay) {
		Vector<CalendarEvent> events = requestEvents(ctx, startDay, stopDay);
		Vector<TaskEvent> tasks = requestTasks(ctx);

		synchronized (mEvents) {
			// clear all this we've got before.
			mEvents.clear();

			// add the events.
			mEvents.addAll(events);
			mEvents.addAll(tasks);
		}
	}

	public Vector<EventInfo> getEventsForDay(int dayId) {
		Vector<EventInfo> events = new Vector<EventInfo>();

		synchronized (mEvents) {
			for (int i = 0; i < mEvents.size(); i++) {
				EventInfo evt = mEvents.get(i);

				final int dayStart = evt.getStartDayId();
				final int dayStop = evt.getStopDayId();

				// Both ends of the day range are inclusive.
				if (dayId >= dayStart && dayId <= dayStop) {
					// all day events do not show on their stop day,
					// unless they start and stop on the same day.

					if (evt.isAllDay()) {
						// An all-day event from day 10 to day 11 shows only on day 10, while one
						// starting and stopping on day 10 still shows on day 10.
						if ((dayStart == dayStop) || (dayId < dayStop)) {
							events.add(evt);
						}
					} else {
						events.add(evt);
					}
				}
			}
		}

		return events;
	}

	// private and unsynchronized reads

	private Vector<CalendarEvent> requestEvents(Context context, int startDay,
			int stopDay) {
		Cursor cEvents = null;
		Vector<CalendarEvent> results = new Vector<CalendarEvent>();

		// if we dont have the good permissions, just stop here
		if (!Perms.areCalendarGranted(context))
			return results;

		// Reached only with calendar permission; otherwise the empty vector is returned and tasks
		// still load.
		TimeCursor cal = (TimeCursor) Pool.getObject(TimeCursor.class);

		cal.copyFromDayId(startDay);

		final long timeStart = cal.getTimeInMillis();

		// Using stopDay + 1 pushes the query end one day further so the stop day is covered; days
		// 100 to 106 query up to the time of day 107.
		cal.copyFromDayId(stopDay + 1);

		final long timeStop = cal.getTimeInMillis();

		Pool.recycleObject(cal);

		ContentResolver cr = context.getContentResolver();

		// Construct the query with the desired date range.
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		// The Instances URI takes the begin and end millis as path segments, appended in that
		// order.
		ContentUris.appendId(builder, timeStart);
		ContentUris.appendId(builder, timeStop);

		// Submit the query
		try {
			cEvents = cr.query(builder.build(),
					CalendarRequestManager.EVENT_PROJECTION,
					CalendarContract.Instances.SELF_ATTENDEE_STATUS + "!="
							+ CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED, null, null);
		} catch (IllegalArgumentException e) {
			// ignored, no events are read.
		}

		// A null cursor, from the provider or from the caught exception, leaves the result empty.
		if (cEvents != null) {
			// Calendars are read once and passed to createEvent for every row; rows it returns
			// null for are dropped.
			Vector<CalendarInfo> calRes = CalendarRequestManager
					.readAllCalendars(context);
			while (cEvents.moveToNext()) {
				CalendarEvent addedNew = CalendarRequestManager.createEvent(
						context, calRes, cEvents, false, true);
				if (addedNew != null) {
					results.add(addedNew);
				}
			}

			cEvents.close();
		}

		return results;
	}

	private Vector<TaskEvent> requestTasks(Context context) {
		Vector<TaskEvent> results = new Vector<TaskEvent>();

		ContentResolver cr = context.getContentResolver();
		LinkedEvents linkedEvents = new LinkedEvents();

		// The range 1 to Long.MAX_VALUE loads every task instance regardless of the requested
		// days, and one LinkedEvents object is shared by all createTask calls in this read.
		Cursor cTasks = TasksContract.Instances
				.queryInCalendar(cr,
						TaskRequestManager.TASK_INSTANCE_PROJECTION, 1L,
						Long.MAX_VALUE, true);

		if (cTasks != null) {
			TaskEvent task;
			while (cTasks.moveToNext()) {
				task = TaskRequestManager
						.createTask(context, cTasks, linkedEvents);
				if (task != null) {
					// The check keeps the log string from being built when task logging is off.
					if (Debug.isLoggableDebug(Debug.LogType.TASK)) {
						Debug.log(Debug.LogType.TASK, "added task " + task.getTitle()
								+ " for day " + task.getStartDayId() + " "
								+ task);
					}
					results.add(task);
				}
			}

			cTasks.close();
		}

		return results;
	}
}
