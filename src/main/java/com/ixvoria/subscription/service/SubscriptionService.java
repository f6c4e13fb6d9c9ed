/*
 * Wraps a ContentResolver to keep one subscription row per account name and subscription name in a
 * provider whose authority comes from a string resource. It reads that row back as a
 * SubscriptionStatus or a NewSubscription. Each write is a two-step batch that first deletes the
 * rows matching the account and name and then inserts a fresh row, so a write replaces earlier
 * values rather than merging with them. Every URI goes through fixUri so that contract URIs reach
 * the configured authority. Account helpers create, look up and remove accounts of the configured
 * type and request manual syncs for them.
 */
package com.ixvoria.subscription.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.ixvoria.cloud.zenday.model.SubscriptionKey;
import com.ixvoria.lib.subscriptionprovider.R;
import com.ixvoria.lib.tasksprovider.ui.utils.ContentValuesUtils;
import com.ixvoria.subscription.provider.SubscriptionContract;
import com.ixvoria.subscription.sync.NewSubscription;
import com.ixvoria.zenday.cloud.shared.PurchaseKey;

import java.util.ArrayList;
import java.util.Date;

public class SubscriptionService
{
	/**
	 * Process-wide instance created lazily by get from whatever context the first caller passes.
	 */
	private static SubscriptionService sInstance;

	private Context context;
	private ContentResolver cr;
	private String authority;
	private String accountType;

	public String getAuthority()
	{
		return this.authority;
	}

	public Context getContext()
	{
		return this.context;
	}

	public String getAccountType()
	{
		return this.accountType;
	}

	public SubscriptionService(Context context)
	{
		this(context, null);
	}

	/**
	 * An Activity is swapped for its application context so the service, which may live on as the
	 * singleton, does not hold on to the Activity. A null resolver falls back to the context's own
	 * resolver, so callers can inject a different one.
	 */
	public SubscriptionService(Context context, ContentResolver cr)
	{
		if (context instanceof Activity)
		{
			this.context = context.getApplicationContext();
		} else
		{
			this.context = context;
		}
		if (cr == null)
		{
			this.cr = this.context.getContentResolver();
		} else
		{
			this.cr = cr;
		}
		this.authority = context.getString(R.string.subscriptions_authority);
		this.accountType = context
				.getString(R.string.subscriptions_club_account_type);
	}

	/**
	 * Double-checked creation: the context argument is used only on the first call, and later
	 * calls return the existing instance whatever context they pass.
	 */
	public static SubscriptionService get(Context context)
	{
		if (sInstance == null)
		{
			synchronized (SubscriptionService.class)
			{
				if (sInstance == null)
				{
					sInstance = new SubscriptionService(context);
				}
			}
		}
		return sInstance;
	}

	public String getAccountName()
	{
		Account account = getAccount();
		return account != null ? account.name : null;
	}

	@Deprecated
	public void removeAccount(String accountName)
	{
		AccountManager accountManager = AccountManager.get(context);
		Account account = new Account(accountName, accountType);

		accountManager.removeAccount(account, null, null);
	}

	/**
	 * Builds the sync-adapter form of the Subscriptions content URI for the given account name.
	 */
	Uri asSyncAdater(Uri uri, String accountName)
	{
		return SubscriptionContract.asSyncAdapter(SubscriptionContract.Subscriptions.CONTENT_URI, accountName);
	}

	/**
	 * The insert and delete builders both route through fixUri so batch operations target the
	 * configured authority.
	 */
	ContentProviderOperation.Builder newInsert(Uri uri)
	{
		return ContentProviderOperation.newInsert(fixUri(uri));
	}

	ContentProviderOperation.Builder newDelete(Uri uri)
	{
		return ContentProviderOperation.newDelete(fixUri(uri));
	}

	ContentProviderOperation.Builder syncNewInsert(Uri uri, String accountName)
	{
		return newInsert(asSyncAdater(uri, accountName));
	}

	ContentProviderOperation.Builder syncNewDelete(Uri uri, String accountName)
	{
		return newDelete(asSyncAdater(uri, accountName));
	}

