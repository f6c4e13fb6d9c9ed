/*
 * Dialog button listener that does nothing for every kind, so pressing the button only closes the
 * dialog.
 */
package app.calendar.view;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    private void ignoreCancel(DialogInterface dialog, int which) {
    }

    private void ignoreClick(DialogInterface dialog, int which) {
    }

    public NoOpDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // There is no case label, so each kind value reaches the default and returns.
        switch (this.kind) {
            default:
                return;
        }
    }
}
