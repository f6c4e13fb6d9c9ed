/*
 * Holds the integer version numbers 6 and 7 as static fields.
 */
package com.ixvoria.goodjob.tasksprovider;

public class TasksProviderVersion {
	public static int VERSION_6 = 6;
	public static int VERSION_7 = 7;
}
