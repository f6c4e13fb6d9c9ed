/*
 * Keeps an in-memory cache of task events read from the tasks content provider, and reads and
 * writes single tasks, their order and titles, their action and contact JSON, and the next
 * occurrence of repeating tasks through a ContentResolver. refresh starts a background thread
 * running a TaskRequest; when a result cursor reaches onRequestFinished, the cache mEventInfos is
 * rebuilt row by row through createTask and each registered listener is told. As a ContentObserver
 * registered on the tasks URI it refreshes on each provider change, using the context stored by
 * init, so init must run before the first change arrives. The cache queries (soonest, latest,
 * before or after a date, moving, urgent, past) each scan mEventInfos under its lock, while the
 * read methods query the provider directly.
 */
package com.ixvoria.goodjob.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.widget.Toast;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Debug.LogType;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.goodjob.tasksprovider.utils.RepeatInfo;
import com.ixvoria.zime.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ContentObserver so the provider can notify this object directly; the same instance owns
 * the task cache that its notifications refresh.
 */
public class TaskRequestManager extends ContentObserver {

	/**
	 * Exactly the fourteen task columns createTask requires, with no instance window or repeat
	 * columns; createTask leaves those optional values null when they are absent.
	 */
	private static final String[] TASK_EVENT_PROJECTION = new String[] {
		"_id",
		"dateBegin",
		"dateDue",
		"duration",
		"title",
		"description",
		"status",
		"inCalendar",
		"jsonAction",
		"dateDone",
		"debriefingStatus",
		"lateOffset",
		"deleted",
		"taskListId"
	};

	/**
	 * The task columns plus the instance window (tiDateStart, tiDateEnd) and the repeat columns,
	 * which createTask reads only when present; the instance queries here that build TaskEvents
	 * use it.
	 */
	public static final String[] TASK_INSTANCE_PROJECTION = new String[] {
		"_id",
		"dateBegin",
		"dateDue",
		"tiDateStart",
		"tiDateEnd",
		"duration",
		"title",
		"description",
		"status",
		"inCalendar",
		"jsonAction",
		"dateDone",
		"debriefingStatus",
		"lateOffset",
		"deleted",
		"taskListId",
		"repeat",
		"repeatTaskId",
		"repeatTaskSyncId"
	};

	/**
	 * Set by init and used by onChange, which receives no context of its own.
	 */
	private Context mContext;

	/**
	 * Replaced as a whole by readTaskLists; readers copy the reference before looping over it.
	 */
	private Vector<TaskListInfo> mTaskLists = new Vector<TaskListInfo>();

	/**
	 * Tasks built from the last refresh; every access synchronizes on this vector, and
	 * addResultsInArray clears and refills it.
	 */
	private final Vector<TaskEvent> mEventInfos = new Vector<TaskEvent>();

	/**
	 * Listeners told after each refresh; add, remove and notify all synchronize on this vector.
	 */
	private final Vector<TaskRequestListener> mListeners = new Vector<TaskRequestListener>();

	/**
	 * Task-to-event links recorded while cached tasks are built.
	 */
	private final LinkedEvents mLinkedEvents = new LinkedEvents();

	// --------------------------------------------------------------------------------------------
	public TaskRequestManager() {
		// A null Handler means onChange is called on whichever thread delivers the notification,
		// not posted to a looper.
		super(null);
	}

	// --------------------------------------------------------------------------------------------
	/**
	 * Initializes the task request manager
	 * 1. read all task list properties
	 * 2. refresh all tasks
	 *
	 * @param context
	 */
	public void init(Context context) {
		if (Debug.isLoggableDebug(LogType.CALENDAR)) {
			Debug.log(LogType.CALENDAR, "TaskRequestManager.init");
		}

		// Task lists are read before the first refresh, so the unknown-list check in
		// addResultsInArray has lists to match against.
		readTaskLists(context);

		// Kept for onChange, which refreshes with this context.
		mContext = context;

		refresh(context);
	}

	// --------------------------------------------------------------------------------------------
	public LinkedEvents getLinkedEvents() {
		return mLinkedEvents;
	}

