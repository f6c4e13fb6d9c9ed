package app.main;

import com.ixvoria.ZenDayActivity;

/**
 * Hands the main activity to the action bar and drawer click listeners.
 */
public final class ActivityHolder {
    public final ZenDayActivity activity;

    public ActivityHolder(ZenDayActivity activity) {
        this.activity = activity;
    }
}
