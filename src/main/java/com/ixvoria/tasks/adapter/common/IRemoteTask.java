/*
 * Describes a remote task on top of IRefRemoteTask: editable title, notes, due date, parent and
 * id; a completion state set by setDone with a date or cleared by setNotDone; and a last-update
 * time in milliseconds.
 */
package com.ixvoria.tasks.adapter.common;

import java.util.Map;

public interface IRemoteTask extends IRefRemoteTask {
	boolean isDeleted();

	String getTitle();

	void setTitle(String title);

	String getNotes();

	void setNotes(String notes);

	boolean isDone();

	void setDone(Long dateCompleted);

	void setNotDone();

	Long getDueDate();

	void setDueDate(Long dueDate);

	Long getDateCompleted();

	String getParentId();

	void setParentId(String parentTaskId);

	void setId(String id);

	Map<String, String> getEmailLink();

	long getLastUpdateMs();

}
