/*
 * Supplies a chip's outline, which the platform uses for shadow and clipping, from the chip's
 * drawable.
 */
package app.ui.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import B0.f_2;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {

    @NonNull
    public final Chip chip;

    public ChipOutlineProvider(@NonNull final Chip chip) {

        this.chip = chip;
    }

    @Override
    public void getOutline(@NonNull final View view,
                           @NonNull final Outline outline) {
        final f_2 drawable = chip.e;
        if(drawable != null) {
            drawable.getOutline(outline);
        }
        else {
            // Without a drawable the outline is made fully transparent, so no shadow is cast.
            outline.setAlpha(0.0f);
        }
    }

}
