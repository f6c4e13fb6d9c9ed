/*
 * Binds task-list rows to TaskListItemView rows for the TaskListsFragment that owns it. Column
 * indexes and per-account data are computed once per cursor into the fragment's cursorState, which
 * swapCursor clears so the next bindView rebuilds it for the new cursor. Each bind then fills the
 * row and sets its check box according to the fragment's controller type.
 */
package app.tasklists;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.ixvoria.lib.tasksprovider.ui.layout.TaskListItemView;

import java.util.ArrayList;
import java.util.HashSet;

import items.Column;
import items.IdColumn;
import items.TaskListColumn;
import items.CursorState;
import items.TaskListItem;
import app.solver.FieldTypes;

public final class TaskListAdapter
    extends SimpleCursorAdapter {
  /** Fragment. */
  public final TaskListsFragment fragment;

  public TaskListAdapter(final TaskListsFragment fragment,
      Activity activity, int layout, String[] from, int[] to) {
    super(activity, layout, null, from, to, 0);
    this.fragment = fragment;
    return ;
  }

  @Override
  public final void bindView(
      final View view, final Context context, final Cursor cursor) {
    super.bindView(view, context, cursor);
    final TaskListItemView v = (TaskListItemView)view;
    final TaskListsFragment f = fragment;
    if(f.cursorState == null) {
      // Initialize cursor state
      final CursorState state = new CursorState();
      state.b = CheckedStateHolder.getInstance();
      state.c = cursor;
      final int length = TaskListColumn.values().length;
      state.d = new ArrayList<>(length);
      for(int i = 0; i < length; i++) {
        ((ArrayList)state.d).add(null);
      }
      // Bind columns, the first one is the id column
      final TaskListColumn[] columns = TaskListColumn.values();
      for(int i = 0; i < columns.length; i++) {
        final String[] names = TaskListColumn.names;
        if(i == 0) {
          // The loader aliases this first column as _id, so looking it up by its own name would
          // return -1; the id column is fixed at index 0 instead.
          final Column column = new IdColumn();
          column.name = names[i];
          column.index = 0;
          ((ArrayList)state.d).set(columns[i].ordinal(), column);
        } else {
          final Cursor c = (Cursor)state.c;
          final Column column = new Column();
          column.name = names[i];
          column.index = c.getColumnIndex(names[i]);
          ((ArrayList)state.d).set(columns[i].ordinal(), column);
        }
      }
      f.cursorState = state;
      final Cursor c = (Cursor)state.c;
      final int position = c.getPosition();
      state.e = new HashSet<>();
      // Collect the first task list of each account
      if(c.moveToFirst()) {
        // A value is added only when the account differs from the previous row's, so the grouping
        // relies on one account's rows being adjacent, and the loader passes no sort order.
        // Starting at -1 means a first row whose account value is -1 adds nothing.
        long lastAccountId = -1L;
        do {
          final long accountId = state.b(TaskListColumn.ACCOUNT_ID, -1L);
          if(accountId != lastAccountId) {
            ((HashSet)state.e).add(state.b(TaskListColumn.TASK_LIST_ID, -1L));
            lastAccountId = accountId;
          }
        } while(c.moveToNext());
      }
      // The scan leaves the cursor past the last row; moving back matters because the bind below
      // reads the row at the current position.
      c.moveToPosition(position);
      f.cursorState.a = f.taskListId;
    }
    switch(FieldTypes.ordinal(f.controllerType)) {
      case 0: {
        // Select
        v.bind(f.cursorState);
        // Only the row whose id equals cursorState.a, which was set to the fragment's taskListId,
        // gets a checked box.
        TaskListItem item = v.getItem();
        // Mark selected task list
        v.checkBox.setChecked(item.getId() == f.cursorState.a);
        break;
      }
      case 1: {
        // Visibility
        v.bind(f.cursorState);
        TaskListItem item = v.getItem();
        // The task list from the intent can't be toggled
        v.checkBox.setChecked(item.isVisible());
        v.checkBox.setEnabled(item.getId() != f.cursorState.a);
        break;
      }
      case 2:
        // Color
        v.bind(f.cursorState);
        break;
    }
    // This runs after the binding of every mode, so a hidden intent task list is written back as
    // visible each time it is bound.
    final TaskListItem item = v.getItem();
    // Make the task list from the intent visible
    if(item.getId() == f.taskListId && !item.isVisible()) {
      f.updateVisibility(item.getId(), true);
    }
    return ;
  }

  @Override
  public final Cursor swapCursor(Cursor cursor) {
    // Reset cursor state
    fragment.cursorState = null;
    // Clearing first makes the next bindView rebuild column indexes and the account set from the
    // new cursor; onLoaderReset passes null here.
    return super.swapCursor(cursor);
  }
}  // TaskListAdapter
