/*
 * Places one calendar entry in one day column. Times are kept as milliseconds since the start of
 * the day and rounded to the quarter hour, and DayColumn.layoutEvents fills in the column, span
 * and groupSize fields. createPlacement decides whether and where an entry appears on a given day.
 * The fraction helpers turn times into parts of a day from 0 to 1, and computeOffset and
 * computeWidth turn the column fields into horizontal edges. Each TimeCursor is borrowed from
 * ObjectPool and recycled before the method returns.
 */
package calendar;

import app.geometry.ViewConfig;
import app.pool.ObjectPool;
import java.util.Calendar;

public final class EventPlacement implements Comparable {
	public CalendarEvent2 event;
	public long startTime;
	public long endTime;
	public int column;
	public int span;
	public int day;
	public int groupSize;

	public static float dayFraction(long dayStart, long timeOfDay) {
		TimeCursor cursor;
		long hours;
		cursor = ObjectPool
				.obtain(TimeCursor.class);
		cursor.setTimeInMillis(dayStart);
		hours = timeOfDay / TimeCursor.msPerHour;
		// Example: a timeOfDay of 34,200,000 ms gives 9 hours and 570 - 540 = 30 minutes. Any
		// seconds are dropped.
		cursor.setTimeOfDay((int) hours, (int) (timeOfDay / 60000L - 60L * hours));
		float fraction = cursor.getFractionOfDay();
		ObjectPool.recycle(cursor);
		return fraction;

	}

	/**
	 * Returns null when the entry does not show on columnDay; otherwise returns a new placement
	 * with only event, day, startTime and endTime set.
	 */
	public static EventPlacement createPlacement(CalendarEvent2 event,
			int columnDay) {

		int startDay = event.startDay;

		int endDay = event.endDay;

		// Tasks that are not in the calendar are never placed.
		if (event.isTask() && !((TaskItem) event).inCalendar) {
			return null;
		}
		// The check is inclusive at both ends: an entry shows on every day from startDay through
		// endDay.
		if (!(startDay > columnDay || endDay < columnDay)) {
			/*
			 * All-day events are not shown on the day they end, unless they
			 * also start on it.
			 */
			if (event.isAllDay() && endDay == columnDay
					&& startDay != endDay) {
				return null;
			}
			TimeCursor startTime;

			TimeCursor endTime;

			startTime = ObjectPool.obtain(TimeCursor.class);

			startTime.setTimeInMillis(event.startMillis);

			endTime = ObjectPool.obtain(TimeCursor.class);

			endTime.setTimeInMillis(event.endMillis);

			// This applies to a multi-day entry on its last day, when it ends exactly at midnight.
			if (startDay < columnDay && endDay == columnDay) {
				int hour = endTime.get(Calendar.HOUR_OF_DAY);

				int minute = endTime.get(Calendar.MINUTE);

				if (hour == 0 && minute == 0) {
					/*
					 * This is an event that ends at midnight at the start of the
					 * column day. There is nothing to display on the column day.
					 */
					ObjectPool.recycle(startTime);
					ObjectPool.recycle(endTime);
					return null;
				}
			}
			EventPlacement placement = new EventPlacement();
			placement.event = event;
			placement.day = columnDay;
			int sTime;

			startTime.roundToQuarterHour();

			// If the entry starts on an earlier day, the placement starts at 0, the top of the
			// column.
			if (startTime.dayId < columnDay) {
				placement.startTime = 0L;
			} else {
				sTime = startTime.get(Calendar.HOUR_OF_DAY);
				placement.startTime = sTime
						* TimeCursor.msPerHour
						+ startTime.get(Calendar.MINUTE) * 60000L;

			}

			endTime.roundToQuarterHour();

			// If the entry ends on a later day, the placement ends at 24 hours, the bottom of the
			// column.
			if (endTime.dayId > columnDay) {
				placement.endTime = 24 * TimeCursor.msPerHour;
			} else {
				sTime = endTime.get(Calendar.HOUR_OF_DAY);
				placement.endTime = sTime
						* TimeCursor.msPerHour
						+ endTime.get(Calendar.MINUTE) * 60000L;
			}
			// A placement with zero length after rounding is given 15 minutes, so that it stays
			// visible and can overlap others.
			if (placement.endTime == placement.startTime) {
				/*
				 * At least 15 minutes long.
				 */
				placement.endTime = placement.startTime + 15L * 60000L;
			}

			ObjectPool.recycle(startTime);

			ObjectPool.recycle(endTime);

			return placement;
		}
		return null;

	}

