/*
 * Builds an undo popup for a task that was just marked done. Undo marks the task not done (status
 * 0) and saves it. It then moves the task after the task that precedes its start time and deletes
 * newTask when one is given. When task is null the undo button is hidden. The share button is
 * always set and shares the task name cut from the description.
 */
package com.ixvoria.goodjob.undo;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeSocialShare;

public class UndoRepeatTask extends Undo {
	
	public UndoRepeatTask(final Context context, final TaskEvent task,
			final String description, final SharedInstances sharedInstances,
			final TaskEvent newTask) {
		super(context, description, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (task != null) {
					if (Debug.isLoggableDebug(Debug.LogType.UNDO))
						Debug.log(Debug.LogType.UNDO, "Undone task");
					task.setDoneStatus(0);
					// The start time is captured before save and used to find the preceding task
					// for reordering.
					Long startTime = task.getStartTime();
					task.save(context, false);
					
					Long previousTaskIdValue;
					TaskRequestManager taskManager = sharedInstances.getTaskRequestManager();
					TaskEvent previousTask = taskManager.getTaskBeforeDate(startTime, false);
					if (previousTask == null) {
						previousTaskIdValue = null;
					} else {
						previousTaskIdValue = previousTask.getTaskId();
					}
					
					taskManager.moveTaskAfterOther(context.getApplicationContext(), task, previousTaskIdValue);
				}
				
				// This runs whether or not task was null, so newTask is deleted on any undo click.
				if (newTask != null) {
					TaskRequestManager manager = sharedInstances.getTaskRequestManager();
					manager.deleteTask(context, newTask, false);
				}
				//new task deleted
				
			}
		});
		
		// The undo button is removed after super() has wired it, so a null task leaves only the
		// share button.
		if (task == null) {
			hideUndoButton();
		}
		
		setShareButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//Remove the word done to get the task name
				String nameTask = description.substring(context.getResources().getString(R.string.task_done).length());
				ZimeSocialShare.get().shareTaskDone(context, nameTask);
			}
			
		});
	}
}
