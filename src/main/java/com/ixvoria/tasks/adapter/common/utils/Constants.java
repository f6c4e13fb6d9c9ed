/*
 * Holds one static long value; it is not final, so other code may reassign it.
 */
package com.ixvoria.tasks.adapter.common.utils;

public class Constants {
    public static long TASKS_PROVIDER_REQUIRED_VERSION_MIN = 5;
}
