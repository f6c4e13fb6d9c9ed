/*
 * Holds an application context, its content resolver and the tasks provider version stored as an
 * int, so callers can enable behaviour by version with checkTasksProviderVersionMin. The copy
 * constructor shares all three values with another instance.
 */
package com.ixvoria.tasks.adapter.common;

import android.content.ContentResolver;
import android.content.Context;

import com.ixvoria.goodjob.tasksprovider.TasksContract;

/**
 * a context with a content resolver
 */
public class TasksProviderContext
{
	private	Context context;

	private	ContentResolver cr;

	public Context getContext() {
		return context;
	}

	int tasksProviderVersion = 0;
	public TasksProviderContext(Context context, Long tasksProviderVersion) {
		// Keeps the application context rather than the one passed in.
		this.context = context.getApplicationContext();
		this.cr = this.context.getContentResolver();
		if (tasksProviderVersion == null)
		{
			// no version given: read it from the provider
			tasksProviderVersion = TasksContract.Settings.getVersion(this.cr);
		}
		// A null version, whether passed in or read from the provider, becomes 0, so any check for
		// a version above 0 then fails.
		this.tasksProviderVersion = tasksProviderVersion != null ? (int)(long)tasksProviderVersion : 0;
	}

	public TasksProviderContext(TasksProviderContext other) {
		this.context = other.context;
		this.cr = other.cr;
		this.tasksProviderVersion = other.tasksProviderVersion;
	};

	/**
	 * @return the content resolver
	 */
	public ContentResolver getContentResolver() {
		return cr;
	}

	public boolean checkTasksProviderVersionMin(int version) {
		return this.tasksProviderVersion >= version;
	}
}