	// --------------------------------------------------------------------------------------------
	public void addListener(TaskRequestListener listener) {
		synchronized (mListeners) {
			// Null and duplicate listeners are ignored, so each listener is notified at most once
			// per refresh.
			if ((listener != null)
					&& !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	// --------------------------------------------------------------------------------------------
	public void removeListener(TaskRequestListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	// --------------------------------------------------------------------------------------------
	public void registerObserver(Context context) {
		// Unregistering first keeps repeated calls from registering this observer twice.
		unregisterObserver(context);

		ContentResolver contentResolver = context.getContentResolver();
		// notifyForDescendants is false, so a change reported on a child URI, such as a single
		// task's, does not reach onChange.
		contentResolver.registerContentObserver(TasksContract.Tasks.CONTENT_URI, false, this);
	}

	// --------------------------------------------------------------------------------------------
	public void unregisterObserver(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.unregisterContentObserver(this);
	}

	// --------------------------------------------------------------------------------------------
	// Called when the ContentResolver for the database changed.
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		if (Debug.isLoggableDebug(LogType.CALENDAR)) {
			Debug.log(LogType.CALENDAR, "TaskRequestManager.onChange");
		}

		// Each provider change triggers a full refresh on a new thread.
		refresh(mContext);
	}

	// --------------------------------------------------------------------------------------------
	private void callRequestFinished() {
		// Listeners run while the listener lock is held, so add and remove from other threads wait
		// until every listener has been called.
		synchronized (mListeners) {
			for (int i = 0; i < mListeners.size(); i++) {
				TaskRequestListener taskRequestListener = mListeners.get(i);
				taskRequestListener.onTaskEventRequestFinished();
			}
		}
	}

	// --------------------------------------------------------------------------------------------
	/**
	 * Refresh the task events to display.
	 * Runs the read 'refresh' of tasks
	 *
	 * @param context the current context
	 */
	public void refresh(Context context) {
		if (Debug.isLoggableDebug(LogType.TASK)) {
			Debug.log(LogType.TASK, "refresh");
		}

		// Each call starts its own thread and overlapping refreshes are not merged; each change to
		// the cache itself is made under its lock.
		TaskRequest task = new TaskRequest(context, this);
		Thread thread = new Thread(task);
		thread.setName("TaskRequestManager.TaskRequest_refresh");
		thread.start();
	}

	// --------------------------------------------------------------------------------------------
	void addTasksBetweenDays(Vector<EventInfo> events, int startDayId, int stopDayId) {
		synchronized (mEventInfos) {
			for (int i = 0, size = mEventInfos.size(); i < size; i++) {
				TaskEvent taskEvent = mEventInfos.get(i);
				// Keeps undone, in-calendar tasks whose day span overlaps the inclusive range.
				// Example: a task on days 5 to 7 overlaps the range 7 to 10 because 7 >= 7 and 5
				// <= 10; a task on days 2 to 4 fails 4 >= 7 and is skipped.
				if ((taskEvent.getStopDayId() >= startDayId)
						&& (taskEvent.getStartDayId() <= stopDayId)
						&& !taskEvent.isDone()) 
				{
					if (taskEvent.isInCalendar()) {
						if (Debug.isLoggableDebug(LogType.TASK)) {
							Debug.log(LogType.TASK, "add Task " + taskEvent.getTitle() + " in days [" + 
							                   startDayId + ", " + stopDayId + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						EventInfo.addUniqueEvent(events, taskEvent);
					}
				}
			}
		}
	}

	// --------------------------------------------------------------------------------------------
	// Read events and write them in an array
	void onRequestFinished(Context context, Cursor c) {
		addResultsInArray(context, c);
		// Listeners are told even when the cursor was null and the cache was left as it was.
		callRequestFinished();
	}

	// --------------------------------------------------------------------------------------------
	private void addResultsInArray(Context context, Cursor cursor) {
		// Turns false at the first task whose list is not in mTaskLists; later tasks are not
		// checked, since one miss is enough to re-read every list.
		boolean taskListOK = true;

		// A null cursor leaves the previous cache in place and triggers no list re-read.
		if (cursor != null) {
			synchronized (mEventInfos) {
				// The cache is rebuilt from scratch; rows createTask rejects (deleted, or in the
				// calendar without instance times) are left out.
				mEventInfos.clear();

				while(cursor.moveToNext()) {

					TaskEvent taskEvent = createTask(context, cursor);

					if (taskEvent != null) {
						if (Debug.isLoggableDebug(LogType.TASK)) {
							Debug.log(LogType.TASK, "added task " + taskEvent.getTitle() + " for day " + taskEvent.getStartDayId() + " " + taskEvent);
						}

						mEventInfos.add(taskEvent);

						if (taskListOK) {
							long taskListId = taskEvent.getTaskListId();
							TaskListInfo taskListInfo = getTaskListInfo(taskListId);
							if (taskListInfo == null) {
								taskListOK = false;
							}
						}
					}
				}
			}

			// Closed outside the cache lock, after the last row has been read.
			cursor.close();

			if (!taskListOK) {
				if (Debug.isLoggableDebug(LogType.TASK)) {
					Debug.log(LogType.TASK, "TaskRequestManager Unknown TaskList, read them again");
				}
				// One re-read covers every unknown list met in this pass.
				readTaskLists(context);
			}
		}
	}

	// --------------------------------------------------------------------------------------------
	private TaskEvent createTask(Context context, Cursor cursor) {
		// Links found while building cached tasks go into this manager's own LinkedEvents; the
		// static overload lets other callers supply their own.
		return createTask(context, cursor, mLinkedEvents);
	}

	// --------------------------------------------------------------------------------------------
	public static TaskEvent createTask(Context context, Cursor cursor, LinkedEvents inputLinkedEvents) {
		ContentValues contentValues = new ContentValues();
		// Copying through ContentValues keeps a SQL NULL as null, so the checks below can tell an
		// absent value from 0.
		DatabaseUtils.cursorStringToContentValues(cursor, "_id", contentValues);
		DatabaseUtils.cursorStringToContentValues(cursor, "dateBegin", contentValues);
		DatabaseUtils.cursorStringToContentValues(cursor, "dateDue", contentValues);
		DatabaseUtils.cursorStringToContentValues(cursor, "title", contentValues);
		DatabaseUtils.cursorStringToContentValues(cursor, "description", contentValues);
		DatabaseUtils.cursorLongToContentValues(cursor, "duration", contentValues);
		DatabaseUtils.cursorLongToContentValues(cursor, "status", contentValues);
		DatabaseUtils.cursorIntToContentValues(cursor, "inCalendar", contentValues);
		DatabaseUtils.cursorStringToContentValues(cursor, "jsonAction", contentValues);
		DatabaseUtils.cursorLongToContentValues(cursor, "dateDone", contentValues);
		DatabaseUtils.cursorIntToContentValues(cursor, "debriefingStatus", contentValues);
		DatabaseUtils.cursorIntToContentValues(cursor, "lateOffset", contentValues);
		DatabaseUtils.cursorIntToContentValues(cursor, "deleted", contentValues);
		DatabaseUtils.cursorLongToContentValues(cursor, "taskListId", contentValues);

		int		 columnIndex;
		String	 taskRepeat;
		Long	 taskRepeatTaskId;
		Long	 taskRepeatSyncId;
		Long	 taskTiStart;
		Long	 taskTiEnd;

		// These columns are optional, so rows from TASK_EVENT_PROJECTION leave them null; when a
		// column is present, a SQL NULL read with getLong comes back as 0, not null.
		columnIndex = cursor.getColumnIndex("repeat");
		if (columnIndex >= 0) {
			taskRepeat = cursor.getString(columnIndex);
		} 
		else {
			taskRepeat = null;
		}

		columnIndex = cursor.getColumnIndex("repeatTaskId");
		if (columnIndex >= 0) {
			taskRepeatTaskId = cursor.getLong(columnIndex);
		}
		else {
			taskRepeatTaskId = null;
		}

		columnIndex = cursor.getColumnIndex("repeatTaskSyncId");
		if (columnIndex >= 0) {
			taskRepeatSyncId = cursor.getLong(columnIndex);
		}
		else {
			taskRepeatSyncId = null;
		}

		columnIndex = cursor.getColumnIndex("tiDateStart");
		if (columnIndex >= 0) {
			taskTiStart = cursor.getLong(columnIndex);
		} 
		else {
			taskTiStart = null;
		}

		columnIndex = cursor.getColumnIndex("tiDateEnd");
		if (columnIndex >= 0) {
			taskTiEnd = cursor.getLong(columnIndex);
		} 
		else {
			taskTiEnd = null;
		}

		Integer deleted = contentValues.getAsInteger("deleted");
		// A null deleted value counts as not deleted.
		if ((deleted != null)
				&& (deleted.intValue() != 0)) {
			// already deleted
			return null;
		}

		String title = contentValues.getAsString("title");
		// Absent title or description become empty strings, so the event is built with empty text
		// instead of null.
		if (title == null) {
			title = ""; //$NON-NLS-1$
		}

		String description = contentValues.getAsString("description");
		if (description == null) {
			description = ""; //$NON-NLS-1$
		}

		String descMimeType = contentValues.getAsString("descriptionMimeType");

		Long taskId = contentValues.getAsLong("_id");

		Long oldDateStart = null;
		Long oldDateEnd = null;

		// A fixed task is stored as one due one duration after its begin (saveTask): that is its
		// slot. For a fixed task, the instance times are replaced by the stored fixed slot when the
		// instance would start before that slot.
		Long slotStart = contentValues.getAsLong("dateBegin");
		Long slotEnd = contentValues.getAsLong("dateDue");
		Long slotLength = contentValues.getAsLong("duration");
		// Example: dateBegin 9:00, dateDue 10:00 and duration 3600000 ms give 10:00 - 9:00 =
		// 3600000, so the task is fixed; a begin of 0, a zero duration or a due that differs from
		// begin plus duration is not. Any row whose stored gap equals its positive duration is
		// read as fixed.
		boolean fixed = slotStart != null && slotStart > 0 && slotEnd != null && slotLength != null
				&& slotLength > 0 && slotEnd - slotStart == slotLength;
		if (fixed) {
			// fixed task: read the fixed time stored with the task
			oldDateStart = slotStart;
			oldDateEnd = slotEnd;

			// use the stored fixed time when the instance starts before it
			if ((taskTiStart != null) && (taskTiStart < oldDateStart)) {
				// Example: slot 9:00 to 10:00 with an instance at 8:00 to 9:00: the instance
				// starts earlier, so both instance times become 9:00 and 10:00; an instance at
				// 11:00 keeps its own times.
				taskTiStart = oldDateStart;
				taskTiEnd = oldDateEnd;
			}
		}

		Integer inCalendarInt = contentValues.getAsInteger("inCalendar");

		boolean inCalendar = false;
		// Only the value 1 puts a task in the calendar; null or any other value leaves it out.
		if ((inCalendarInt != null)
				&& (inCalendarInt.intValue() == 1)) {
			inCalendar = true;
		} 

		// A task in the calendar needs its instance times
		if (((taskTiStart == null)
				|| (taskTiEnd == null))
				&& inCalendar) {
			// No possible to order a corrupted task
			if (Debug.isLoggableWarning(LogType.TASK)) {
				long tiStart = (taskTiStart != null) ? taskTiStart.longValue() : 0;
				long tiEnd = (taskTiEnd != null) ? taskTiEnd.longValue() : 0;
				Debug.warn(LogType.TASK, "TaskRequestManager Corrupted task (" + taskId + ") " + title + " start=" + tiStart + ", stop=" + tiEnd);
			}
			return null;
		}

		Long beginTime = contentValues.getAsLong("dateBegin");

		Long deadlineTime = contentValues.getAsLong("dateDue");

		Long duration = contentValues.getAsLong("duration");

		// An absent, unparsable or unknown jsonAction maps to type 0.
		Long taskAction = actionTypeFromJson(contentValues.getAsString("jsonAction"));

		Integer doneStatus = contentValues.getAsInteger("status");

		Long doneDate = contentValues.getAsLong("dateDone");

		Integer debriefStatus = contentValues.getAsInteger("debriefingStatus");

		Long linkedEventId = contentValues.getAsLong("linkedEventId");

		Long offsetWarning = contentValues.getAsLong("lateOffset");

		Long taskListId = contentValues.getAsLong("taskListId");

		if (beginTime == null) {
			beginTime = 0L;
		}

		if (deadlineTime == null) {
			deadlineTime = 0L;
		}
		// The slot is a fixed task's own begin and due time, not a begin line and deadline
		if (fixed) {
			// The slot values are still held in oldDateStart and oldDateEnd and reach the event
			// through setFixedTime below.
			beginTime = 0L;
			deadlineTime = 0L;
		}

		if (duration == null) {
			duration = 0L;
		}
		if ((duration == 0)
				&& (taskTiStart != null)
				&& (taskTiEnd != null)) {
			// Example: duration 0 with an instance from 14:00 to 15:30 gives 5400000 ms. A stored
			// non-zero duration is kept even when it differs from the instance length.
			duration = taskTiEnd - taskTiStart;
		}

		// Instance times can be missing here only for tasks out of the calendar (checked above);
		// they then get start and stop 0.
		long taskStartTime = 0;
		if (taskTiStart != null) {
			taskStartTime = taskTiStart;
		} 

		long taskStopTime = 0;
		if (taskTiEnd != null) {
			taskStopTime = taskTiEnd;
		} 

		// Constructor order is start, stop, deadline, title, description, list id, task id,
		// in-calendar flag, duration, begin line. taskId is unboxed, so the _id column must not be
		// NULL.
		TaskEvent event = new TaskEvent(context, taskStartTime, taskStopTime, deadlineTime, title, description, taskListId, taskId.longValue(), inCalendar, duration, beginTime);

		if (doneDate != null) {
			event.setDoneDate(doneDate);
		} 
		else {
			event.setDoneDate(0);
		}

		if (debriefStatus != null) {
			event.setDebriefStatus(debriefStatus);
		} 
		else {
			event.setDebriefStatus(0);
		}

		if (doneStatus != null) {
			event.setDoneStatus(doneStatus);
		} 
		else {
			event.setDoneStatus(0);
		}

		ActionInfoManager actionInfoManager	= SharedInstances.get(context).getActionInfoManager();
		// The action is looked up by type in the shared ActionInfoManager; a type it returns null
		// for leaves the event without an action.
		ActionInfo actionInfo = actionInfoManager.getActionByType(taskAction);
		if (actionInfo != null) {
			event.setTaskAction(actionInfo);
		}

		// The contact is not read from the row; readFirstContactForTask reads it separately from
		// jsonAction.
		event.setTaskContact(null);

		if (fixed) {
			event.setFixed(true);
		} 

		// oldDateStart and oldDateEnd are set only for fixed tasks, so a fixed task keeps its
		// stored slot and any other task takes its instance window (0 when absent) as its fixed
		// time.
		if ((oldDateStart != null)
				&& (oldDateEnd != null)) { 
			event.setFixedTime(oldDateStart, oldDateEnd);
		} 
		else {
			// Set the ask time parameters (whether or not it is a fixed task)
			event.setFixedTime(taskStartTime, taskStopTime);
		}

		if (linkedEventId != null) {
			if (event.isFloating()) {
				if (Debug.isLoggableWarning(LogType.TASK)) {
					Debug.warn(LogType.TASK, "TaskRequestManager Floating task " + event + " with event " + linkedEventId + " linked");
				}
			}
			event.setLinkedEventId(linkedEventId);
			inputLinkedEvents.addLink(taskId, linkedEventId);
		}

		if (offsetWarning != null) {
			event.setMillisBeforeWarning(offsetWarning);
		}

		event.setDescMimeType(descMimeType);

		// repeat fields
		RepeatInfo repeatInfo = new RepeatInfo(taskRepeat);
		// repeatTaskId and repeatTaskSyncId stay null when their columns are not in the
		// projection.
		event.setRepeatInfo(repeatInfo);
		event.setRepeatId(taskRepeatTaskId);
		event.setRepeatSyncId(taskRepeatSyncId);

		return event;
	}

	// --------------------------------------------------------------------------------------------
	// The provider keeps a task's action and contact in one column, jsonAction, in the JSON the
	// current version reads (app.agenda.ContactAction): the action as a type name, the contact as
	// name and email, plus the contact id this layer finds the contact by. The index is this
	// layer's action type (ActionInfoManager: 0 none, 1 call, 2 go to, 3 meet, 4 sms, 5 chat,
	// 6 email, 7 skype, 8 url); skype is a video call in the Skype app, and go to is a meeting
	// in the default app.
	private static final String[] ACTION_TYPE_NAMES = { "TYPE_NONE", "TYPE_PHONE_CALL", "TYPE_MEET",
			"TYPE_MEET", "TYPE_TEXT", "TYPE_CHAT", "TYPE_EMAIL", "TYPE_VIDEO_CALL", "TYPE_VIDEO_CALL" };

	/**
	 * Writes the action's type name, an app tag for types 7 and 2, and, when a contact is given,
	 * its id plus name and first email; putOpt skips a null name or email. The app tag is what
	 * lets actionTypeFromJson tell 2 from 3 and 7 from 8, since each pair shares a type name.
	 * actionType must be 0 to 8, as it indexes ACTION_TYPE_NAMES directly and only JSONException
	 * is caught. Example: type 3 without contact gives {"type":"TYPE_MEET"}.
	 */
	static String actionToJson(Context context, int actionType, ContactInfo contact) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", ACTION_TYPE_NAMES[actionType]);
			if (actionType == 7) {
				json.put("app", "APP_SKYPE");
			}
			if (actionType == 2) {
				json.put("app", "APP_DEFAULT");
			}
			if (contact != null) {
				json.put("contactId", contact.getContactId());
				json.putOpt("name", contact.getCompleteName());
				json.putOpt("email", contact.getFirstEMail(context, null));
			}
		} catch (JSONException e) {
			Debug.warn(LogType.TASK, "TaskRequestManager action not written: " + e);
		}
		return json.toString();
	}

	static JSONObject jsonAction(String stored) {
		try {
			// Null input and text that is not a JSON object both give an empty object, so callers
			// never handle a parse error.
			return new JSONObject(stored != null ? stored : "{}");
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * This layer's action type of a stored jsonAction; 0 (none) when there is none.
	 */
	static Long actionTypeFromJson(String stored) {
		JSONObject json = jsonAction(stored);
		String type = json.optString("type");
		String app = json.optString("app");
		// The first index with a matching name is taken, then the app tag picks between the pair
		// sharing it. Example: {"type":"TYPE_MEET","app":"APP_DEFAULT"} matches index 2 and keeps
		// 2, while {"type":"TYPE_MEET"} becomes 3; {"type":"TYPE_VIDEO_CALL"} matches index 7 and,
		// without the app tag written for type 7, becomes 8. optString gives an empty string for a
		// missing type, which matches no name and yields 0.
		for (int i = 0; i < ACTION_TYPE_NAMES.length; i++) {
			if (ACTION_TYPE_NAMES[i].equals(type)) {
				return Long.valueOf(i == 7 && !"APP_SKYPE".equals(app) ? 8 : i == 2 && !"APP_DEFAULT".equals(app) ? 3 : i);
			}
		}
		return Long.valueOf(0);
	}

	// --------------------------------------------------------------------------------------------
	ContactInfo readFirstContactForTask(Context context, long taskId) {
		ContentResolver contentResolver	= context.getContentResolver();

		String[] projection = new String[] {
				"jsonAction"
		};

		Cursor cursor = TasksContract.Tasks.queryByTaskId(contentResolver, projection, taskId);

		ContactInfo contactFirst = null;

		if (cursor != null) {
			// only the first contact is read
			while(cursor.moveToNext()
				  && (contactFirst == null)) {
				JSONObject contentValues = jsonAction(cursor.getString(0));

				ContactInfoManager contactInfoManager =
						SharedInstances.get(context).getContactInfoManager();

				Long contactId = contentValues.has("contactId") ? contentValues.optLong("contactId") : null;
				if (contactId != null) {
					contactFirst = contactInfoManager.findContactById(contactId);

					if (contactFirst == null){
						String contactName = contentValues.optString("name");
						contactFirst = new ContactInfo(contactId, contactName, "", true); //$NON-NLS-1$
					}
				}

			}

			cursor.close();
		}

		return contactFirst;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 *  Saves the task and displays a 'Task saved' toast message. 
	 *  
	 * @param context
	 * @param task: the task to save
	 * @param showtoast: toggles whether a toast message is displayed upon saving
	 * @return the task id
	 */

	public long saveTask(Context context, TaskEvent task, boolean showtoast) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues contentValues = new ContentValues();
		long taskId;
		long duration;

		if (Debug.isLoggableDebug(LogType.TASK)) {
			Debug.log(LogType.TASK, "TaskRequestManager.saveTask="+task);
		}

		taskId = task.getTaskId();

		boolean isCreation = false;
		if (taskId == 0) {
			// we create the task
			isCreation = true;
		} 

		// Save the task duration
		duration = task.getTaskDuration();
		// A zero duration is stored as ActionInfoManager.sDefaultDuration, and that same value
		// sets a fixed task's due time below.
		if (duration == 0) {
			duration = ActionInfoManager.sDefaultDuration;
		}

		contentValues.put("title", task.getTitle());
		// On an update, a description whose mime type is not text is omitted, so the stored
		// description is left as it is.
		if (task.isDescriptionTextMimeType() 
				|| isCreation){
			contentValues.put("description", task.getDescription());
		}
		contentValues.put("dateBegin", Long.valueOf(task.getBeginLineTime()));
		contentValues.put("dateDue", Long.valueOf(task.getDeadlineTime()));
		// The provider's columns for a fixed task: it may begin at its slot's start and is due at
		// its end, one duration later, so no time is left to plan it elsewhere (InstanceGenerator).
		if (task.isFixed()) {
			// Example: fixed start 9:00 with a one-hour duration stores dateBegin 9:00 and dateDue
			// 10:00, which createTask reads back as fixed because the gap equals the duration.
			// These puts replace the begin line and deadline put just above.
			contentValues.put("dateBegin", Long.valueOf(task.getFixedTimeStart()));
			contentValues.put("dateDue", Long.valueOf(task.getFixedTimeStart() + duration));
		}
		contentValues.put("inCalendar", Integer.valueOf((task.isInCalendar()) ? 1 : 0));
		contentValues.put("duration", Long.valueOf(duration));
		contentValues.put("status", Integer.valueOf(task.getDoneStatus()));
		contentValues.put("dateDone", Long.valueOf(task.getDoneDate()));
		contentValues.put("debriefingStatus", Integer.valueOf(task.getDebriefStatus()));
		contentValues.put("lateOffset", Long.valueOf(task.getMillisBeforeWarning()));

		// The provider keeps no parent task id (its subtasks live in the parent's jsonSubtasks).
		// The action and the contact go together into jsonAction.
		ActionInfo actionInfo = task.getAction();
		// A task without an action is stored as type 0.
		contentValues.put("jsonAction", actionToJson(context, actionInfo != null ? actionInfo.getActionType() : 0,
				task.getTaskContact()));

		// add repeat fields to content values
		contentValues.put("repeat", task.getRepeatInfo());
		contentValues.put("repeatTaskId", task.getRepeatId());
		contentValues.put("repeatTaskSyncId", task.getRepeatSyncId());

		if (isCreation) {
			boolean applyInferenceRules = false;
			TaskEvent previousFloating = null;

			// Only a new floating task with a start time is placed in the order, after the latest
			// cached undone in-calendar task starting at or before that time.
			long taskTime = task.getStartTime();
			if ((task.isFloating())
					&& (taskTime != 0)) {
				// Find previous task
				previousFloating = getTaskBeforeDate(taskTime, true);
				// The lookup runs on the cache before the insert, so the new task cannot find
				// itself.
				applyInferenceRules = true;
			}

			Long taskListId = task.getTaskListId();
			// A missing list id falls back to the provider's default; if that is null too, the
			// column is left out of the insert.
			if (taskListId == null) {
				taskListId = TasksContract.Settings.getDefaultTaskListId(contentResolver);
			}  
			if (taskListId != null) {
				contentValues.put("taskListId", taskListId);
			}

			Uri result = contentResolver.insert(TasksContract.Tasks.CONTENT_URI, contentValues);
			// The new id is the last path segment of the inserted row's URI.
			taskId = Long.parseLong(result.getLastPathSegment());
			// With the id set, a later save of the same object updates the row instead of
			// inserting again.
			task.setTaskId(taskId);

			if (Debug.isLoggableDebug(LogType.LOADSAVE)) {
				Debug.log(LogType.LOADSAVE, "Create task " + taskId + " " + task.getTitle());
			}

			// InfereRules
			if (applyInferenceRules) {
				// Stays null when no earlier task was found, and that null is passed on to
				// moveTaskAfterOther.
				Long previousId = null;
				if (previousFloating != null) {
					previousId = previousFloating.getTaskId();
				}
				moveTaskAfterOther(context, task, previousId);
			}
		} 
		else {
			Uri taskUri = ContentUris.withAppendedId(TasksContract.Tasks.CONTENT_URI, taskId);
			contentResolver.update(taskUri, contentValues, null, null);

			if (Debug.isLoggableDebug(LogType.LOADSAVE)) {
				Debug.log(LogType.LOADSAVE, "Update task " + taskId + " " + task.getTitle());
			}
		}

		// toast
		if (showtoast) {
			Toast.makeText(context, R.string.task_saved, Toast.LENGTH_SHORT).show();
		}

		return taskId;
	}

	// --------------------------------------------------------------------------------------------
	private void deleteAllContactsFor(Context context, TaskEvent event) {
		ContentResolver contentResolver = context.getContentResolver();

		String[] args = new String[] { Long.toString(event.getTaskId()) };
		int count = contentResolver.delete(TasksContract.Contacts.CONTENT_URI, "contactTaskId=?", args); //$NON-NLS-1$
		if (Debug.isLoggableDebug(LogType.TASK)) {
			Debug.log(LogType.TASK, "CONTACTS " + count + " deleted"); //$NON-NLS-1$ //$NON-NLS-2$
		}	
	}

	// --------------------------------------------------------------------------------------------
	private void addFirstContactFor(Context context, TaskEvent event) {
		ContentResolver contentResolver = context.getContentResolver();

		ContactInfo contact = event.getTaskContact();
		if (contact != null) {
			long eventId = event.getTaskId();

			ContentValues contentValues = new ContentValues();
			contentValues.put("contactTaskId", Long.valueOf(eventId));
			contentValues.put("contactId", Long.valueOf(contact.getContactId()));

			String firstEmail = contact.getFirstEMail(context, null);
			if (firstEmail != null) {
				contentValues.put("contactEmail", firstEmail);
			}

			contentValues.put("contactName", contact.getCompleteName());

			contentResolver.insert(TasksContract.Contacts.CONTENT_URI, contentValues);
		}
	}

	// --------------------------------------------------------------------------------------------
	/**
	 *  Deletes the task. 
	 *  
	 * @param context
	 * @param task: the task to delete
	 * @param showtoast: toggles whether a toast message is displayed upon deletion
	 * @return the deleted task id, 0 if the task was not saved
	 */
	public long deleteTask(Context context, TaskEvent task, boolean showtoast) {
		long taskId = task.getTaskId();

		// A task never saved (id 0) is not sent to the provider, and 0 is returned.
		if (taskId == 0) {
			return 0;
		} 

		ContentResolver contentResolver = context.getContentResolver();

		Uri taskUri = ContentUris.withAppendedId(TasksContract.Tasks.CONTENT_URI, taskId);
		contentResolver.delete(taskUri, null, null);	
		if (Debug.isLoggableDebug(LogType.LOADSAVE)) {
			Debug.log(LogType.LOADSAVE, "Delete task " + taskId + " " + task.getTitle());
		}

		// Resetting the id to 0 makes a later saveTask of this object insert a new row.
		task.setTaskId(0);	

		// toast
		if (showtoast) {
			Toast.makeText(context, R.string.task_deleted, Toast.LENGTH_SHORT).show();
		}

		return taskId;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 *  Get the tasks to debrief between the two dates. 
	 */
	public Vector<TaskEvent> getDebriefingTasks(Context context, long afterDate, long beforeDate) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = TasksContract.Instances.queryForDebriefing(contentResolver, TASK_INSTANCE_PROJECTION, afterDate, beforeDate);

		Vector<TaskEvent> tasks = new Vector<TaskEvent>();

		if (cursor != null) {
			while(cursor.moveToNext()) {
				TaskEvent taskEvent = createTask(context, cursor);	
				// Rows createTask rejects are skipped, so the result can hold fewer tasks than the
				// cursor has rows.
				if (taskEvent != null) {
					tasks.add(taskEvent);
				}
			}
			cursor.close();
		}
		return tasks;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 *  Find the tasks which can be moved 
	 *  
	 * @return
	 */
	public Vector<TaskEvent> getMovingTasks(){
		Vector<TaskEvent> tasks = new Vector<TaskEvent>();

		long now = (new Date()).getTime();

		synchronized (mEventInfos) {
			for (int i = 0; i < mEventInfos.size(); i++) {
				TaskEvent event = mEventInfos.get(i);
				if (!event.isDone()) {
					// No moving fixed task
					if (!event.isFixed()) {
						// Undone, non-fixed tasks qualify when they have no begin line (0) or
						// their begin line is already reached; tasks whose begin line is still
						// ahead stay out.
						long beginTask = event.getBeginLineTime();
						if ((beginTask == 0)
								|| (beginTask <= now)) {
							tasks.add(event);
						}
					}
				}
			}
		}

		return tasks;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 *  Find the most recent event whose start time is before (or equal to) 'endTime' 
	 *  	according to the parameter 'in'.
	 *  
	 * @return
	 */
	public TaskEvent getTaskBeforeDate(long endTime, boolean in) {

		TaskEvent resultEvent = null;

		synchronized (mEventInfos) {
			for (int i = 0; i < mEventInfos.size(); i++) {
				TaskEvent event = mEventInfos.get(i);

				// skip done tasks
				if (event.isDone()) {
					continue;
				}

				// skip out-of-calendar tasks
				if (!event.isInCalendar()){
					continue;
				}

				long eventTime = event.getStartTime();
				// in makes the bound inclusive. Example: endTime 100 with starts 80, 100 and 120:
				// in false gives 80, in true gives 100. On equal starts the first in the cache
				// wins, since only a strictly later start replaces the result.
				if ((eventTime < endTime)
						|| (in && (eventTime <= endTime))) {
					// If several tasks verify this conditions we try to find the most recent 
					if (resultEvent == null) {
						resultEvent = event;
					} else if (eventTime > resultEvent.getStartTime()) {
						resultEvent = event;
					}
				}
			}
		}

		return resultEvent;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 * Range the 'getTaskBefore' in the 'after' direction
	 * 
	 * @param endTime
	 * @param in
	 * @return
	 */
	private TaskEvent getTaskAfterDate(long endTime, boolean in) {

		TaskEvent resultEvent = null;

		synchronized (mEventInfos) {
			for (int i = 0, size = mEventInfos.size(); i < size; i++) {
				TaskEvent event = mEventInfos.get(i);

				// do not consider done tasks
				if (event.isDone()) {
					continue;
				} 

				// do not consider out-of-calendar tasks
				if (!event.isInCalendar()) {
					continue;
				}

				long eventTime = event.getStartTime();
				// Mirror of getTaskBeforeDate: endTime 100 with starts 80, 100 and 120 gives 120
				// when in is false and 100 when it is true; ties keep the first found.
				if ((eventTime > endTime)
						|| (in && (eventTime >= endTime))) {
					// If several tasks verify this conditions we try to find the most early
					if (resultEvent == null) {
						resultEvent = event;
					}
					else if (eventTime < resultEvent.getStartTime()) {
						resultEvent = event;
					}
				}
			}
		}

		return resultEvent;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 *  Find the earliest undone event in the calendar
	 * @return
	 */
	public TaskEvent getSoonestTask() {
		TaskEvent resultTaskEvent = null;
		synchronized (mEventInfos) {
			// resultTime is compared only once a result is set, so its starting 0 never decides
			// the choice; on equal starts the earlier cache entry is kept.
			long resultTime = 0;
			for (int i = 0, size = mEventInfos.size(); i < size; i++) {
				TaskEvent taskEvent = mEventInfos.get(i);

				// skip done & out-of-calendar tasks
				if (taskEvent.isDone() 
						|| !taskEvent.isInCalendar()) {
					continue;
				} 

				long taskEventTime = taskEvent.getStartTime();
				if ((resultTaskEvent == null)
						|| (taskEventTime < resultTime)) {
					resultTaskEvent = taskEvent;
					resultTime = taskEventTime;
				}
			}
		}
		return resultTaskEvent;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 *  Find the latest undone event in the calendar
	 * @return
	 */
	public TaskEvent getLatestTask() {

		TaskEvent resultTaskEvent = null;
		synchronized (mEventInfos) {
			// As in getSoonestTask, the first candidate is always taken and later ones replace it
			// only with a strictly later start.
			long resultTime = 0;
			for (int i = 0, size = mEventInfos.size(); i < size; i++) {
				TaskEvent taskEvent = mEventInfos.get(i);

				// ignore done & out-of-calendar tasks
				if (taskEvent.isDone() 
						|| !taskEvent.isInCalendar()) {
					continue;
				} 

				long taskEventTime = taskEvent.getStartTime();
				if ((resultTaskEvent == null)
						|| (taskEventTime > resultTime)) {
					resultTaskEvent = taskEvent;
					resultTime = taskEventTime;
				}
			}
		}
		return resultTaskEvent;
	}

	// --------------------------------------------------------------------------------------------
	public void moveTaskAfterOther(Context context, TaskEvent task, Long afterTaskId) {

		ContentResolver resolver = context.getContentResolver();

		// The order is changed through TasksContract.Order in the provider; the cache is not
		// touched here.
		TasksContract.Order.move(resolver, task.getTaskId(), afterTaskId);
	}

	// --------------------------------------------------------------------------------------------
	public void moveTaskAfterOther(Context context, long taskId, Long afterTaskId) {
		ContentResolver resolver = context.getContentResolver();

		// Same as the overload above, for callers holding only an id.
		TasksContract.Order.move(resolver, taskId, afterTaskId);
	}

	// --------------------------------------------------------------------------------------------
	public boolean mergeWithEditEvent(Context context, TaskEvent event) {
		boolean isOK = false;

		synchronized (mEventInfos) {
			for (int i = 0; i < mEventInfos.size(); i++) {
				EventInfo eventInfo = mEventInfos.get(i);
				// Matches by TaskEvent.equals; only the first match is replaced, and false is
				// returned when none is cached.
				if (event.equals(eventInfo)) {
					if (event.isFloating()) {
						long taskDuration = event.getTaskDuration();
						long start = eventInfo.getStartTime();
						// A floating edited task keeps the start the cache has for it and is given
						// its own duration. Example: cached start 14:00 and a duration of 30
						// minutes give 14:00 to 14:30.
						event.updateStartAndStop(context, start, start + taskDuration);
					}
					mEventInfos.setElementAt(event, i);
					isOK = true;
					break;
				}				
			}
		}

		return isOK;
	}

	// --------------------------------------------------------------------------------------------
	public TaskEvent getCachedTask(long taskId) {
		synchronized (mEventInfos) {
			for (int i = 0; i < mEventInfos.size(); i++) {
				TaskEvent event = mEventInfos.get(i);
				// Linear scan; the first cached task with this id is returned, or null when none
				// is cached.
				if (event.getTaskId() == taskId) {
					return event;
				}				
			}
		}
		return null;
	}

	// --------------------------------------------------------------------------------------------
	// read the task from the provider and not from local cache
	public TaskEvent readTask(Context context, long taskId) {
		TaskEvent event = null;
		ContentResolver resolver = context.getContentResolver();

		// Only the first instance row is used; null when there is none or createTask rejects it.
		Cursor cursor = TasksContract.Instances.queryByTaskId(resolver, TASK_INSTANCE_PROJECTION, taskId, true);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				event = createTask(context, cursor);
			}
			cursor.close();
		}

		return event;
	}

	// --------------------------------------------------------------------------------------------
	public Vector<TaskEvent> readChildren(Context context, long parentId) {
		Vector<TaskEvent> children = new Vector<TaskEvent>();

		// A null context yields an empty list without querying.
		if (context == null) {
			return children;
		}

		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = TasksContract.Tasks.queryChildren(resolver, TASK_EVENT_PROJECTION, parentId);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				TaskEvent child = createTask(context, cursor);
				// Rows createTask rejects are left out.
				if (child != null) {
					children.add(child);
				}
			}
			cursor.close();
		}

		return children;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 * Creates the next repeating task based on the given task.
	 * The new task is saved and the children of the given task are copied to it.
	 * @param context
	 * @return the new task, or null if the task does not repeat
	 */
	public TaskEvent createNextRepeatingTask(Context context, TaskEvent task) {
		String repeatingRule = task.getRepeatingRule();

		// A null or empty rule means no repeat, and nothing is created or saved.
		if (repeatingRule == null 
				|| repeatingRule.isEmpty()) {
			return null;
		}

		TaskEvent nextTask = task.createNextOccurence(context);

		Resources resources = context.getResources();
		// Borrowed from Pool and returned once the new dates are computed.
		TimeCursor cToDueDate = (TimeCursor) Pool.getObject(TimeCursor.class);

		long startDate = task.getStartTime();

		// The date to advance from: the slot start for a fixed task, else the old deadline for
		// deadline-based repeats, else the date the old task was done.
		if (nextTask.isFixed()) {

			cToDueDate.copyFrom(task.getFixedTimeStart());

		} else {

			if(nextTask.isRepeatBasedOnDeadline()) {
				cToDueDate.copyFrom(task.getDeadlineTime());
			} else {
				cToDueDate.copyFrom(task.getDoneDate());
			}
		}

		// Advances by one period of the rule; the checks run in this order and the first match
		// wins, while a rule matching none leaves the date unchanged.
		if (EventRecurrence.isDaily(repeatingRule, resources)) {
			cToDueDate.addDays(1);
		}
		else if (EventRecurrence.isWeekly(repeatingRule, resources, startDate)) {
			cToDueDate.addDays(7) ; 
		}
		else if (EventRecurrence.isMonthlyDay(repeatingRule, resources, startDate)) {
			cToDueDate.add(Calendar.MONTH, 1);
		}
		else if (EventRecurrence.isMonthlyWeekDay(repeatingRule, resources, startDate)) {
			// Keeps the weekday and its ordinal in the month. Example: the 3rd Tuesday of March
			// becomes the 3rd Tuesday of April, since both values are read before the month is
			// added and then set back.
			int weekDayIndex = cToDueDate.get(Calendar.DAY_OF_WEEK);
			int weekDay = cToDueDate.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			cToDueDate.add(Calendar.MONTH, 1);
			cToDueDate.set(Calendar.DAY_OF_WEEK, weekDayIndex);
			cToDueDate.set(Calendar.DAY_OF_WEEK_IN_MONTH, weekDay);
		}
		else if(EventRecurrence.isYearly(repeatingRule, resources, startDate)){
			cToDueDate.add(Calendar.YEAR, 1);
		}

		Long nextHardDeadline = null;
		long nextBeginTask;

		if (nextTask.isRepeatBasedOnDeadline()) {
			if (nextTask.isRepeatScheduleAsap()) {
				// based on deadline of the edited task and repeat=ASAP:
				// begin as soon as possible
				cToDueDate.setToNextWorkHourStop(context);
				// Example: a weekly task due Friday gets its next deadline from the following
				// Friday moved to a work-hour stop, while its begin is the next work-hour start
				// counted from now.
				nextHardDeadline = cToDueDate.getTimeInMillis();

				cToDueDate.setNow();
				cToDueDate.setToNextWorkHourStart(context);
				nextBeginTask = cToDueDate.getTimeInMillis();
			}
			else {
				// based on deadline of the edited task and repeat=offset:
				// set new deadline to the next due date
				// set new start date to the due date minus the offset
				cToDueDate.setToNextWorkHourStop(context);
				nextHardDeadline = cToDueDate.getTimeInMillis();

				// The repeat offset is subtracted as a long, so the new begin is
				// the next due date pulled back by that offset and then moved back to the start of
				// a work-hour period.
				cToDueDate.setTimeInMillis(cToDueDate.getTimeInMillis() - nextTask.getRepeatSchedule());
				cToDueDate.setToPreviousWorkHourStart(context);
				nextBeginTask = cToDueDate.getTimeInMillis();
			}
		} 
		else {
			// based on done date of the edited task:
			//    set new start date to the next date
			//    set new deadline(if) keeping the begin/deadline gap
			cToDueDate.setToNextWorkHourStart(context);
			nextBeginTask = cToDueDate.getTimeInMillis();

			// A deadline of 0 means the old task had none, so nextHardDeadline stays null and the
			// new task gets no deadline.
			long td = task.getDeadlineTime();

			if (td > 0) {
				long taskBegin = task.getBeginLineTime();
				// Without a begin line the gap to the deadline is measured from the done date.
				if (taskBegin == 0) {
					taskBegin = task.getDoneDate();
				}

				// Example: done Monday 10:00 with no begin line and a deadline of Wednesday 17:00
				// give a gap of 2 days 7 hours; a new begin of Tuesday 9:00 gives Thursday 16:00,
				// and the hour is then set back to the old deadline's 17:00.
				cToDueDate.setTimeInMillis(task.getDeadlineTime() - taskBegin + nextBeginTask);
				cToDueDate.setHour(task.getDeadlineHour(), task.getDeadlineMinute(), 0, 0);

				nextHardDeadline = cToDueDate.getTimeInMillis();
			}
		}

		// Returned to the pool once its last value has been read.
		Pool.recycleObject(cToDueDate);

		if (nextTask.isFixed()) {
			long startTime = task.getFixedTimeStart();
			// The new slot starts at the new begin and keeps the old slot's length; a fixed task
			// gets no begin line or deadline here.
			nextTask.setFixedTime(
					nextBeginTask, 
					nextBeginTask + (task.getFixedTimeStop() - startTime));
		} 
		else {
			nextTask.updateBeginLine(context, nextBeginTask);
			if (nextHardDeadline != null) {
				nextTask.updateDeadline(nextHardDeadline);
			} 
			else {
				nextTask.removeDeadline();
			}
		}

		long originalTaskId = task.getTaskId();
		long originalTaskListId = task.getTaskListId();
		// Saved without a toast; the returned id becomes the parent of the copied children.
		long nextTaskId = saveTask(context, nextTask, false);

		Vector<TaskEvent> children = readChildren(context, originalTaskId);
		for(int i = 0; i < children.size(); i++) {
			TaskEvent child = children.get(i);
			// Each child is saved anew under the new task: id 0 makes the save a creation, the
			// child takes the original's list and is marked not done.
			child.setTaskId(0);
			child.setTaskListId(originalTaskListId);
			child.setParentTaskId(nextTaskId);
			child.setDoneStatus(0);
			child.save(context, false);
		}

		return nextTask;
	}

	// --------------------------------------------------------------------------------------------
	public long getDateFromProvider(Context context, long taskId) {
		// Read the start time of the task's first instance
		ContentResolver resolver = context.getContentResolver();

		String[] projection = new String[] { "_id", "tiDateStart" };

		long startTime	= 0;
		// Only the first instance counts; 0 is returned when there is none or its start is NULL.
		Cursor instanceCursor = TasksContract.Instances.queryByTaskId(resolver, projection, taskId, true);
		if (instanceCursor != null) {
			if (instanceCursor.moveToNext()) {
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorLongToContentValues(instanceCursor, "tiDateStart", contentValues);
				Long time = contentValues.getAsLong("tiDateStart");
				if (time != null) {
					startTime = time.longValue();
				}
			}

			instanceCursor.close();
		}

		return startTime;
	}

	// --------------------------------------------------------------------------------------------	
	/**
	 * create a task with text, action and contact, then save it
	 * @return the task id
	 */
	public long createAndSaveNewTask(Context context, 
			String description, 
			ActionInfo actionInfo,
			ContactInfo emailtarget) {

		long duration;
		long startTime;
		long stopTime;
		String title = description;
		long doneDate = 0;
		ContactInfo contact = emailtarget;

		// compute dates
		TimeCursor cToDaySlot = (TimeCursor) Pool.getObject(TimeCursor.class);
		// The task is placed today at the start of work hours and lasts one hour.
		cToDaySlot.setNow();
		cToDaySlot.setHour(cToDaySlot.getWorkHourStart(), 0, 0, 0);

		startTime = cToDaySlot.getTimeInMillis();

		stopTime = startTime + TimeCursor.MILLISECONDS_PER_HOUR; // 1 hour
		duration = stopTime - startTime;

		Pool.recycleObject(cToDaySlot);

		Long taskListId = TasksContract.Settings.getDefaultTaskListId(context.getContentResolver());

		// Create the task, then save it
		TaskEvent task = new TaskEvent(context, startTime, stopTime, doneDate, title, "", taskListId, 0, true, duration, 0);

		if (actionInfo != null) {
			task.setTaskAction(actionInfo);
		}
		if (contact != null) {
			task.setTaskContact(contact);
		}

		return saveTask(context, task, true);
	}

	// --------------------------------------------------------------------------------------------
	public void readTaskLists(Context context) {
		// A freshly read list replaces the old one as a whole rather than editing the vector in
		// place.
		mTaskLists = TaskListInfo.readTaskLists(context);
	}

	// --------------------------------------------------------------------------------------------
	public Vector<TaskListInfo> getTaskLists(boolean adminRightOnly, boolean syncOnOnly, boolean visibleOnly) {
		// The reference is read once, so the loop works on one list even if readTaskLists replaces
		// it meanwhile.
		Vector<TaskListInfo> taskLists = mTaskLists;

		Vector<TaskListInfo> reallyInTaskList = new Vector<TaskListInfo>();
		if (taskLists != null){ 
			for (int itl = 0; itl < taskLists.size(); itl++) {
				TaskListInfo taskList = taskLists.get(itl);
				// Each flag, when true, adds one filter; with all three false every list is
				// returned. adminRightOnly keeps lists whose access level is 500 or more.
				if ((!syncOnOnly || taskList.isSynced())
						&& (!visibleOnly || taskList.isVisible())
						&& (!adminRightOnly || (taskList.getAccessLevel() >= 500))) {
					reallyInTaskList.add(taskList);
				}
			}
		}
		return reallyInTaskList;
	}

	// --------------------------------------------------------------------------------------------
	public TaskListInfo getTaskListInfo(long taskListId) {
		Vector<TaskListInfo> taskLists = mTaskLists;

		// Null when no lists have been read; otherwise the first list with this id, or null.
		if (taskLists == null) {
			return null;
		}

		for (int itl = 0; itl < taskLists.size(); itl++) {
			TaskListInfo taskList = taskLists.get(itl);
			if (taskList.getId() == taskListId) {
				return taskList;
			}
		}
		return null;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 *  Read today's tasks
	 * @deprecated
	 */
	@Deprecated
	public Vector<TaskEvent> readTasksToday(Context context, boolean isDoneMarked) {
		// Compute today begin / end
		TimeCursor cToDueDate = (TimeCursor) Pool.getObject(TimeCursor.class);
		cToDueDate.setNow();
		cToDueDate.setHour(0, 0, 0, 0);
		long startTime = cToDueDate.getTimeInMillis();

		cToDueDate.addDays(1);
		// The window runs from today's midnight to tomorrow's midnight; isDoneMarked picks the
		// future query instead of the plain one.
		long stopTime = cToDueDate.getTimeInMillis(); 

		Pool.recycleObject(cToDueDate);

		Vector<TaskEvent> tasks = new Vector<TaskEvent>();
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();

		if (isDoneMarked) {
			cursor = TasksContract.Instances.queryForWidgetForFuture(resolver, TASK_INSTANCE_PROJECTION, startTime, stopTime, true);
		} 
		else{
			cursor = TasksContract.Instances.queryForWidget(resolver, TASK_INSTANCE_PROJECTION, startTime, stopTime, true);
		}
		if (cursor != null) {
			while(cursor.moveToNext()) {
				TaskEvent event = createTask(context, cursor);
				if (event != null) {
					tasks.add(event);
				}		
			}
			cursor.close();
		}

		return tasks;
	}

	public Vector<TaskEvent> readTasksToday(Context context) {
		// Compute today begin / end
		TimeCursor cToDueDate = (TimeCursor) Pool.getObject(TimeCursor.class);
		cToDueDate.setNow();
		cToDueDate.setHour(0, 0, 0, 0);
		long startTime = cToDueDate.getTimeInMillis();

		cToDueDate.addDays(1);
		// This version ends the window one millisecond past tomorrow's midnight, where the
		// deprecated one stops at midnight exactly.
		long stopTime = cToDueDate.getTimeInMillis() +1;

		Pool.recycleObject(cToDueDate);

		Vector<TaskEvent> tasks = new Vector<TaskEvent>();
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();

		cursor = TasksContract.Instances.queryForWidget(resolver, TASK_INSTANCE_PROJECTION, startTime, stopTime, true);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				TaskEvent event = createTask(context, cursor);
				if (event != null) {
					tasks.add(event);
				}		

			}
			cursor.close();
		}

		return tasks;
	}

	// --------------------------------------------------------------------------------------------
	public Long readTaskOrder(Context context, long taskId) {
		// Null when the task has no row or the column is absent; a NULL order reads back as 0
		// through getLong.
		Long taskPosition = null;
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] {"taskOrder"};
		Cursor cursor = TasksContract.Tasks.queryByTaskId(contentResolver, projection, taskId);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int orderIndex = cursor.getColumnIndex("taskOrder");
				if (orderIndex >= 0) {
					taskPosition = cursor.getLong(orderIndex);
				}
			}
			cursor.close();
		}

		if (Debug.isLoggableDebug(LogType.TASK)) {
			Debug.log(LogType.TASK, "TaskRequestManager readTaskOrder for task " + taskId + " = " + taskPosition);
		}

		return taskPosition;
	}

	// --------------------------------------------------------------------------------------------
	public boolean writeTaskOrder(Context context, long taskId, Long taskPosition) {
		// A null position is refused without touching the provider.
		if (taskPosition == null) {
			return false;
		}

		boolean bOK = false;
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues contentValues = new ContentValues();
		contentValues.put("taskOrder", taskPosition);

		Uri taskUri = ContentUris.withAppendedId(TasksContract.Tasks.CONTENT_URI, taskId);
		int count = contentResolver.update(taskUri, contentValues, null, null);
		// Success means at least one row was updated; an unknown task id gives false.
		if (count != 0) {
			bOK = true;
		} 

		if (Debug.isLoggableDebug(LogType.TASK)) {
			Debug.log(LogType.TASK, "TaskRequestManager writeTaskOrder for task " + taskId + " = " + taskPosition + ", success = " + bOK);
		}

		return bOK;
	}

	// --------------------------------------------------------------------------------------------
	public boolean writeNewTitle(Context context, TaskEvent event) {
		String title =  event.getTitle();
		long taskId = event.getTaskId();

		boolean bOK = false;
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues contentValues = new ContentValues();
		// Only the title column is written, so the rest of the row is left as stored.
		contentValues.put("title", title);

		Uri taskUri = ContentUris.withAppendedId(TasksContract.Tasks.CONTENT_URI, taskId);
		int count = contentResolver.update(taskUri, contentValues, null, null);
		if (count != 0) {
			bOK = true;
		} 

		if (Debug.isLoggableDebug(LogType.TASK)) {
			Debug.log(LogType.TASK, "TaskRequestManager writeNewTitle for task " + taskId + " = " + title + ", success = " + bOK);
		}

		return bOK;
	}

	// --------------------------------------------------------------------------------------------
	public String readActionUrl(Context context, TaskEvent event) {
		String actionUrl = null;

		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] {"properties"};
		Cursor cursor = TasksContract.Tasks.queryByTaskId(contentResolver, projection, event.getTaskId());
		String propertyString = null;
		JSONObject jO;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int propertyIndex = cursor.getColumnIndex("properties");
				if (propertyIndex >= 0) {
					propertyString = cursor.getString(propertyIndex);
					// Any JSON error, including a missing actionUrl key (getString throws), leaves
					// the result null.
					if (propertyString != null)
						try {
							jO = new JSONObject(propertyString);
							actionUrl = jO.getString("actionUrl"); //$NON-NLS-1$
						} catch (JSONException e) {
							// field is not JSON formatted
						}
				}
			}
			cursor.close();
		}
		return actionUrl;
	}

