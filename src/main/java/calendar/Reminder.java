package calendar;

/**
 * One reminder of an event, as in the provider's Reminders table: method (1 = alert, 2 = email)
 * and minutes before the start.
 */
public final class Reminder {
    public int method;
    public int minutes;

    public Reminder(int method, int minutes) {
        this.method = method;
        this.minutes = minutes;
    }
}
