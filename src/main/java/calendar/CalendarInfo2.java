/*
 * A named calendar holding three mutable lists, shown by its name and sorted by name with case
 * ignored.
 */
package calendar;

import java.util.ArrayList;

public final class CalendarInfo2 implements Comparable {

	public final long id;
	public final String name;
	public final String displayName;
	public final String key;

	public ArrayList entries;
	public ArrayList pending;
	public ArrayList history;

	public CalendarInfo2(long id, String name, String key) {
		this.name = name;
		// name must not be null. toString returns this copy, which has one trailing space.
		this.displayName = name.concat(" ");
		this.entries = new ArrayList();
		this.pending = new ArrayList();
		this.history = new ArrayList();
		this.id = id;
		this.key = key;
	}

	public final String toString() {
		return displayName;
	}

	public final int compareTo(Object o) {
		CalendarInfo2 info = (CalendarInfo2) o;
		// The comparison ignores case, so "Work" and "work" compare as equal; both branches return
		// the same value.
		int result = name.compareToIgnoreCase(info.name);
		if (result == 0)
			return 0;
		return result;
	}
}
