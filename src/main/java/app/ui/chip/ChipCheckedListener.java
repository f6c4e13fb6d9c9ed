package app.ui.chip;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import I0.a_2;
import I0.i_2;

import app.tasklists.CheckedStateHolder;

import com.google.android.material.chip.Chip;
import com.ixvoria.zenday.settings.SettingsActivityEditTaskList;

/**
 * kind 0 treats target as a Chip. Any other value treats it as the task-list settings screen.
 */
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
                final Chip chip = ((Chip) target);
                // The internal listener is updated first. d() runs only when the check or uncheck
                // call returns true.
                final i_2 cch = chip.j;
                if (cch != null) {
                    final a_2 ct = (a_2)((CheckedStateHolder) cch).tracker;
                    if ((isChecked) ? ct.a(chip) : ct.e(chip, ct.e))
                        ct.d();
                }

                // The chip's own listener is called after the internal update.
                final CompoundButton.OnCheckedChangeListener cbListener = chip.i;
                if (cbListener != null) {
                    cbListener.onCheckedChanged(button, isChecked);
                }
                break;
            }
            default: {
                final SettingsActivityEditTaskList settings = ((SettingsActivityEditTaskList) target);
                // Only the flag is recorded. Nothing is redrawn or saved here.
                settings.taskList.visible = isChecked;
                break;
            }
        }
    }

}
