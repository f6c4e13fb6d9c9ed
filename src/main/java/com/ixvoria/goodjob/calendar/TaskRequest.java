package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.database.Cursor;

import com.bi.perms.Perms;
import com.ixvoria.goodjob.tasksprovider.TasksContract;

class TaskRequest implements Runnable {

    private final Context mContext;
    private final TaskRequestManager mTaskManager;

    TaskRequest(Context context, TaskRequestManager taskManager) {
        mContext = context;
        mTaskManager = taskManager;
    }

    @Override
	public void run() {
        // Without calendar permission nothing is queried and the manager is never notified.
        if (!Perms.areCalendarGranted(mContext)) {
            return;
        }
        // Requests run one at a time, each reading and handing on its rows, so the rows of a request
        // that read earlier never replace those of one that read later.
        synchronized (TaskRequest.class) {
            // read displayed Instances
            Cursor cursor = TasksContract.Instances.queryInCalendar(mContext
                    .getContentResolver(), TaskRequestManager.TASK_INSTANCE_PROJECTION, 1L, Long.MAX_VALUE, true);

            if(cursor ==null) {
                return;
            }
            // The cursor is closed as soon as this returns, so the manager must not keep it.
            mTaskManager.onRequestFinished(mContext, cursor);
            cursor.close();
        }
        
    }
}
