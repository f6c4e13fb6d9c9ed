/*
 * Callback passed to IRemoteService.listTasks to receive remote tasks; it may throw SyncException.
 */
package com.ixvoria.tasks.adapter.common;

public interface IRemoteTaskEnumHandler {
	void handle(IRemoteTask task) throws SyncException;
}
