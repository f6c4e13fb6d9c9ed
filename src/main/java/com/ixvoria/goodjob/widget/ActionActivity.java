/*
 * Activity started from widgets, which uses the DIALOG extra to choose one of two flows. In the
 * choice flow it loads a task (with its contact) or a calendar event instance from the intent
 * extras. It then hands that item and the action code to ActionHandler, which finishes the
 * activity when cancelled. In the add flow it shows an add-task dialog with a completion text
 * field. The completion callbacks store the chosen action and contact in fields, and the Add
 * button reads them. Any dismissal of the add dialog finishes the activity through closeDialog.
 */
package com.ixvoria.goodjob.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.edit.ActionHandler;
import com.ixvoria.goodjob.edit.CompletionAdapter;
import com.ixvoria.goodjob.edit.CompletionListener;
import com.ixvoria.goodjob.edit.CustomTextView;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.zime.R;

public class ActionActivity extends Activity implements CompletionListener{
	public static final String DIALOG = "com.ixvoria.goodjob.widget.WidgetsActionLauncher.TYPE";
	public static final String DIALOG_CHOICE = "com.ixvoria.goodjob.widget.WidgetsActionLauncher.TYPE_CHOICE";
	public static final String DIALOG_ADD = "com.ixvoria.goodjob.widget.WidgetsActionLauncher.TYPE_ADD";
	public static final String ACTION = "com.ixvoria.goodjob.widget.WidgetsActionLauncher.ACTION";

	/**
	 * Set by the completion callback when the user picks an action; stays null otherwise and is
	 * passed as is to task creation.
	 */
	private ActionInfo mActionInfo;
	/**
	 * Only assigned in the add flow; in the choice flow it stays null, so closeDialog just
	 * finishes.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Set by the completion callback when a contact is chosen; null if none was picked.
	 */
	private ContactInfo mContactInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		// A missing or unrecognised type leaves onCreate without showing any dialog.
		String type = intent.getStringExtra(DIALOG);
		if(type != null) {
			if(type.equals(DIALOG_CHOICE)) {
				int action = intent.getIntExtra(ACTION, 0);
				long eventInfoId = intent.getLongExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", 0);
				
				SharedInstances sharedInstances = SharedInstances.get(getApplicationContext());
				final EventInfo eventInfo;
				
				// An id of 0 means the extra was absent, so the activity closes without acting.
				if(eventInfoId == 0) {
					closeDialog();
					return;
				}
				
				String typeEventInfo = intent.getStringExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE");
				// Only the explicit task type reads a task; a missing type falls through to the
				// calendar-event path.
				if(typeEventInfo != null && typeEventInfo.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK")) {
					eventInfo = sharedInstances.getTaskRequestManager().readTask(getApplicationContext(), eventInfoId);
					eventInfo.getTaskEvent().readContact(getApplicationContext());
				}
				else {
					// Both times default to 0 when absent and are passed to readEvent along with
					// the id.
					long startTime = intent.getLongExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", 0);
					long stopTime = intent.getLongExtra("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", 0);
					eventInfo = sharedInstances.getCalendarRequestManager().readEvent(getApplicationContext(), eventInfoId, startTime, stopTime);
				}
				
				// Cancelling the action's dialog finishes this activity.
				ActionHandler.handleAction(this, action, eventInfo, new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
					}			
				});
			}
			else if(type.equals(DIALOG_ADD)) {
				handleNewTask();
			}
		}
	}

	@Override
	public void completion_AddAction(CustomTextView source, ActionInfo actionInfo) {
		mActionInfo = actionInfo;
	}
	@Override
	public void completion_AddContact(CustomTextView source, ContactInfo contactInfo) {
		mContactInfo = contactInfo;
	}
	/**
	 * Validation, text changes and back presses need no handling in this dialog.
	 */
	@Override
	public void completion_Validation_Pressed(CustomTextView source) {
		// empty
		
	}

	@Override
	public void completion_OnTextChanged(CustomTextView source) {
		// empty
		
	}

	@Override
	public void completion_BackPressed(CustomTextView source) {
		// empty
	}

	private void handleNewTask() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.add_task, null);

		final CustomTextView customTextView = (CustomTextView) view.findViewById(R.id.editTextMain);
		CompletionAdapter.addCompletionAdapter(getBaseContext(), customTextView);
		customTextView.setCompletionListener(this);
		
		Resources res = getResources();
		final Spinner spinner = (Spinner)view.findViewById(R.id.place_task);
		// Item order matters: position 0 is the asap string and position 1 the last string, which
		// the Add handler checks.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, new String[]{res.getString(R.string.asap), res.getString(R.string.last)});
		spinner.setAdapter(arrayAdapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.addNewTask)
		.setView(view)
		.setPositiveButton(R.string.add_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedInstances	sharedInstances = SharedInstances.get(getApplicationContext());
				TaskRequestManager taskRequestManager = sharedInstances.getTaskRequestManager();
				// mActionInfo and mContactInfo hold whatever the completion field last reported
				// and may be null.
				long taskId = taskRequestManager.createAndSaveNewTask(getApplicationContext(), customTextView.getText().toString(), mActionInfo, mContactInfo);

				// Choosing position 1 moves the new task to the end of the order; position 0 keeps
				// the placement from createAndSaveNewTask.
				if (spinner.getSelectedItemPosition() == 1) {
					TasksContract.Order.moveLast(getContentResolver(), taskId);
				}

				// Read after the optional move, so the toast shows the start time stored after any
				// reordering.
				TaskEvent task = taskRequestManager.readTask(getApplicationContext(), taskId);
				if(task != null){
					// The toast reads as the task_scheduled_for text, a space, the date, a comma,
					// then the adaptive time.
					String toastString = getResources().getString(R.string.task_scheduled_for) + " " + TimeCursor.getBottomDate(task.getStartTime());
					toastString = toastString + ", " + TimeCursor.getAdaptativeTime(task.getStartTime(), getApplicationContext());
					Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG).show();
				}
			}
		}
		).setCancelable(true).setNegativeButton(R.string.cancel, null);
		mAlertDialog = builder.create();
		// This fires on every dismissal, including after Add, so the activity always finishes with
		// the dialog.
		mAlertDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				closeDialog();
			}
		});
		// Opens the soft keyboard with the dialog so typing can start at once.
		mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mAlertDialog.show();
	}
	
	/**
	 * The dialog is dismissed only when it exists and is showing, so the choice flow can call this
	 * safely.
	 */
	private void closeDialog() {
		if(mAlertDialog != null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();
		
		finish();
	}
}
