/*
 * Exposes a remote task's string id and the list holding it.
 */
package com.ixvoria.tasks.adapter.common;

public interface IRefRemoteTask {
    String getId();

    IRefRemoteTaskList getTaskList();
}
