/*
 * Computes the free parts of a day as fractions of a day, from 0 (start) to 1 (end). It uses the
 * WorkHours slots for the requested weekday and for the day before, the latter shifted back by one
 * day. The result starts as one free slot covering the whole day. Each work slot, clipped to the
 * day, then trims, removes or splits the free slots it overlaps. The free slots are returned in a
 * Vector that is not necessarily in time order.
 */
package com.ixvoria.goodjob.display.helpers;

import android.content.Context;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.tasksprovider.WorkHours;

import java.util.Calendar;
import java.util.Vector;

public class FreeHours
{
	public static class TimeSlot
	{
		private float mStart;
		private float mStop;

		public TimeSlot(float start, float stop)
		{
			update(start, stop);
		}

		public void update(float start, float stop)
		{
			mStart = start;
			mStop = stop;
		}

		public float getStart()
		{
			return mStart;
		}
		public float getStop()
		{
			return mStop;
		}
	}

	/**
	 * Divides by TimeCursor.MILLISECONDS_PER_DAY, so a time equal to half that constant gives 0.5,
	 * and a time past one day gives a value above 1.
	 */
	private static float milliToPercent(long i_fMilliSeconds)
	{
		return i_fMilliSeconds / (float) TimeCursor.MILLISECONDS_PER_DAY;
	}

	public static Vector<TimeSlot> getFreeSlotsForDayOfWeek(Context i_context, int i_iDayOfWeek)
	{
		Vector<TimeSlot> workSlots = new Vector<TimeSlot>(8);
		Vector<TimeSlot> freeSlots = new Vector<TimeSlot>(4);

		// Calendar numbers SUNDAY as 1 and SATURDAY as 7, so the day before SUNDAY wraps to
		// SATURDAY instead of 0.
		int i_iPrevDayOfWeek = i_iDayOfWeek == Calendar.SUNDAY ? Calendar.SATURDAY : i_iDayOfWeek - 1;

		addWorkSlotsForDay(i_context, i_iDayOfWeek, workSlots, 0);
		// Previous-day slots are offset by -1. Only a slot whose end lies past one day reaches
		// into this day; an end of 1.25 becomes 0.25.
		addWorkSlotsForDay(i_context, i_iPrevDayOfWeek, workSlots, -1);

		// First free slot, the whole day
		TimeSlot fullDay = new TimeSlot(0, 1);
		freeSlots.add(fullDay);

		// Build free slots around working slots
		for(int indexWorkSlot = 0; indexWorkSlot < workSlots.size(); ++indexWorkSlot)
		{
			TimeSlot workSlot = (TimeSlot)workSlots.get(indexWorkSlot);
			float workSlotStart = workSlot.getStart();
			float workSlotEnd = workSlot.getStop();

			// Bypass useless working slots
			if (workSlotEnd <= 0 || workSlotStart > 1)
			{
				continue;
			}

			// Restrict the work slot to current day
			workSlotStart = workSlotStart >= 0 ? workSlotStart : 0;
			workSlotEnd = workSlotEnd <= 1 ? workSlotEnd : 1;

			// The list changes during this loop. A removal steps the index back so the next slot
			// isn't skipped. A slot appended by a split is visited in the same pass, but the
			// overlap test skips it, because it starts at this work slot's end.
			for(int indexFreeSlot = 0; indexFreeSlot < freeSlots.size(); ++indexFreeSlot)
			{
				TimeSlot freeSlot = (TimeSlot) freeSlots.get(indexFreeSlot);
				float freeSlotStart = freeSlot.getStart();
				float freeSlotEnd = freeSlot.getStop();

				// Intersection : ignore free slots that don't overlap the working slot
				if (workSlotEnd <= freeSlotStart || workSlotStart >= freeSlotEnd)
				{
					continue;
				}
				// Work slots starting at or before a free slot cut its start; those starting
				// inside it cut its end or split it.
				if (workSlotStart <= freeSlotStart)
				{
					if (workSlotEnd < freeSlotEnd)
					{
						// Updates free remaining time
						freeSlot.update(workSlotEnd, freeSlotEnd);
					}
					else
					{
						// The whole free slot is busy
						freeSlots.remove(indexFreeSlot--);
					}
				}
				else if (workSlotStart > freeSlotStart)
				{
					if (workSlotEnd >= freeSlotEnd)
					{
						freeSlot.update(freeSlotStart, workSlotStart);
					}
					else
					{
						// Split example: with free slot 0..1 and work slot 0.375..0.75, the free
						// slot becomes 0..0.375 and 0.75..1 is appended.
						freeSlots.add(new TimeSlot(workSlotEnd, freeSlotEnd));
						freeSlot.update(freeSlotStart, workSlotStart);
					}
				}
				else
				{
					// Reachable only when both comparisons above are false, which happens with NaN
					// values.
					Debug.assertTrue(false);
					continue;
				}
			}
		}

		// Split remainders are appended at the end, so a later remainder can come after a slot
		// that starts later in the day.
		return freeSlots;
	}

	/**
	 * Appends one TimeSlot per WorkHours slot of the given weekday, converted to day fractions and
	 * offset by startTime. A null slot list adds nothing.
	 */
	private static void addWorkSlotsForDay(Context i_context, int i_iDayOfWeek, Vector<TimeSlot> workSlots, float startTime)
	{
        WorkHours             workHours = SharedInstances.get(i_context).getWorkHours();
		WorkHours.Slots slots     = workHours.getSlots(i_iDayOfWeek);

		if( slots != null )
		{
			for(int index = 0; index < slots.size(); ++index)
			{
				WorkHours.Slot slot = slots.get(index);

				float start = startTime + milliToPercent(slot.getBegin());
				float stop = startTime + milliToPercent(slot.getEnd());

				workSlots.add(new TimeSlot(start, stop));
			}
		}
	}
}
