/*
 * Switches the edit-task dialog to the type of the pressed option. The type goes into taskState,
 * and then the button selection, the name field's completion mode and the section visibility are
 * refreshed from it.
 */
package app.completion;

import android.view.View;

import androidx.annotation.NonNull;

import app.agenda.ContactAction;
import androidx.appcompat.app.AlertDialog;

import com.ixvoria.zenday.R;
import com.ixvoria.zenday.edit.MultiCompleteEditText;

public final class DialogOptionClickListener implements View.OnClickListener {

    @NonNull
    public final TaskDialogController dialog;

    public final int               value;

    public DialogOptionClickListener(@NonNull final TaskDialogController dialog,
                                     final int value) {
        this.dialog = dialog;
        this.value = value;
    }

    @Override
    public void onClick(final View view) {
        final TaskDialogController holder = this.dialog;
        final int type = value;
        final int i = type;
        final ContactAction s = holder.taskState;
        // The type must be stored before updateSelection and updateVisibility run, because both
        // read taskState.type rather than taking a parameter.
        s.type = i;

        holder.updateSelection();
        final AlertDialog dialog = holder.dialog;
        ((MultiCompleteEditText) dialog.findViewById(R.id.edittask_fieldname)).configure(Interpolation.completionModeFor(type), false);
        holder.updateVisibility();
    }

}
