package app.view;

import android.view.View;

import com.ixvoria.zenday.R;

/**
 * Kind 3: a checklist row's delete, remove and done buttons show only while its text field has
 * focus.
 */
public final class ViewFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final View row;

    public ViewFocusListener(int kind, View row) {
        this.kind = kind;
        this.row = row;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int visibility = hasFocus ? View.VISIBLE : View.GONE;
        this.row.findViewById(R.id.delete_entry).setVisibility(visibility);
        this.row.findViewById(R.id.move_down_entry).setVisibility(visibility);
        this.row.findViewById(R.id.done_entry).setVisibility(visibility);
    }
}
