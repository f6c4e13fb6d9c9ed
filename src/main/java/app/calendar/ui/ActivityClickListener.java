package app.calendar.ui;

import android.view.View;

import app.bubble.EventEditorFragment;
import app.editor.EditItemRunnable;

import com.ixvoria.ZenDayActivity;

/**
 * Kind 1: the editor's "switch to edit mode" button hands the item being edited (with its
 * original) to the full editor of its kind.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final EventEditorFragment fragment;
    public final int kind;
    public final ZenDayActivity activity;

    public ActivityClickListener(EventEditorFragment fragment, int kind, android.app.Activity activity) {
        this.fragment = fragment;
        this.kind = kind;
        this.activity = (ZenDayActivity) activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.getSupportFragmentManager().popBackStack();
        this.activity.runOnUiThread(new EditItemRunnable(this.activity, this.fragment.originalModel, this.fragment.model));
    }
}
