/*
 * Exposes a Chip to accessibility services as one or two virtual views. l lists the ids, o fills
 * the node info for each id, and p reflects a press on id 1 in the chip's drawable state.
 */
package app.ui.chip;

import android.text.TextUtils;
import android.widget.Button;

import androidx.annotation.NonNull;

import B0.f_2;
import N.e_2;
import N.j_2;
import T.b_2;

import com.google.android.material.chip.Chip;
import com.ixvoria.zenday.R;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends b_2 {

    @NonNull
    public final Chip chip;

    public ChipAccessibilityHelper(@NonNull final Chip chip, final Chip it) {
        super(it);

        this.chip = chip;
    }

    // Virtual view 0 is the chip itself, virtual view 1 its close icon
    @Override
    public void l(@NonNull final ArrayList items) {
        items.add(Integer.valueOf(0));
        // Id 1 is listed only when chip.c() is true, chip.e is non-null with its T flag set, and
        // chip.h is non-null. Otherwise only id 0 is reported.
        if(chip.c()) {
            final f_2 drawable = chip.e;
            if(drawable != null && drawable.T && chip.h != null)
                items.add(Integer.valueOf(1));
        }
    }

    @Override
    public void o(final int virtualViewId, @NonNull final j_2 info) {
        if (virtualViewId == 1) {
            final Chip chip     = this.chip;
            final CharSequence contentDescription = chip.getCloseIconContentDescription();
            // A close-icon description set on the chip takes precedence. Otherwise a format string
            // resource is filled with the chip text, or with an empty string when there is no
            // text, and the result is trimmed.
            if (contentDescription != null) {
                info.a.setContentDescription(contentDescription);
            } else {
                final CharSequence text =
                        chip.getText();
                info.a.setContentDescription(
                        chip.getContext().getString(R.string.squircle_resource_id_2131886311, !TextUtils.isEmpty(text) ?
                                                 text :
                                                 "")
                                .trim());
            }
            info.a.setBoundsInParent(Chip.a(chip));
            info.b(e_2.g);
            info.a.setEnabled(chip.isEnabled());
            info.i(Button.class.getName());
        } else {
            // Any other id, including 0, gets an empty description and the bounds in Chip.x.
            info.a.setContentDescription("");
            info.a.setBoundsInParent(Chip.x);
        }
    }

    @Override
    public void p(final int virtualViewId, final boolean pressed) {
        final Chip chip = this.chip;

        // Only id 1 changes chip.n. For other ids the drawable state is recomputed from the stored
        // value.
        if(virtualViewId == 1) {
            chip.n = pressed;
        }

        final f_2 drawable = chip.e;
        final boolean closeIconPressed = chip.n;
        // When drawable.U is set, R receives pressed plus enabled while pressed, or f_2.O0
        // otherwise. The chip refreshes only when R returns true.
        if (drawable.U != null ?
                drawable.R(closeIconPressed ?
                        new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled} :
                        f_2.O0) :
                false) {
            chip.refreshDrawableState();
        }
    }
}
