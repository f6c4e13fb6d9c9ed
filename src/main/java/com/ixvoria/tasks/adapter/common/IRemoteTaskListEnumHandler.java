/*
 * Callback passed to IRemoteService.listTaskLists to receive remote task lists; it may throw
 * SyncException.
 */
package com.ixvoria.tasks.adapter.common;

public interface IRemoteTaskListEnumHandler {
	void handle(IRemoteTaskList task) throws SyncException;

}
