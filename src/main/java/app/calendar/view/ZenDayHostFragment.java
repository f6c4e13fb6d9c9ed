package app.calendar.view;

/**
 * Marks the activity that hosts the day view (the main screen, ZenDayActivity): DayViewFragment
 * opens its editors and the slot dialog closes the drawer only in such a host.
 */
public interface ZenDayHostFragment {
}
