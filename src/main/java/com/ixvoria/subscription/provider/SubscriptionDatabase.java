/*
 * Defines the SQLite schema for stored subscriptions on top of SqlDatabase. newDatabaseHelper
 * supplies an inner helper whose onCreate and onUpgrade both run createTables inside a
 * transaction. createTableSubscriptions drops the Subscription table before creating it, so the
 * same call serves a fresh database and an upgrade, and an upgrade discards all existing rows.
 * Column names come from SubscriptionContract.Subscriptions.
 */
package com.ixvoria.subscription.provider;

import android.content.Context;

@SuppressWarnings("javadoc")
public class SubscriptionDatabase extends SqlDatabase{

	/**
	 * This is passed to the helper together with the file name. onUpgrade receives the previous
	 * and new versions but ignores them and rebuilds the table.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "subscription.db";

	public SubscriptionDatabase(Context context){
		super(context);
	}

	public interface Tables{
		String SUBSCRIPTIONS = "Subscription";
	}

	class SubscriptionDatabaseHelper extends DatabaseHelper{

		SubscriptionDatabaseHelper(Context context){
			super(context, DATABASE_NAME, DATABASE_VERSION);
		}

		@Override
		public void onCreate(){

			SubscriptionDatabase.this.beginTransaction();
			try{
				SubscriptionDatabase.this.createTables();
				// If createTables throws, setTransactionSuccessfull is skipped and the finally
				// block still ends the transaction.
				SubscriptionDatabase.this.setTransactionSuccessfull();
			}finally{
				SubscriptionDatabase.this.endTransaction();
			}

		}

		@Override
		public void onUpgrade(int prevVersion, int nextVersion){

			// The table is dropped and recreated on every upgrade
			SubscriptionDatabase.this.beginTransaction();
			try{

				SubscriptionDatabase.this.createTables();

				SubscriptionDatabase.this.setTransactionSuccessfull();
			}finally{
				SubscriptionDatabase.this.endTransaction();
			}

		}

	}

	private void createTableSubscriptions(){
		// ZDC_ID is UNIQUE, so inserting a second row with the same non-null zdc_id fails. dirty
		// and deleted default to 0 when an insert omits them.
		final String CREATE_SUBSCRIPTIONS_TABLE = "CREATE TABLE " + Tables.SUBSCRIPTIONS + " ("
				+ SubscriptionContract.Subscriptions._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SubscriptionContract.Subscriptions.NAME + " TEXT NOT NULL, "
				+ SubscriptionContract.Subscriptions.ACCOUNT_NAME + " TEXT NOT NULL, "
				+ SubscriptionContract.Subscriptions.PURCHASE_KEY + " TEXT, "
				+ SubscriptionContract.Subscriptions.PAYLOAD_KEY + " TEXT, "
				+ SubscriptionContract.Subscriptions.SIGNATURE_KEY + " TEXT, "
				+ SubscriptionContract.Subscriptions.ZDC_ACCOUNT_ID + " TEXT, "
				+ SubscriptionContract.Subscriptions.ZDC_ID + " TEXT UNIQUE, "
				+ SubscriptionContract.Subscriptions.ZDC_STATUS + " TEXT, "
				+ SubscriptionContract.Subscriptions.ZDC_EXPIRATION_DATE + " INTEGER, "
				+ SubscriptionContract.Subscriptions.LAST_CHECK_DATE + " INTEGER, "
				+ SubscriptionContract.Subscriptions.DIRTY + " INTEGER NOT NULL DEFAULT 0, "
				+ SubscriptionContract.Subscriptions.DELETED + " INTEGER NOT NULL DEFAULT 0);";
		sqlExecute(Sql.dropTable(Tables.SUBSCRIPTIONS));
		sqlExecute(CREATE_SUBSCRIPTIONS_TABLE);
	}

	private void createTables(){
		createTableSubscriptions();
	}

	@Override
	public DatabaseHelper newDatabaseHelper(){
		return new SubscriptionDatabaseHelper(getContext());
	}
}
