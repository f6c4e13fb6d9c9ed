/*
 * Holds one container type string for task lists.
 */
package com.ixvoria.zenday.cloud.shared;

public interface Tasklist {
    public static final String CONTAINER_TYPE = "tasklist";

}
