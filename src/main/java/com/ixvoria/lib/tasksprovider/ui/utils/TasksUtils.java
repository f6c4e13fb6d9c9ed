/*
 * Queries the tasks content provider for task list and account data and builds display strings
 * from it. Name lookups append the local task list id to the account task lists URI and read only
 * the first row through TaskListsCursorInfo and TaskListCursorItem. When no name comes back, they
 * fall back to a prefix plus the id. Counts go through CursorUtils.count with selections built
 * from the Sql fragments.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.lib.tasksprovider.ui.R;
import com.ixvoria.lib.tasksprovider.ui.item.TaskListCursorItem;
import com.ixvoria.lib.tasksprovider.ui.item.TaskListsCursorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TasksUtils {
	
	/**
	 * Holds both results of one task list lookup, so the row is queried only once.
	 */
	public static class DisplayNameAndPackageNameInfo {
		public String displayName;
		public String packageName;
	}
	
	/**
	 * Prefers the display column, falls back to the original column, and returns null when both
	 * are null or empty; for example, display "" with original "Work" gives "Work".
	 */
	public static String getDisplayName(Cursor cursor, int indexNameOriginal, int indexNameDisplay) {
		String displayName = cursor.getString(indexNameDisplay);
		if (TextUtils.isEmpty(displayName)) {
			displayName = cursor.getString(indexNameOriginal);
			if (TextUtils.isEmpty(displayName)) {
				displayName = null;
			}
		}
		return displayName;
	}
	
	public static TasksContract.Settings.VersionInfo getVersionInfo(Context context) {
		return TasksContract.Settings.getClientVersionInfo(context.getContentResolver(), context.getPackageName());
	}
	
	/**
	 * A null VersionInfo counts as invalid; otherwise the provider version must be at least the
	 * required minimum.
	 */
	public static boolean versionIsValid(TasksContract.Settings.VersionInfo versionInfo) {
		boolean valid = false;
		if (versionInfo != null) {
			valid = versionInfo.tasksProviderVersion >= Constants.COMMON_TASKS_PROVIDER_REQUIRED_VERSION_MIN;
		}
		return valid;
	}

	public static boolean zimeVersionValid(Context context) {
		return versionIsValid(getVersionInfo(context));
	}
	
	/**
	 * Formats the prefix string resource, a space and the id in the default locale; for example,
	 * id 42 gives the prefix followed by " 42".
	 */
	public static String getTaskListUnknownDisplayName(Context context, long localTaskListId) {
		return String.format(Locale.getDefault(), "%s %d",
			context.getString(R.string.task_list_any_prefix), localTaskListId);
	}
	
	/**
	 * Reads acType from the single task list row and returns null when there is no cursor or no
	 * row.
	 */
	public static String getTaskListAccountType(ContentResolver contentResolver, long localTaskListId) {
		String accountType = null;
		String[] projection = { "acType" };
		Uri uri = ContentUris.withAppendedId(TasksContract.AccountTaskLists.CONTENT_URI, localTaskListId);
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				accountType = cursor.getString(0);
			}
			cursor.close();
		}
		return accountType;
	}		
	
	/**
	 * The set drops duplicates, and a null acType adds null to it; a null or empty cursor gives an
	 * empty set.
	 */
	public static Set<String> getAccountTypes(ContentResolver contentResolver) {
		Set<String> accountTypes = new HashSet<String>();
		
		String[] projection = { "DISTINCT acType" };
		Uri uri = TasksContract.Accounts.CONTENT_URI;
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						accountTypes.add(cursor.getString(0));
					}
					while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		return accountTypes;
	}
	
	/**
	 * Reads the sync adapter package name from the same row as the display name. packageName stays
	 * null when no row is found, while displayName always ends up non-empty.
	 */
	public static DisplayNameAndPackageNameInfo getTaskListDisplayNameAndPackageNameInfo(Context context, long localTaskListId) {
		DisplayNameAndPackageNameInfo displayNAndPackageName = new DisplayNameAndPackageNameInfo();
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = TaskListsCursorInfo.getProjection();
		Uri uri = ContentUris.withAppendedId(TasksContract.AccountTaskLists.CONTENT_URI, localTaskListId);
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				TaskListsCursorInfo cursorInfo = new TaskListsCursorInfo(cursor);
				TaskListCursorItem cursorItem = new TaskListCursorItem(cursorInfo);
				displayNAndPackageName.displayName = cursorItem.getTaskListDisplayName(context);
				displayNAndPackageName.packageName = cursorItem.getSyncAdapterPackageName();
			}
			cursor.close();
		}
		
		if (TextUtils.isEmpty(displayNAndPackageName.displayName)) {
			displayNAndPackageName.displayName = TasksUtils.getTaskListUnknownDisplayName(context, localTaskListId);
		}
		
		return displayNAndPackageName;
	}
	
	/**
	 * Returns the name taken from the row, or the generated unknown name when the row is missing
	 * or its name is empty, so the result is never empty.
	 */
	public static String getTaskListDisplayName(Context context, long localTaskListId) {
		String displayName = null;
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = TaskListsCursorInfo.getProjection();
		Uri uri = ContentUris.withAppendedId(TasksContract.AccountTaskLists.CONTENT_URI, localTaskListId);
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				TaskListsCursorInfo cursorInfo = new TaskListsCursorInfo(cursor);
				TaskListCursorItem cursorItem = new TaskListCursorItem(cursorInfo);
				displayName = cursorItem.getTaskListDisplayName(context);
			}
			cursor.close();
		}
		
		if (TextUtils.isEmpty(displayName)) {
			displayName = TasksUtils.getTaskListUnknownDisplayName(context, localTaskListId);
		}
		
		return displayName;
	}

	/**
	 * The selection reads "tlType = 'tasklist' AND tlVisible > 0", so only visible task list rows
	 * are counted, and errors count as 0.
	 */
	public static int countVisibleTaskLists(ContentResolver contentResolver) {
		return CursorUtils.count(contentResolver, TasksContract.AccountTaskLists.CONTENT_URI, 
				"tlType = 'tasklist'" + Sql.AND +
				"tlVisible" + Sql.VALUE_YES, 
				null);
	}
	
	/**
	 * Binds localAccountId as the single argument of "tlType = 'tasklist' AND tlAccountId = ?".
	 */
	public static int countAccountTasklists(ContentResolver contentResolver, long localAccountId) {
		return CursorUtils.count(contentResolver, TasksContract.AccountTaskLists.CONTENT_URI, 
				"tlType = 'tasklist'" + Sql.AND +
				"tlAccountId" + Sql.EQUALS, 
				new String[] {
				Long.toString(localAccountId)
		});
	}
	
	/**
	 * Keeps the text after the last dot, so "x.y.tasks" becomes "tasks". Input without a dot is
	 * returned unchanged, a trailing dot gives an empty string, and null throws.
	 */
	public static String accountShortType(String accountType) {
		int i = accountType.lastIndexOf('.');
	    if (i != -1) {
	    	accountType = accountType.substring(i + 1);
	    }
		return accountType;
	}
	
	public static List<String> sortedAccountShortTypes(Collection<String> localAccountTypes) {
		List<String> accountShortTypes = new ArrayList<String>();
		for (String accountType : localAccountTypes) {
			String accountShortType = accountShortType(accountType);
			// Drops empty short types, such as the one from a trailing dot; duplicates are kept,
			// and the sort is case-sensitive string order.
			if (!TextUtils.isEmpty(accountShortType)) {
				accountShortTypes.add(accountShortType);
			}
		}
		Collections.sort(accountShortTypes);
		return accountShortTypes;
	}
	
	/**
	 * SQL selection fragments joined by concatenation; EQUALS and NOT_EQUALS end in a ?
	 * placeholder, so each needs a matching selection argument.
	 */
	public static class Sql {
		
		public static final String OR = " OR ";
		public static final String AND = " AND ";
		
		public static final String EQUALS = " = ?";
		
		public static final String NOT_EQUALS = " != ?";
		
		public static final String VALUE_TRUE = " > 0";
		public static final String VALUE_NO = " = 0";
		
		public static final String VALUE_YES = " > 0";
		
		public static final String NOT_NULL = " NOT NULL";
		public static final String IS_NULL = " IS NULL";
		
		/**
		 * Expands to "(acSyncable = 0 OR (acSyncable > 0 AND acSynced > 0))": an account passes
		 * when it is not syncable, or when it is syncable and has synced.
		 */
		public static final String ACCOUNT_VALID = 
				"(" + "acSyncable" + Sql.VALUE_NO + Sql.OR + 
				"(" + "acSyncable" + Sql.VALUE_TRUE + Sql.AND + 
				"acSynced" + Sql.VALUE_TRUE + "))";
		
		public static final String ACCOUNT_TYPE_EQUALS = "acType" + Sql.EQUALS;
		public static final String ACCOUNT_NAME_EQUALS = "acName" + Sql.EQUALS;
		
		public static final String ACCOUNT_NAME_NULL = "acName" + Sql.IS_NULL;
		public static final String ACCOUNT_TYPE_EQUALS_NAME_NULL = ACCOUNT_TYPE_EQUALS + Sql.AND + ACCOUNT_NAME_NULL;
		/**
		 * Takes two arguments in order, account type then account name; the name-null variant
		 * above takes only the type.
		 */
		public static final String ACCOUNT_TYPE_NAME_EQUALS = ACCOUNT_TYPE_EQUALS + Sql.AND + ACCOUNT_NAME_EQUALS;
		
	}

}
