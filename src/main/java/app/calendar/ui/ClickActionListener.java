/*
 * Handles clicks for several screens through one class. kind picks the action and fixes what host
 * and payload must hold; a mismatch fails with a ClassCastException on click. Kind 0 opens the
 * calendar editor for a CalendarInfo, and kind 1 shows a colour picker for that editor. Kind 2
 * opens the task-list editor, kind 3 opens an event or task for editing, and any other kind opens
 * a map for a bubble's event. The fields are final, so one listener always performs the same
 * action with the same data.
 */
package app.calendar.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import items.ColorListAdapter;
import app.agenda.ContactAction;
import app.bubble.Bubble;
import app.calendar.month.EventListPopulator;
import app.jobs.ActionGroup;
import app.tasklists.CheckedStateHolder;
import calendar.CalendarEvent;
import calendar.CalendarInfo;
import calendar.TaskList;
import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.settings.SettingsActivityEditCalendar;
import com.ixvoria.zenday.settings.SettingsActivityEditTaskList;
import com.ixvoria.zime.month.MonthViewActivity;
import preferences.TaskListAdapter;

public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final Object host;
    public final Object payload;

    public ClickActionListener(final Object host, final int kind, final Object payload) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View v) {
        // For kind 0, host is a Context and payload a CalendarInfo. The editor receives the
        // calendar's rowId under calendarId.
        switch (kind) { case 0:
        final Context ctxTarget2 = (Context) host;
        final CalendarInfo calendarTarget2 = (CalendarInfo) payload;
        final Intent editIntent = new Intent(ctxTarget2, SettingsActivityEditCalendar.class);
        editIntent.putExtra("calendarId", calendarTarget2.rowId);
        ctxTarget2.startActivity(editIntent);
        break; case 1:
        final SettingsActivityEditCalendar sActivityTarget2 = (SettingsActivityEditCalendar) host;
        final View buttonTarget = (View) payload;
        // The picker chain runs like this: tapping an item reaches DialogClickListener kind 0.
        // That listener hands the chosen ColumnBinding to this SettingsPickerListener, which
        // paints both the calendar and this button.
        final SettingsPickerListener settingsListener = new SettingsPickerListener(sActivityTarget2, buttonTarget);
        final ActionGroup adapter = CheckedStateHolder.getInstance().colorGroup;
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(sActivityTarget2);
        final int checkedItem = adapter.indexOfColor(-1);
        builder.setTitle(2131886496);
        builder.setNegativeButton(android.R.string.cancel, null);
        final ColorListAdapter listAdapter = new ColorListAdapter(sActivityTarget2, adapter, checkedItem);
        final DialogClickListener clickListener = new DialogClickListener(adapter, 0, settingsListener);
        // single choice color list
        builder.setSingleChoiceItems(listAdapter, checkedItem, clickListener);
        builder.show();
        break; case 2:
        final TaskListAdapter aTarget= (TaskListAdapter) host;
        final TaskList taskListTarget = (TaskList) payload;
        final Context taskContext = aTarget.context;
        final Intent taskIntent = new Intent(taskContext, SettingsActivityEditTaskList.class);
        taskIntent.putExtra("accountId", taskListTarget.accountId);
        taskIntent.putExtra("taskListId", taskListTarget.rowId);
        taskContext.startActivity(taskIntent);
        break; case 3:
        final EventListPopulator evtListPopTarget = (EventListPopulator) host;
        final CalendarEvent event = (CalendarEvent) payload;
        final Context ctx = evtListPopTarget.context;
        Intent i = ZenDayActivity.createIntent(ctx);
        i.setType("plain/text");
        // The action selects the task or the event bubble. The start and end times travel with the
        // event id.
        i.setAction(event.isTask() ? "EDITBUBBLE_TASK" : "EDITBUBBLE_EVENT");
        i.putExtra("key_event_id", event.getId());
        i.putExtra("beginTime", event.startMillis);
        i.putExtra("endTime", event.endMillis);
        ctx.startActivity(i);
        // Finishing the month view after the start keeps it from staying on the back stack behind
        // the editor.
        if(ctx instanceof MonthViewActivity)
            ((MonthViewActivity)ctx).finish();
        break; default: //mapListener
        final Bubble bubbleTarget = (Bubble) host;
        final CalendarEvent eventTarget = (CalendarEvent) payload;
        // For the default kind, host is a Bubble and payload its CalendarEvent. The bubble is
        // dismissed after the map request.
        ContactAction.openMap(bubbleTarget.context, eventTarget);
        bubbleTarget.dismiss();
        break;
        }
    }


}