	public final float computeOffset(boolean full, ViewConfig config) {
		float start = config.hourWidth;
		if (full) {
			return start;
		}
		// The space left after the hour labels and the grip is shared equally among groupSize
		// columns. Example: hourWidth 0.1, gripWidth 0.05 and column 1 of 3 give 0.85/3 + 0.1 ≈
		// 0.383. A placement spanning the whole group starts at hourWidth.
		float available = 1.0F - start
				- config.gripWidth;
		return (span == groupSize ? 0.0F : 1.0F / groupSize * column) * available + start;

	}

	/**
	 * Earlier starts sort first. On equal starts, the later end sorts first. On a full tie, events
	 * come before tasks, then order goes by dbId or instanceId, and 0 is never returned.
	 * Differences of less than a minute yield 0.
	 */
	public final int compareTo(Object o) {
		// The result is a whole-minute difference cast to int, so starts or ends within a minute
		// of each other compare as 0.
		EventPlacement other = (EventPlacement) o;
		CalendarEvent2 first = event;
		CalendarEvent2 second = other.event;
		long minutes;
		if (first.startMillis == second.startMillis) {
			long endDiff = second.endMillis - first.endMillis;
			if (endDiff == 0L) {
				if (first.isTask() && !second.isTask()) {
					return 1;
				}
				if (!first.isTask() && second.isTask()) {
					return -1;
				}
				if (first.isTask()) {
					if (first.asTask().dbId >= second.asTask().dbId) {
						return 1;
					}
				} else if (first.recurrence().instanceId >= second.recurrence().instanceId) {
					return 1;
				}
				return -1;
			}
			// The result is second minus first, so on equal starts the longer entry sorts first.
			minutes = endDiff / 60000L;
		} else {
			minutes = (first.startMillis - second.startMillis) / 60000L;
		}
		return (int) minutes;

	}

	/**
	 * The result is the right edge, not a width. Example: hourWidth 0.1, gripWidth 0.05, column 1
	 * of 3, span 1 give end 2, 2/3 - 0.05/3 = 0.65, then 0.65*0.85 + 0.1 ≈ 0.653. When column +
	 * span reaches groupSize, the placement runs to the full edge with no gap.
	 */
	public final float computeWidth(boolean full, ViewConfig config) {
		float start = config.hourWidth;
		float width = 1.0F;
		float available = 1.0F - start
				- config.gripWidth;
		if (full) {
			return start + available;
		}
		if (span != groupSize) {
			float columnWidth = 1.0F / groupSize;
			int end = column + span;
			if (end < groupSize) {
				width = end * columnWidth - columnWidth * 0.050000012F;
			}
		}
		return width * available + start;
	}

	public final float visibleEndFraction() {
		CalendarEvent2 ev = event;
		// A timed entry that goes on past this day ends at 1.0. Other entries pass their own
		// endMillis and endTime to dayFraction.
		if (!ev.isAllDay() && ev.endDay > day) {
			return 1.0F;
		}
		return dayFraction(ev.endMillis, endTime);

	}

	public final float startFraction() {

		// Uses whole minutes over 1440; for example, 9:30 gives 570/1440 ≈ 0.396.
		return (startTime / 60000L)
				/ 1440.0F;

	}

	public final float endFraction() {

		return (endTime / 60000L)
				/ 1440.0F;

	}

	public final boolean overlaps(EventPlacement other) {
		// Intervals are half-open, so one entry ending exactly when another starts does not
		// overlap it.
		if (startTime < other.endTime) {
			if (endTime > other.startTime) {
				return true;
			}
		}
		return false;
	}
}
