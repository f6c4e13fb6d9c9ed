package app.editor;

import androidx.fragment.app.Fragment;

import app.bubble.EditMoreEventFragment;
import app.bubble.EventEditorFragment;
import app.calendar.view.ZimeFragmentState;
import calendar.CalendarEvent2;

import com.ixvoria.ZenDayActivity;

/**
 * Opens the full editor of an item on the main screen: the task editor for a task, the event
 * editor for an event. With an edited copy, item is the original the save replaces; without one
 * (a new item) the item itself is edited and saved as new.
 */
public final class EditItemRunnable implements Runnable {
    public final ZenDayActivity activity;
    public final CalendarEvent2 item;
    public final CalendarEvent2 edited;

    public EditItemRunnable(ZenDayActivity activity, CalendarEvent2 item, CalendarEvent2 edited) {
        this.activity = activity;
        this.item = item;
        this.edited = edited;
    }

    @Override
    public final void run() {
        CalendarEvent2 original = this.edited != null ? this.item : null;
        CalendarEvent2 model = this.edited != null ? this.edited : this.item;
        Fragment editor = model.isTask() ? new EventEditorFragment() : new EditMoreEventFragment();
        ZimeFragmentState.INSTANCE.saveEvents(editor.getClass().getSimpleName(), original, model);
        this.activity.showFragment(editor, true, false);
    }
}
