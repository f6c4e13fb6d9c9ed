/*
 * Holds one day's events in three linked forms: the raw EventInfo list, the per-day EventForDay
 * projections, and the all-day subset. It also builds a layout of groups, rows and row spans.
 * recomputeEventsForDay updates the raw list, rebuilds the projections, sorts them, places all-day
 * events into hour slots, and assigns each event a row number and row span. The query helpers read
 * only the current mEventsForDay snapshot: first and last event, and the nearest events before or
 * after a fractional position.
 */
package com.ixvoria.goodjob.calendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class DayEvents
{
	private final Vector<EventInfo> mRawEvents = new Vector<EventInfo>();
	private final Vector<EventForDay> mAllDayEvents = new Vector<EventForDay>();
	/**
	 * Three-level nesting: a group of mutually overlapping events, its rows, and the events in
	 * each row that do not overlap one another.
	 */
	private Vector<Vector<Vector<EventForDay>>> mGroups = new Vector<Vector<Vector<EventForDay>>>();
	/**
	 * Replaced with a new vector rather than cleared, both on recompute and in clean, so a caller
	 * iterating an older reference is not disturbed.
	 */
	private Vector<EventForDay> mEventsForDay = new Vector<EventForDay>();

	public Vector<EventInfo> getRawEvents()
	{
		return mRawEvents;
	}

	public Vector<EventForDay> getEventsForDay()
	{
		return mEventsForDay;
	}

	public Vector<EventForDay> getAllDayEvents()
	{
		return mAllDayEvents;
	}

	public int getDayId()
	{
		return mDayId;
	}

	private int mDayId;

	private DayEvents()
	{
	}

	DayEvents(final int dayId)
	{
		this();
		mDayId = dayId;
	}

	void clean()
	{
		mRawEvents.clear();
		mAllDayEvents.clear();

		mEventsForDay = new Vector<EventForDay>();

		mGroups.clear();
	}

	public boolean isPastDay()
	{
		// Relies on day ids growing by one per day, the same assumption CalendarRequest makes when
		// it computes its day range.
		return mDayId < TimeCursor.getTodayDayId();
	}

	void addEvent(final EventInfo event)
	{
		mRawEvents.add(event);
	}

	void addEventForDay(final EventForDay event)
	{
		mEventsForDay.add(event);
	}

	/**
	 * removePre takes out the stored copy of ei before an optional re-add, so an edited event is
	 * not listed twice. Each raw event is then projected onto this day; EventForDay.create can
	 * return null, and those entries are dropped. Layout runs on the new vector before it is
	 * published.
	 */
	public void recomputeEventsForDay(final EventInfo ei, final boolean removePre, final boolean addMe)
	{
		mAllDayEvents.clear(); // sera recalculé, on clear

		if (removePre) {
			EventInfo.removeEvent(mRawEvents, ei);
		}

		if (addMe == true) {
			// on ajoute le nouvel event sauf si c'est un event all day
			// qui s'arrête ce jour
			if (!(ei.isAllDay() == true && ei.getStopDayId() == mDayId)) {
				EventInfo.addUniqueEvent(mRawEvents, ei);
			}
		}

		final Vector<EventForDay> eventsForDay = new Vector<EventForDay>();
		final int size = mRawEvents.size();

		for (int i = 0; i < size; i++) {
			final EventForDay ed = EventForDay.create(mRawEvents.get(i), mDayId);
			if (ed != null)
				eventsForDay.add(ed);
		}

		// This also refills mAllDayEvents, which was cleared at the top of this method.
		prepareEventsForDisplay(eventsForDay);// préparera aussi les groupes.

		mEventsForDay = eventsForDay; // assigne le nouveau vecteur
	}

	/**
	 * Builds groups from the sorted list: an event joins the current group only if it overlaps
	 * some event already in it, otherwise it starts a new group. Only the most recent group is
	 * checked, so this depends on the sort done in prepareEventsForDisplay. Inside a group, each
	 * event goes into the first row where it overlaps nothing. For example, A 9–10, B 9:30–11 and
	 * C 10:30–12 give rows [A, C] and [B]; a later D 14–15 starts a second group.
	 */
	private void prepareGroups(final Vector<EventForDay> eventsForDay)
	{
		final Vector<Vector<Vector<EventForDay>>> groups = new Vector<Vector<Vector<EventForDay>>>();
		Vector<Vector<EventForDay>> curGroup = null;

		Iterator<EventForDay> iter = eventsForDay.iterator();

		while (iter.hasNext()) {
			EventForDay event = iter.next();

			if (isEventConcurrentInGroup(event, curGroup)) {
				putEventInGroup(event, curGroup);
			} else {
				// start a new group with a single row
				curGroup = new Vector<Vector<EventForDay>>();
				Vector<EventForDay> newVect = new Vector<EventForDay>();
				newVect.add(event);
				curGroup.add(newVect);

				groups.add(curGroup);// add to the global vector
			}
		}

		// find rows for groups
		int nbRow = 0;
		Iterator<Vector<Vector<EventForDay>>> groupIter = groups.iterator();
		while (groupIter.hasNext()) {
			Vector<Vector<EventForDay>> theGroup = groupIter.next();

			int nbRows = theGroup.size();
			// Row numbers restart at 0 for each group, and nbRows is that group's own row count.
			nbRow = 0;

			Iterator<Vector<EventForDay>> iter2 = theGroup.iterator();
			while (iter2.hasNext()) {
				Vector<EventForDay> theRow = iter2.next();

				Iterator<EventForDay> iter3 = theRow.iterator();
				while (iter3.hasNext()) {
					EventForDay ed = iter3.next();
					ed.setRowNumber(nbRow);

					// default span of one row, refined below
					ed.setRowParams(1, nbRows);

				}
				nbRow++;
			}
		}

		// find columns for a row
		// at this point each day should know their row number & sizes of
		// rows->set columns widths
		groupIter = groups.iterator();
		while (groupIter.hasNext()) {
			Vector<Vector<EventForDay>> group = groupIter.next();

			int nbRows = group.size();

			// find for all events in this group, other events conflicting
			for (int iRow = 0; iRow < group.size() - 1; iRow++) {
				Vector<EventForDay> row = group.get(iRow);
				Iterator<EventForDay> it2 = row.iterator();
				while (it2.hasNext()) {
					EventForDay ed = it2.next();

					int firstUnique = nbRows; // default = no conflict until
												// the end of the group
					for (int iRow2 = iRow + 1; iRow2 < group.size(); iRow2++) {
						Vector<EventForDay> row2 = group.get(iRow2);
						Iterator<EventForDay> it3 = row2.iterator();

						while (it3.hasNext()) {
							EventForDay ed2 = it3.next();
							if (ed.isConcurrentWith(ed2)) {
								if (iRow2 < firstUnique)
									firstUnique = iRow2;
							}
						}

					}

					ed.setRowParams(firstUnique - iRow, nbRows);
				}
			}
		}

		// The new layout is published first, and only then is the old structure emptied; anyone
		// still holding the old reference will see it empty.
		Vector<Vector<Vector<EventForDay>>> oldGroups = mGroups;
		mGroups = groups;// replace object
		oldGroups.removeAllElements();
	}

	/**
	 * Sorting must come first, because both prepareGroups and the all-day slotting read the list
	 * in order.
	 */
	void prepareEventsForDisplay(final Vector<EventForDay> eventsForDay)
	{
		// sort events
		Collections.sort(eventsForDay);

		// then layout
		prepareAllDayEvents(eventsForDay); // all day events
		prepareGroups(eventsForDay); // groups
	}

	/**
	 * Gives each all-day event its own hour slot. The slots start at the work-hour start but are
	 * moved earlier so the block ends before the first timed event. For example, with a work start
	 * of 8, two all-day events and a timed event rounded to 9: since 9 < 8 + 2, curHour becomes 7,
	 * and the slots are 7 and 8. The start is then clamped so the block stays within 0..24.
	 */
	private void prepareAllDayEvents(final Vector<EventForDay> eventsForDay)
	{
		mAllDayEvents.clear();
		final int count = eventsForDay.size();
		for (int i = 0; i < count; i++) {
			final EventForDay forDay = eventsForDay.get(i);
			final EventInfo info = forDay.getEventInfo();

			if (info.isAllDay())
				mAllDayEvents.add(forDay);
		}

		int allDayCount = mAllDayEvents.size(); // updated
		if (allDayCount > 0) {
			int curHour = TimeCursor.getWorkHourStart(mDayId);
			for (int i = 0; i < count; i++) {
				final EventForDay forDay = eventsForDay.get(i);
				if (!forDay.getEventInfo().isAllDay()) {
					final int roundedStart = forDay.getRoundedStartHour();

					if (roundedStart < curHour + allDayCount) {
						curHour = roundedStart - allDayCount;
					}
				}
			}

			if (curHour < 0)
				curHour = 0;

			if (curHour + allDayCount > 24) {
				curHour = 24 - allDayCount;
				if (curHour < 0)
					curHour = 0;
			}

			for (int i = 0; i < allDayCount; i++) {
				final EventForDay forDay = mAllDayEvents.get(i);
				forDay.updateAllDay(curHour);
				curHour++;
				// The wrap only matters when there are more than 24 all-day events, where the
				// clamp above leaves curHour at 0.
				curHour %= 24;
			}
		}
	}

	/**
	 * Matches with EventInfo.equals against the current snapshot and returns null if ev is not
	 * shown on this day.
	 */
	public EventForDay getEventForDay(final EventInfo ev)
	{
		final Vector<EventForDay> eventsForDay = mEventsForDay;
		final int nbEvents = eventsForDay.size();

		for (int i = 0; i < nbEvents; i++) {
			final EventForDay curEvForDay = eventsForDay.get(i);
			if (curEvForDay.getEventInfo().equals(ev)) {
				return curEvForDay;
			}
		}
		return null; // not found
	}

	/**
	 * Picks the largest rounded stop time; on a tie the earlier entry in the list wins. Returns
	 * null when the day is empty.
	 */
	public EventForDay getLastEventForDay()
	{
		final Vector<EventForDay> eventsForDay = mEventsForDay;
		final int nbEvents = eventsForDay.size();
		EventForDay lastEventThisDay = null;
		for (int i = 0; i < nbEvents; i++) {
			final EventForDay curEvForDay = eventsForDay.get(i);

			if (lastEventThisDay == null) {
				lastEventThisDay = curEvForDay;
			} else if (curEvForDay.getRoundedStopTime() > lastEventThisDay.getRoundedStopTime()) {
				lastEventThisDay = curEvForDay;
			}
		}

		return lastEventThisDay;
	}

	/**
	 * Picks the smallest rounded start time; on a tie the earlier entry wins. Returns null when
	 * the day is empty.
	 */
	public EventForDay getFirstEventForDay()
	{
		final Vector<EventForDay> eventsForDay = mEventsForDay;
		final int nbEvents = eventsForDay.size();
		EventForDay firstEventThisDay = null;
		for (int i = 0; i < nbEvents; i++) {
			final EventForDay curEvForDay = eventsForDay.get(i);

			if (firstEventThisDay == null) {
				firstEventThisDay = curEvForDay;
			} else if (curEvForDay.getRoundedStartTime() < firstEventThisDay.getRoundedStartTime()) {
				firstEventThisDay = curEvForDay;
			}
		}

		return firstEventThisDay;
	}

	/**
	 * Among events that stop before percent, returns every event sharing the greatest stop
	 * percent. For example, stops of 0.3, 0.5 and 0.5 with percent 0.6 give the two 0.5 events. A
	 * lower stop seen after a higher one is ignored, and an empty list means nothing ends before
	 * percent.
	 */
	public ArrayList<EventForDay> getPreviousEventsBefore(final float percent)
	{
		final Vector<EventForDay> eventsForDay = mEventsForDay;

		final ArrayList<EventForDay> list = new ArrayList<EventForDay>();

		EventForDay mainEvForDay = null;
		for (EventForDay curEvForDay : eventsForDay) {
			final float curPercent = curEvForDay.getStopPercent();

			if (curPercent < percent)
			{
				if (mainEvForDay == null) {
					mainEvForDay = curEvForDay;
					list.add(mainEvForDay);
				} else {
					final float mainPercent = mainEvForDay.getStopPercent();

					if (mainPercent < curPercent) {
						list.clear(); // clear all from a previous main
										// event
					}

					if (mainPercent <= curPercent) {
						mainEvForDay = curEvForDay;
						list.add(curEvForDay);
					}

					// else not added
				}
			}
		}

		return list;
	}

	/**
	 * Mirror of getPreviousEventsBefore: among events starting after percent, returns all events
	 * sharing the smallest start percent.
	 */
	public ArrayList<EventForDay> getNextEventsAfter(final float percent)
	{
		final Vector<EventForDay> eventsForDay = mEventsForDay;

		final ArrayList<EventForDay> list = new ArrayList<EventForDay>();

		EventForDay mainEvForDay = null;
		for (EventForDay curEvForDay : eventsForDay) {
			final float curPercent = curEvForDay.getStartPercent();

			if (curPercent > percent)
			{
				if (mainEvForDay == null) {
					mainEvForDay = curEvForDay;
					list.add(mainEvForDay);
				} else {
					final float mainPercent = mainEvForDay.getStartPercent();

					if (mainPercent > curPercent) {
						list.clear(); // clear all from a previous main
										// event
					}

					if (mainPercent >= curPercent) {
						mainEvForDay = curEvForDay;
						list.add(curEvForDay);
					}

					// else not added
				}
			}
		}

		return list;
	}

	/**
	 * A null or empty group counts as no overlap, so the caller starts a new group; this is how
	 * the first event is handled.
	 */
	private boolean isEventConcurrentInGroup(final EventForDay event, final Vector<Vector<EventForDay>> group)
	{
		if (group == null || group.isEmpty())
			return false;
		Iterator<Vector<EventForDay>> iter = group.iterator();
		while (iter.hasNext()) {
			Vector<EventForDay> group2 = iter.next();

			final Iterator<EventForDay> iter2 = group2.iterator();
			while (iter2.hasNext()) {
				final EventForDay evt = iter2.next();
				if (event.isConcurrentWith(evt))
					return true;
			}
		}
		return false;
	}

	/**
	 * First-fit placement: the event joins the first row where it overlaps nothing, otherwise a
	 * new row is appended. The loop always ends at one of the two returns.
	 */
	private void putEventInGroup(final EventForDay event, final Vector<Vector<EventForDay>> group)
	{
		Iterator<Vector<EventForDay>> iter = group.iterator();
		while (true) {
			Vector<EventForDay> group2 = null;

			boolean canInsert = true;
			if (iter.hasNext()) {
				group2 = iter.next();
				Iterator<EventForDay> iter2 = group2.iterator();
				while (iter2.hasNext()) {
					EventForDay curEvent = iter2.next();

					if (event.isConcurrentWith(curEvent)) {
						canInsert = false; // conflict, can't insert in this row
						break; // EXIT LOOP
					}
				}

				if (canInsert) {
					group2.add(event);
					return; // ok, insertion done
				}

			} else // iter has no next
			{
				// no free row: add in a NEW vector
				group2 = new Vector<EventForDay>();
				group2.add(event); // add event
				group.add(group2);// add new row

				return;
			}
		} // end of loop!
	}

}
