package app.schedule;

import app.parcel.t_2;

/**
 * Wraps one touch helper so it can be stored per adapter in ScheduleFragment.adapters.
 */
public final class TouchHelperHolder {
	public final t_2 touchHelper;
	public TouchHelperHolder(t_2 touchHelper) { this.touchHelper = touchHelper; }
}
