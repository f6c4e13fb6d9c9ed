/*
 * Callback for an hour of day and a minute picked in a time dialog.
 */
package app.bubble;

public interface TimeListener {
    void onTimePicked(int i, int i2);
}
