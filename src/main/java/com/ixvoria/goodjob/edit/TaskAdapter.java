/*
 * Edits the sub-tasks of one parent task as list rows, with the add-new row always at position 0
 * and existing sub-tasks after it. The shared field mEditedTaskId picks the single row shown in
 * edit mode: focus listeners set it, the validate and cancel buttons reset it, and each change
 * calls notifyDataSetChanged so getView redraws every row. Sub-tasks are loaded by readSubTasks on
 * a background thread. refreshDisplay then posts the result to the UI thread, where mSubTasks and
 * the adapter's own item list are rebuilt together.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.analytics.Analytics;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class TaskAdapter extends ArrayAdapter<TaskEvent> {
	/**
	 * Sentinel for mEditedTaskId meaning no row is in edit mode, so every row shows its normal
	 * buttons.
	 */
	private static long EDIT_NO_TASK_ID = -1;
	/**
	 * Sentinel for mEditedTaskId meaning the add-new row at position 0 is being edited; any other
	 * value is the task id of the existing row being edited.
	 */
	private static long EDIT_NEW_TASK_ID = 0;

	private ArrayList<TaskEvent> mSubTasks;
	private int mDisplayItemLayoutId;
	private Context mContext;
	private Activity mActivity;
	private Toast mToast = null;
	private TaskEvent mEditedTask;
	/**
	 * Only one row can be in edit mode at a time, because setting this to one id takes edit mode
	 * away from whichever row held it before.
	 */
	private long mEditedTaskId = EDIT_NO_TASK_ID;

	public TaskAdapter(Context context, Activity activity, int textViewResourceId, TaskEvent task) {
		super(context, textViewResourceId);
		mContext = context;
		mActivity = activity;
		mDisplayItemLayoutId = textViewResourceId;
		mEditedTask = task;

		// With a null task nothing is loaded, and the list stays empty until refreshDisplay runs.
		if (task != null) {
			readSubTasks(task);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		// mSubTasks is filled by refreshDisplay at the same moment the adapter's items are
		// replaced, so in normal use the position check fails only for stale calls.
		int count = mSubTasks.size();
		if (position < count && position >= 0) {

			v = convertView;
			if (v == null) {
				// The context is cast to Activity to get its inflater, so this adapter must be
				// built with an Activity context.
				LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				v = inflater.inflate(mDisplayItemLayoutId, parent, false);
			}

			TaskEvent curTask = mSubTasks.get(position);
			final long taskEventId = curTask.getTaskId();
			final TaskEvent task = curTask;
			// Position 0 always holds the placeholder inserted by refreshDisplay, so it is drawn
			// as the add-new row instead of a real sub-task.
			if (position == 0) {
				// Configure a add new item layout
				v.findViewById(R.id.item_add_layout).setVisibility(View.VISIBLE);
				v.findViewById(R.id.item_edit_layout).setVisibility(View.GONE);

				// Manage the free to add new item.
				final EditText editTextSubTask = (EditText) v.findViewById(R.id.editTextSubTask);
				ImageButton addItemButton = (ImageButton) v.findViewById(R.id.addItemButton);
				ImageButton cancelItemButton = (ImageButton) v.findViewById(R.id.cancelItemButton);

				// Request focus on the sub-task name
				if (mEditedTaskId == EDIT_NEW_TASK_ID) {
					addItemButton.setVisibility(View.VISIBLE);
					cancelItemButton.setVisibility(View.VISIBLE);
					editTextSubTask.requestFocus();
				}
				else {
					addItemButton.setVisibility(View.GONE);
					cancelItemButton.setVisibility(View.GONE);
					editTextSubTask.clearFocus();
				}

				final TaskAdapter adapter = this;
				addItemButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The title is read before the field is cleared on the next lines;
						// createNewSubTask ignores an empty title.
						createNewSubTask(editTextSubTask);

						// Reset text field
						editTextSubTask.setText(null);
						mEditedTaskId = EDIT_NO_TASK_ID;
						hideKeyboard(editTextSubTask);

						Analytics.qTrack(mContext, Analytics.getCategory(mEditedTask), "Subtask Create");
						adapter.notifyDataSetChanged();
					}
				});

				cancelItemButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reset text field
						editTextSubTask.setText(null);
						mEditedTaskId = EDIT_NO_TASK_ID;
						hideKeyboard(editTextSubTask);

						adapter.notifyDataSetChanged();
					}
				});

				// Switch to edit mode when the new sub-task field gains focus
				editTextSubTask.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// The guard stops a redraw loop: requestFocus in getView fires this
							// listener again, and without the check every redraw would trigger
							// another notifyDataSetChanged.
							if (mEditedTaskId != EDIT_NEW_TASK_ID) {
								mEditedTaskId = EDIT_NEW_TASK_ID;
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
			else {
				// Configure a existing sub task layout
				v.findViewById(R.id.item_add_layout).setVisibility(View.GONE);
				v.findViewById(R.id.item_edit_layout).setVisibility(View.VISIBLE);
				final EditText titleTextView = (EditText) v.findViewById(R.id.titleTask);
				ImageButton validateTitleButton = (ImageButton) v.findViewById(R.id.validateTitleButton);
				ImageButton cancelTitleButton = (ImageButton) v.findViewById(R.id.cancelTitleButton);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.doneCheck);
				ImageButton deleteItem = (ImageButton) v.findViewById(R.id.deleteItem);

				// Request focus on the sub-task title
				if (mEditedTaskId == taskEventId) {
					validateTitleButton.setVisibility(View.VISIBLE);
					cancelTitleButton.setVisibility(View.VISIBLE);
					checkBox.setVisibility(View.GONE);
					deleteItem.setVisibility(View.GONE);
					titleTextView.requestFocus();
				}
				else {
					checkBox.setVisibility(View.VISIBLE);
					deleteItem.setVisibility(View.VISIBLE);
					validateTitleButton.setVisibility(View.GONE);
					cancelTitleButton.setVisibility(View.GONE);
					titleTextView.clearFocus();
				}

				// Manage title
				String title = curTask.getTitle();
				if (title != null) {
					titleTextView.setText(title);
				}
				else {
					titleTextView.setText("");
				}

				final TaskAdapter adapter = this;
				// As with the add-new row, the id check keeps the requestFocus call above from
				// starting endless redraws.
				titleTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (mEditedTaskId != taskEventId) {
								mEditedTaskId = taskEventId;
								adapter.notifyDataSetChanged();
							}
						}
					}
				});

				// Manage the period
				TextView periodView = (TextView) v.findViewById(R.id.periodTask);
				String description = curTask.getDescription();
				if (description != null && description.length() != 0) {
					periodView.setVisibility(View.VISIBLE);
					periodView.setText(description);
				}
				else {
					periodView.setVisibility(View.GONE);
				}

				// Manage check box
				SharedInstances instances = SharedInstances.get(mContext);
				TaskRequestManager requestManager = instances.getTaskRequestManager();
				// The done state is read again from the request manager using the row's own task
				// id rather than taken from curTask; a null result is shown as not done.
				TaskEvent fatherTask = requestManager.readTask(mContext, curTask.getTaskId());
				boolean done = false;
				if (fatherTask != null && fatherTask.isDone()) {
					done = true;
				}

				// Detach the listener of a recycled row before updating its state
				checkBox.setOnCheckedChangeListener(null);
				if (done) {
					checkBox.setChecked(true);
					// Only the strike-through flag follows the done state; the other flags are kept.
					titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				else {
					checkBox.setChecked(false);
					titleTextView.setPaintFlags(titleTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}

				final EditText textView = (EditText) v.findViewById(R.id.titleTask);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (task != null) {
							if (mToast != null) {
								mToast.cancel();
								mToast = null;
							}

							// The new state comes from flipping the task object's own done flag,
							// not from isChecked. Done also stamps the current time as the done
							// date, and undone leaves that date as it is.
							if (!task.isDone()) {
								textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								task.setDoneStatus(1);
								task.setDoneDate(Calendar.getInstance().getTimeInMillis());
								mToast = Toast.makeText(mContext, "Done: " + task.getTitle(), Toast.LENGTH_SHORT);

								Analytics.qTrack(mContext, Analytics.getCategory(mEditedTask), "Subtask Done");
							}
							else {
								textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
								task.setDoneStatus(0);
								mToast = Toast.makeText(mContext, "To do: " + task.getTitle(), Toast.LENGTH_SHORT);
							}
							mToast.show();

							// The state is saved only after the UI and toast are updated;
							// cancelling the earlier toast first means only the latest one is
							// shown.
							task.save(mContext, false);
						}
					}
				});

				deleteItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Delete the task
						task.delete(mContext, true);

						Analytics.qTrack(mContext, Analytics.getCategory(mEditedTask), "Subtask Delete");

						// Refresh the list
						readSubTasks(mEditedTask);
					}
				});

				validateTitleButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String newTitle = titleTextView.getText().toString();
						updateTaskTitle(task, newTitle);

						// Reset text field
						titleTextView.setText(null);
						mEditedTaskId = EDIT_NO_TASK_ID;
						hideKeyboard(titleTextView);

						adapter.notifyDataSetChanged();
					}
				});

				cancelTitleButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reset text field
						titleTextView.setText(null);
						mEditedTaskId = EDIT_NO_TASK_ID;
						hideKeyboard(titleTextView);

						adapter.notifyDataSetChanged();
					}
				});
			}
		}

		return v;
	}

	/**
	 * Create new sub-task
	 */
	private void createNewSubTask(EditText editTextSubTask) {
		String title = editTextSubTask.getText().toString();

		// An empty title creates nothing, but the caller still clears the field and leaves edit
		// mode.
		if (title != null && title.length() > 0) {
			Long taskListId = mEditedTask.getTaskListId();

			TaskEvent newTask = new TaskEvent(mContext, 0L, 0L, 0L, title, "", taskListId, 0L, false,
					30L * TimeCursor.MILLISECONDS_PER_MINUTE, 0L);
			newTask.setParentTaskId(mEditedTask.getTaskId());
			newTask.save(mContext, true);

			// The whole child list is reread instead of inserting newTask locally, so row order
			// follows what readChildren returns.
			readSubTasks(mEditedTask);
		}
	}

	/**
	 * Update sub-task title
	 */
	private void updateTaskTitle(TaskEvent subTask, String title) {
		if (title != null && title.length() > 0) {
			// The title is set on the object before the write, and put back when writeNewTitle
			// returns false.
			String oldTitle = subTask.getTitle();
			subTask.setTitle(title);

			SharedInstances instances = SharedInstances.get(mContext);
			TaskRequestManager requestManager = instances.getTaskRequestManager();
			// The object already holds the new title here. On a false result the old title is put
			// back on the next branch, so the in-memory task matches the stored one.
			boolean res = requestManager.writeNewTitle(mContext, subTask);
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
			if (res) {
				mToast = Toast.makeText(mContext, "Sub-task updated", Toast.LENGTH_SHORT);
			}
			else {
				subTask.setTitle(oldTitle);
				mToast = Toast.makeText(mContext, "Sub-task not updated", Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	/**
	 * Hide soft keyboard
	 * 
	 * @param v
	 */
	private void hideKeyboard(View v) {
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the edited field, so the view must still be attached when
		// this runs.
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Read the subtask of a parent task
	 */
	private void readSubTasks(final TaskEvent parentTask) {
		Thread taskThread = new Thread(new Runnable() {

			@Override
			public void run() {
				SharedInstances instances = SharedInstances.get(mContext);
				TaskRequestManager requestManager = instances.getTaskRequestManager();
				// This runs off the UI thread, and only the resulting vector is passed on; the
				// adapter's state is touched only inside refreshDisplay's posted runnable.
				Vector<TaskEvent> tasks = requestManager.readChildren(mContext, parentTask.getTaskId());
				refreshDisplay(tasks);
			}
		});
		taskThread.start();
	}

	/**
	 * Refresh the display with the subTasks
	 * 
	 * @param subTasks
	 */
	private void refreshDisplay(final Vector<TaskEvent> subTasks) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				clear();

				// Capacity is one more than the sub-task count to leave room for the placeholder
				// that getView draws as the add-new row.
				mSubTasks = new ArrayList<TaskEvent>(subTasks.size() + 1);
				TaskEvent emptyTask = new TaskEvent(mContext, 0L, 0L, 0L, "empty", "task", null, 0L, false,
						30L * TimeCursor.MILLISECONDS_PER_MINUTE, 0L);
				mSubTasks.add(emptyTask);
				mSubTasks.addAll(subTasks);

				// clear followed by addAll keeps ArrayAdapter's item count equal to
				// mSubTasks.size(), which getView depends on when it indexes mSubTasks.
				addAll(mSubTasks);
				notifyDataSetChanged();
			}
		});
	}
}
