/*
 * Holds one shared fragmentArgs bundle plus a pair of in-progress events. Each fragment keeps its
 * own sub-bundle in fragmentArgs under a key: saveEvents writes the original and the edited event
 * into it, and clearEvent removes them again. initFromIntent prepares the bundle when the activity
 * starts.
 */
package app.calendar.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.ui.ViewHelper;
import calendar.CalendarEvent2;

public final class ZimeFragmentState {
    public static final ZimeFragmentState INSTANCE;
    public Bundle fragmentArgs;
    public CalendarEvent2 originalEvent;
    public CalendarEvent2 newEvent;

    static {
        ZimeFragmentState state = new ZimeFragmentState();
        state.fragmentArgs = new Bundle();
        state.fragmentArgs.putString("LeftFragment", "3DView");
        state.fragmentArgs.putString("RightFragment", "PlanCard");
        INSTANCE = state;
    }

    public final void clearEvent(String key, boolean saveState) {
        // Calls copyFrom on the edited event with the original only when asked and when both are
        // set; the references are cleared either way.
        if (saveState && this.newEvent != null && this.originalEvent != null) {
            CalendarEvent2 calendarEvent2 = this.newEvent;
            CalendarEvent2 calendarEvent22 = this.originalEvent;
            calendarEvent2.copyFrom(calendarEvent22);
        }
        this.newEvent = null;
        this.originalEvent = null;
        // A missing sub-bundle is skipped, so calling this for a key that was never saved only
        // clears the fields.
        Bundle bundle = this.fragmentArgs.getBundle(key);
        if (bundle != null) {
            bundle.remove("OriginalEvent");
            bundle.remove("NewEvent");
        }
    }

    public final void initFromIntent(Intent intent, Bundle savedInstanceState) {
        Uri data;
        String host;
        if (savedInstanceState != null) {
            // Replacing the bundle discards all prior sub-bundles and the LeftFragment and
            // RightFragment defaults from the static block.
            this.fragmentArgs = new Bundle();
        }
        if (this.fragmentArgs.getBundle("3DView") == null) {
            Bundle bundle = new Bundle();
            bundle.putString("Fragment", "3DView");
            this.fragmentArgs.putBundle("3DView", bundle);
        }
        // Example: a URI with host "com.android.calendar", or with no host, leaves SwipePage
        // unset; any other host sets it to 1.
        if ((data = intent.getData()) != null && (host = data.getHost()) != null && !host.equals("com.android.calendar")) {
            this.fragmentArgs.putInt("SwipePage", 1);
        }
    }

    public final void saveEvents(String key, CalendarEvent2 originalEvent, CalendarEvent2 newEvent) {
        this.newEvent = newEvent;
        this.originalEvent = originalEvent;
        Bundle bundle = this.fragmentArgs.getBundle(key);
        Bundle frag = bundle;
        // Creates the sub-bundle on first use, so saveEvents works for any key.
        if (frag == null) {
            frag = new Bundle();
            this.fragmentArgs.putBundle(key, frag);
        }
        ViewHelper.putEventInfo(frag, "OriginalEvent", originalEvent);
        ViewHelper.putEventInfo(frag, "NewEvent", newEvent);
    }
}
