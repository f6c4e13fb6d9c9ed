/*
 * Receives the date chosen in a DatePickerDialog, and kind decides what source is. Kind 0 expects
 * a CalendarNavigationListener: it selects the chosen day in the month adapter, rebuilds it and
 * scrolls the MonthView to that day. Other kinds expect an OnboardingCallback whose target is an
 * ActivityHolder, and queue a time change on the day view's GL thread. Each branch borrows a
 * TimeCursor from ObjectPool and returns it at the end.
 */
package app.calendar.month;

import android.app.DatePickerDialog;
import android.opengl.GLSurfaceView;
import android.widget.DatePicker;

import app.calendar.view.DayViewFragment;
import app.calendar.view.SetTimeRunnable;
import app.pool.ObjectPool;
import calendar.TimeCursor;
import com.ixvoria.ZenDayActivity;
import com.ixvoria.zime.month.MonthView;
import app.main.ActivityHolder;
import ui.OnboardingCallback;

import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int kind;
    public final Object source;


    public DateSetListener(int kind, Object source) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        switch (kind) {
            case 0: {
                MonthView view = ((CalendarNavigationListener) this.source).activity.monthView;
                TimeCursor calendar = ObjectPool.obtain(TimeCursor.class);
                // DatePicker reports a zero-based month, the same base Calendar uses.
                calendar.set(year, monthOfYear, dayOfMonth);
                int dayId = calendar.dayId;
                MonthAdapter adapter = view.adapter;
                // The selection is set before rebuild, and notifyDataSetChanged comes last so the
                // list redraws from the rebuilt rows.
                adapter.selectedDayId = dayId;
                adapter.rebuild();
                adapter.notifyDataSetChanged();
                view.scrollToDay(dayId, view.viewMode, false);
                ObjectPool.recycle(calendar);
            } break;

            default: {
                TimeCursor calendar = ObjectPool.obtain(TimeCursor.class);
                calendar.set(year, monthOfYear, dayOfMonth);
                // The target is one day before the picked date; picking 10 March sends 9 March.
                calendar.add(Calendar.DATE, -1);

                ZenDayActivity activity = ((ActivityHolder) ((OnboardingCallback) this.source).target).activity;
                DayViewFragment fragment = (DayViewFragment) activity.findCalendarFragment();
                // With no fragment or no controller nothing is queued, but the cursor is still
                // returned below.
                if (fragment != null && fragment.renderController != null) {
                    long targetMillis = calendar.getTimeInMillis();
                    SetTimeRunnable task = new SetTimeRunnable(fragment.renderController, targetMillis);
                    GLSurfaceView glView = fragment.glView;

					// queueEvent runs the task on the GLSurfaceView's render thread, so the
					// controller is changed on that thread rather than the UI thread.
					glView.queueEvent(task);
                }

                ObjectPool.recycle(calendar);
            } break;
        }

    }
}
