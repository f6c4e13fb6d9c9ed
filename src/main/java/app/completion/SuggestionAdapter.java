/*
 * Backs two kinds of list with one ArrayAdapter subclass. In completion mode, reload gathers
 * ResourceItem rows from string arrays and EntryItem rows from loaded calendar entries into the
 * owner list, getFilter returns a SuggestionFilter bound to this adapter, and getView, getCount
 * and getItem read the items list. In picker mode, rows are PickerEntry objects in the caller's
 * Vector, and getView and getDropDownView both draw them through buildEntryView as either an event
 * or task row or a week row. In picker mode getPosition finds an entry by value rather than by
 * identity.
 */
package app.completion;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.agenda.ContactsLoader;
import app.picker.PickerClickListener;
import app.picker.PickerEntry;
import app.picker.PickerFragment;
import app.schedule.ClickAction;
import app.solver.FieldTypes;
import app.ui.BaseActivity;

import calendar.CalendarEvent2;
import calendar.CalendarInfo2;
import calendar.TaskItem;
import calendar.TimeCursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * One adapter serves two lists, fixed by the constructor used. The mode decides how owner and
 * items are cast: in mode 0 both are ArrayLists, in mode 1 owner is the PickerFragment and items a
 * Vector of PickerEntry. Reading them under the wrong mode throws ClassCastException.
 */
public final class SuggestionAdapter extends ArrayAdapter {
    // 0: completion suggestions, 1: picker entries
    public final int mode;
    /**
     * In mode 0 this is the list that reload fills; in mode 1 it is the PickerFragment whose
     * activity and inflater buildEntryView uses.
     */
    public final Object owner;
    /**
     * Rows that are shown and counted: an ArrayList of SuggestionItem in mode 0, which reload
     * never writes to, or a Vector of PickerEntry in mode 1.
     */
    public final Object items;

    /**
     * Completion-mode constructor; both lists are created before reload runs, because reload
     * clears and fills the owner list straight away.
     */
    public SuggestionAdapter(Context context, boolean showResources, boolean showEntries, int acceptFlags) {
        super(context, 0);
        this.mode = 0;
        this.owner = new ArrayList();
        this.items = new ArrayList();
        reload(acceptFlags, showResources, showEntries);
    }

