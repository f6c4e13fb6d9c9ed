/*
 * Handles dialog taps for several screens, with kind fixing the types of host and payload. Kind 0
 * hands a picked ColumnBinding to an ItemChosenListener. Kind 1 opens the system add-account
 * settings and answers an onboarding callback with false. Kind 2 records a completion choice on a
 * bubble's task. Any other kind writes a chosen colour into a task list's provider row. Both list
 * kinds check which against the items list before indexing it.
 */
package app.calendar.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import dialogs.ColorSelection;
import items.TaskListItem;
import app.bubble.Bubble;
import app.common.DialogHolder;
import app.completion.Interpolation;
import app.jobs.ActionGroup;
import ui.OnboardingCallback;
import app.pool.FragmentRegistry;
import app.tasklists.ColumnBinding;
import app.tasklists.TaskListsFragment;
import app.tasks.TaskLists;
import calendar.TaskItem;
import calendar.TimeCursor;

import java.util.ArrayList;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final int kind;
    public final Object host;
    public final Object payload;


    public DialogClickListener(final Object host, final int kind, final Object payload) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final void onClick(final android.content.DialogInterface d, final int which) {

        switch(kind) { case 0:
            final ActionGroup adapterTarget = (ActionGroup) host;
            final ItemChosenListener listenerTarget = (ItemChosenListener) payload;
            // A which outside the items list, such as a negative button code, is ignored and
            // leaves the dialog open.
            if (which < 0 || which >= ((ArrayList) adapterTarget.items).size())
                break;
            listenerTarget.onItemChosen((ColumnBinding) ((ArrayList) adapterTarget.items).get(which));
            d.dismiss(); break; case 1:
            final Context ctxTarget = (Context) host;
            final OnboardingCallback callbackTarget = (OnboardingCallback) payload;
            final Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
            ctxTarget.startActivity(intent);
            callbackTarget.onAnswered(false); break; case 2:
            final DialogHolder wrapper = (DialogHolder) host;
            final OnboardingCallback wrappedTarget = (OnboardingCallback) payload;
            final int choiceId = wrapper.id;
            final Bubble bubbleTarget = (Bubble) wrappedTarget.target;
            final Context activity = bubbleTarget.context;
            // A conversation that is not a task saves nothing, yet both the bubble and the dialog
            // still close.
            final TaskItem task = bubbleTarget.conversation.asTask();
            if (task != null) {
                // The DialogHolder's id maps to a completion status, and lastModified is stamped
                // before the save.
                task.debriefingStatus = Interpolation.completionFor(choiceId);
                final FragmentRegistry ro = FragmentRegistry.getInstance(activity);
                task.lastModified = TimeCursor.nowMillis();
                ro.getCore().saveTask(activity, task, false);
            }
            bubbleTarget.dismiss();
            d.dismiss(); break; default:
            final ActionGroup adapterTarget2 = (ActionGroup) host;
            final ColorSelection wrappedTarget2 = (ColorSelection) payload;
            if (which < 0 || which >= ((ArrayList) adapterTarget2.items).size())
                break;
            // Stores the entry's colorIndex, not its colour value, in the tlColor column of the
            // row whose id is appended to the task lists URI.
            final int color = ((ColumnBinding) ((ArrayList) adapterTarget2.items).get(which)).colorIndex;
            final TaskListsFragment fragmentTarget = wrappedTarget2.fragment;
            final TaskListItem taskList = wrappedTarget2.item;
            final long taskListId = taskList.getId();
            final ContentValues cvs = new ContentValues();
            cvs.put("tlColor", color);
            fragmentTarget.getActivity().getContentResolver().update(
                    ContentUris.withAppendedId(TaskLists.contentUri, taskListId), cvs,
                    null, null);
            // cancel, unlike dismiss, also runs any cancel listener set on the dialog.
            d.cancel(); break;
        }
    }

}
