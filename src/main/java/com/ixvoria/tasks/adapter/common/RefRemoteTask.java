/*
 * Plain holder pairing a task id with a reference to its task list, exposing both through the
 * IRefRemoteTask getters.
 */
package com.ixvoria.tasks.adapter.common;

public class RefRemoteTask implements IRefRemoteTask {

    public RefRemoteTask(IRefRemoteTaskList taskList, String id) {
        this.taskList = taskList;
        this.id = id;
    }

    IRefRemoteTaskList taskList;

    @Override
    public IRefRemoteTaskList getTaskList() {
        return taskList;
    }

    String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // String concatenation prints a null id or list as "null" instead of throwing.
        return "ref task " + getId() + " tasklist " + getTaskList();
    }
}
