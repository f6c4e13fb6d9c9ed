package calendar;

import app.calendar.view.CalendarController;

/**
 * A load queued by CalendarRequestManager.requestEvents: the controller that asked and the centre
 * day.
 */
final class PendingRequest {
    CalendarController controller;
    int day;
}
