/*
 * Forwards a tap on a picker row's mood to the PickerFragment that owns the adapter, passing the
 * row's event and entry.
 */
package app.picker;

import android.content.Context;
import android.view.View;

import app.completion.SuggestionAdapter;
import calendar.CalendarEvent2;

/**
 * Mood tap on a picker row (kind 0): handed to the fragment that owns the adapter.
 */
public final class PickerClickListener implements View.OnClickListener {
    public final SuggestionAdapter adapter;
    public final CalendarEvent2 event;
    public final Context context;
    public final PickerEntry entry;
    public final int kind;

    public PickerClickListener(SuggestionAdapter adapter, CalendarEvent2 event, Context context, PickerEntry entry, int kind) {
        this.adapter = adapter;
        this.event = event;
        this.context = context;
        this.entry = entry;
        this.kind = kind;
    }

    /**
     * The adapter's owner must be a PickerFragment, or the cast throws ClassCastException; the
     * tapped view itself is not used.
     */
    @Override
    public void onClick(View view) {
        ((PickerFragment) this.adapter.owner).onMoodClicked(this.event, this.entry);
    }
}
