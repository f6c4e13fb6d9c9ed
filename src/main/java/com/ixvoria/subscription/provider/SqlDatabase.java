/*
 * Wraps a SQLite database whose helper the subclass makes lazily on first use; every sql* and
 * transaction call goes through getDb to reach the open database. While the helper's onCreate or
 * onUpgrade runs, getDb hands back the database being built, so subclass schema code can use the
 * same sql* calls.
 */
package com.ixvoria.subscription.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite database opened through its {@link DatabaseHelper}; the sql* calls run on it.
 */
@SuppressWarnings("javadoc")
public abstract class SqlDatabase{

	private final Context mContext;

	private DatabaseHelper mHelper;

	// the database being created or upgraded, while its helper runs
	private SQLiteDatabase mOpeningDb;

	public SqlDatabase(Context context){
		mContext = context;
	}

	public Context getContext(){
		return mContext;
	}

	public abstract DatabaseHelper newDatabaseHelper();

	private synchronized SQLiteDatabase getDb(){
		// Calling getWritableDatabase from inside the helper's own create or upgrade would recurse
		// and fail, so the database given to that callback is used instead; the lock is reentrant,
		// so the nested call on the same thread gets in.
		if(mOpeningDb != null){
			return mOpeningDb;
		}
		if(mHelper == null){
			mHelper = newDatabaseHelper();
		}
		return mHelper.getWritableDatabase();
	}

	public void beginTransaction(){
		getDb().beginTransaction();
	}

	public void setTransactionSuccessfull(){
		getDb().setTransactionSuccessful();
	}

	public void endTransaction(){
		getDb().endTransaction();
	}

	public void sqlExecute(String sql){
		getDb().execSQL(sql);
	}

	public long sqlInsert(String table, String nullColumnHack, ContentValues values){
		return getDb().insert(table, nullColumnHack, values);
	}

	public int sqlUpdate(String table, ContentValues values, String selection, String[] selectionArgs){
		return getDb().update(table, values, selection, selectionArgs);
	}

	public int sqlDelete(String table, String selection, String[] selectionArgs){
		return getDb().delete(table, selection, selectionArgs);
	}

	public Cursor select(String table, String[] projection, String selection, String[] selectionArgs,
			String sortOrder){
		return getDb().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Inner rather than static, so its callbacks can set the outer mOpeningDb; subclasses
	 * implement the no-argument onCreate and onUpgrade.
	 */
	public abstract class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context, String name, int version){
			super(context, name, null, version);
		}

		public abstract void onCreate();

		public abstract void onUpgrade(int prevVersion, int nextVersion);

		@Override
		public final void onCreate(SQLiteDatabase db){
			mOpeningDb = db;
			try{
				onCreate();
			}finally{
				// Cleared even on failure, so later calls open the database through the helper
				// again.
				mOpeningDb = null;
			}
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			mOpeningDb = db;
			try{
				onUpgrade(oldVersion, newVersion);
			}finally{
				mOpeningDb = null;
			}
		}
	}
}
