/*
 * Finds the next moment, at or after a given Calendar, that lies inside the work-hour slots,
 * moving that Calendar forward in place and reporting OK, CHANGED or NOT_FOUND. findFree and
 * findNextFree first round up to a quarter hour, then search one day at a time, stepping to the
 * next midnight until the time passes a limit. With a duration, the per-day search checks the
 * previous day's slots, then the current day's, then the next day's. It does so because a day's
 * slots are compared against offsets that can lie beyond that day's midnight.
 */
package com.ixvoria.goodjob.tasksprovider.impl.sorter;

import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.goodjob.tasksprovider.WorkHours.Slot;
import com.ixvoria.goodjob.tasksprovider.WorkHours.Slots;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.FreeTimeFinder.Result;
import com.ixvoria.goodjob.tasksprovider.utils.DateTimeUtils;

import java.util.Calendar;

public class WorkHoursFreeTimeFinder extends BaseFreeTimeFinder {
	
	WorkHours workHours;
	
	public WorkHoursFreeTimeFinder(Calendar maxTime, WorkHours hours) {
		super(maxTime);
		
		workHours = hours;

	}
	
	/**
	 * Walks the day's slots in order. A time before a slot is moved to that slot's begin, and the
	 * first slot whose end is still ahead ends the search. No slots for the day, or a time past
	 * every slot, gives NOT_FOUND.
	 */
	Result findCurrentDayNextFree(Calendar time) {
		int tMn;
		int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);
		Result result = Result.OK;
		
		Slots slots = workHours.getSlots(dayOfWeek);

		if (slots == null)
			return Result.NOT_FOUND;
		
		tMn = WorkHours.timeOfDayMnRounded(time);
		
		for (Slot slot2: slots) {
			int begin = slot2.getRoundedBegin();
			int end = slot2.getRoundedEnd();

			if (tMn < begin) {
				WorkHours.setTimeOfDayMnRounded(time, begin);
				result = Result.CHANGED;
				tMn = begin;
			}
			
			if (tMn < end)
				return result;
		}
		
		return Result.NOT_FOUND;
	}

	/**
	 * Returns OK if duration fits from tMn. Otherwise it moves time on the wall clock to
	 * the first later slot start where it fits, and returns CHANGED.
	 */
	public static Result findTimeOfDaySlot(Calendar time, Slots slots, int tMn, int duration) {
		
		// Slots ending at or before tMn are skipped, and a slot that fails both checks does not
		// stop the loop, so a later slot may still be used.
		for (Slot slot2 : slots) {
			int b = slot2.getRoundedBegin();
			
			if (tMn < slot2.getRoundedEnd()) {
				if (slot2.fitsIn(tMn, duration))
					return Result.OK;
				else if (tMn < b && slot2.fitsIn(b, duration)) {
					// The shift b - tMn is added to the wall time and whole days are split off.
					// For example, at 23:00 with a 2 h shift, target is 25 h, so days is 1 and the
					// time becomes 01:00 the next day.
					int target = DateTimeUtils.timeOfDay(time) + b - tMn;
					int days = target / DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS;
					time.add(Calendar.DAY_OF_MONTH, days);
					DateTimeUtils.setTimeOfDay(time, target - days * DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS);
					return Result.CHANGED;
				}
			}
		}
		
		return Result.NOT_FOUND;
	}

	Slots findSlots(int dayOfWeek, int tMn) {
		Slots slots;

		slots = workHours.getSlots(dayOfWeek);

		if (slots == null)
			return null;
		
		// Accepts offsets from dayBegin minus 24 h up to dayEnd. For example, 01:00 is tried as 25
		// h against the previous day, which passes only if that day's slots end after 25 h.
		if (tMn >= slots.getDayEnd())
			return null;
		if (tMn < slots.getDayBegin() - DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS)
			return null;

		return slots;
	}
	
	public Result findCurrentDayNextFree(Calendar time, int duration) {
		int tMn = DateTimeUtils.timeOfDay(time);

		Result result = Result.NOT_FOUND;
		
		int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);

		int tMn2 = tMn + DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS;
		Slots slots = findSlots(DateTimeUtils.dayBefore(dayOfWeek), 
				tMn2);
		
		if (slots != null) {
			result = findTimeOfDaySlot(time, slots, tMn2, duration);

			if (result != Result.NOT_FOUND)
				return result;
		}
		
		slots = findSlots(dayOfWeek, tMn);
		
		if (slots != null) {
			result = findTimeOfDaySlot(time, slots, tMn, duration);

			if (result != Result.NOT_FOUND)
				return result;
		}
		
		tMn2 = tMn - DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS;
		slots = findSlots(DateTimeUtils.dayAfter(dayOfWeek), tMn2);
		
		if (slots != null) {
			result = findTimeOfDaySlot(time, slots, tMn2, duration);

			if (result == Result.NOT_FOUND)
				return Result.NOT_FOUND;
			
			return result;
		}

		return result;
	}

	@Override
	public Result findNextFree(Calendar time, long maxTime) {
		Result result;
		
		result = mergeResults(
				findNextQuarter(time),
				findCurrentDayNextFree(time));
		
		if (result == Result.NOT_FOUND) {
			// The do-while tries at least one following day even when time is already past
			// maxTime, and each pass starts from that day's midnight.
			do {
				DateTimeUtils.resetToMidnight(time);
				
				time.add(Calendar.DAY_OF_MONTH, 1);
				
				result = mergeResults(Result.CHANGED,
						findCurrentDayNextFree(time));
				
				if (result != Result.NOT_FOUND)
					break;
			} while (time.getTimeInMillis() <= maxTime);
		}
		
		return result;
	}
	
	public Result goToNextSlot(Calendar time, long maxTimeInMs) {
		Slot slot;
		
		slot = workHours.findCurrentDaySlot(time);
		
		if (slot != null)
			DateTimeUtils.setTimeOfDay(time, slot.getEnd());
		
		return findNextFree(time, maxTimeInMs);
	}
	
	@Override
	public long getMaxDuration(Calendar time) {
		Slot slot;
		
		slot = workHours.findCurrentDaySlot(time);
		
		// Milliseconds left until the end of the slot covering time; -1 when workHours finds no
		// slot.
		if (slot != null)
			return slot.getEnd() - DateTimeUtils.timeOfDay(time);
		
		return -1;
	}



	public static Result findNextQuarter(Calendar time) {
		Result result = Result.OK;
		
		if (DateTimeUtils.roundToNextQuarter(time))
			result = Result.CHANGED;
		
		return result;
	}
	

	@Override
	public Result findFree(Calendar mtTime, int mtDuration) {
		Result result = Result.OK;
		Result tmpResult1, tmpResult2;
		
		// round up to the next quarter, then search day by day
		tmpResult1 = findNextQuarter(mtTime);

		do {
	
			tmpResult2 = findCurrentDayNextFree(mtTime, mtDuration);
			
			result = mergeResults(tmpResult1, tmpResult2);
			
			if (result != Result.NOT_FOUND) {
				break;
			}
			
			DateTimeUtils.setToMidnightNextDay(mtTime);

			// From here on the time has been moved to a later midnight, so the rounding part of
			// the result is CHANGED.
			tmpResult1 = Result.CHANGED;
		} while (!mtTime.after(maxTime));
		
		return result;			
	}

}
