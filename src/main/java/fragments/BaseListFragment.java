package fragments;

import android.app.ListFragment;

/**
 * List fragment of the task list screens; listener hears the picked item.
 */
public class BaseListFragment extends ListFragment {
    public final int mode;
    public ItemListener listener;

    public BaseListFragment(int mode) {
        this.mode = mode;
    }
}