	/**
	 * Replaces the row for this account and subscription name with one that holds only the account
	 * name, the subscription name and zdc_account_id. With no zdc_status and no purchase_key,
	 * getStatus then reports a status whose state is null (isUnknown).
	 */
	public void syncClearSubscription(String zdcAccountId, String accountName, String subscriptionName) throws RemoteException, OperationApplicationException
	{
		SubscriptionSelect subscriptionSelect = new SubscriptionSelect(
				accountName, subscriptionName);

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		operations.add(syncNewDelete(
				SubscriptionContract.Subscriptions.CONTENT_URI, accountName)
		.withSelection(subscriptionSelect.selection,
				subscriptionSelect.selectionArgs)
				.build());

		ContentValues cv = new ContentValues();

		cv.put("account_name", accountName);
		cv.put("name", subscriptionName);
		cv.put("zdc_account_id", zdcAccountId);
		operations.add(syncNewInsert(
				SubscriptionContract.Subscriptions.CONTENT_URI, accountName)
						.withValues(cv)
						.build());

		// Both operations go to the provider in one applyBatch call. The delete must come first so
		// the new row is not removed by its own selection.
		cr.applyBatch(authority, operations);
	}

	/**
	 * Works like syncClearSubscription, but the new row also carries the server status, id,
	 * expiration date and last check date. The two dates are stored as Long values, and getStatus
	 * turns them back into Dates through ContentValuesUtils.getDate.
	 */
	public void syncAddSubscription(String zdcAccountId, String accountName, String subscriptionName, String subscriptionId, String subscriptionStatus, Long expirationDate, Long lastCheckDate)
			throws RemoteException, OperationApplicationException {
		SubscriptionSelect subscriptionSelect = new SubscriptionSelect(accountName, subscriptionName);

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		operations.add(syncNewDelete(SubscriptionContract.Subscriptions.CONTENT_URI, accountName)
				.withSelection(subscriptionSelect.selection, subscriptionSelect.selectionArgs)
				.build());

		ContentValues cv = new ContentValues();

		cv.put("account_name", accountName);
		cv.put("name", subscriptionName);
		cv.put("zdc_account_id", zdcAccountId);
		cv.put("zdc_status", subscriptionStatus);
		cv.put("zdc_id", subscriptionId);
		cv.put("zdc_expiration_date", expirationDate);
		cv.put("last_check_date", lastCheckDate);

		operations.add(syncNewInsert(SubscriptionContract.Subscriptions.CONTENT_URI, accountName).withValues(cv).build());

		cr.applyBatch(authority, operations);
	}

	/**
	 * Records a purchase that sync has not yet confirmed. The row gets a purchase key built from
	 * the package name, subscription id and token, plus the signature and payload, but no
	 * zdc_status, so getStatus reports it as State.NEW. Unlike the sync variants, it uses the
	 * plain content URI rather than the sync-adapter form.
	 */
	public void addNewSubscription(String accountName,
								   NewSubscription newSubscription) throws RemoteException, OperationApplicationException
	{
		SubscriptionKey subscriptionKey = newSubscription.getSubscriptionKey();
		String subscriptionName = subscriptionKey.getName();
		SubscriptionSelect subscriptionSelect = new SubscriptionSelect(accountName, subscriptionName);

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		operations.add(newDelete(SubscriptionContract.Subscriptions.CONTENT_URI)
				.withSelection(subscriptionSelect.selection,
						subscriptionSelect.selectionArgs)
				.build());

		ContentValues cv = new ContentValues();
		cv.put("account_name", accountName);
		cv.put("name", subscriptionName);
		cv.put(
				"purchase_key",
				new PurchaseKey(
						subscriptionKey.getPackageName(),
						subscriptionKey.getSubscriptionId(),
						subscriptionKey.getToken()
				).getFullId());
		cv.put("signature_key",
				subscriptionKey.getSignature());
		cv.put("payload_key",
				subscriptionKey.getPayload());
		operations.add(newInsert(SubscriptionContract.Subscriptions.CONTENT_URI).withValues(cv).build());

		cr.applyBatch(authority, operations);
	}

