/*
 * Callback that receives a chosen moment as epoch milliseconds, as TimeSlotParams delivers after a
 * date pick.
 */
package app.bubble;

public interface TimeListener2 {
    void onTime(long timeMillis);
}
