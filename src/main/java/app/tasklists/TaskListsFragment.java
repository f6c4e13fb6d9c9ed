/*
 * Lists task lists from the provider in one of several modes, choosing row layout, query filter
 * and click action from the controller type. onActivityCreated reads the mode from the arguments
 * and the task list id from the intent, then starts loader 0; onCreateLoader builds the query, and
 * onLoadFinished hands the cursor to the adapter before registering the click handler. A click
 * either toggles visibility through updateVisibility or opens a colour dialog, reading its row
 * through the adapter-built cursorState.
 */
package app.tasklists;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import dialogs.ColorSelection;
import fragments.BaseListFragment;
import fragments.ItemListener;
import items.ColorListAdapter;
import items.TaskListColumn;
import items.CursorState;
import items.TaskListItem;
import app.jobs.ActionGroup;
import app.calendar.ui.DialogClickListener;
import app.solver.FieldTypes;
import app.tasks.AccountLists;
import app.tasks.TaskLists;
import app.text.PrefixUtils;

/**
 * List of task lists fragment.
 */
public class TaskListsFragment extends BaseListFragment
    implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
  /** Logging tag. */
  public static final String logTag;
  /**
   * Task list id from the intent, -1 if the task list hasn't been specified.
   */
  public long taskListId = -1L;
  /** Controller type, see {@link FieldTypes}. */
  public int controllerType;
  /** Account. */
  public Account account;
  // UI
  /** Adapter. */
  public TaskListAdapter adapter;
  /** Cursor state. May be null if not initialized yet. */
  public CursorState cursorState;

  static {
    logTag = "zui".concat("TaskListsFragment");
  }

  public TaskListsFragment() {
    super(0);
  }

  /** Update visibility mask. */
  public final void updateVisibility(final long id, final boolean visible) {
    ContentValues values = new ContentValues();
    // The flag is stored as 1 or 0, and the row is addressed by appending its id to
    // TaskLists.contentUri, so no selection or arguments are passed.
    values.put("tlVisible", visible? 1 : 0);
    getActivity().getContentResolver().update(
        ContentUris.withAppendedId(TaskLists.contentUri, id), values, null,
            null);
    return ;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Controller type
    controllerType = FieldTypes.values(3)[getArguments().getInt(
        "controller-type", 0)];
    // Layout
    final int layoutId;
    // Modes 0 and 2 each have their own row layout; every other mode, including 1, uses the third.
    // The mode comes from the "controller-type" argument, 0 when it is absent.
    switch(FieldTypes.ordinal(controllerType)) {
      case 0:
        layoutId = 2131493066;
        break;
      case 2:
        layoutId = 2131493067;
        break;
      default:
        layoutId = 2131493068;
        break;
    }
    // Task list id
    taskListId = getActivity().getIntent().getLongExtra("task-list-id", -1L);
    // Adapter
    adapter = new TaskListAdapter(this, getActivity(),
        layoutId, new String[]{}, new int[]{});
    setListAdapter(adapter);
    final LoaderManager m = getLoaderManager();
    // controllerType and taskListId must be set above, and account by whoever creates the
    // fragment, before this call, because onCreateLoader and the adapter read them once loading
    // begins.
    m.initLoader(0, null, this);
    // Alternative view for an empty list
    final View helpView =
        View.inflate(getActivity(), 2131492937, null);
    // Add the help view next to the list
    ((ViewGroup)getListView().getParent()).addView(helpView);
    // Show help message
    final TextView helpTextView =
        helpView.findViewById(2131296943);
    // The help text is set only when the inflated layout contains this text view.
    if(helpTextView != null) {
      helpTextView.setText(2131886486);
    }
    getListView().setEmptyView(helpView);
    // setEmptyView has just shown the help view because the adapter has no cursor yet; hiding it
    // keeps it out of sight until the list next checks whether the adapter is empty.
    helpView.setVisibility(View.GONE);
  }

  /** {@inheritDoc} */
  @Override
  public final Loader onCreateLoader(int id, Bundle args) {
    final ArrayList<String> projection = new ArrayList<>();
    projection.addAll(Arrays.asList(TaskListColumn.names));
    // Alias the first column as _id for the cursor adapter
    final String idName = projection.get(0);
    // CursorAdapter needs a column named _id, so a first name N becomes "N as _id"; the adapter
    // then reads that column at index 0 rather than by name.
    projection.set(0, idName + " as _id");
    final String[] projectionArray = projection.toArray(new String[]{});
    // Selection
    String select;
    switch(FieldTypes.ordinal(controllerType)) {
      case 0:
        // Show visible task lists with sufficient access level
        select = "tlType = 'tasklist' AND tlVisible > 0 AND tlAccessLevel >= 500";
        break;
      case 1:
        // Show synced task lists and those of non-syncable accounts
        select = "tlType = 'tasklist' AND ((acSynced>0 AND tlSynced>0) OR acSyncable = 0)";
        break;
      case 2:
        // Show visible task lists only
        select = "tlType = 'tasklist' AND tlVisible>0";
        break;
      default:
        select = "tlType = 'tasklist'";
        break;
    }
    final String[] units;
    // Restrict to the given account
    if(account != null) {
      // Parentheses keep the mode condition one unit whatever operators it holds, and the two ?
      // placeholders take the account type and then the name, in that order.
      select = "(" + select + ") AND (acType = ? AND acName = ?)";
      units = new String[]{
          account.type,
          account.name,
      };
    } else {
      units = null;
    }
    // Sorting order
    final String order = null;
    // Result loader
    final Loader l =
        new CursorLoader(
            getActivity(),
            AccountLists.contentUri,
            projectionArray, select,
            units, order);
    // The query reads AccountLists.contentUri while updateVisibility writes TaskLists.contentUri;
    // with no sort order, rows arrive in the provider's default order, on which the adapter's
    // per-account grouping depends.
    return l;
  }  // onCreateLoader()

  /** {@inheritDoc} */
  @Override
  public final void onItemClick(
      final AdapterView parent, final View view, final int position, final long id) {
    // The shared cursor is moved to the clicked position so the TaskListItem built next describes
    // that row.
    final Cursor c = (Cursor)cursorState.c;
    c.moveToPosition(position);
    final TaskListItem item = new TaskListItem(cursorState);
    Log.i(logTag, "click " + item);
    final ItemListener listener = this.listener;
    if(listener != null) {
      listener.onItemSelected(item);
    }
    switch(FieldTypes.ordinal(controllerType)) {
      case 0:
        // Select task list
        break;
      case 1:
        // Visibility
        final long itemId = item.getId();
        // The intent's task list is skipped, matching its disabled check box in the adapter, so it
        // cannot be hidden from here.
        if(itemId != taskListId) {
          final boolean visible = item.isVisible();
          updateVisibility(item.getId(), !visible);
        }
        break;
      case 2: {
        // Show color selection dialog
        final long colorValue = item.data.b(TaskListColumn.COLOR_ID, -1L);
        final Long color;
        // A colour of -1 maps to null and then back to -1, so a missing colour and a stored -1
        // give the same background; otherwise the long is narrowed to int, keeping its low 32
        // bits.
        if(colorValue == -1L) {
          color = null;
        } else {
          color = colorValue;
        }
        final int backgroundColor = color != null ? (int)color.longValue() : -1;
        final Activity activity = getActivity();
        final ActionGroup l = CheckedStateHolder.getInstance().colorGroup;
        final ColorSelection selection = new ColorSelection();
        selection.fragment = this;
        selection.item = item;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The palette position of the current colour is both the dialog's checked item and the
        // highlight given to ColorListAdapter; selection carries this fragment and the item to the
        // click listener.
        int colorId = l.indexOfColor(backgroundColor);
        builder.setTitle(2131886496)
            .setNegativeButton(android.R.string.cancel, null)
            // Fill list with currently supported colors
            .setSingleChoiceItems(new ColorListAdapter(activity, l, colorId), colorId,
                new DialogClickListener(l, 3, selection));
        builder.show();
        break;
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void onLoadFinished(Loader loader, Object q) {
    final Cursor cursor = (Cursor)q;
    // swapCursor also clears cursorState, so the first bind after this rebuilds it from the new
    // cursor.
    adapter.swapCursor(cursor);
    getListView().setOnItemClickListener(this);
    return ;
  }

  /** {@inheritDoc} */
  @Override
  public final void onLoaderReset(final Loader loader) {
    adapter.swapCursor(null);
  }
}  // TaskListsFragment
