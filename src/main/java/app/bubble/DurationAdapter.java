/*
 * Spinner adapter over a Vector of durations in milliseconds. bindView turns a value into a
 * readable label: the two fixed labels for -2 and -1, otherwise minutes, hours plus minutes, days,
 * or weeks plus days. getCount, getItem and indexOf work on that Vector, not on ArrayAdapter's own
 * storage.
 */
package app.bubble;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ui.BaseActivity;
import calendar.TimeCursor;

import java.util.Vector;

public final class DurationAdapter extends ArrayAdapter {
    /**
     * When set, indexOf treats a duration of 0 as noneValue.
     */
    public final boolean allowNone;
    public final Activity activity;
    public final Vector<Long> items;
    /**
     * Substitute looked up by indexOf for a zero duration when allowNone is set.
     */
    public final long noneValue = TimeCursor.msPerHour;
    public final String nowText;
    public final String unknownText;

    /**
     * activity2 supplies the inflater and resources, while context only goes to the superclass.
     */
    public DurationAdapter(BaseActivity activity2, BaseActivity context, Vector<Long> items2, boolean allowNone2) {
        super(context, R.layout.item_duration_spinner);
        this.activity = activity2;
        this.items = items2;
        this.allowNone = allowNone2;
        this.nowText = activity2.getResources().getString(R.string.none);
        this.unknownText = activity2.getResources().getString(R.string.unknown_preference);
    }

    /**
     * layout is the row layout to inflate when no view is recycled, which lets spinner and
     * dropdown rows differ.
     */
    public final View bindView(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(layout, parent, false);
        }
        Long value = this.items.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.text1);
        long duration = value;
        Resources resources = this.activity.getResources();
        String txt;
        // -2 and -1 stand for the two special entries with fixed labels
        if (duration == -2L) {
            txt = this.nowText;
        } else if (duration == -1L) {
            txt = this.unknownText;
        } else {
            // Under an hour the label is only a minute count; durations below one minute show a
            // count of 0.
            long minutes = duration / 60000L;
            if (minutes < 60L) {
                int count = (int) minutes;
                txt = resources.getQuantityString(2131755012, count, count);
            } else {
                long hours = duration / TimeCursor.msPerHour;
                long restMinutes = minutes - 60L * hours;
                // From 24 hours on, hours and minutes are dropped and whole days are counted, so
                // leftover time below a whole day is not shown.
                if (hours >= 24L) {
                    long days = duration / TimeCursor.msPerDay;
                    if (days < 7L) {
                        int count = (int) days;
                        txt = resources.getQuantityString(2131755010, count, count);
                    } else {
                        // Seven days or more split into weeks and remaining days, for example 10
                        // days gives 1 week plus 3 days and 14 days gives 2 weeks only.
                        long weeks = days / 7L;
                        long restDays = days - 7L * weeks;
                        if (restDays == 0L) {
                            int count = (int) weeks;
                            txt = resources.getQuantityString(2131755013, count, count);
                        } else {
                            int count = (int) weeks;
                            String weeksText = resources.getQuantityString(2131755013, count, count);
                            int dayCount = (int) restDays;
                            txt = weeksText + " " + resources.getQuantityString(2131755010, dayCount, dayCount);
                        }
                    }
                } else if (restMinutes == 0L) {
                    int count = (int) hours;
                    txt = resources.getQuantityString(2131755011, count, count);
                } else {
                    int count = (int) hours;
                    String hoursText = resources.getQuantityString(2131755011, count, count);
                    int minuteCount = (int) restMinutes;
                    txt = hoursText + " " + resources.getQuantityString(2131755012, minuteCount, minuteCount);
                }
            }
        }
        // Capitalises the first character; the label must be non-empty for substring(0, 1).
        textView.setText(txt.substring(0, 1).toUpperCase() + txt.substring(1));
        return convertView;
    }

    @Override // android.widget.ArrayAdapter, android.widget.SpinnerAdapter
    public final int getCount() {
        // The count comes from items, so the list passed to super stays empty and unused.
        return this.items.size();
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown uses item_duration, while the closed spinner uses item_duration_spinner via
        // getView.
        return bindView(position, convertView, parent, R.layout.item_duration);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Linear search by equals. A value not in the list returns 0, so the first entry is selected,
     * and a null duration fails on longValue().
     */
    public final int indexOf(Long duration) {
        if (this.allowNone && duration.longValue() == 0) {
            duration = Long.valueOf(this.noneValue);
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (duration.equals(this.items.get(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override // android.widget.ArrayAdapter
    public final int getPosition(Object item) {
        // Items must be Long, or the cast throws.
        return indexOf((Long) item);
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.item_duration_spinner);
    }
}
