/*
 * Serves the subscriptions table through SqlProvider. sURIMatcher classifies a URI as either the
 * whole collection or one row by numeric id, and any other URI goes to throwUnsupportedUri.
 * Inserts are accepted only on the collection URI, while update, delete and query resolve their
 * table and selection through QueryUpdateDelete. Writes not coming from the sync adapter get dirty
 * set to 1 unless the caller supplied it, and notifyChange is overridden to do nothing.
 */
package com.ixvoria.subscription.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.ixvoria.logger.Log;

@SuppressWarnings("javadoc")
public class SubscriptionProvider extends SqlProvider{

	public static final String TAG = Log.tag("SubscriptionPrvdr");

	static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static{
		// The * authority matches any host, so routing depends only on the path, and /# takes a
		// numeric id, as in subscriptions/42.
		sURIMatcher.addURI("*", SubscriptionContract.Subscriptions.CONTENT_PATH,
				SubscriptionProvider.TARGET_SUBSCRIPTIONS);
		sURIMatcher.addURI("*", SubscriptionContract.Subscriptions.CONTENT_PATH + "/#",
				SubscriptionProvider.TARGET_SUBSCRIPTION);
	}

	/**
	 * These are compile-time constants, so the static block above can use them before their
	 * declaration.
	 */
	public static final int TARGET_SUBSCRIPTIONS = 1;

	public static final int TARGET_SUBSCRIPTION = 2;

	class QueryUpdateDelete{

		String table;

		String selection;

		QueryUpdateDelete(Uri uri, String where){

			int targetType = sURIMatcher.match(uri);
			switch(targetType){
				case TARGET_SUBSCRIPTIONS:
				case TARGET_SUBSCRIPTION:
					table = SubscriptionDatabase.Tables.SUBSCRIPTIONS;
					break;
				default:
					throwUnsupportedUri(uri);
			}
			selection = where;

			// For a single-row URI such as subscriptions/42, parseId yields 42, and
			// buildIdSelection builds the selection from the caller's where and _ID 42.
			switch(targetType){
				case TARGET_SUBSCRIPTION:
					final long idRow = ContentUris.parseId(uri);
					selection = Sql.buildIdSelection(selection, SubscriptionContract.Subscriptions._ID, idRow);
					break;
				default:
					break;
			}

		}

	}

	@Override
	protected SqlDatabase newDatabase(){
		return new SubscriptionDatabase(getContext());
	}

	private void subscriptionFixDirty(ContentValues values, boolean callerIsSyncAdapter){
		// A value the caller set for dirty, even 0, is kept. Otherwise the row is marked dirty
		// only for callers that are not the sync adapter, so sync writes leave the column
		// untouched or at its default.
		if(!values.containsKey(SubscriptionContract.Subscriptions.DIRTY)){
			if(!callerIsSyncAdapter){
				values.put(SubscriptionContract.Subscriptions.DIRTY, 1);
			}
		}
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter){
		Uri result = null;
		long idRow;
		int targetType = sURIMatcher.match(uri);
		switch(targetType){
			case TARGET_SUBSCRIPTIONS:
				subscriptionFixDirty(values, callerIsSyncAdapter);
				idRow = db.sqlInsert(SubscriptionDatabase.Tables.SUBSCRIPTIONS, null, values);
				result = getUri(SubscriptionContract.Subscriptions.CONTENT_URI, idRow);
				break;
			default:
				throwUnsupportedUri(uri);
				break;
		}
		return result;
	}

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String selection,
			String[] selectionArgs, boolean callerIsSyncAdapter){
		QueryUpdateDelete queryUpdate = new QueryUpdateDelete(uri, selection);
		subscriptionFixDirty(values, callerIsSyncAdapter);
		int result = db.sqlUpdate(queryUpdate.table, values, queryUpdate.selection, selectionArgs);
		return result;
	}

	@Override
	protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
			boolean callerIsSyncAdapter){
		int result;
		QueryUpdateDelete queryDelete = new QueryUpdateDelete(uri, selection);
		result = db.sqlDelete(queryDelete.table, queryDelete.selection, selectionArgs);
		return result;
	}

	@Override
	protected void notifyChange(boolean syncToNetwork){
		// No change notification is sent
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, boolean callerIsSyncAdapter){
		Cursor result;
		QueryUpdateDelete queryResponse = new QueryUpdateDelete(uri, selection);
		result = db.select(queryResponse.table, projection, queryResponse.selection, selectionArgs,
				sortOrder);
		return result;
	}
}
