/*
 * Builds the slices and the centre caption of a one-day pie chart from calendar events, tasks and
 * work hours between a day start and a day stop. Events and tasks are read together, filtered and
 * clipped to the day. Work-hour slots are built per weekday, clipped, then cut wherever a
 * remaining event overlaps, so that only free work time is left. Everything before currentTime is
 * moved out of both lists into one elapsed total. Slices are then laid out in a fixed order
 * (elapsed, calendars, task lists, free time), and the hit-testing and hour-total methods read the
 * items from the last generation.
 */
package com.ixvoria.zime.cards.graphs;

import android.content.Context;
import android.graphics.Color;

import com.ixvoria.display.management.CustomSkinSetter.CssElement;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskListInfo;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.goodjob.tasksprovider.WorkHours.Slots;
import com.ixvoria.zime.R;
import com.ixvoria.zime.cards.graphs.PieChartItem.PieItemType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Contains data for PieChartView : values and colors
 * 
 */
public class PieChartData {

	/**
	 * Selects what the centre caption shows: the busy percentage, the free percentage, or the free
	 * time as hours or minutes.
	 */
	public enum PieDisplayType {
		BUSY_PERCENT, AVAILABLE_PERCENT, AVAILABLE_HOURS
	};

	/**
	 * Overwritten by every generation and advanced by generateNextTypeData.
	 */
	private PieDisplayType mPieDisplayType = PieDisplayType.BUSY_PERCENT;

	/**
	 * Slices in the order they were added; each generation replaces the Vector, and getItems hands
	 * out this same instance.
	 */
	private Vector<PieChartItem> mItems;
	private String mMiddleInfoTitle;
	private String mMiddleInfoSubtitle;
	/**
	 * Gap in degrees left between neighbouring slices; it is 5 by default, 0 when there is a
	 * single slice, and shrunk so that all gaps together never exceed 90.
	 */
	private float mAngleBetweenParts;

	private static final int FREE_COLOR_GREEN = 0xFF00B050;
	private static final int PAST_COLOR = 0xFFD8D8D8;

	/**
	 * Each slice kind passes its own distance to setPercent; all four currently hold the same
	 * value.
	 */
	private static final float DISTANCE_FOR_TIMELEFT = 0.1f;
	private static final float DISTANCE_FOR_ELAPSED_TIME = 0.1f;
	private static final float DISTANCE_FOR_TASKS = 0.1f;
	private static final float DISTANCE_FOR_EVENTS = 0.1f;

	public String getMiddleInfoTitle() {
		return mMiddleInfoTitle;
	}

	public String getMiddleInfoSubtitle() {
		return mMiddleInfoSubtitle;
	}

	public float getAngleBetweenParts() {
		return mAngleBetweenParts;
	}

	public Vector<PieChartItem> getItems() {
		return mItems;
	}

	public PieDisplayType getDisplayType() {
		return mPieDisplayType;
	}

	/**
	 * Instances come only from generateData, so mItems is filled before any getter or hit test
	 * runs.
	 */
	private PieChartData() {
	}

	public static PieChartData generateData(Context context, PieDisplayType displayType,
			long dayStart, long currentTime, long dayStop) {
		PieChartData result = new PieChartData();
		result.generatePieChartData(context, displayType, dayStart, currentTime, dayStop);
		return result;
	}

	/**
	 * Advances BUSY_PERCENT to AVAILABLE_PERCENT to AVAILABLE_HOURS and back, then rebuilds
	 * everything, re-reading events and tasks rather than reusing the previous items.
	 */
	public void generateNextTypeData(Context context, long dayStart, long currentTime, long dayStop) {
		// cycle between these 3 types of display
		if (mPieDisplayType == PieDisplayType.BUSY_PERCENT) {
			mPieDisplayType = PieDisplayType.AVAILABLE_PERCENT;
		} else if (mPieDisplayType == PieDisplayType.AVAILABLE_PERCENT) {
			mPieDisplayType = PieDisplayType.AVAILABLE_HOURS;
		} else {
			mPieDisplayType = PieDisplayType.BUSY_PERCENT;
		}
		generatePieChartData(context, mPieDisplayType, dayStart, currentTime, dayStop);
	}