    /**
     * Rebuilds the owner list from scratch; clearing first keeps repeated calls from stacking
     * duplicates. Resource rows are added before entry rows, and either group is skipped when its
     * flag is false.
     */
    public void reload(int acceptFlags, boolean showResources, boolean showEntries) {
        ArrayList results = (ArrayList) this.owner;
        results.clear();
        if (showResources) {
            for (int type : FieldTypes.values(7)) {
                Context context = getContext();
                // A type without a string array yields 0 here and contributes no rows instead of
                // failing the resource lookup.
                int resourceId = Interpolation.getStringArrayId(type);
                String[] array;
                if (resourceId != 0) {
                    array = context.getResources().getStringArray(resourceId);
                } else {
                    array = new String[0];
                }

                for (int k = 0; k < array.length; k++) {
                    String string = array[k];
                    // The field type, not a drawable id, is stored as iconRes; getView maps it to
                    // an icon through Interpolation.iconFor and the click listener passes it on
                    // unchanged.
                    results.add(new ResourceItem(string, type));
                }
            }
        }

        if (showEntries) {
            for (CalendarInfo2 info : (List<CalendarInfo2>) ContactsLoader.instance.loadEntries(getContext())) {
                String name = info.name;
                // acceptFlags picks which of each entry's value lists become rows. Ordinal 0 gives
                // one row per entry with a null value; ordinals 1, 2 and 3 give one row per
                // non-empty string in pending, entries or history, all labelled with the entry
                // name; any other ordinal adds nothing. For example, a history of "a", "", "b"
                // under ordinal 3 yields two rows with values a and b.
                switch (FieldTypes.ordinal(acceptFlags)) {
                    case 0: {
                        results.add(new EntryItem(info, name, null));
                        break;
                    }

                    case 1: {
                        for (Object o : info.pending) {
                            String pending = (String) o;
                            if (!TextUtils.isEmpty(pending)) {
                                results.add(new EntryItem(info, name, pending));
                            }
                        }
                        break;
                    }

                    case 2: {
                        for (Object o : info.entries) {
                            String entry = (String) o;
                            if (!TextUtils.isEmpty(entry)) {
                                results.add(new EntryItem(info, name, entry));
                            }
                        }
                        break;
                    }

                    case 3: {
                        for (Object o : info.history) {
                            String history = (String) o;
                            if (!TextUtils.isEmpty(history)) {
                                results.add(new EntryItem(info, name, history));
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Mode 0 builds a fresh SuggestionFilter bound to this adapter on every call; mode 1 keeps
        // ArrayAdapter's own filter.
        switch (this.mode) {
            case 0: {
                return new SuggestionFilter(this, 0);
            }
            default: {
                return super.getFilter();
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0: {
                // Inflates only when no row is offered for reuse; a recycled row keeps its old
                // icon, text and label visibility until they are overwritten below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(2131493018, parent, false);
                }

                SuggestionItem item = (SuggestionItem) ((ArrayList) this.items).get(position);
                // A null row is returned unchanged, so a recycled view would still show the
                // previous item's content.
                if (item != null) {
                    ImageView icon = (ImageView) convertView.findViewById(2131296448);
                    TextView text = (TextView) convertView.findViewById(2131296451);
                    TextView label = (TextView) convertView.findViewById(2131296449);
                    text.setText(item.text);
                    if (item instanceof ResourceItem) {
                        icon.setImageResource(Interpolation.iconFor(((ResourceItem) item).iconRes));
                        // Resource rows have no second line, so the label is hidden even if a
                        // recycled entry row had shown it.
                        label.setVisibility(View.GONE);
                    } else if (item instanceof EntryItem) {
                        EntryItem eitem = (EntryItem) item;
                        String value = eitem.value;
                        String key = eitem.entry.key;
                        // An entry without a key gets a fixed drawable; otherwise the key is
                        // parsed as a URI for the image.
                        if (key == null) {
                            icon.setImageResource(2131230895);
                        } else {
                            icon.setImageURI(Uri.parse(key));
                        }

                        // Rows built under ordinal 0 carry a null value and so show only the name;
                        // visibility is set both ways because the view may be recycled from a row
                        // in the other state.
                        if (TextUtils.isEmpty(value)) {
                            label.setVisibility(View.GONE);
                        } else {
                            label.setVisibility(View.VISIBLE);
                            label.setText(value);
                        }
                    }
                }
                return convertView;
            }
            case 1: {
                return buildEntryView(convertView, position);
            }
            default: {
                return super.getView(position, convertView, parent);
            }
        }
    }

    @Override
    public int getCount() {
        switch (this.mode) {
            case 0: {
                return ((ArrayList) this.items).size();
            }
            case 1: {
                return ((Vector) this.items).size();
            }
            default: {
                return super.getCount();
            }
        }
    }

    @Override
    public int getPosition(Object object) {
        switch (this.mode) {
            case 1: {
                // Linear search by value: a candidate matches when its type equals the target's
                // and it is the same object, or, for type 1, its event matches, or, for other
                // types, its day has the same time in millis. The first match wins; when nothing
                // matches the result is 0, the same as a match at index 0. For example, searching
                // week A, event E, week B for a new week whose day equals B's gives 2.
                int target = 0;
                PickerEntry result = (PickerEntry) object;
                Vector entries = (Vector) this.items;
                for (int i = 0; i < entries.size(); i++) {
                    PickerEntry item = (PickerEntry) entries.get(i);
                    int type = result.type;
                    boolean same;
                    if (type == item.type) {
                        same = true;
                        if (item != result) {
                            if (type == 1) {
                                same = result.event.matches(item.event);
                            } else if (result.day.getTimeInMillis() != item.day.getTimeInMillis()) {
                                same = false;
                            }
                        }
                    } else {
                        same = false;
                    }

                    if (same) {
                        target = i;
                        break;
                    }
                }

                return target;
            }
            default: {
                return super.getPosition(object);
            }
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 1: {
                // The open drop-down rows use the same builder as getView, so closed and open
                // spinner rows look alike.
                return this.buildEntryView(convertView, position);
            }
            default: {
                return super.getDropDownView(position, convertView, parent);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        switch (this.mode) {
            case 0: {
                return (SuggestionItem) ((ArrayList) this.items).get(position);
            }
            case 1: {
                return (PickerEntry) ((Vector) this.items).get(position);
            }
            default: {
                return super.getItem(position);
            }
        }
    }

    /**
     * Only valid in mode 1, since owner is cast to PickerFragment and items to a Vector. Type 1
     * entries become event or task rows; every other type becomes a week row. Both kinds use the
     * same layout, so each branch sets the visibility of both indicator views to undo whatever a
     * recycled row had set.
     */
    public View buildEntryView(View convertView, int position) {
        Fragment fragment = (PickerFragment) this.owner;
        PickerEntry result = (PickerEntry) ((Vector) this.items).get(position);
        boolean isEvent = result.type == 1;
        CalendarEvent2 event = result.event;
        if (isEvent) {
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            View view;
            if (convertView == null) {
                // Event rows inflate through the hosting activity, week rows through the fragment;
                // both inflate without a parent.
                view = activity.getLayoutInflater().inflate(2131492907, null);
            } else {
                view = convertView;
            }

            View indicator = view.findViewById(2131296495);
            indicator.setVisibility(View.VISIBLE);
            view.findViewById(2131296496).setVisibility(View.GONE);
            view.findViewById(2131296648).setVisibility(View.GONE);
            ImageButton picto = (ImageButton) view.findViewById(2131296997);
            ((TextView) view.findViewById(2131296950)).setText(event.title);
            TextView desc = (TextView) view.findViewById(2131296953);
            // Tasks show a label and their begin day as short weekday and day of month, for
            // example the label followed by "Tue 5", and append the due day only when dateDue is
            // above 0; the pictogram gets a ClickAction for this task.
            if (event.isTask()) {
                TaskItem token = event.asTask();
                String s = activity.getString(2131886171);
                Date start = new Date(token.dateBegin);
                String date = s + " " + new SimpleDateFormat("ccc d", Locale.getDefault()).format(start);
                long tend = token.dateDue;
                if (tend > 0L) {
                    String endLabel = activity.getString(2131886172);
                    Date end = new Date(tend);
                    date = date + ", " + endLabel + " " + new SimpleDateFormat("ccc d", Locale.getDefault()).format(end);
                }

                desc.setText(date);
                picto.setImageResource(2131230899);
                picto.setOnClickListener(new ClickAction(this, activity, result, token));
            } else {
                // Plain events show the full weekday and day, then either a fixed string for
                // all-day events or the start time; the click listener is cleared because a
                // recycled task row may still carry one.
                long startMillis = event.startMillis;
                boolean allDay = event.isAllDay();
                Date start = new Date(startMillis);
                String day = new SimpleDateFormat("cccc d", Locale.getDefault()).format(start);
                desc.setText(allDay ? day + " " + activity.getString(2131886114) : day + " " + TimeCursor.formatTimeMillis(startMillis, activity));
                picto.setOnClickListener(null);
                picto.setImageResource(2131230883);
            }

            TextView mood = (TextView) view.findViewById(2131296559);
            // With showMood set, the event's mood flags pick both an emoji and an indicator
            // colour, and tapping the mood view goes to a PickerClickListener. Only mood types 1
            // to 6 are handled; any other value throws.
            if (result.showMood) {
                mood.setVisibility(View.VISIBLE);
                int moodType = Interpolation.getMood(event.flags);
                String emoji;
                switch (moodType) {
                    case 1: {
                        emoji = "\ud83d\ude36";
                        break;
                    }
                    case 2: {
                        emoji = "\ud83d\ude21";
                        break;
                    }
                    case 3: {
                        emoji = "\ud83d\ude15";
                        break;
                    }
                    case 4: {
                        emoji = "\ud83d\ude42";
                        break;
                    }
                    case 5: {
                        emoji = "\ud83d\ude03";
                        break;
                    }
                    case 6: {
                        emoji = "\ud83d\ude0e";
                        break;
                    }
                    default: {
                        throw null;
                    }
                }

                mood.setText(emoji);
                Resources r = this.getContext().getResources();
                int colorId;
                switch (moodType) {
                    case 1: {
                        colorId = 2131100611;
                        break;
                    }
                    case 2: {
                        colorId = 2131100586;
                        break;
                    }
                    case 3: {
                        colorId = 2131100580;
                        break;
                    }
                    case 4: {
                        colorId = 2131100585;
                        break;
                    }
                    case 5: {
                        colorId = 2131100581;
                        break;
                    }
                    case 6: {
                        colorId = 2131100587;
                        break;
                    }
                    default: {
                        throw null;
                    }
                }

                indicator.setBackgroundColor(r.getColor(colorId));
                mood.setOnClickListener(new PickerClickListener(this, event, activity, result, 0));
                return view;
            }

            // Without a mood the view is made invisible, keeping its space in the row, and the
            // indicator takes the same colour as mood type 1.
            mood.setVisibility(View.INVISIBLE);
            indicator.setBackgroundColor(this.getContext().getResources().getColor(2131100611));
            return view;
        }

        View view;
        if (convertView == null) {
            view = fragment.getLayoutInflater().inflate(2131492907, null);
        } else {
            view = convertView;
        }

        // Week rows show the other indicator, hide the event indicator and the third view, and
        // fill their text with the day's week range in the entry's label style.
        View indicator = view.findViewById(2131296496);
        view.findViewById(2131296495).setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
        view.findViewById(2131296648).setVisibility(View.GONE);
        String label = result.day.formatWeekRange(view.getContext(), result.labelStyle);
        ((TextView) view.findViewById(2131296952)).setText(label);
        return view;
    }

    /**
     * Picker-mode constructor. The Vector is kept by reference, not copied, so later changes made
     * by the caller are what getCount, getItem and getPosition see.
     */
    public SuggestionAdapter(PickerFragment caller, BaseActivity activity, Vector entries) {
        super(activity, 2131492908);
        this.mode = 1;
        this.owner = caller;
        this.items = entries;
    }
}
