/*
 * Defines the remote-side operations a sync relies on for task lists and tasks: enumeration
 * through callback handlers, factory methods, and insert, get, update and delete calls that can
 * fail with SyncException.
 */
package com.ixvoria.tasks.adapter.common;

public interface IRemoteService {
	// task lists
	void listTaskLists(IRemoteTaskListEnumHandler handler)
			throws SyncException;

	/**
	 * Declares no checked SyncException, unlike insertTaskList and the other calls on remote
	 * lists.
	 */
	IRemoteTaskList createTaskList();

	IRemoteTaskList insertTaskList(IRemoteTaskList taskList)
			throws SyncException;

	IRemoteTaskList getTaskList(IRefRemoteTaskList ref) throws SyncException;

	IRemoteTaskList updateTaskList(IRemoteTaskList taskList)
			throws SyncException;

	void deleteTaskList(IRefRemoteTaskList taskList)
			throws SyncException;

	// tasks
	void listTasks(IRefRemoteTaskList taskList, Long since,
			IRemoteTaskEnumHandler handler) throws SyncException;

	/**
	 * Takes the list reference the new task belongs to; like createTaskList, it declares no
	 * SyncException.
	 */
	IRemoteTask createTask(IRefRemoteTaskList taskList);

	IRemoteTask insertTask(IRemoteTask task)
			throws SyncException;

	IRemoteTask getTask(IRefRemoteTask ref) throws SyncException;

	IRemoteTask updateTask(IRemoteTask task)
			throws SyncException;

	void deleteTask(IRefRemoteTask task) throws SyncException;

}
