/*
 * Serves two pickers, and whoever builds it sets the meaning of owner and zone. As a time
 * listener, owner is an EditMoreEventFragment and zone a TimeZone. As an item listener, owner is
 * the calendar editor and zone the colour button.
 */
package app.calendar.ui;

import android.view.View;

import app.bubble.EditMoreEventFragment;
import app.bubble.TimeListener;
import app.pool.ObjectPool;
import app.tasklists.ColumnBinding;
import com.ixvoria.zenday.settings.SettingsActivityEditCalendar;

import java.util.Calendar;
import java.util.TimeZone;

public final class SettingsPickerListener implements ItemChosenListener, TimeListener {

    public final Object owner;
    public final Object zone;


    public SettingsPickerListener(final Object a, final Object b) {
        this.owner = a;
        this.zone = b;
    }

    @Override
    public void onTimePicked(final int hour, final int minute) {
        final EditMoreEventFragment fragment = (EditMoreEventFragment) owner;
        final TimeZone tmpTimeZone = (TimeZone) zone;
        final long baseMillis = fragment.newEvent.startMillis;
        long startTimeMillis;
        // The pooled cursor moves the start to the picked hour and minute on the same day in that
        // zone. It is recycled once the result has been read.
        final calendar.TimeCursor cursor = ObjectPool.obtain(calendar.TimeCursor.class);
        cursor.setTimeZone(tmpTimeZone);
        cursor.setTimeInMillis(baseMillis);
        cursor.set(Calendar.HOUR_OF_DAY, hour);
        cursor.set(Calendar.MINUTE, minute);
        startTimeMillis = cursor.getTimeInMillis();
        ObjectPool.recycle(cursor);
        final EditMoreEventFragment eventFragment = fragment;
        final long longStart = startTimeMillis;
        // keep the event duration
        final long endTimeMillis = longStart + (eventFragment.newEvent.endMillis - eventFragment.newEvent.startMillis);
        // Example: an event from 09:00 to 10:30 with 14:15 picked becomes 14:15 to 15:45.
        fragment.updateDates(longStart, endTimeMillis);
    }

    @Override
    public void onItemChosen(final ColumnBinding color){

        final SettingsActivityEditCalendar sActivityTarget1 = (SettingsActivityEditCalendar) owner;
        final View buttonTarget = (View) zone;
        // Uses the entry's colour value, whereas the task-list colour dialog stores colorIndex.
        final int colorWheel = color.color;

        // Both stored colors get a full alpha byte, so 0x336699 becomes 0xFF336699. The button
        // gets the same opaque value.
        sActivityTarget1.calendar.originalColor = sActivityTarget1.calendar.displayColor = 0xFF000000 | colorWheel;
        buttonTarget.setBackgroundColor(0xFF000000 | colorWheel);
    }
}
