/*
 * Adapts suggestion callbacks to a TaskDialogController. A chosen value is written into the
 * dialog's fields through applyTitle, while dismissal and resource selection leave the dialog
 * untouched. The kind given at construction is stored, but in the branches below it does not
 * change the outcome.
 */
package app.completion;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import calendar.CalendarInfo2;

public final class ChoiceSelectionListener implements SuggestionListener {

    public final int                      kind;

    @NonNull
    public final TaskDialogController  dialog;

    public ChoiceSelectionListener(@NonNull final TaskDialogController dialog,
                                   final int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onValueSelected(@NonNull final CalendarInfo2 value,
                                @Nullable final String type) {
        // Every kind, including ones not listed, makes the same call, so the value and the type
        // string reach applyTitle unchanged.
        switch(kind) {
            case 0: {
                TaskDialogController.applyTitle(dialog, value, type);
                break;
            }
            case 1: {
                TaskDialogController.applyTitle(dialog, value, type);
                break;
            }
            case 2: {
                TaskDialogController.applyTitle(dialog, value, type);
                break;
            }
            default: {
                TaskDialogController.applyTitle(dialog, value, type);
                break;
            }
        }
    }

    @Override
    public void onDismissed() {
        // No branch acts, so dismissing the suggestions keeps whatever text the fields already
        // hold.
        switch(kind) {
            default:
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                break;
            }
        }
    }

    @Override
    public void onResourceSelected(final int resource) {
    }
}
