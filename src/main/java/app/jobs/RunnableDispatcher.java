package app.jobs;

import android.view.View;
import android.widget.ListView;

import app.bubble.BubbleLayoutListener;
import app.completion.SuggestionAdapter;
import app.picker.PickerFragment;
import app.ui.BaseActivity;

import com.ixvoria.zenday.R;

import java.util.Vector;

/**
 * Runnable that runs one of several tasks, chosen by {@code kind}, on {@code target}.
 */
public final class RunnableDispatcher implements Runnable {
    /**
     * kind selects the branch in run(). target must be of the type that branch casts to.
     */
    public final int kind;
    public final Object target;

    public RunnableDispatcher(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 13 and 14 are the app's; the library's kinds run in the libraries themselves.
        switch (this.kind) {
            case 13:
                PickerFragment gridFragment = (PickerFragment) this.target;
                // Nothing happens until both the activity and the entries are present. The adapter is rebuilt
                // from the current items each time.
                if (gridFragment.getActivity() != null && gridFragment.entries != null) {
                    Vector items = gridFragment.entries;
                    gridFragment.adapter = new SuggestionAdapter(gridFragment, (BaseActivity) gridFragment.getActivity(), items);
                    ((ListView) gridFragment.getView().findViewById(R.id.gridview)).setAdapter(gridFragment.adapter);
                    // loaded is set after the adapter is attached and before refresh().
                    gridFragment.loaded = true;
                    gridFragment.refresh();
                    return;
                }
                return;
            case 14:
                View resume = ((BubbleLayoutListener) this.target).bubble.bubbleView;
                if (resume != null) {
                    resume.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
