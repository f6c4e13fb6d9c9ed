/*
 * Shows a Bubble for one event inside the given view, replacing any bubble the fragment already
 * shows. The fragment's pendingAction and busy fields are shared with OverlayDismissRunnable,
 * which clears them the same way.
 */
package app.calendar.view;

import android.view.View;
import android.widget.RelativeLayout;

import app.bubble.Bubble;
import app.bubble.BubbleCallback;
import calendar.CalendarEvent2;

public final class EventOverlayRunnable implements Runnable {
    public final DayViewFragment fragment;
    public final BubbleCallback listener;
    public final float scale;
    public final CalendarEvent2 event;
    public final View view;

    public EventOverlayRunnable(DayViewFragment fragment, View view, CalendarEvent2 event, BubbleCallback listener, float scale) {
        this.fragment = fragment;
        this.view = view;
        this.event = event;
        this.listener = listener;
        this.scale = scale;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DayViewFragment fragment = this.fragment;
        // Dismissing first keeps at most one bubble per fragment; without it the old one would
        // stay on screen after pendingAction is overwritten, with no reference left to close it.
        if (fragment.pendingAction != null) {
            fragment.pendingAction.dismiss();
            fragment.busy = false;
            fragment.pendingAction = null;
        }
        RelativeLayout layout = (RelativeLayout) this.view.findViewById(2131296822);
        Bubble bubble = new Bubble(fragment.requireContext(), this.event, this.listener);
        fragment.busy = true;
        fragment.pendingAction = bubble;
        // The same scale is passed for both axes.
        float scale = this.scale;
        bubble.show2(layout, scale, scale, false);
    }
}
