/*
 * Exposes only the string id of a remote task list.
 */
package com.ixvoria.tasks.adapter.common;

public interface IRefRemoteTaskList {

    String getId();
}
