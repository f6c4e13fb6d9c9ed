package com.ixvoria.subscription.provider;

@SuppressWarnings("javadoc")
public class Contract{

	/**
	 * The scheme part for the content URI
	 */
	public static final String SCHEME = "content://";

	/**
	 * Query parameter to notify a change in the database will be done locally
	 */
	public static final String NO_CHANGE_NOTIFICATION = "no_change_notification";

	/**
	 * Query parameter marking the caller as the sync adapter
	 */
	public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
}
