/*
 * Holds one day's events and lays them out for drawing. refresh edits the events list, builds an
 * EventPlacement for each event that shows on this day and passes the list to layoutEvents.
 * layoutEvents sorts the list and gives each all-day placement a one-hour slot. It then splits the
 * placements into groups of overlapping entries, splits each group into columns, and sets every
 * placement's column, span and groupSize. The laid-out list then replaces layouts, and
 * visibleEvents is left holding only the all-day placements.
 */
package calendar;

import app.pool.ObjectPool;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DayColumn {

	/**
	 * This is a day id; a negative value marks the column as unanchored.
	 */
	public final int dayStart;
	public final ArrayList events;
	public final ArrayList visibleEvents;
	public ArrayList layouts;

	public DayColumn(int dayIndex) {
		this.events = new ArrayList();
		this.visibleEvents = new ArrayList();
		this.layouts = new ArrayList();
		this.dayStart = dayIndex;
	}

	/**
	 * This searches the result of the last refresh, not events, so an event added since then is
	 * not found.
	 */
	public final EventPlacement findPlacement(CalendarEvent2 event) {
		int i;
		for (i = 0; i < layouts.size(); i++) {
			EventPlacement placement = (EventPlacement) layouts.get(i);
			if (placement.event.matches(event)) {
				return placement;
			}
		}
		return null;
	}

	public final boolean isUnanchored() {
		return dayStart < 0;
	}

	public final void refresh(CalendarEvent2 event, boolean remove, boolean add) {
		// visibleEvents is emptied up front, and layoutEvents refills it with the all-day
		// placements.
		visibleEvents.clear();
		int i;
		ArrayList situ = this.events;
		List layout;
		int day = dayStart;
		if (remove) {
			// The loop removes only the first matching event and then stops, so the index never
			// points past a removed element.
			i = situ.size();
			int r;
			for (r = 0; r < i; r++) {
				if (event.matches((CalendarEvent2) situ.get(r))) {
					situ.remove(r);
					break;
				}
			}
		}
		// An all-day event whose endDay is this column's day is not added, even if it also starts
		// on this day.
		if (add
				&& (!event.isAllDay() || (event.endDay != day))) {
			CalendarEvent2.addUnique(situ, event);
		}
		// A new list is built and swapped in at the end, so layouts is replaced whole and never
		// holds half-built placements.
		layout = new ArrayList();
		i = situ.size();
		int s;
		for (s = 0; s < i; s++) {
			EventPlacement placement = EventPlacement
					.createPlacement((CalendarEvent2) situ.get(s), day);
			if (placement != null) {
				layout.add(placement);
			}
		}
		layoutEvents(layout);
		this.layouts = (ArrayList) layout;
	}

	/**
	 * Sorting uses EventPlacement.compareTo: earlier starts first, and on equal starts longer
	 * entries first. The caller's list is sorted in place.
	 */
	public final void layoutEvents(List layouts) {
		/*
		 * Sort the layouts.
		 */
		Collections.sort(layouts);
		final ArrayList visible = this.visibleEvents;
		visible.clear();
		int i;
		int count = layouts.size();
		for (i = 0; i < count; i++) {
			EventPlacement placement = (EventPlacement) layouts.get(i);
			if (placement.event.isAllDay()) {
				visible.add(placement);
			}
		}
		int allDayCount = visible.size();
		int offset;
		// Example: the work day starts at 9, there are 2 all-day slots, and a timed event starts
		// at hour 10. Since 10 < 9+2, offset becomes 10-2=8, so the slots fill 8:00 and 9:00,
		// ahead of the event.
		if (allDayCount > 0) {
			TimeCursor c = ObjectPool.obtain(TimeCursor.class);
			c.copyFromDayId(dayStart);
			offset = c.getWorkStartHour();
			ObjectPool.recycle(c);
			for (i = 0; i < count; i++) {
				EventPlacement placement = (EventPlacement) layouts.get(i);
				if (!placement.event.isAllDay()) {
					int hour = (int) (placement.startTime / TimeCursor.msPerHour);
					if (hour < offset + allDayCount) {
						offset = hour - allDayCount;
					}
				}
			}
			// offset is clamped to the range 0 to 24-allDayCount, so that all slots fit within one
			// day whenever there are at most 24 of them.
			if (offset < 0) {
				offset = 0;
			}
			if (offset + allDayCount > 24) {
				offset = 24 - allDayCount;
				if (offset < 0) {
					offset = 0;
				}
			}
			// All-day events get one hour slot each, one after the other.
			for (i = 0; i < allDayCount; i++) {
				EventPlacement placement = (EventPlacement) visible.get(i);
				long hour = TimeCursor.msPerHour;
				placement.endTime = (placement.startTime = offset * hour) + hour;
				// The modulo wraps slot hours back to 0 when there are more than 24 all-day
				// events.
				offset = (offset + 1) % 24;
			}
		}

		// Split the events into groups of overlapping events, each group into columns.
		ArrayList groups = new ArrayList();
		// groups is a list of groups, each group is a list of columns, and each column is a list
		// of placements. group is the most recent group.
		ArrayList group = null;
		nextEvent:
		for (int s = 0; s < count; s++) {
			EventPlacement event = (EventPlacement) layouts.get(s);
			// Only the most recent group is tested. An entry that overlaps nothing in that group
			// starts a new group, even if it overlaps an older one.
			if ((group != null) && (!group.isEmpty())) {
				int columnCount = group.size();
				for (int w = 0; w < columnCount; w++) {
					List columnEvents = (List) group.get(w);
					for (int y = 0; y < columnEvents.size(); y++) {
						EventPlacement other = (EventPlacement) columnEvents.get(y);
						if (event.overlaps(other)) {
							/*
							 * The event overlaps the current group: it goes into the
							 * first column where it overlaps nothing, or into a new one.
							 */
							int size = group.size();
							// First fit: the entry goes into the leftmost column where it overlaps
							// nothing.
							for (int z = 0; z < size; z++) {
								List candidate = (List) group.get(z);
								boolean free = true;
								for (int k = 0; k < candidate.size(); k++) {
									if (event.overlaps((EventPlacement) candidate.get(k))) {
										free = false;
										break;
									}
								}
								if (free) {
									candidate.add(event);
									continue nextEvent;
								}
							}
							ArrayList newColumn = new ArrayList();
							newColumn.add(event);
							group.add(newColumn);
							continue nextEvent;
						}
					}
				}
			}
			group = new ArrayList();
			ArrayList firstColumn = new ArrayList();
			firstColumn.add(event);
			group.add(firstColumn);
			groups.add(group);
		}

		// Every placement first gets its column index, a span of 1 and its group's column count.
		count = groups.size();
		for (i = 0; i < count; ++i) {
			List columns = (List) groups.get(i);
			int columnCount = columns.size();
			int columnIndex = 0;
			Iterator iterator = columns.iterator();
			while (iterator.hasNext()) {
				Iterator eventIterator = ((List) iterator.next()).iterator();
				while (eventIterator.hasNext()) {
					EventPlacement event = (EventPlacement) eventIterator
							.next();
					event.column = columnIndex;
					event.span = 1;
					event.groupSize = columnCount;
				}
				columnIndex += 1;
			}
		}

		// Widen each event up to the next column holding an event it overlaps.
		count = groups.size();
		for (i = 0; i < count; ++i) {
			List columns = (List) groups.get(i);
			int columnCount = columns.size();
			// The last column is skipped, so its placements keep a span of 1.
			for (int w = 0; w < columns.size() - 1; w++) {
				List columnEvents = (List) columns.get(w);
				for (int y = 0; y < columnEvents.size(); y++) {
					EventPlacement event = (EventPlacement) columnEvents.get(y);
					// Example: with 3 columns, a placement in column 0 that overlaps only
					// something in column 2 gets span 2. If it overlaps nothing to its right, next
					// stays at 3 and the span is 3.
					int next = columnCount;
					for (int later = w + 1; later < columns.size(); later++) {
						List laterEvents = (List) columns.get(later);
						for (int k = 0; k < laterEvents.size(); k++) {
							EventPlacement other = (EventPlacement) laterEvents.get(k);
							if ((event.overlaps(other)) && (later < next)) {
								next = later;
							}
						}
					}
					event.span = (next - w);
					event.groupSize = columnCount;
				}
			}
		}
	}
}
