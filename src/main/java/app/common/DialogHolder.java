package app.common;

import android.app.Dialog;
import android.widget.RadioGroup;

import com.ixvoria.zenday.R;

/**
 * Holds the decline-reason dialog and the reason picked in it: id is the index of the checked
 * choice in R.id.decline_reasons (-1 while none is checked).
 */
public final class DialogHolder implements RadioGroup.OnCheckedChangeListener {
    public Dialog dialog;
    public int id = -1;

    /**
     * what 4: the dialog is shown, so its choices can be listened to.
     */
    public final void dispatch(int what, Object arg) {
        if (what == 4) {
            RadioGroup group = (RadioGroup) this.dialog.findViewById(R.id.decline_reasons);
            group.setOnCheckedChangeListener(this);
            onCheckedChanged(group, group.getCheckedRadioButtonId());
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        this.id = group.indexOfChild(group.findViewById(checkedId));
    }
}
