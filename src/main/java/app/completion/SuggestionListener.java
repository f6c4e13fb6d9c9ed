/*
 * Callbacks for a completion row being chosen or the list being dismissed.
 */
package app.completion;

import calendar.CalendarInfo2;

public interface SuggestionListener {
    void onDismissed();

    void onValueSelected(CalendarInfo2 entry, String value);

    void onResourceSelected(int resId);
}
