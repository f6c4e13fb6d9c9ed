/*
 * Rebuilds the day view when run with a nonzero kind: it refreshes the shared TimeCursor values
 * and swaps in a fresh DayViewFragment on the hosting ZenDayActivity. Kind 0 does nothing.
 */
package app.calendar.view;

import androidx.fragment.app.Fragment;

import com.ixvoria.ZenDayActivity;

import app.ui.BaseActivity;
import calendar.TimeCursor;

public final class ActivityResumeRunnable implements Runnable {
    public final DayViewFragment fragment;
    public final int kind;

    public ActivityResumeRunnable(DayViewFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0:
                return;
            default:
                // If the fragment is detached, getActivity gives null, the instanceof test below
                // fails and nothing changes.
                BaseActivity bActivity = (BaseActivity) fragment.getActivity();
                if (bActivity instanceof ZenDayActivity) {
                    ZenDayActivity zenActivity = (ZenDayActivity) bActivity;
                    // Both statics are written before the fragment swap below, and only when the
                    // host is a ZenDayActivity.
                    TimeCursor.noonMillis = TimeCursor.getNoonMillis();
                    TimeCursor.weekLabel = zenActivity.getResources().getString(2131886504);
                    // The replacement happens only when a calendar fragment is already present;
                    // the two false flags are passed through unchanged.
                    if ((DayViewFragment) zenActivity.findCalendarFragment() != null) {
                        zenActivity.showFragment(new DayViewFragment(), false, false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
