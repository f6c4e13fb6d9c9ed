package activity;

import androidx.fragment.app.FragmentManager;

import com.ixvoria.ZenDayActivity;

/**
 * Fragment lifecycle callbacks of the main screen, registered for its fragments and their
 * children while the activity lives.
 */
public final class BackStackListener extends FragmentManager.FragmentLifecycleCallbacks {
    public final ZenDayActivity activity;

    public BackStackListener(ZenDayActivity activity) {
        this.activity = activity;
    }
}
