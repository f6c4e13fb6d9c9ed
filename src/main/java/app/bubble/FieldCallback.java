/*
 * Handles the picker's callbacks for one edit field. Each pick is written into the item held by
 * ZimeFragmentState.INSTANCE.newEvent, and the field's completion mode is reset from the picked
 * type. Non-zero kinds also log each callback under tag "r". The fragment argument is not stored.
 */
package app.bubble;

import android.util.Log;

import app.calendar.view.ZimeFragmentState;
import app.completion.Interpolation;
import app.completion.SuggestionListener;
import calendar.CalendarEvent;
import calendar.CalendarInfo2;
import calendar.TaskItem;
import com.ixvoria.zenday.edit.MultiCompleteEditText;

/**
 * Applies suggestion picks to the item being edited. Kind 0 writes to the event's style, and any
 * other kind writes to the task's style.
 */
public final class FieldCallback implements SuggestionListener {
    public final int kind;
    public final MultiCompleteEditText text;

    public FieldCallback(BaseEditFragment fragment, MultiCompleteEditText field, int kind2) {
        this.kind = kind2;
        this.text = field;
    }

    private void reset() {
    }

    @Override // app.completion.SuggestionListener
    public final void onResourceSelected(int res) {
        int i = this.kind;
        MultiCompleteEditText field = this.text;
        if (i == 0) {
            // When the edited item has no recurrence, only the field is reconfigured.
            CalendarEvent event = ZimeFragmentState.INSTANCE.newEvent.recurrence();
            if (event != null) {
                event.style.type = res;
            }
            // The completion mode follows the picked type, so the field offers suggestions that
            // match the new action.
            field.configure(Interpolation.completionModeFor(res), true);
            return;
        }
        // This label only feeds the log, and values outside 1–7 log as "null".
        String str = "null";
        if (res == 1) {
            str = "TYPE_NONE";
        } else if (res == 2) {
            str = "TYPE_PHONE_CALL";
        } else if (res == 3) {
            str = "TYPE_VIDEO_CALL";
        } else if (res == 4) {
            str = "TYPE_EMAIL";
        } else if (res == 5) {
            str = "TYPE_TEXT";
        } else if (res == 6) {
            str = "TYPE_CHAT";
        } else if (res == 7) {
            str = "TYPE_MEET";
        }
        String string = "onActionSelected " + str;
        String TAG = "r";
        Log.i(TAG, string);
        // asTask may be null, and then only the field is reconfigured.
        TaskItem task = ZimeFragmentState.INSTANCE.newEvent.asTask();
        if (task != null) {
            task.getStyle().type = res;
        }
        field.configure(Interpolation.completionModeFor(res), true);
    }

    @Override // app.completion.SuggestionListener
    public final void onValueSelected(CalendarInfo2 value, String str) {
        if (this.kind == 0) {
            CalendarEvent event = ZimeFragmentState.INSTANCE.newEvent.recurrence();
            if (event != null) {
                event.style.applyValue(value, str);
            }
            return;
        }
        // value must be non-null, and a null name makes concat throw before the style is updated.
        String string = "onContactSelected ".concat(value.name);
        String TAG = "r";
        Log.i(TAG, string);
        TaskItem task = ZimeFragmentState.INSTANCE.newEvent.asTask();
        if (task != null) {
            task.getStyle().applyValue(value, str);
        }
    }

    @Override // app.completion.SuggestionListener
    public final void onDismissed() {
        // Dismissal changes no state here; it only logs for non-zero kinds.
        if (this.kind != 0) {
            Log.i("r", "onFieldCleared");
        }
    }
}
