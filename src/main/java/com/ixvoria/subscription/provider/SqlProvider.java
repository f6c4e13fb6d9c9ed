/*
 * Runs each insert, update and delete inside one database transaction and passes the subclass a
 * flag read from the uri; after the transaction ends, it notifies observers only when something
 * changed. A batch wraps all its operations in one outer transaction. Subclasses supply the
 * database and the work for each uri.
 */
package com.ixvoria.subscription.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A content provider over a {@link SqlDatabase}: each change runs in a transaction, and a uri carrying
 * {@link Contract#CALLER_IS_SYNCADAPTER} marks the sync adapter as the caller.
 */
@SuppressWarnings("javadoc")
public abstract class SqlProvider extends ContentProvider{

	protected SqlDatabase db;

	protected abstract SqlDatabase newDatabase();

	protected abstract Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter);

	protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection,
			String[] selectionArgs, boolean callerIsSyncAdapter);

	protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
			boolean callerIsSyncAdapter);

	public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, boolean callerIsSyncAdapter);

	protected abstract void notifyChange(boolean syncToNetwork);

	@Override
	public boolean onCreate(){
		db = newDatabase();
		return true;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so a missing parameter or any
	 * other value reads as false.
	 */
	protected static boolean readBooleanQueryParameter(Uri uri, String name){
		return Boolean.parseBoolean(uri.getQueryParameter(name));
	}

	private void notifyChange(Uri uri, boolean callerIsSyncAdapter){
		if(!readBooleanQueryParameter(uri, Contract.NO_CHANGE_NOTIFICATION)){
			// A change made by the sync adapter is not asked to sync back to the network; a change
			// from any other caller is.
			notifyChange(!callerIsSyncAdapter);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values){
		boolean callerIsSyncAdapter = readBooleanQueryParameter(uri, Contract.CALLER_IS_SYNCADAPTER);
		Uri result;
		db.beginTransaction();
		try{
			result = insertInTransaction(uri, values, callerIsSyncAdapter);
			// Reached only when the work returned without throwing; otherwise endTransaction rolls
			// the insert back and the exception propagates before any notification.
			db.setTransactionSuccessfull();
		}finally{
			db.endTransaction();
		}
		// A null uri means nothing was inserted, for example getUri given a row id of -1, so
		// observers are not told.
		if(result != null){
			notifyChange(uri, callerIsSyncAdapter);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
		boolean callerIsSyncAdapter = readBooleanQueryParameter(uri, Contract.CALLER_IS_SYNCADAPTER);
		int result;
		db.beginTransaction();
		try{
			result = updateInTransaction(uri, values, selection, selectionArgs, callerIsSyncAdapter);
			db.setTransactionSuccessfull();
		}finally{
			db.endTransaction();
		}
		// Zero rows changed, for example a selection matching nothing, sends no notification.
		if(result > 0){
			notifyChange(uri, callerIsSyncAdapter);
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		boolean callerIsSyncAdapter = readBooleanQueryParameter(uri, Contract.CALLER_IS_SYNCADAPTER);
		int result;
		db.beginTransaction();
		try{
			result = deleteInTransaction(uri, selection, selectionArgs, callerIsSyncAdapter);
			db.setTransactionSuccessfull();
		}finally{
			db.endTransaction();
		}
		if(result > 0){
			notifyChange(uri, callerIsSyncAdapter);
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		return query(uri, projection, selection, selectionArgs, sortOrder,
				readBooleanQueryParameter(uri, Contract.CALLER_IS_SYNCADAPTER));
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException{
		ContentProviderResult[] results;
		db.beginTransaction();
		try{
			// The base class runs each operation through insert, update or delete, whose
			// transactions nest inside this one, so the batch commits or rolls back as a whole;
			// each operation still sends its own notification.
			results = super.applyBatch(operations);
			db.setTransactionSuccessfull();
		}finally{
			db.endTransaction();
		}
		return results;
	}

	@Override
	public String getType(Uri uri){
		return null;
	}

	protected void throwUnsupportedUri(Uri uri){
		throw new IllegalArgumentException("Unsupported uri: " + uri);
	}

	protected Uri getUri(Uri contentUri, long idRow){
		// Negative ids, such as the -1 SQLiteDatabase.insert returns on failure, map to null; id 7
		// gives the content uri with /7 appended.
		return idRow < 0 ? null : ContentUris.withAppendedId(contentUri, idRow);
	}
}
