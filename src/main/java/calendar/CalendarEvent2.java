/*
 * Abstract base for the entries shown in day columns: timed events, all-day events and task items,
 * told apart by the type field. Each entry stores its start and end twice, as millisecond times
 * and as day ids, and EventPlacement reads both to decide which days the entry appears on and
 * where. Subclasses supply identity, account, style, sort key and deletion. matches decides when
 * two entries are the same item, and addUnique and DayColumn use it to avoid duplicates.
 */
package calendar;

import android.content.Context;

import app.agenda.ContactAction;
import app.ui.BaseActivity;

import java.util.AbstractList;

public abstract class CalendarEvent2 {
	public String title;
	public String location;
	public int type = 0;
	public int flags = 0;
	public long lastModified = 0L;
	public long startMillis = 0L;
	public long endMillis = 0L;
	public int startDay = 0;
	public int endDay = 0;
	/** _id and debriefingStatus of the item's row in the tasks provider's calendar_event table. */
	public long rowId;
	public int debriefingStatus;

	/**
	 * The scan is linear and calls matches on every element. An existing matching element is kept
	 * and the new one is dropped, so a newer copy never replaces it. Every element is cast to
	 * CalendarEvent2, so the list must hold only these.
	 */
	public static void addUnique(AbstractList events,
			CalendarEvent2 event) {
		int count;
		int i;
		i = 0;
		count = events.size();
		while (i < count) {
			int event1 = i + 1;
			if (event.matches((CalendarEvent2) events.get(i))) {
				return;
			}
			i = event1;
		}
		events.add(event);
	}

	/**
	 * init is called last, after type, title and location are set, so a subclass init can read
	 * them. Because it runs inside this constructor, it runs before any field initializers of the
	 * subclass.
	 */
	public CalendarEvent2(Context context, int eventType, long startJulian,
			long endJulian, String title, String location) {
		type = eventType;
		this.title = title;
		this.location = location;
		flags = 0;
		lastModified = 0L;
		init(context, startJulian, endJulian);
	}

	public final boolean isAllDay() {
		return type == TYPE_ALL_DAY;
	}

	public final boolean isTimed() {
		return type == TYPE_TIMED;
	}

	public final boolean isTask() {
		return type == TYPE_TASK_ITEM;
	}

	/**
	 * A plain millisecond difference, negative if endMillis precedes startMillis.
	 */
	public final long duration() {
		return endMillis - startMillis;
	}

	public abstract String getSubtitle();

	public abstract int colorIndex(boolean paint);

	public void copyFrom(CalendarEvent2 old) {
		type = old.type;
		title = old.title;
		location = old.location;
		flags = old.flags;
		lastModified = old.lastModified;

		startMillis = old.startMillis;
		endMillis = old.endMillis;
		startDay = old.startDay;
		endDay = old.endDay;
		rowId = old.rowId;
		debriefingStatus = old.debriefingStatus;
	}

	/**
	 * Day ids come from the cursors' dayId, not from the millis, so both cursors must already
	 * describe the intended instants.
	 */
	public void setTimes(Context context, TimeCursor startCal, TimeCursor endCal) {
		startMillis = startCal.getTimeInMillis();
		endMillis = endCal.getTimeInMillis();
		startDay = startCal.dayId;
		endDay = endCal.dayId;
	}

	/**
	 * The default is null. EventPlacement.compareTo calls asTask().dbId on task items, so every
	 * task subclass must override this.
	 */
	public TaskItem asTask() {
		return null;
	}

	public abstract long getSourceId();

	public abstract void init(Context context, long startTime, long endTime);

	public abstract boolean isEditable();

	public abstract AccountInfo getAccount(Context context);

	public abstract long getSortKey(BaseActivity activity);

	public abstract long getId();

	public abstract ContactAction getStyle();

	/** Deletes the item from its provider and returns the id it had, or 0. */
	public abstract long delete(BaseActivity context);

	/** Timed items can be dragged to another time; all-day items cannot. */
	public boolean isMovable() {
		// Tasks and timed events both count as movable here, since only TYPE_ALL_DAY is excluded.
		return !isAllDay();
	}

	public final String toString() {
		String title;
		title = this.title;
		if (title != null) {
			// super.toString appends Object's class name and hash code, which tells apart entries
			// with the same id.
			return getId() + ": " + this.title + " " + super.toString();
		}
		return getId() + ": <no title> " + super.toString();
	}

	/**
	 * Returns false for null. Tasks match on dbId alone. Any event that is not a task is cast
	 * to CalendarEvent.
	 */
	public final boolean matches(CalendarEvent2 second) {
		if (second == null) {
			return false;
		}
		if (isTask() != second.isTask()) {
			return false;
		}
		// Any item whose type is TYPE_TASK_ITEM must be a TaskItem, or this cast throws.
		if (isTask()) {
			return ((TaskItem) this).dbId == ((TaskItem) second).dbId;
		}
		// Both items are non-tasks here, and each must be a CalendarEvent, or a ClassCastException
		// follows.
		CalendarEvent first = (CalendarEvent) this;
		CalendarEvent other = (CalendarEvent) second;
		if (first.hasRecurrence()) {
			// Instances of a recurring event also need the same instance or start time.
			return first.eventId == other.eventId
					&& (first.instanceId == other.instanceId
							|| first.startMillis == other.startMillis);
		}
		// Without recurrence the event id alone decides, so two copies of one event with different
		// times still match.
		return first.eventId == other.eventId;

	}

	/**
	 * The default is null. EventPlacement.compareTo calls recurrence().instanceId on non-task
	 * ties, so non-task subclasses reaching that path must override it.
	 */
	public CalendarEvent recurrence() {
		return null;
	}

	/**
	 * type starts at 0, which matches none of these constants, so isAllDay, isTimed and isTask all
	 * return false until a type is set.
	 */
	public static final int TYPE_ALL_DAY = 1;
	public static final int TYPE_TIMED = 2;
	public static final int TYPE_TASK_ITEM = 3;
}