	// --------------------------------------------------------------------------------------------
	public String readMailUrl(Context context, TaskEvent event) {
		String actionUrl = null;

		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] {"properties"};
		Cursor cursor = TasksContract.Tasks.queryByTaskId(contentResolver, projection, event.getTaskId());
		String propertyString = null;
		JSONObject jO;
		JSONObject gO;
		JSONArray lO;
		JSONObject lOI;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int propertyIndex = cursor.getColumnIndex("properties");
				if (propertyIndex >= 0) {
					propertyString = cursor.getString(propertyIndex);
					if (propertyString != null)
						try {
						// Walks properties to the adapter's object, its links array and the link
						// of the first entry; a missing step or an empty array throws
						// JSONException and the result stays null.
						jO = new JSONObject(propertyString);
						gO = jO.getJSONObject("com.ixvoria.tasks.adapter.google"); //$NON-NLS-1$
						lO = gO.getJSONArray("links");  //$NON-NLS-1$
						lOI =lO.getJSONObject(0);
						actionUrl = lOI.getString("link");	 //$NON-NLS-1$
						} catch (JSONException e) {
							// field is not JSON formatted
						}
				}
			}
			cursor.close();
		}
		return actionUrl;
	}

	// --------------------------------------------------------------------------------------------
	public Vector<TaskEvent> readIntervalTask(Context context, long minDate, long maxDate) {

		Vector<TaskEvent> tasks = new Vector<TaskEvent>();

		// Uses the future-aware widget query with its flag true over minDate to maxDate; rows
		// createTask rejects are skipped.
		Cursor cursor = TasksContract.Instances.queryForWidgetForFuture(context.getContentResolver(), 
				TASK_INSTANCE_PROJECTION, 
				minDate, 
				maxDate, 
				true);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				TaskEvent event = createTask(context, cursor);
				if (event != null) {
					tasks.add(event);
				}		
			}
			cursor.close();
		}

		return tasks;
	}

	// --------------------------------------------------------------------------------------------
	public Vector<TaskEvent> getPastOrLateTasks() {
		Vector<TaskEvent> pastEvents = new Vector<TaskEvent>();
		GregorianCalendar gC = new GregorianCalendar();
		long now = gC.getTimeInMillis();

		synchronized (mEventInfos) {
			for (int i = 0, size = mEventInfos.size(); i < size; i++) {
				TaskEvent event = mEventInfos.get(i);
				// Fixed tasks count once their slot has ended, others once a non-zero deadline has
				// passed; a task without a deadline is never added.
				if (event.isFixed()) {
					long fixedTimeStop = event.getFixedTimeStop();
					if (fixedTimeStop < now) {
						pastEvents.add(event);
					}
				} else {
					long deadline = event.getDeadlineTime();
					if ((deadline != 0)
							&& (deadline < now)) {
						pastEvents.add(event);
					}
				}
			}
		}
		return pastEvents;
	}

	// --------------------------------------------------------------------------------------------
	// Compare task by date in minutes
	private static class CompareTaskByUrgency implements Comparator<TaskEvent> {
		@Override
		public int compare(TaskEvent lhs, TaskEvent rhs) {
			long lhsSignificantTime = lhs.isFixed() ? lhs.getFixedTimeStart() : lhs.getDeadlineTime();
			long rhsSignificantTime = rhs.isFixed() ? rhs.getFixedTimeStart() : rhs.getDeadlineTime();
			// The key is the slot start for fixed tasks and the deadline otherwise, and the
			// difference is cut to whole minutes. Example: keys 90 s apart compare as 1, keys 30 s
			// apart as 0 and so count as equal.
			long compare = (lhsSignificantTime - rhsSignificantTime) / TimeCursor.MILLISECONDS_PER_MINUTE;
			return (int) compare; 
		}	
	}

	// --------------------------------------------------------------------------------------------
	public Vector<TaskEvent> getUrgentAndPastTasks() {
		Vector<TaskEvent> events = new Vector<TaskEvent>();

		synchronized (mEventInfos) {
			for (int i = 0, size = mEventInfos.size(); i < size; i++) {
				TaskEvent event = mEventInfos.get(i);
				if (event.isFixed()) {
					// Fixed tasks are taken only when late, others when urgent or late.
					if (event.isFixedLate()) {
						events.add(event);
					}
				} else {
					if (event.taskIsUrgent() || event.taskIsLate()) {
						events.add(event);
					}
				}
			}
		}

		// Earliest key first; Collections.sort is stable, so tasks within the same minute keep
		// their cache order.
		Collections.sort(events, new CompareTaskByUrgency());

		return events;
	}

	// --------------------------------------------------------------------------------------------
	public Vector<TaskEvent> getAllTasksForTaskCenter() {
		Vector<TaskEvent> events = new Vector<TaskEvent>();

		synchronized (mEventInfos) {
			// The copy is made under the lock; the returned vector belongs to the caller but holds
			// the same TaskEvent objects as the cache.
			events.addAll(mEventInfos);
		}

		return events;
	}

	// --------------------------------------------------------------------------------------------
	public boolean isFloatingTaskFirst(long taskId) {
		long lastNow = TimeCursor.getNow();

		// Starts from the earliest undone in-calendar task starting at or after now; true only if
		// the first non-fixed task reached has this id.
		TaskEvent beforeEvent = getTaskAfterDate(lastNow, true);
		if (beforeEvent == null) {
			return false;
		}

		// skip fixed tasks
		while (beforeEvent.isFixed()) {
			// Each fixed task is stepped over by searching again from its stop time. Example: a
			// fixed task from 10:00 to 11:00 followed by a floating one at 11:00 makes the
			// floating one first.
			beforeEvent = getTaskAfterDate(beforeEvent.getStopTime(), true);
			if (beforeEvent == null) {
				return false;
			}
		}

		return beforeEvent.getTaskId() == taskId;
	}

	// --------------------------------------------------------------------------------------------
	public TaskEvent getNextUrgentTask(Context context) {
		TaskEvent resultTaskEvent = null;

		// calculate the end of the warning period
		TimeCursor cur = (TimeCursor) Pool.getObject(TimeCursor.class);

		// This is the end of the urgent period and the beginning of tomorrow
		cur.setNow();
		cur.setHour(0, 0, 0, 0);
		cur.addDays(1);
		// watchLimit is tomorrow's midnight; after seven more days, dueBefore is one millisecond
		// before that later midnight.
		long watchLimit = cur.getTimeInMillis();

		// This is the end of the next urgent week
		cur.addDays(7);
		long now = System.currentTimeMillis();
		long dueBefore = cur.getTimeInMillis() -1;

		Pool.recycleObject(cur);

		ContentResolver resolver = context.getContentResolver();

		// read all the tasks that have a due date within watch days and select 
		// the one with smallest time to warning
		Cursor cursor  = TasksContract.Instances.queryByDueDate(resolver, TASK_INSTANCE_PROJECTION, now, dueBefore);
		long deadline = Long.MAX_VALUE;

		if (cursor != null) {
			while(cursor.moveToNext()) {
				TaskEvent taskEvent = createTask(context, cursor);
				if (taskEvent == null) {
					continue;
				}
				// The warning time is the deadline less the late offset, and the smallest wins,
				// with the first row kept on a tie. Example: a deadline in 3 days at 12:00 with a
				// 3-day offset warns today at 12:00.
				long timeDeadlineWarning = taskEvent.getDeadlineTime() - taskEvent.getMillisBeforeWarning();
				if (deadline > timeDeadlineWarning) {
					deadline = timeDeadlineWarning;
					resultTaskEvent = taskEvent;
				}
			}
			cursor.close();	
		}

		// The chosen task is returned only if its warning time falls before tomorrow; with no rows
		// deadline stays Long.MAX_VALUE and null is returned.
		if (deadline < watchLimit) {
			return resultTaskEvent;
		}

		return null;
	}

	// --------------------------------------------------------------------------------------------
	/**
	 * Getter for next late event
	 * 
	 * @param context
	 * @return
	 */
	public TaskEvent getNextLateTask(Context context) {
		TaskEvent resultTaskEvent = null;

		TimeCursor cur = (TimeCursor) Pool.getObject(TimeCursor.class);

		cur.setNow();
		cur.setHour(0, 0, 0, 0);
		cur.addDays(1);
		long startTime = System.currentTimeMillis();
		// The window runs from now to the start of tomorrow, excluded. Only the first row of the
		// query is used.
		long stopTime = cur.getTimeInMillis();

		Pool.recycleObject(cur);

		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = TasksContract.Instances.queryNextDeadline(resolver, TASK_INSTANCE_PROJECTION, startTime, stopTime);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// createTask returns null for a deleted or corrupt row, and then so does this
				// method.
				resultTaskEvent = createTask(context, cursor);
			}
			cursor.close();
		}

		return resultTaskEvent;
	}

	// --------------------------------------------------------------------------------------------
	/** 
	 * Getter for the task to be watched
	 * 
	 * @param context
	 */

	public TaskEvent getNextWatchTask(Context context) {
		TaskEvent firstTaskEvent;
		TaskEvent lateTaskEvent;

		firstTaskEvent = getNextUrgentTask(context);
		lateTaskEvent = getNextLateTask(context);

		// When both exist, the urgent task wins if its warning time is strictly before the late
		// task's deadline; on equality the late task is returned.
		if (firstTaskEvent == null) {
			return lateTaskEvent;
		}

		else if (lateTaskEvent == null) {
			return firstTaskEvent;
		}

		else if (firstTaskEvent.getDeadlineTime() - firstTaskEvent.getMillisBeforeWarning() < lateTaskEvent.getDeadlineTime()) {
			return firstTaskEvent;
		}

		else {
			return lateTaskEvent;
		}
	}

}
