/*
 * One checked-change listener serves two targets, chosen by kind. Kind 0 keeps a Chip's parent
 * ChipGroup in step with the chip. Any other kind writes the checked state into the visible flag
 * of a settings screen's task list.
 */
package app.ui.chip;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ixvoria.zenday.settings.SettingsActivityEditTaskList;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {

    @NonNull
    public final KeyEvent.Callback   target;

    public final int                                   kind;

    public ChipCheckedListener(@NonNull final KeyEvent.Callback target,
                                        final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button,
                                 final boolean isChecked) {
        switch(kind) {
            case 0: {
                // Unchecking does nothing here, and a chip outside a ChipGroup is left alone.
                final Chip chip = ((Chip) target);
                // The group's single-selection state follows the chip first.
                if (isChecked && chip.getParent() instanceof ChipGroup)
                    ((ChipGroup) chip.getParent()).check(chip.getId());
                break;
            }
            default: {
                final SettingsActivityEditTaskList settings = ((SettingsActivityEditTaskList) target);
                // The flag is only set on taskList; nothing here saves it or refreshes the screen.
                settings.taskList.visible = isChecked;
                break;
            }
        }
    }

}
