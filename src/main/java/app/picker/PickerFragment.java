package app.picker;

import androidx.fragment.app.Fragment;

import app.completion.SuggestionAdapter;
import calendar.CalendarEvent2;

import java.util.Vector;

/**
 * The screen that lists PickerEntry rows through SuggestionAdapter's picker mode. Its loader
 * fills entries and posts RunnableDispatcher kind 13, which attaches the adapter.
 */
public abstract class PickerFragment extends Fragment {
    public Vector<PickerEntry> entries;
    public SuggestionAdapter adapter;
    public boolean loaded;

    public abstract void refresh();

    /**
     * A tap on an event row's mood.
     */
    public abstract void onMoodClicked(CalendarEvent2 event, PickerEntry entry);
}
