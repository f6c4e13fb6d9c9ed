/*
 * Owns the edit-task dialog and the ContactAction it edits. The constructor builds taskState and
 * an AlertDialog whose Apply button runs DialogClickListener kind 0. Option clicks then store a
 * type and call updateSelection and updateVisibility, and suggestion picks arrive through
 * applyTitle. Each of these reads taskState.type, directly or through FieldTypes.categoryOf or
 * Interpolation.keyFor, to decide which fields and buttons apply.
 */
package app.completion;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.agenda.ContactAction;
import app.solver.FieldTypes;
import androidx.appcompat.app.AlertDialog;
import calendar.CalendarInfo2;
import ui.OnboardingCallback;

import com.ixvoria.zenday.R;

public final class TaskDialogController {

    @NonNull
    public final ContactAction     taskState;

    @NonNull
    public final AlertDialog      dialog;

    @NonNull
    public final OnboardingCallback callback;

    /**
     * The seven view fields are public and are not set by the constructor. updateVisibility and
     * updateSelection dereference them, so they must be assigned before either method runs.
     */
    public View  dateView;

    public View  timeView;

    public View  repeatView;

    public View  endView;

    public View  reminderView;

    public ViewGroup  container;

    public TextView   statusView;

    public TaskDialogController(@NonNull final Context context,
                                @Nullable final ContactAction state,
                                @NonNull final OnboardingCallback callback) {

        // taskState is rebuilt from the JSON form of state rather than storing state itself. A
        // null state starts from a new ContactAction.
        this.taskState = (state != null) ?
                ContactAction.fromJsonObject(state.toJson()) :
                new ContactAction();

        this.callback = callback;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.dialog_import);
        // Cancel has no listener, so it only closes the dialog and taskState is not handed on.
        builder.setNegativeButton(R.string.cancel, null);
        // Apply passes this controller to DialogClickListener, which reads the name, phone, email,
        // address and uri fields from dialog and sends taskState to the callback's target.
        builder.setPositiveButton(R.string.apply, new DialogClickListener(0, this));
        final AlertDialog dialog = builder.create();

        this.dialog = dialog;
    }

    public void updateVisibility() {
        // The five arguments go to dateView, timeView, repeatView, endView and reminderView in
        // that order. The categories match the ones DialogClickListener uses: 1 and 4 show the
        // second slot, where it reads a phone; 3 the third, for email; 6 the fourth, for address;
        // and 2 and 5 the fifth, for uri. The first slot is shown for each of them, as a name is
        // read for each.
        switch (FieldTypes.categoryOf(taskState.type)) {
            case 0: {
                // Category 0 hides the first two slots with INVISIBLE, which keeps their space,
                // and removes the rest with GONE.
                setSectionVisibility(INVISIBLE,
                                     INVISIBLE,
                                     GONE,
                                     GONE,
                                     GONE
                                 );
                break;
            }
            case 1:
            case 4: {
                setSectionVisibility(VISIBLE,
                                     VISIBLE,
                                     GONE,
                                     GONE,
                                     GONE
                                 );
                break;
            }
            case 2:
            case 5: {
                setSectionVisibility(VISIBLE,
                                     GONE,
                                     GONE,
                                     GONE,
                                     VISIBLE
                                 );
                break;
            }
            case 3: {
                setSectionVisibility(VISIBLE,
                                     GONE,
                                     VISIBLE,
                                     GONE,
                                     GONE
                                 );
                break;
            }
            case 6: {
                setSectionVisibility(VISIBLE,
                                     GONE,
                                     GONE,
                                     VISIBLE,
                                     GONE
                                 );
                break;
            }
            // Unknown categories leave every visibility as it was.
            default: {
                break;
            }
        }
    }

    public static void applyTitle(@NonNull final TaskDialogController controller,
                                  @NonNull       CalendarInfo2 item,
                                  @Nullable final String title) {

        final AlertDialog dialog = controller.dialog;
        ((TextView) dialog.findViewById(R.id.edittask_fieldname)).setText(item.name);
        if (TextUtils.isEmpty(title))
            return;

        // Categories 1 and 4 write the phone field, 3 the email field and 6 the address field.
        // Categories 2 and 5 match no case and write nothing, so the uri field is not filled here.
        switch (FieldTypes.categoryOf(controller.taskState.type)) {
            default:
            case 0: {
                break;
            }
            case 1:
            case 4: {
                ((TextView) dialog.findViewById(R.id.edittask_fieldphone)).setText(title);
                break;
            }
            case 3: {
                ((TextView) dialog.findViewById(R.id.edittask_fieldemail))
                        .setText(title);
                break;
            }
            case 6: {
                ((TextView) dialog.findViewById(R.id.edittask_fieldaddr))
                        .setText(title);
                break;
            }
        }
    }

    public void updateSelection() {
        final ContactAction action = taskState;

        // Each tag from FieldTypes.values(7) is compared with the key of the current type. Only
        // the matching button is selected, and a button tagged "none" is never selected, even when
        // it matches. Tags with no view in container are skipped.
        final String key = Interpolation.keyFor(action.type);
        for (final int type : FieldTypes.values(7)) {
            final String tag = Interpolation.keyFor(type);
            final View button = container.findViewWithTag(tag);
            if (button != null) {
                button.setSelected(TextUtils.equals(tag, key) &&
                                   !TextUtils.equals(tag, "none"));
            }
        }

        final Context context = dialog.getContext();
        int resourceId;
        // Type 1 maps to 0, which clears the status text, and types 2 to 7 pick a string resource.
        // Any other type throws NullPointerException after the buttons have already been updated.
        switch (action.type) {
            case 1: {
                resourceId = 0;
                break;
            }
            case 2: {
                resourceId = 2131886110;
                break;
            }
            case 3: {
                resourceId = 2131886112;
                break;
            }
            case 4: {
                resourceId = 2131886108;
                break;
            }
            case 5: {
                resourceId = 2131886111;
                break;
            }
            case 6: {
                resourceId = 2131886107;
                break;
            }
            case 7: {
                resourceId = 2131886109;
                break;
            }
            default: {
                throw new NullPointerException();
            }
        }

        statusView.setText((resourceId == 0) ? "" : context.getString(resourceId));
    }

    public void setSectionVisibility(final int dateVisible,
                                     final int timeVisible,
                                     final int repeatVisible,
                                     final int endVisible,
                                     final int reminderVisible) {

        dateView.setVisibility(dateVisible);
        timeView.setVisibility(timeVisible);
        repeatView.setVisibility(repeatVisible);
        endView.setVisibility(endVisible);
        reminderView.setVisibility(reminderVisible);
    }

}