	/**
	 * Reads only the first matching row and returns null when the query gives no cursor or no row.
	 * If stateFromStatusString does not recognise zdc_status, the state stays null unless a
	 * purchase key is present, in which case the row counts as NEW.
	 */
	public SubscriptionStatus getStatus(String accountName, String subscriptionName)
	{
		SubscriptionSelect subscriptionSelect = new SubscriptionSelect(
				accountName, subscriptionName);

		Cursor cursor = query(SubscriptionContract.Subscriptions.CONTENT_URI, null,
				subscriptionSelect.selection,
				subscriptionSelect.selectionArgs, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					ContentValues cv = new ContentValues();

					DatabaseUtils.cursorRowToContentValues(cursor, cv);

					String status = cv
							.getAsString("zdc_status");
					SubscriptionStatus.State state = SubscriptionStatus
							.stateFromStatusString(status);
					String purchaseKey = cv
							.getAsString("purchase_key");

					if (state == null && purchaseKey != null)
					{
						// New subscription, waiting to be synced
						state = SubscriptionStatus.State.NEW;
					}

					Date expirationDate = ContentValuesUtils
							.getDate(
									cv,
									"zdc_expiration_date");
					Date lastCheckDate = ContentValuesUtils
							.getDate(
									cv,
									"last_check_date");

					SubscriptionStatus subscriptionStatus = new SubscriptionStatus(
							state, expirationDate, lastCheckDate);
					return subscriptionStatus;
				}
			} finally
			{
				// The finally block closes the cursor on both the return-from-row path and the
				// no-row path.
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Does the same lookup as getStatus but hands the whole first row to
	 * NewSubscription.fromCursorValues. Returns null when there is no cursor or no row.
	 */
	public NewSubscription getNewSubscription(String accountName,
											  String subscriptionName)
	{
		Cursor cursor = query(accountName, subscriptionName);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					ContentValues cv = new ContentValues();

					DatabaseUtils.cursorRowToContentValues(cursor, cv);

					return NewSubscription.fromCursorValues(cv);
				}
			} finally
			{
				cursor.close();
			}
		}
		return null;
	}

	public void requestSync(String accountName)
	{
		Account account = getAccount(accountName);

		Bundle extras = new Bundle();
		// SYNC_EXTRAS_MANUAL marks the sync as requested by the user, so the sync framework runs
		// it even when automatic sync is turned off.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(account, authority, extras);
	}

	/**
	 * Returns the first account of the configured type, or null when there is none. getAccountName
	 * passes that null on.
	 */
	private Account getAccount()
	{
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType(accountType);
		return accounts != null && accounts.length > 0 ? accounts[0] : null;
	}

	/**
	 * Only builds the Account object and does not check that the account exists in AccountManager.
	 */
	public Account getAccount(String accountName) {
		return new Account(accountName, accountType);
	}

	public void addAccountExplicitely(String accountName) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountName);
		accountManager.addAccountExplicitly(account, null, null);
	}

	private Uri fixUri(Uri uri)
	{
		if (!"com.ixvoria.subscriptions".equals(authority))
		{
			String uriString = uri.toString();
			uriString = uriString.replace(
					"com.ixvoria.subscriptions",
					authority);
			uri = Uri.parse(uriString);
		}
		return uri;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder)
	{
		return cr.query(fixUri(uri), projection, selection, selectionArgs,
				sortOrder);
	}

	public Cursor query(String accountName, String subscriptionName)
	{
		SubscriptionSelect subscriptionSelect = new SubscriptionSelect(
				accountName, subscriptionName);

		return query(SubscriptionContract.Subscriptions.CONTENT_URI, null,
				subscriptionSelect.selection,
				subscriptionSelect.selectionArgs, null);
	}

	public int delete(Uri uri, String where, String[] selectionArgs)
	{
		return cr.delete(fixUri(uri), where, selectionArgs);
	}

	public Uri insert(Uri uri, ContentValues values)
	{
		return cr.insert(fixUri(uri), values);
	}

	public int update(Uri uri, ContentValues values, String where,
					  String[] selectionArgs)
	{
		return cr.update(fixUri(uri), values, where, selectionArgs);
	}

	/**
	 * Selection shared by every lookup and replacement. It matches rows on account_name and name,
	 * passed as bound arguments rather than spliced into the SQL text.
	 */
	class SubscriptionSelect
	{
		String selection;
		String[] selectionArgs;

		SubscriptionSelect(String accountName, String subscriptionName)
		{
			selection = "account_name = ? AND name = ?";
			selectionArgs = new String[]{accountName, subscriptionName};
		}
	}

	/**
	 * Queries only the zdc_account_id column of the first matching row and returns it. Returns
	 * null when there is no cursor or no row.
	 */
	public String getDeveloperPayload(String accountName, String subscriptionName)
	{
		SubscriptionSelect subscriptionSelect = new SubscriptionSelect(
				accountName, subscriptionName);

		Cursor cursor = query(SubscriptionContract.Subscriptions.CONTENT_URI,
				new String[]{"zdc_account_id"},
				subscriptionSelect.selection,
				subscriptionSelect.selectionArgs, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					String developerPayload = cursor.getString(0);
					return developerPayload;
				}
			} finally
			{
				cursor.close();
			}
		}
		return null;
	}
}
