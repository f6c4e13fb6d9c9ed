/*
 * Holds one task as a calendar event: its begin line and deadline, its fixed or floating
 * placement, its done state, its repeat settings and its links to a task list, parent task, action
 * and contact. Each of the begin line and the deadline is kept both as raw millis and as cached
 * day id, hour and minute, filled through a pooled TimeCursor, so the getters can read them
 * without reconverting. The emergency level (NORMAL, URGENT, LATE) is cached and recomputed by
 * every setter that changes the deadline, warning days, duration or start and stop. Saving,
 * deleting, icons and list lookups go through the TaskRequestManager from SharedInstances.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.tasksprovider.utils.RepeatInfo;

import java.util.Calendar;

public class TaskEvent extends EventInfo {
	public enum TaskEmergency {
		NORMAL, URGENT, LATE
	};
	/**
	 * Zero means the task has not been saved yet; isNew and createNextOccurence rely on this.
	 */
	private long mTaskId;
	private long mBeginLineTime; // in millis
	private int mBeginlineDayId;
	private int mBeginLineHour;
	private int mBeginLineMinute;
	private long mDeadlineTime; // in millis
	private int mDeadlineDayId;
	private int mDeadLineHour;
	private int mDeadLineMinute;
	private long mTaskDuration;
	private int mDayBeforeWarning;
	private TaskEmergency mTaskEmergency;
	private int mDoneStatus;
	private long mDoneDate;
	private boolean mInCalendar;
	private Long mTaskListId;
	private ActionInfo mAction;
	private ContactInfo mContact;
	private long mLinkedEvent;
	private long mFixedTimeStart;
	private long mFixedTimeStop;
	/**
	 * False marks a floating task whose start can move; true pins it to mFixedTimeStart and
	 * mFixedTimeStop.
	 */
	private boolean mFixed;
	private Long mParentTaskId;
	private RepeatInfo mRepeatInfo;
	private Long mRepeatId;
	private Long mRepeatSyncId;
	private String mDescMimeType;

	@Override
	protected void copyFrom(EventInfo src) {
		super.copyFrom(src);
		TaskEvent srcTask = src.getTaskEvent();
		if (srcTask == null) {
			return;
		}

		this.mTaskId = srcTask.mTaskId;
		this.mBeginLineTime = srcTask.mBeginLineTime;
		this.mBeginlineDayId = srcTask.mBeginlineDayId;
		this.mBeginLineHour = srcTask.mBeginLineHour;
		this.mBeginLineMinute = srcTask.mBeginLineMinute;
		this.mDeadlineTime = srcTask.mDeadlineTime;
		this.mDeadlineDayId = srcTask.mDeadlineDayId;
		this.mDeadLineHour = srcTask.mDeadLineHour;
		this.mDeadLineMinute = srcTask.mDeadLineMinute;
		this.mTaskDuration = srcTask.mTaskDuration;
		this.mInCalendar = srcTask.mInCalendar;
		this.mAction = srcTask.mAction;
		this.mContact = srcTask.mContact;
		this.mDoneStatus = srcTask.mDoneStatus;
		this.mDoneDate = srcTask.mDoneDate;
		this.mTaskEmergency = srcTask.mTaskEmergency;
		this.mFixed = srcTask.mFixed;
		this.mLinkedEvent = srcTask.mLinkedEvent;
		this.mDayBeforeWarning = srcTask.mDayBeforeWarning;
		this.mFixedTimeStart = srcTask.mFixedTimeStart;
		this.mFixedTimeStop = srcTask.mFixedTimeStop;
		this.mTaskListId = srcTask.mTaskListId;
		this.mParentTaskId = srcTask.mParentTaskId;
		this.mDescMimeType = srcTask.mDescMimeType;
		this.mRepeatInfo = srcTask.mRepeatInfo;
		this.mRepeatId = srcTask.mRepeatId;
		this.mRepeatSyncId = srcTask.mRepeatSyncId;

	}
	
	@Override
	public long getUniqueId() {
		return mTaskId;
	}
	
	@Override
	public ActionInfo getAction() {
		return getTaskAction();
	}
	
	@Override
	public ContactInfo getContact() {
		return getTaskContact();
	}

	@Override
	public int getColor(boolean closed) {
		return DisplayHelper.getTaskBgColor(closed);
	}
	
	public int getEmergencyColor() {
		// LATE and any unmatched value both fall to the late skin color.
		switch(this.mTaskEmergency) {
		case NORMAL:
			return CustomSkinSetter.CssElement.TaskBgColor_Normal.getValue();
		case URGENT:
			return CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue();
		case LATE:
		default:
			return CustomSkinSetter.CssElement.TaskBgColor_Late.getValue();
		}
	}
	

	@Override
	public boolean isNew() {
		return mTaskId == 0L;
	}
	
	public final boolean allowSubTasks(Context context) {
		TaskListInfo taskListInfo = getTaskListInfo(context);
		return (taskListInfo != null) && taskListInfo.allowSubTasks();
	}
	
	public final void setDescMimeType(String descMimeType) {
		mDescMimeType = descMimeType;
	}
	
	public final boolean isDescriptionTextMimeType() {
		// A missing, empty or "text/plain" type all count as plain text.
		return (mDescMimeType == null) || (mDescMimeType.isEmpty()) || mDescMimeType.equals("text/plain");
	}

	public final boolean isDescriptionHMTLMimeType() {
		return (mDescMimeType != null) && mDescMimeType.equals("application/xhtml+xml");
	}

	
	public final String getDescMimeType() {
		return mDescMimeType;
	}

	public long getBeginLineTime() {
		return mBeginLineTime;
	}

	public int getBeginLineDayId() {
		return mBeginlineDayId;
	}

	public long getDeadlineTime() {
		return mDeadlineTime;
	}

	public void setTaskListId(Long taskListId) {
		mTaskListId = taskListId;
	}

	public Long getTaskListId() {
		return mTaskListId;
	}
	
	public long getTaskListIdValue() {
		// Maps a task with no list to -1 so callers can use a primitive.
		return (mTaskListId != null ? mTaskListId : -1);
	}

	public void setParentTaskId(Long parentTaskId) {
		mParentTaskId = parentTaskId;
	}

	public Long getParentTaskId() {
		return mParentTaskId;
	}
	
	public long getParentTaskIdValue() {
		return (mParentTaskId != null ? mParentTaskId : -1);
	}

	public void setTaskId(long taskId) {
		mTaskId = taskId;
	}

	public long getTaskId() {
		return mTaskId;
	}

	public int getDeadlineDayId() {
		return mDeadlineDayId;
	}

	public boolean isDeployable() {
		// Only floating tasks that have a deadline qualify.
		return mDeadlineTime > 0 && isFloating();
	}

	public int getDeadlineHour() {
		return mDeadLineHour;
	}

	public int getDeadlineMinute() {
		return mDeadLineMinute;
	}

	public void setInCalendar(boolean b) {
		mInCalendar = b;
	}

	public boolean isInCalendar() {
		return mInCalendar;
	}

	public long getTaskDuration() {
		return mTaskDuration;
	}

	public TaskEmergency getTaskEmergency() {
		return mTaskEmergency;
	}

	public float getTaskDeadlinePercent() {
		// Gives the deadline's position within its day as a fraction: 18:30 gives 18/24 + 30/1440
		// = 0.75 + 0.0208 = 0.7708.
		return mDeadLineHour / 24f + mDeadLineMinute / 1440f;
	}

	public float getTaskBeginLinePercent() {
		return mBeginLineHour / 24f + mBeginLineMinute / 1440f;
	}

	public int getBeginLineHour() {
		return mBeginLineHour;
	}

	public int getBeginLineMinute() {
		return mBeginLineMinute;
	}

	public void setLinkedEventId(long event) {
		mLinkedEvent = event;
	}

	public long getLinkedEventId() {
		return mLinkedEvent;
	}
	
	private ActionInfo getTaskAction() {
		return mAction;
	}
	
	public ContactInfo getTaskContact() {
		return mContact;
	}

	public void setDoneStatus(int doneStatus) {
		mDoneStatus = doneStatus;
	}

	public int getDoneStatus() {
		return mDoneStatus;
	}

	public boolean isDone() {
		return mDoneStatus == 1;
	}

	public void setDoneDate(long doneDate) {
		mDoneDate = doneDate;
	}

	public long getDoneDate() {
		return mDoneDate;
	}
	
	public void setFixed(boolean fixed) {
		mFixed = fixed;
	}
	
	public boolean isFixed() {
		return mFixed;
	}
	
	public boolean isFloating() {
		return !mFixed;
	}
	
	public void setFixedTime(long start, long stop) {
		mFixedTimeStart = start;
		mFixedTimeStop = stop;
	}
	
	public long getFixedTimeStart() {
		return mFixedTimeStart;
	}
	
	public long getFixedTimeStop() {
		return mFixedTimeStop;
	}
	
	public boolean isFixedLate() {
		// A fixed task is late once its pinned start lies before the event's current start time.
		return mFixed && (mFixedTimeStart < mStartTime);
	}
	
	public boolean isFloatingLate() {
		return !mFixed && (mTaskEmergency == TaskEmergency.LATE);
	}
	
	public void setAsDone() {
		// Records the completion time before the status so the done date matches the moment it was
		// marked.
		setDoneDate(TimeCursor.getNow());
		setDoneStatus(1);
	}
	
	public boolean isRepeating(Context context) {
		return checkRepeatingInfo();
	}
	
	private boolean checkRepeatingInfo() {
		return (mRepeatInfo != null) && mRepeatInfo.isRepeating();
	}
	
	public boolean isRepeatBasedOnDeadline() {
		return checkRepeatingInfo() && (mRepeatInfo.getBasedOn() == RepeatInfo.BasedOn.DEADLINE);
	}
	
	public boolean isRepeatScheduleAsap() {
		// A repeating task with no schedule is treated as "as soon as possible".
		return checkRepeatingInfo() && (mRepeatInfo.getSchedule() == null);
	}
	
	public Long getRepeatSchedule() {
		return checkRepeatingInfo() ? mRepeatInfo.getSchedule() : null;
	}
	
	public void setRepeatBasedOnDeadline(boolean isBasedOnDeadline) {
		if (checkRepeatingInfo()) {
			mRepeatInfo.setBasedOn(isBasedOnDeadline ? RepeatInfo.BasedOn.DEADLINE : RepeatInfo.BasedOn.COMPLETION);
		}
	}
	
	public void setRepeatSchedule(Long newSchedule) {
		// The schedule is only stored for deadline-based repeats; for other tasks the call does
		// nothing.
		if (isRepeatBasedOnDeadline()) {
			mRepeatInfo.setSchedule(newSchedule);
		}
	}
	
	public void setRepeatInfo(RepeatInfo info) {
		// A non-repeating RepeatInfo is dropped so checkRepeatingInfo can test for null alone.
		if ((info != null) && info.isRepeating()) {
			mRepeatInfo = info;
		} else {
			mRepeatInfo = null;
		}
	}
	
	public String getRepeatingRule() {
		return checkRepeatingInfo() ? mRepeatInfo.getRRule() : null;
	}
	
	public void setRepeatingRule(String rRule) {
		// Unlike setRepeatInfo, this creates a RepeatInfo on demand and stores the rule whether or
		// not it makes the task repeat.
		if (mRepeatInfo == null) {
			mRepeatInfo = new RepeatInfo();
		}
		mRepeatInfo.setRRule(rRule);
	}
	
	public String getRepeatInfo() {
		return checkRepeatingInfo() ? mRepeatInfo.toString() : null;
	}
	
	public Long getRepeatSyncId() {
		return mRepeatSyncId;
	}
	
	public void setRepeatSyncId(Long repeatSyncId) {
		mRepeatSyncId = repeatSyncId;
	}
	
	public Long getRepeatId() {
		return mRepeatId;
	}
	
	public void setRepeatId(Long repeatId) {
		mRepeatId = repeatId;
	}
	
	public void setAsRepeating(Context context) {
		EventRecurrence recurrence = new EventRecurrence(context.getResources());
		recurrence.freq = 4;
		mRepeatInfo = new RepeatInfo();
		// A task with only a deadline repeats from that deadline; any task with a begin line, or
		// with no deadline, repeats from completion.
		if ((mBeginLineTime == 0) && (mDeadlineTime != 0)) {
			mRepeatInfo.setBasedOn(RepeatInfo.BasedOn.DEADLINE);
		} else {
			mRepeatInfo.setBasedOn(RepeatInfo.BasedOn.COMPLETION);
		}
		mRepeatInfo.setRRule(recurrence.toString());
	}

	public TaskEvent(Context context, long startTime, long stopTime,
			long deadline, String title, String description, Long taskListId,
			long taskId, boolean inCalendar, long duration, long beginLine) {
		super(context, EventType.TASK, startTime, stopTime, title, description);
		this.mTaskListId = taskListId;
		this.mDeadlineTime = deadline;
		this.mTaskId = taskId;
		
		// The cursor comes from Pool and goes back through recycleObject once the deadline and
		// begin line have been split into day id, hour and minute.
		TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		cursor.copyFrom(deadline);
		this.mDeadlineDayId = cursor.getDayId();
		this.mDeadLineHour = cursor.get(Calendar.HOUR_OF_DAY);
		this.mDeadLineMinute = cursor.get(Calendar.MINUTE);

		this.mTaskDuration = duration;
		this.mInCalendar = inCalendar;
		this.mBeginLineTime = beginLine;
		
		cursor.copyFrom(beginLine);
		this.mBeginlineDayId = cursor.getDayId();
		this.mBeginLineHour = cursor.get(Calendar.HOUR_OF_DAY);
		this.mBeginLineMinute = cursor.get(Calendar.MINUTE);
		// Must be set before computeTaskEmergency, which reads it; mFixed is still false here, so
		// a new task is judged as floating.
		this.mDayBeforeWarning = 2; // default value
		this.mTaskEmergency = computeTaskEmergency();
		this.mDoneStatus = 0;
		this.mDoneDate = 0;
		this.mFixedTimeStart = startTime;
		this.mFixedTimeStop = stopTime;
		
		Pool.recycleObject(cursor);
	}
	
	public TaskEvent(Context context, TaskEvent src) {
		super(context, EventInfo.EventType.TASK, src.mStartTime, src.mStopTime, src.mTitle, src.mDescription);
		copyFrom(src);
	}
	
	public TaskEvent createNextOccurence(Context context) {
		// The copy is given task id 0, so it is new and is saved as its own row with a cleared
		// done state.
		TaskEvent event = new TaskEvent(context, this); 
		event.setTaskId(0L);
		event.setDoneStatus(0);
		event.setDoneDate(0);
		// All occurrences point to the first task of the chain: if this task has no repeat id, its
		// own id becomes the group id.
		if (mRepeatId != null) {
			event.mRepeatId = mRepeatId;
		} else {
			event.mRepeatId = mTaskId;
		}
		event.mRepeatSyncId = mRepeatSyncId;
		
		return event;
	}

	public void setTaskDuration(long duration) {
		mTaskDuration = duration;
		this.mTaskEmergency = computeTaskEmergency();
	}
	
	public boolean updateBeginLine(Context context, long beginLine) {
		// Zero removes the begin line and clears its cached parts; nothing else moves.
		if (beginLine == 0) {
			mBeginLineTime = 0;
			mBeginlineDayId = 0;
			mBeginLineHour = 0;
			mBeginLineMinute = 0;
			return false;
		} else {
			TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
			cursor.setTimeInMillis(beginLine);
			mBeginLineTime = cursor.getTimeInMillis();
			mBeginLineHour = cursor.get(Calendar.HOUR_OF_DAY);
			mBeginLineMinute = cursor.get(Calendar.MINUTE);
			mBeginlineDayId = cursor.getDayId();
			Pool.recycleObject(cursor);
			if (mBeginLineTime > mStartTime) {
				long duration = mStopTime - mStartTime;
				updateStartAndStop(context, mBeginLineTime, mBeginLineTime + duration);
				return true;
			}
		}
		return false;
	}

	public void updateDeadline(long deadline) {
		TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		cursor.copyFrom(deadline);
		updateDeadline(cursor);
		Pool.recycleObject(cursor);
	}

	public void updateDeadline(TimeCursor dateBeginDay) {
		// Stores the cursor's exact time, and the emergency is recomputed against it.
		mDeadlineTime = dateBeginDay.getTimeInMillis();
        mDeadlineDayId = dateBeginDay.getDayId();
        mDeadLineHour = dateBeginDay.get(Calendar.HOUR_OF_DAY);
        mDeadLineMinute = dateBeginDay.get(Calendar.MINUTE);
		this.mTaskEmergency = computeTaskEmergency();
	}

	public void removeDeadline() {
		mDeadlineTime = 0;
		mDeadlineDayId = 0;
		mDeadLineHour = 0;
		mDeadLineMinute = 0;
		mTaskEmergency = computeTaskEmergency();
		// With no deadline left, a deadline-based repeat is switched to repeat from completion.
		setRepeatBasedOnDeadline(false);
	}

	private TaskEmergency computeTaskEmergency() {
		// Fixed tasks are judged only on their pinned start; floating tasks on how near the
		// deadline is to the start.
		if (mFixed) {
			if (isFixedLate()) {
				return TaskEmergency.LATE;
			} else {
				return TaskEmergency.NORMAL;
			}
		} else {
			if (mDeadlineTime == 0) {
				return TaskEmergency.NORMAL;
			}

			// A floating task scheduled to start after its deadline is already late.
			if (mStartTime > mDeadlineTime) {
				return TaskEmergency.LATE;
			}

			// Urgent when the start falls inside the warning window: with 2 warning days, a
			// deadline 36 hours after the start is under 48 hours, so URGENT; 72 hours gives
			// NORMAL.
			if ((mDeadlineTime - mStartTime) < (getDaysBeforeWarning() * TimeCursor.MILLISECONDS_PER_DAY)) {
				return TaskEmergency.URGENT;
			}

			return TaskEmergency.NORMAL;
		}
	}

	public boolean taskIsUrgent() {
		Debug.assertTrue(isTask());
		return mTaskEmergency == TaskEmergency.URGENT;
	}

	public boolean taskIsLate() {
		Debug.assertTrue(isTask());
		return mTaskEmergency == TaskEmergency.LATE;
	}

	public void setTaskAction(ActionInfo action) {
		mAction = action;
	}

	public void setTaskContact(ContactInfo contact) {
		mContact = contact;
	}

	public boolean equals(TaskEvent who) {
		if (who == null) {
			return false;
		} else {
			// Two tasks match by task id alone, so two unsaved tasks (both id 0) compare equal.
			return this.mTaskId == who.mTaskId;
		}
	}

	@Override
	public long getDebriefingDate() {
		// A fixed task is reviewed at its scheduled start, a floating one at the time it was
		// marked done.
		if (isFixed()) {
			return mStartTime;
		} else {
			return mDoneDate;
		}
	}
	
	@Override
	public long save(Context context, boolean readFromSrc) {
		SharedInstances sharedInstances = SharedInstances.get(context);
		if (sharedInstances != null) {
			TaskRequestManager taskRequestManager = sharedInstances
					.getTaskRequestManager();
			if (taskRequestManager != null) {
				// Returns what the manager returns; 0 means no manager was available and nothing
				// was written.
				return taskRequestManager.saveTask(context, this, readFromSrc);
			}
		}
		return 0;
	}
	
	@Override
	public long delete(Context context, boolean deleteChildren) {
		SharedInstances sharedInstances = SharedInstances.get(context);
		if (sharedInstances != null) {
			TaskRequestManager taskRequestManager = sharedInstances
					.getTaskRequestManager();
			if (taskRequestManager != null) {
				return taskRequestManager.deleteTask(context, this, deleteChildren);
			}
		}
		return 0;
	}

	public float getStartlinePercent() {
		TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		// Converts the raw begin line time afresh instead of using the cached hour and minute.
		cursor.setTimeInMillis(mBeginLineTime);
		float percent = cursor.get(Calendar.HOUR_OF_DAY) / 24f + cursor.get(Calendar.MINUTE)/1440f;
		Pool.recycleObject(cursor);
		
		return percent;
	}

	public boolean isMovable(long end) {
		// A floating task can move into a slot ending at end if it may already begin by then; a
		// begin line of 0 passes for any end from 0 on.
		return !isFixed() && (mBeginLineTime <= end);
	}

	public int getDaysBeforeWarning() {
		return mDayBeforeWarning;
	}

	public long getMillisBeforeWarning() {
		return mDayBeforeWarning * TimeCursor.MILLISECONDS_PER_DAY;
	}

	public void setDaysBeforeWarning(int daysbefore) {
		mDayBeforeWarning = daysbefore;
		mTaskEmergency = computeTaskEmergency();
	}
		
	public void setMillisBeforeWarning(long warningTime) {
		// Integer division keeps whole days only: a day and a half worth of millis stores 1.
		mDayBeforeWarning = (int)(warningTime / TimeCursor.MILLISECONDS_PER_DAY);
		mTaskEmergency = computeTaskEmergency();
	}

	public Bitmap getIcon(Context context) {
		// Each lookup step may be missing; any gap yields null here, null for the alternate icon
		// and 0 for the color.
		if (mTaskListId != null) {
			SharedInstances sharedInstances = SharedInstances.get(context);
			if (sharedInstances != null) {
				TaskRequestManager taskRequestManager = sharedInstances.getTaskRequestManager();
				if (taskRequestManager != null) {
					TaskListInfo taskListInfo = taskRequestManager.getTaskListInfo(mTaskListId);
					if (taskListInfo != null) {
						return taskListInfo.getIcon(context);
					}
				}
			}
		}
		return null;
	}
	
	public Bitmap getAltActionIcon(Context context) {
		if (mTaskListId != null) {
			SharedInstances sharedInstances = SharedInstances.get(context);
			if (sharedInstances != null) {
				TaskRequestManager taskRequestManager = sharedInstances.getTaskRequestManager();
				if (taskRequestManager != null) {
					TaskListInfo taskListInfo = taskRequestManager.getTaskListInfo(mTaskListId);
					if (taskListInfo != null) {
						return taskListInfo.getAltActionIcon(context);
					}
				}
			}
		}
		return null;
	}
	
	public int getIconColor(Context context) {
		if (mTaskListId != null) {
			SharedInstances sharedInstances = SharedInstances.get(context);
			if (sharedInstances != null) {
				TaskRequestManager taskRequestManager = sharedInstances.getTaskRequestManager();
				if (taskRequestManager != null) {
					TaskListInfo taskListInfo = taskRequestManager.getTaskListInfo(mTaskListId);
					if (taskListInfo != null) {
						return taskListInfo.getDisplayColor();
					}
				}
			}
		}
		return 0;
	}

	@Override
	public void updateStartAndStop(Context context, long millis1, long millis2) {
		super.updateStartAndStop(context, millis1, millis2);
		// Moving the event also redefines the task: its duration becomes the new length, its
		// pinned times follow the new start and stop, and its emergency is rebuilt.
		mTaskDuration = mStopTime - mStartTime;
		mFixedTimeStart = mStartTime;
		mFixedTimeStop = mStopTime;
		mTaskEmergency = computeTaskEmergency();


	}


	@Override
	public void updateStartAndStop(Context context, TimeCursor cursor1, TimeCursor cursor2) {
		super.updateStartAndStop(context, cursor1, cursor2);
		mTaskDuration = mStopTime - mStartTime;
		mFixedTimeStart = mStartTime;
		mFixedTimeStop = mStopTime;
		mTaskEmergency = computeTaskEmergency();
	}

	public TaskListInfo getTaskListInfo(Context context) {
		return SharedInstances.get(context).getTaskRequestManager().getTaskListInfo(mTaskListId);
		
	}


	@Override
	public boolean checkFastIsEmpty() {
		// The task is empty only when the base event is empty and no task-specific field has been
		// set.
		if (!super.checkFastIsEmpty()) {
			return false;
		}

		if (mBeginLineTime != 0) {
			return false;
		}
		if (mDeadlineTime != 0) {
			return false;
		}

		if (mAction != null) {
			return false;
		}
		if (mContact != null) {
			return false;
		}
		if (mDoneStatus != 0) {
			return false;
		}
		
		if (mParentTaskId != null) {
			return false;
		}
		
		return true;
	}

	@Override
	public EventList getEventList(Context context) {
		return getTaskListInfo(context);
	}

	public void readContact(Context context) {
		// Replaces any contact in memory with the first one the manager finds for this task id.
		mContact = SharedInstances.get(context).getTaskRequestManager().readFirstContactForTask(context, mTaskId);
	}
	

	@Override
	public TaskEvent getTaskEvent() {
		return this;
	}

}
