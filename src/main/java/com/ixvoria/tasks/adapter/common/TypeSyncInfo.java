package com.ixvoria.tasks.adapter.common;

import android.content.Context;

/**
* Tasks provider context with a sync adapter package name and an account type.
*/
public class  TypeSyncInfo extends TasksProviderContext {
	private String	mPackageName;
	private String	mAccountType;

	public TypeSyncInfo(TasksProviderContext tasksProviderContext, String packageName, String accountType) {
		// Takes the context, resolver and provider version from the given context without querying
		// the provider.
		super(tasksProviderContext);
		mPackageName = packageName;
		mAccountType = accountType;

	}

	public TypeSyncInfo(Context context, Long tasksProviderVersion, String packageName, String accountType) {
		// A null version makes the parent read it from the provider.
		super(context, tasksProviderVersion);
		mPackageName = packageName;
		mAccountType = accountType;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return mPackageName;
	}
	/**
	 * @return the accountType
	 */
	public String getAccountType() {
		return mAccountType;
	}


}