	/**
	 * The order of the steps matters: filtering and clipping come before events cut the work
	 * hours, and elapsed time is removed before durations are summed.
	 */
	private void generatePieChartData(Context context, PieDisplayType displayType, long shownDay,
			long currentTime, long dayStop) {
		mPieDisplayType = displayType;
		mItems = new Vector<PieChartItem>();

		SharedInstances shared = SharedInstances.get(context);
		CalendarRequestManager calendarManager = shared.getCalendarRequestManager();
		Vector<CalendarEvent> calendarEvents = calendarManager.readIntervalEvents(context,
				shownDay, dayStop);
		TaskRequestManager taskManager = shared.getTaskRequestManager();
		Vector<TaskEvent> tasks = taskManager.readIntervalTask(context, shownDay, dayStop);

		// Calendar events and tasks share one EventInfo list, so filtering, clipping and slot
		// cutting treat both kinds alike.
		Vector<EventInfo> dayEvents = new Vector<EventInfo>();
		dayEvents.addAll(calendarEvents);
		dayEvents.addAll(tasks);

		// Must run before filterWorkHours, so that hidden, non-busy, done or all-day items do not
		// reduce free time and cuts stay inside the day.
		filterEvents(context, dayEvents, shownDay, dayStop);

		// retrieve work hours : possibility of multiple worktimes (break,
		// morning and evening)
		Vector<WorkHourSlot> workSlots = getWorkHourSlots(context, shownDay, dayStop);
		// After this call, the slots hold only work time that is not covered by any remaining
		// event or task.
		filterWorkHours(workSlots, dayEvents);

		// Both calls trim their lists in place, so every remaining event and slot starts at or
		// after currentTime.
		long elapsedTime = 0;
		elapsedTime += moveElapsedEvents(context, dayEvents, currentTime);
		elapsedTime += moveElapsedWorkHours(workSlots, currentTime);

		boolean hasElapsedTimeValues = elapsedTime > 0;
		boolean hasFreeTime = workSlots.size() > 0;
		long freeTime = 0;
		if (hasFreeTime) {
			freeTime = countDuration(workSlots);
		}

		// Durations are keyed by the calendar id or task list id as text; each key becomes one
		// slice.
		HashMap<String, Long> eventsDuration = countDuration(dayEvents, false);
		HashMap<String, Long> tasksDuration = countDuration(dayEvents, true);

		// compute the space reserved between each part
		int nbItems = eventsDuration.size() + tasksDuration.size();
		if (hasFreeTime) {
			++nbItems;
		}
		if (hasElapsedTimeValues) {
			++nbItems;
		}

		mAngleBetweenParts = 5.0f;
		float totalAnglesSpaces = mAngleBetweenParts * nbItems;

		// For example, 20 slices at 5 degrees would need 100 degrees, so the gap becomes 90 / 20 =
		// 4.5. A single slice gets no gap and can span the full circle.
		if (nbItems == 1) {
			mAngleBetweenParts = 0;
			totalAnglesSpaces = 0;
		} else if (totalAnglesSpaces > 90) {
			// max angle is 90 
			mAngleBetweenParts = 90 / (float) nbItems;
			totalAnglesSpaces = 90;
		}

		// remove space for angles 
		float totalAngleUsedForEvents = 360 - totalAnglesSpaces;

		// Each slice's portion is its minutes × totalAngleUsedForEvents / totalDurationMinutes, so
		// all portions together fill exactly totalAngleUsedForEvents.
		long totalDuration = countDuration(eventsDuration) + countDuration(tasksDuration)
				+ freeTime;
		totalDuration += elapsedTime;

		float totalDurationMinutes = (float) totalDuration / TimeCursor.MILLISECONDS_PER_MINUTE;
		// Starting half a gap in, and adding one gap after each slice, makes the last slice end
		// half a gap before 360. With a single slice and no gap, it runs from 0 to 360.
		float lastAngle = mAngleBetweenParts / 2f;

		// Excludes elapsed time but includes free time. Event and task shares are relative to this
		// total, while the elapsed share is relative to the whole day.
		long totalBusyTime = totalDuration - elapsedTime;
		float totalBusyMinutes = (float) totalBusyTime / TimeCursor.MILLISECONDS_PER_MINUTE;

		// display 1st elapsed time
		if (hasElapsedTimeValues) {
			float itemDurationMinutes = (float) elapsedTime / TimeCursor.MILLISECONDS_PER_MINUTE;
			float portion = itemDurationMinutes * totalAngleUsedForEvents / totalDurationMinutes;

			PieChartItem elapsedTimeItem = new PieChartItem(PieItemType.PASTTIME);
			elapsedTimeItem.setPercent(lastAngle, lastAngle + portion, DISTANCE_FOR_ELAPSED_TIME,
					mAngleBetweenParts);
			elapsedTimeItem.setColors(PAST_COLOR, Color.TRANSPARENT);
			// Minutes are truncated to an int; the second value is the elapsed share of the whole
			// total.
			elapsedTimeItem.setBusyValues((int) itemDurationMinutes, itemDurationMinutes
					/ totalDurationMinutes);
			mItems.add(elapsedTimeItem);

			lastAngle += portion + mAngleBetweenParts;
		}
		for (Entry<String, Long> itemInfo : eventsDuration.entrySet()) {
			// The map key is turned back into the numeric calendar id used for the colour lookup.
			long calendarId = Integer.parseInt(itemInfo.getKey());
			long itemDuration = itemInfo.getValue();
			float itemDurationMinutes = (float) itemDuration / TimeCursor.MILLISECONDS_PER_MINUTE;
			float portion = itemDurationMinutes * totalAngleUsedForEvents / totalDurationMinutes;

			CalendarInfo calInfo = calendarManager.getCalendarInfo(calendarId);
			// Grey background and black text are used when the calendar is unknown; otherwise the
			// text takes the calendar colour and the background mixes it with white.
			int backgroundColor = 0xFF7F7F7F;
			int textColor = Color.BLACK;
			if (calInfo != null) {
				int displayColor = calInfo.getColor();
				backgroundColor = DisplayHelper.mixColor(Color.WHITE, displayColor, 0.9f);
				textColor = displayColor;
			}

			PieChartItem itemData = new PieChartItem(PieItemType.EVENT);
			itemData.setListId(calendarId);
			itemData.setPercent(lastAngle, lastAngle + portion, DISTANCE_FOR_EVENTS,
					mAngleBetweenParts);
			itemData.setColors(textColor, backgroundColor);
			itemData.setBusyValues((int) itemDurationMinutes, itemDurationMinutes
					/ totalBusyMinutes);
			mItems.add(itemData);

			lastAngle += portion + mAngleBetweenParts;
		}

		// All task slices share one background colour from the skin; only their text colour comes
		// from the task list.
		int taskBgColor = CssElement.TaskBgColor.getValue();
		for (Entry<String, Long> itemInfo : tasksDuration.entrySet()) {
			long tasklistId = Integer.parseInt(itemInfo.getKey());
			long itemDuration = itemInfo.getValue();
			float itemDurationMinutes = (float) itemDuration / TimeCursor.MILLISECONDS_PER_MINUTE;
			float portion = itemDurationMinutes * totalAngleUsedForEvents / totalDurationMinutes;

			TaskListInfo taskList = taskManager.getTaskListInfo(tasklistId);
			int textColor = Color.BLACK;
			if (taskList != null) {
				textColor = taskList.getDisplayColor();
			}

			PieChartItem itemData = new PieChartItem(PieItemType.TASK);
			itemData.setListId(tasklistId);
			itemData.setPercent(lastAngle, lastAngle + portion, DISTANCE_FOR_TASKS,
					mAngleBetweenParts);
			itemData.setColors(textColor, taskBgColor);
			itemData.setBusyValues((int) itemDurationMinutes, itemDurationMinutes
					/ totalBusyMinutes);
			mItems.add(itemData);

			lastAngle += portion + mAngleBetweenParts;
		}

		// busyTime counts only events and tasks, since free time is subtracted from totalBusyTime.
		// With 3 h busy and 1 h free, busyPercent is 75. With both at zero, the result is NaN,
		// which casts to 0, so the card shows 0 busy and 100 free.
		long busyTime = totalBusyTime - freeTime;
		float busyMinutes = (float) busyTime / TimeCursor.MILLISECONDS_PER_MINUTE;
		float freeMinutes = (float) freeTime / TimeCursor.MILLISECONDS_PER_MINUTE;
		float busyPercent = busyMinutes / (busyMinutes + freeMinutes) * 100;
		int busyCardPercent = (int) busyPercent;
		// For example, 0.4 percent truncates to 0 but is shown as 1.
		if (busyCardPercent == 0 && busyPercent > 0) {
			// always show something even if low percentage
			busyCardPercent = 1;
		}
		// Derived as the complement, so the two card percentages always add up to 100.
		int freeCardPercent = 100 - busyCardPercent;

		// then display remaining time
		if (hasFreeTime) {
			float itemDurationMinutes = (float) freeTime / TimeCursor.MILLISECONDS_PER_MINUTE;
			float portion = itemDurationMinutes * totalAngleUsedForEvents / totalDurationMinutes;

			PieChartItem freeTimeItem = new PieChartItem(PieItemType.FREETIME);
			freeTimeItem.setPercent(lastAngle, lastAngle + portion, DISTANCE_FOR_TIMELEFT,
					mAngleBetweenParts);
			freeTimeItem.setColors(FREE_COLOR_GREEN, Color.TRANSPARENT);
			// Unlike the other slices, the free slice's share is the rounded card percentage
			// rather than minutes over a total.
			freeTimeItem.setBusyValues((int) itemDurationMinutes, freeCardPercent / 100f);
			mItems.add(freeTimeItem);
		}

		switch (mPieDisplayType) {
		case BUSY_PERCENT:
			mMiddleInfoTitle = busyCardPercent + "%";
			mMiddleInfoSubtitle = context.getString(R.string.piechart_busy);
			break;
		case AVAILABLE_PERCENT:
			mMiddleInfoTitle = freeCardPercent + "%";
			mMiddleInfoSubtitle = context.getString(R.string.piechart_available);
			break;
		case AVAILABLE_HOURS:
			// compute hour to display
			int minutes = (int) (freeTime / TimeCursor.MILLISECONDS_PER_MINUTE);
			int hours = (int) (freeTime / TimeCursor.MILLISECONDS_PER_HOUR);
			if (hours == 0 && minutes > 0) {
				mMiddleInfoTitle = String.format(context.getString(R.string.piechart_minuteformat),
						minutes);
			} else {
				mMiddleInfoTitle = String.format(context.getString(R.string.piechart_hourformat),
						hours);
			}
			mMiddleInfoSubtitle = context.getString(R.string.piechart_available);
			break;
		default:
			Debug.assertTrue(false);
			break;
		}
	}

