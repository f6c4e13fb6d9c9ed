/*
 * Wraps one schedule list's ItemTouchHelper as a value in ScheduleFragment's adapters map.
 */
package app.schedule;

import androidx.recyclerview.widget.ItemTouchHelper;

public final class TouchHelperHolder {
	public final ItemTouchHelper touchHelper;
	public TouchHelperHolder(ItemTouchHelper touchHelper) { this.touchHelper = touchHelper; }
}
