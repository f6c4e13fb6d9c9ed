/*
 * Shows the two buttons beside the new-entry field while it has focus, and sets them to GONE when
 * focus leaves so they take no space.
 */
package app.bubble;

import android.view.View;
import android.widget.ImageButton;

public final class FocusToggleListener implements View.OnFocusChangeListener {
    public final ImageButton clearButton;
    public final ImageButton deleteButton;

    /**
     * The first argument is the clear button and the second the delete button, matching the call
     * in refreshView.
     */
    public FocusToggleListener(ImageButton imageButton, ImageButton imageButton2) {
        this.clearButton = imageButton;
        this.deleteButton = imageButton2;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        ImageButton imageButton = deleteButton;
        ImageButton imageButton2 = clearButton;
        if (z) {
            imageButton2.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.VISIBLE);
        } else {
            imageButton2.setVisibility(View.GONE);
            imageButton.setVisibility(View.GONE);
        }
    }
}
