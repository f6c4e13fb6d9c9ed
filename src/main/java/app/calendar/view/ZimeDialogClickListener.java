/*
 * Dialog button listener whose kind decides both the action and the runtime types of target and
 * value. Kind 0 opens a CalendarEvent in a DayViewFragment. Any other kind opens a date picker for
 * an EditMoreEventFragment, seeded with the event start time and the TimeZone in value. A
 * mismatched kind, target and value pair fails with ClassCastException when clicked.
 */
package app.calendar.view;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import app.bubble.EditMoreEventFragment;
import app.fragment.BaseFragment;
import app.tasklists.CheckedStateHolder;
import calendar.CalendarEvent;
import ui.OnboardingCallback;

import java.util.TimeZone;

public final class ZimeDialogClickListener implements DialogInterface.OnClickListener {
    public final Object value;
    public final BaseFragment target;
    public final int kind;

    public ZimeDialogClickListener(BaseFragment target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        Object obj = this.value;
        BaseFragment baseFragment = this.target;
        switch (i) {
            case 0:
                ((DayViewFragment) baseFragment).transitionTo((CalendarEvent) obj);
                return;
            default:
                EditMoreEventFragment editMoreEventFragment = (EditMoreEventFragment) baseFragment;
                // The picker starts at newEvent.startMillis in the given zone; its callback is an
                // OnboardingCallback holding this listener.
                CheckedStateHolder calendarDatePickerController = new CheckedStateHolder(editMoreEventFragment.newEvent.startMillis, (TimeZone) obj, new OnboardingCallback(7, this));
                androidx.fragment.app.DialogFragment aDatePicker = (androidx.fragment.app.DialogFragment) calendarDatePickerController.dialog;
                FragmentManager fragmentManager = editMoreEventFragment.getParentFragmentManager();
                // The dialog is shown through the parent fragment manager under a fixed tag.
                aDatePicker.show(fragmentManager, "editCalendarDatePickerDialog");
                return;
        }
    }
}
