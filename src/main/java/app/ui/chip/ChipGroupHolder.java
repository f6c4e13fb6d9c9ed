/*
 * Keeps a reference to one ChipGroup for code that accepts a ChipGroupListener.
 */
package app.ui.chip;

import androidx.annotation.NonNull;

import com.google.android.material.chip.ChipGroup;

public final class ChipGroupHolder implements ChipGroupListener {

    @NonNull
    public final ChipGroup group;

    public ChipGroupHolder(@NonNull final ChipGroup group) {
        this.group = group;
    }

}
