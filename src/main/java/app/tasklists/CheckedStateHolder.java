package app.tasklists;

import android.app.TimePickerDialog;
import android.content.Context;

import app.bubble.TimeListener;
import app.jobs.ActionGroup;
import app.bubble.TimeListener2;
import app.bubble.TimeSetListener;
import app.bubble.TimeSlotParams;
import app.calendar.ui.ItemChosenListener;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.ixvoria.zenday.R;
import com.ixvoria.zenday.settings.SettingsActivityEditTaskList;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds the editors' pickers: a date picker (shown with show(fragmentManager, tag)) that returns
 * the picked day in the given zone, or a time picker dialog that returns hour and minute. One
 * instance (getInstance) holds the colour palette the day view loads with its skin. Kind 3 takes the
 * colour picked for the task list being edited (target is its SettingsActivityEditTaskList).
 */
public final class CheckedStateHolder implements ItemChosenListener {
    private static CheckedStateHolder instance;

    public final Object dialog;
    public ActionGroup colorGroup;
    public final int kind;
    public final Object target;

    private CheckedStateHolder() {
        this(0, null);
    }

    public CheckedStateHolder(int kind, Object target) {
        this.dialog = null;
        this.kind = kind;
        this.target = target;
    }

    public static synchronized CheckedStateHolder getInstance() {
        if (instance == null) {
            instance = new CheckedStateHolder();
        }
        return instance;
    }

    /**
     * Date picker opened on the day of millis in zone. The picked day keeps the time of day of
     * millis.
     */
    public CheckedStateHolder(long millis, TimeZone zone, TimeListener2 listener) {
        Calendar local = Calendar.getInstance(zone);
        local.setTimeInMillis(millis);
        // The picker's selection is the picked day at UTC midnight.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker().setSelection(utc.getTimeInMillis()).build();
        picker.addOnPositiveButtonClickListener(new TimeSlotParams(this, zone, millis, listener));
        this.dialog = picker;
        this.kind = 0;
        this.target = null;
    }

    public CheckedStateHolder(Context context, int hour, int minute, boolean is24Hour, TimeListener listener) {
        this.dialog = new TimePickerDialog(context, new TimeSetListener(this, listener), hour, minute, is24Hour);
        this.kind = 0;
        this.target = null;
    }

    /**
     * Kind 3: the list keeps the palette entry's colour index, its colour button shows the colour.
     */
    @Override
    public final void onItemChosen(ColumnBinding color) {
        SettingsActivityEditTaskList activity = (SettingsActivityEditTaskList) this.target;
        activity.taskList.displayColor = color.colorIndex;
        activity.findViewById(R.id.wf_list_edit_color).setBackgroundColor(color.color);
    }
}
