/*
 * Keeps the ChipGroup's tracker, group.h, in step with Chip children added to or removed from that
 * group. Every hierarchy event is then forwarded to an optional delegate. Views of other types,
 * and events from other parents, go straight to the delegate.
 */
package app.ui.chip;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import I0.a_2;

import app.tasklists.CheckedStateHolder;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    /*nullable*/
    public ViewGroup.OnHierarchyChangeListener                     delegate;

    @NonNull
    public final ChipGroup group;

    public ChipGroupHierarchyListener(@NonNull final ChipGroup group) {
        this.group = group;
    }

    @Override
    public void onChildViewAdded(@NonNull final View parent,
                                 @NonNull final View child) {
        if(parent == group && child instanceof Chip) {
            if (child.getId() == View.NO_ID) {
                // If the child doesn't have an ID, generate and set one on it
                child.setId(View.generateViewId());
            }

            // The tracker's a map is keyed by chip id, so an id must exist first. With View.NO_ID,
            // every chip without an id would share the key -1.
            final a_2 chipCheckTracker = group.h;
            final Chip chip = (Chip) child;
            chipCheckTracker.a.put(chip.getId(), chip);
            // A chip that arrives already checked is passed to tracker.a right away.
            if (chip.isChecked())
                chipCheckTracker.a(chip);

            chip.setInternalOnCheckedChangeListener(new CheckedStateHolder(5, chipCheckTracker));
        }

        final ViewGroup.OnHierarchyChangeListener listener = delegate;
        if (listener != null) {
            listener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(@NonNull final View view, @NonNull final View view1) {
        if(view == group && view1 instanceof Chip) {
            final a_2 chipCheckTracker = group.h;
            final Chip chip = (Chip)view1;
            chipCheckTracker.getClass();
            // Removal clears the chip's internal listener and drops its id from both a and b,
            // undoing what onChildViewAdded set up.
            chip.setInternalOnCheckedChangeListener(null);
            chipCheckTracker.a.remove(Integer.valueOf(chip.getId()));
            chipCheckTracker.b.remove(chip.getId());
        }

        final ViewGroup.OnHierarchyChangeListener listener = this.delegate;
        if (listener != null) {
            listener.onChildViewRemoved(view, view1);
        }
    }
}
