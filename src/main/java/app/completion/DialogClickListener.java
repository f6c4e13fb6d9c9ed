/*
 * Handles dialog button clicks for three cases chosen by kind, with target cast to the type each
 * case expects. Kind 0 copies the edit-task dialog's fields into its ContactAction and hands that
 * to the fragment behind the controller's callback. Kind 1 reports a negative answer to an
 * OnboardingCallback. Any other kind deletes the Bubble's event or task and then closes the
 * bubble. A target of the wrong type throws ClassCastException at the first cast.
 */
package app.completion;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import app.agenda.ContactAction;
import app.bubble.BaseEventFragment;
import app.bubble.Bubble;
import app.pool.FragmentRegistry;
import app.solver.FieldTypes;
import androidx.appcompat.app.AlertDialog;
import calendar.CalendarEvent2;
import calendar.TaskItem;
import calendar.TaskRequestManager;
import ui.OnboardingCallback;

import com.ixvoria.zenday.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int   kind;

    public final Object    target;

    public DialogClickListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int i) {
        switch(kind) {
            case 0: {
                // TaskDialogController registers this listener with kind 0 as its Apply button, so
                // this branch runs when that dialog is confirmed.
                final TaskDialogController dialogController = (TaskDialogController) target;
                final AlertDialog dialog2 = dialogController.dialog;
                // The local named kind holds the name field and shadows the kind field for the
                // rest of this branch.
                final TextView kind = (TextView) dialog2.findViewById(R.id.edittask_fieldname);
                final TextView textView = (TextView) dialog2.findViewById(R.id.edittask_fieldphone);
                final TextView textView1 = (TextView) dialog2.findViewById(R.id.edittask_fieldemail);
                final TextView textView2 = (TextView) dialog2.findViewById(R.id.edittask_fieldaddr);
                final TextView textView3 = (TextView) dialog2.findViewById(R.id.edittask_fielduri);
                final int rule = dialogController.taskState.type;
                final ContactAction state = dialogController.taskState;
                // All five fields are cleared first, so only those that belong to the current
                // category survive. A category outside 1 to 6, such as 0, leaves every field null,
                // the name included.
                state.name = null;
                state.phone = null;
                state.email = null;
                state.address = null;
                state.url = null;
                // For example, category 3 stores the name and email text and leaves phone, address
                // and url null.
                switch (FieldTypes.categoryOf(rule)) {
                    case 2:
                    case 5:
                        state.name = kind.getText().toString();
                        state.url = textView3.getText().toString();
                        break;
                    case 3:
                        state.name = kind.getText().toString();
                        state.email = textView1.getText().toString();
                        break;
                    case 6:
                        state.name = kind.getText().toString();
                        state.address = textView2.getText().toString();
                        break;
                    case 1:
                    case 4:
                        state.name = kind.getText().toString();
                        state.phone = textView.getText().toString();
                        break;
                }

                // After dismissal, the fragment behind callback.target receives the controller's
                // own taskState object.
                dialog2.dismiss();
                ((BaseEventFragment) dialogController.callback.target).setRule(state);
                break;
            }
            case 1: {
                ((OnboardingCallback) target).onAnswered(false);
                break;
            }
            default: {
                final Bubble bubble = (Bubble) target;
                final Context context = bubble.context;
                final FragmentRegistry registry = FragmentRegistry.getInstance(context);
                final CalendarEvent2 event = bubble.conversation;

                // Tasks and events are removed by different paths: a task through
                // TaskRequestManager.deleteTask, an event through the registry helper with its
                // recurrence value.
                if (event.isTask()) {
                    final TaskRequestManager requestManager = registry.getCore();
                    final TaskItem task = event.asTask();
                    requestManager.getClass();
                    TaskRequestManager.deleteTask(context, task);
                } else {
                    registry.getHelper().deleteEvent(context, event.recurrence());
                }

                bubble.dismiss();
                break;
            }
        }
    }
}
