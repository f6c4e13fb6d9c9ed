/*
 * Quick-add dialog for a task. The user types a title in a completing text view, and completion
 * callbacks record any chosen action and contact. Pressing OK saves a new task with these through
 * the shared task request manager, then closes. Cancel closes without saving. The dialog's width
 * is fitted to the screen and the keyboard opens at start.
 */
package com.ixvoria.goodjob.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.analytics.Analytics;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.edit.CompletionAdapter;
import com.ixvoria.goodjob.edit.CompletionListener;
import com.ixvoria.goodjob.edit.CustomTextView;
import com.ixvoria.zime.R;

public class WidgetDialog extends Activity implements CompletionListener  {

	/**
	 * These stay null until a completion callback sets them, and they are passed as they are, so
	 * null means the task gets no action or contact.
	 */
	private ActionInfo mAction = null;
	private ContactInfo mContact = null;
	private SharedInstances mSharedInstances;
	
	@Override
	public void onCreate(Bundle savedInstaneState)
	{
		super.onCreate(savedInstaneState);
		setContentView(R.layout.widget_dialog);

    	mSharedInstances = SharedInstances.get(this);
    	
		Point p = new Point();
		// Width is 550 px unless the screen is narrower, in which case it is 90% of the screen
		// width. For example, p.x = 480 gives 432.
		int width = 550;
		getWindowManager().getDefaultDisplay().getSize(p);
		
		Debug.log(Debug.LogType.WIDGET, "WidgetDialog.onCreate p.x="+p.x);
		
		if (p.x < width)
			width = (int)(p.x*0.9);
		
		getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		final CustomTextView customTextView = (CustomTextView)findViewById(R.id.taskTextView);
		
		CompletionAdapter.addCompletionAdapter(this.getBaseContext(), customTextView);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Registering this activity routes the text view's action, contact and validation events
		// into the callbacks below.
		customTextView.setCompletionListener(this);

		Button Cancel = (Button) findViewById(R.id.cancelButton);
		Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				WidgetDialog.this.finish();
			}
		});

		Button ok = (Button) findViewById(R.id.okButton);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				String title = customTextView.getText().toString();
				final TaskRequestManager taskManager = mSharedInstances.getTaskRequestManager();
				final Context c = WidgetDialog.this.getBaseContext();
				// If either value is null, nothing is saved, but the dialog still closes. An empty
				// title is passed on unchanged.
				if (taskManager != null && c != null) {
					taskManager.createAndSaveNewTask(c, title, mAction, mContact);
					Analytics.qTrack("Widget", "Add task");
				}
				WidgetDialog.this.finish();
			}
		});
	}

	@Override
	public void completion_AddAction(CustomTextView t, ActionInfo action) {
		// Only the last chosen action is kept, and it is never cleared, even if the text changes
		// later.
		mAction = action;
		
	}

	@Override
	public void completion_AddContact(CustomTextView t, ContactInfo contact) {
		mContact = contact;
	}

	/**
	 * Back and text changes are ignored, so an action or contact already chosen stays set.
	 */
	@Override
	public void completion_BackPressed(CustomTextView t) {
	}

	@Override
	public void completion_OnTextChanged(CustomTextView t) {
		
	}
	@Override
	public void completion_Validation_Pressed(CustomTextView t) {
		// Validation only hides the keyboard for the focused view. Saving happens only through OK.
		Window window = getWindow();
		if (window != null) {
			View curFocus = window.getCurrentFocus();
			if (curFocus != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(curFocus.getWindowToken(), 0);
			}
		}
	}
}
