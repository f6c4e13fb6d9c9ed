/*
 * Builds an undo popup that restores a deleted task or calendar event. Its undo action resets the
 * item's stored id to 0 and saves it again. For a task, it then moves the restored task so it sits
 * after whichever task comes before its start time.
 */
package com.ixvoria.goodjob.undo;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;

public class UndoDelete extends Undo{
	
	public UndoDelete(final Context context, final EventInfo eventInfo,
			String description, final SharedInstances sharedInstances) {
		super(context, description, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(eventInfo != null) {
					if(Debug.isLoggableDebug(Debug.LogType.UNDO))
						Debug.log(Debug.LogType.UNDO, "UndoTask Deleted event");		
					// Only tasks use startTime; for events it stays 0 and is never read.
					long startTime = 0;
					if(eventInfo.isTask()){
						// Read before save, because the later reordering looks up the task that
						// precedes this time.
						startTime = eventInfo.getStartTime();
						eventInfo.getTaskEvent().setTaskId(0);
					} else if(eventInfo.isEvent() || eventInfo.isAllDay()){
						eventInfo.getCalendarEvent().setEventId(0);
					}
					// Saving happens before the reorder, so moveTaskAfterOther works on the saved
					// task.
					eventInfo.save(context, false);
					if( eventInfo.isTask()){
						Long previousTaskIdValue;
						TaskRequestManager taskManager = sharedInstances.getTaskRequestManager();
						TaskEvent previousTask = taskManager.getTaskBeforeDate(startTime, false);
						// When no earlier task exists, null is passed as the previous id.
						if(previousTask == null){
							previousTaskIdValue = null;
						} else {
							previousTaskIdValue = previousTask.getTaskId();
						}
						
						taskManager.moveTaskAfterOther(context, eventInfo.getTaskEvent(), previousTaskIdValue);
					}
				}
			}
		});
	}
}