	/**
	 * Sums the stop-minus-start length of every slot, in milliseconds.
	 */
	private static long countDuration(Vector<WorkHourSlot> slots) {
		long duration = 0;
		for (WorkHourSlot slot : slots) {
			duration += slot.mStop - slot.mStart;
		}
		return duration;
	}

	private static long countDuration(HashMap<String, Long> map) {
		long duration = 0;
		for (Long l : map.values()) {
			duration += l;
		}
		return duration;
	}

	/**
	 * A task is visible only when its list id matches one of the given task lists.
	 */
	private static boolean isTaskVisible(TaskEvent task, Vector<TaskListInfo> tasklists) {
		long tasklistId = task.getTaskListIdValue();
		for (int i = 0; i < tasklists.size(); i++) {
			if (tasklistId == tasklists.get(i).getId()) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEventVisible(CalendarEvent event, Vector<CalendarInfo> calendars) {
		long calendarId = event.getCalendarId();
		for (int i = 0; i < calendars.size(); i++) {
			if (calendarId == calendars.get(i).getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only tasks or only calendar events, depending on isTask, and adds up their durations
	 * per list or calendar id. A repeated key adds to the running sum instead of replacing it.
	 */
	private static HashMap<String, Long> countDuration(Vector<EventInfo> dayEvents, boolean isTask) {
		HashMap<String, Long> result = new HashMap<String, Long>();
		for (int i = 0; i < dayEvents.size(); i++) {
			EventInfo event = dayEvents.get(i);
			if (event.isTask() == isTask) {
				Long itemDuration = event.getEventDuration();
				String itemKey = "";
				if (isTask) {
					itemKey += event.getTaskEvent().getTaskListId();
				} else {
					itemKey += event.getCalendarEvent().getCalendarId();
				}

				Long durationInMap = result.get(itemKey);
				if (durationInMap != null) {
					itemDuration += durationInMap;
				}
				result.put(itemKey, itemDuration);
			}
		}
		return result;
	}

	/**
	 * Removes, in place, calendar events that fail areEventAndCalendarBusy, belong to a calendar
	 * not in the list, or are all-day. It also removes tasks that are not in the calendar, are
	 * done, or belong to a list not in the list, and anything lying wholly outside [shownDay,
	 * dayStop). The rest are clipped through updateStartAndStop.
	 */
	private static void filterEvents(Context context, Vector<EventInfo> dayEvents, long shownDay,
			long dayStop) {
		SharedInstances shared = SharedInstances.get(context);
		CalendarRequestManager calendarManager = shared.getCalendarRequestManager();
		Vector<CalendarInfo> calendars = calendarManager.getCalendars(context, false, false, true);
		TaskRequestManager taskManager = shared.getTaskRequestManager();
		Vector<TaskListInfo> tasklists = taskManager.getTaskLists(false, false, true);
		long[] busyCalendarIds = Config.getBusyCalendarIds(context);

		for (int i = 0; i < dayEvents.size(); i++) {
			EventInfo event = dayEvents.get(i);
			CalendarEvent calEvent = event.getCalendarEvent();
			TaskEvent taskEvent = event.getTaskEvent();
			if (calEvent != null) {
				if (!calEvent.areEventAndCalendarBusy(busyCalendarIds)
						|| !isEventVisible(calEvent, calendars)) {
					// Decrementing i after a removal makes the next iteration look at the element
					// that slid into this index; the same pattern is used below.
					dayEvents.remove(i--);
					continue;
				}
				if (calEvent.isAllDay()) {
					dayEvents.remove(i--);
					continue;
				}
			}

			if (taskEvent != null && (!taskEvent.isInCalendar() || taskEvent.isDone()
					|| !isTaskVisible(taskEvent, tasklists))) {
				dayEvents.remove(i--);
				continue;
			}

			long eventStop = event.getStopTime();
			// Event ends before day
			if (eventStop <= shownDay) {
				dayEvents.remove(i--);
				continue;
			}
			long eventStart = event.getStartTime();
			// Event starts after day
			if (eventStart >= dayStop) {
				dayEvents.remove(i--);
				continue;
			}
			// Event begins before day but ends inside : starts at the beginning
			if (eventStart < shownDay) {
				// The local start is updated too, so that a following end clip keeps the clipped
				// start rather than the original one.
				eventStart = shownDay;
				event.updateStartAndStop(context, shownDay, eventStop);
			}
			// Event ends after day in last day
			if (eventStop > dayStop) {
				event.updateStartAndStop(context, eventStart, dayStop);
			}
		}
	}

	/**
	 * Returns an empty list when no WorkHours exist. Generation starts at midnight of the day
	 * before dayStart, so that slots from that day reaching into the range are also built before
	 * clipping.
	 */
	private static Vector<WorkHourSlot> getWorkHourSlots(Context context, long dayStart, long dayStop) {
		Debug.assertTrue(dayStart <= dayStop);

		Vector<WorkHourSlot> workSlots = new Vector<WorkHourSlot>();
		SharedInstances shared = SharedInstances.get(context);
		WorkHours workHours = shared.getWorkHours();

		if (workHours != null) {
			// The pooled cursor is handed back with recycleObject once the slots are built.
			TimeCursor temp = (TimeCursor) Pool.getObject(TimeCursor.class);
			temp.copyFrom(dayStart);
			temp.setHour(0, 0, 0, 0);
			// Day begins before dayStart
			temp.addDays(-1);
			// Runs at least once and continues while the cursor's midnight is not past dayStop,
			// adding that weekday's slots only on work days.
			do {
				int weekDay = temp.get(Calendar.DAY_OF_WEEK);
				if (workHours.isWorkDay(weekDay)) {
					Slots slots = workHours.getSlots(weekDay);
					// Slot times from Slots are offsets added to this day's midnight in
					// milliseconds.
					long currentDayHours = temp.getTimeInMillis();
					// Day with lunch break: 2 slots
					if (slots.hasLunchBreak()) {
						long slotStart = slots.getDayBegin() + currentDayHours;
						long slotEnd = slots.getLunchBegin() + currentDayHours;
						workSlots.add(new WorkHourSlot(slotStart, slotEnd));
						slotStart = slots.getLunchEnd() + currentDayHours;
						slotEnd = slots.getDayEnd() + currentDayHours;
						workSlots.add(new WorkHourSlot(slotStart, slotEnd));
					}
					// Day with no lunch break: 1 slot
					else {
						long slotStart = slots.getDayBegin() + currentDayHours;
						long slotEnd = slots.getDayEnd() + currentDayHours;
						workSlots.add(new WorkHourSlot(slotStart, slotEnd));
					}
				}
				temp.addDays(1);
			} while (temp.getTimeInMillis() <= dayStop);

			// Drops slots outside [dayStart, dayStop) and clips those that cross either bound.
			for (int i = 0; i < workSlots.size(); i++) {
				WorkHourSlot slot = workSlots.get(i);
				// SLot ends before day
				if (slot.mStop <= dayStart) {
					workSlots.remove(i--);
				}
				// SLot starts after day
				else if (slot.mStart >= dayStop) {
					workSlots.remove(i--);
				}
				// SLot begins before day but ends inside : starts at the
				// beginning
				else {
					if (slot.mStart < dayStart) {
						slot.mStart = dayStart;
					}
					// SLot ends after day in last day
					if (slot.mStop > dayStop) {
						slot.mStop = dayStop;
					}
				}
			}
			Pool.recycleObject(temp);
		}
		return workSlots;
	}

	/**
	 * Subtracts each event from the slots. For a 9–12 slot: a 10–11 event splits it into 9–10 and
	 * 11–12, an 8–10 event leaves 10–12, an 11–13 event leaves 9–11, and an 8–13 event removes it.
	 */
	private static void filterWorkHours(Vector<WorkHourSlot> workSlots, Vector<EventInfo> dayEvents) {
		for (EventInfo event : dayEvents) {
			long start = event.getStartTime();
			long stop = event.getStopTime();
			for (int i = 0; i < workSlots.size(); i++) {
				WorkHourSlot slot = workSlots.get(i);
				// Event before slot
				if (stop <= slot.mStart) {
					continue;
				}
				// Event after slot
				if (start >= slot.mStop) {
					continue;
				}
				// Event contains slot
				if (start <= slot.mStart && stop >= slot.mStop) {
					workSlots.remove(i--);
					continue;
				}
				// Event contained in slot
				if (start > slot.mStart && stop < slot.mStop) {
					// The second half is appended at the end of the list, and checking this event
					// against further slots stops here.
					WorkHourSlot newSlot = new WorkHourSlot(stop, slot.mStop);
					slot.mStop = start;
					workSlots.add(newSlot);
					break;
				}
				// Event begins in slot
				if (start <= slot.mStart && stop > slot.mStart) {
					slot.mStart = stop;
				}
				// Event ends in slot
				if (start < slot.mStop && stop >= slot.mStop) {
					slot.mStop = start;
				}
				// Drops any slot left with zero length after trimming.
				if (slot.mStart == slot.mStop) {
					// Slot removed
					workSlots.remove(i--);
				}
			}
		}
	}

	/**
	 * Removes events that ended by currentTime and adds their full length, and trims events that
	 * straddle currentTime. For example, with a 9–11 event and current time 10, one hour is added
	 * and the event becomes 10–11.
	 */
	private static long moveElapsedEvents(Context context, Vector<EventInfo> dayEvents,
			long currentTime) {
		long elapsedTotal = 0;
		for (int i = 0; i < dayEvents.size(); i++) {
			EventInfo event = dayEvents.get(i);
			long eventStop = event.getStopTime();
			// Event ends before current time
			if (eventStop <= currentTime) {
				elapsedTotal += eventStop - event.getStartTime();
				dayEvents.remove(i--);
				continue;
			}
			long eventStart = event.getStartTime();
			// Event begins before current time but ends after : starts at current time
			if (eventStart < currentTime) {
				elapsedTotal += (currentTime - eventStart);
				event.updateStartAndStop(context, currentTime, eventStop);
			}
		}
		return elapsedTotal;
	}

	/**
	 * Does the same for work slots, and changes slot bounds directly instead of going through
	 * updateStartAndStop.
	 */
	private static long moveElapsedWorkHours(Vector<WorkHourSlot> workSlots, long currentTime) {
		long elapsedTotal = 0;
		for (int i = 0; i < workSlots.size(); i++) {
			WorkHourSlot slot = workSlots.get(i);
			// SLot ends before current time
			if (slot.mStop <= currentTime) {
				elapsedTotal += slot.mStop - slot.mStart;
				workSlots.remove(i--);
			}
			// SLot begins before current time but ends after : starts at current time
			else if (slot.mStart < currentTime) {
				elapsedTotal += currentTime - slot.mStart;
				slot.mStart = currentTime;
			}
		}
		return elapsedTotal;
	}

	/**
	 * Maps a chart angle to 90 minus that angle, wrapped into [0, 360). For example, 0 gives 90,
	 * 90 gives 0, and 180 gives -90, which becomes 270.
	 */
	private float chartAngleToTrigoAngle(float angle) {
		float result = (-angle + 90) % 360;
		if (result < 0) {
			result += 360;
		}
		return result;
	}

	/**
	 * Returns the first item, in list order, whose range widened by marginAngle on each side
	 * contains the angle, or null if none does. Because the mapping reverses direction, a slice
	 * normally covers [end, start] in trigonometric terms. When it crosses the 0/360 seam, start
	 * falls below end and the two outer ranges match instead.
	 */
	public PieChartItem getBestItemForAngle(float angle, float marginAngle) {
		// transform [-180;180] in [0;360]
		if (angle < 0) {
			angle += 360;
		}

		Iterator<PieChartItem> it = mItems.iterator();
		while (it.hasNext()) {
			PieChartItem item = it.next();
			float itemEndAngle = chartAngleToTrigoAngle(item.getStopAngle() + marginAngle);
			float itemStartAngle = chartAngleToTrigoAngle(item.getStartAngle() - marginAngle);

			if (itemStartAngle < itemEndAngle) {
				if (angle >= 0f && angle <= itemStartAngle) {
					return item;
				} else if (angle >= itemEndAngle && angle <= 360F) {
					return item;
				}
			} else {
				if (angle >= itemEndAngle && angle <= itemStartAngle) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Sums the truncated minutes of free-time slices and truncates again to whole hours; for
	 * example, 150 minutes give 2.
	 */
	public int getAvailableHours() {
		int duration = 0;
		Iterator<PieChartItem> it = mItems.iterator();
		while (it.hasNext()) {
			PieChartItem item = it.next();
			if (item.getType() == PieItemType.FREETIME) {
				duration += item.getBusyMinutes();
			}
		}

		return duration / 60;
	}

	/**
	 * Counts event, task and free slices, meaning everything except elapsed time, in whole
	 * truncated hours.
	 */
	public int getRemainingTimeHours() {
		int duration = 0;
		Iterator<PieChartItem> it = mItems.iterator();
		while (it.hasNext()) {
			PieChartItem item = it.next();
			if (item.getType() != PieItemType.PASTTIME) {
				duration += item.getBusyMinutes();
			}
		}

		return duration / 60;
	}

}
