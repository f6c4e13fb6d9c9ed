/*
 * Completion row that ties a calendar entry to an optional value string; compareTo orders rows
 * case-insensitively by their sortable key.
 */
package app.completion;

import calendar.CalendarInfo2;

public final class EntryItem extends SuggestionItem {

    public final CalendarInfo2 entry;

    public final String value;

    public EntryItem(CalendarInfo2 entry, String label, String value) {
        super(label);
        this.entry = entry;
        this.value = value;
    }

    @Override
    public final int compareTo(Object obj) {
        SuggestionItem item = (SuggestionItem) obj;
        return this.key.compareToIgnoreCase(item.key);
    }
}
