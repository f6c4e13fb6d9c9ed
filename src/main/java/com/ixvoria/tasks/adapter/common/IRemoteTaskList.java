/*
 * Remote task list as a reference plus an editable title and a last-update time in milliseconds.
 */
package com.ixvoria.tasks.adapter.common;

public interface IRemoteTaskList extends IRefRemoteTaskList {
	String getTitle();

	void setTitle(String title);

	long getLastUpdateMs();

}
