/*
 * Shared string keys and identifiers: a start-action extra and its prefs value, package names of
 * adapter apps, account type strings, a generic account name, and a minimum required provider
 * version.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

public class Constants {

	public static String START_ACTION_TASKS_PREFS = "tasks-prefs";
	public static String EXTRA_START_ACTION = "start-action";

	public static String EZ_WORKFLOW_ADAPTER_PACKAGE_NAME = "com.ixvoria.tasks.adapter.ezworkflow";
	public static String GTASKS_ADAPTER_PACKAGE_NAME = "com.ixvoria.tasks.adapter.gt";
	public static String GTASKS_OLD_ADAPTER_PACKAGE_NAME = "com.ixvoria.tasks.adapter.google";
	public static String ZIME_PACKAGE_NAME = "com.ixvoria.zime";
	public static String ZENDAY_CLOUD_ADAPTER_PACKAGE_NAME = "com.ixvoria.tasks.adapter.zendaycloud";
	public static final String EVERNOTE_ACCOUNT_TYPE = "com.ixvoria.evernote";
	public static String EVERNOTE_ADAPTER_PACKAGE_NAME = "com.ixvoria.tasks.adapter.evernote";
	public static String TEST_SYNC_ADAPTER_PACKAGE_NAME = "com.ixvoria.tasks.adapter.test";


	// Account types
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public static String ACCOUNT_NAME_GENERIC = "generic";

	public static long COMMON_TASKS_PROVIDER_REQUIRED_VERSION_MIN = 5;


	/**
	 * Declares nothing new; the inherited static fields can also be referenced through this nested
	 * class name.
	 */
	public static class CommonConstants extends Constants {
	}

}
