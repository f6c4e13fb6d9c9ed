/*
 * Handles dialog button and item clicks in one of two ways picked by kind. Kind 0 ignores the
 * click, and any other kind records the clicked index in a SelectionState and closes the dialog.
 */
package app.calendar.view;

import android.content.DialogInterface;

import app.dialog.SelectionState;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.kind) {
            case 0:
                return;
            default:
                // For non-zero kinds the target must be a SelectionState, otherwise the cast
                // throws; pendingIndex is reset to -1 once the choice is stored.
                SelectionState selectionDialogListener = (SelectionState) this.target;
                selectionDialogListener.selectedIndex = i;
                selectionDialogListener.pendingIndex = -1;
                dialog.dismiss();
                return;
        }
    }

    private final void ignore(DialogInterface dialogInterface, int i) {
    }
}
