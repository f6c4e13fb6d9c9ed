package com.ixvoria.subscription.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Specifies what a solution provides to help developers to manage subscription
 * and security during in-app billing.
 * 
 * In particular, it provides a way to persist using a database purchases
 * history, signature, payload and other data which have to be saved for future
 * needs.
 */
@SuppressWarnings("javadoc")
public class SubscriptionContract{

	/**
	 * The authority of this content provider.
	 */
	public static final String AUTHORITY = "com.ixvoria.subscriptions";

	public static Uri asSyncAdapter(Uri uri, String accountName){
		return uri.buildUpon().appendQueryParameter(Contract.CALLER_IS_SYNCADAPTER, "true").build();
	}

	public static final class Subscriptions implements BaseColumns{

		private Subscriptions(){}

		public static final String CONTENT_PATH = "subscriptions";

		public static final Uri CONTENT_URI = Uri.parse(Contract.SCHEME + AUTHORITY + "/"
				+ CONTENT_PATH);

		/**
		 * boolean : true if the subscription has been modified since last sync
		 */
		public static final String DIRTY = "dirty";

		/**
		 * boolean: true if the subscription has been deleted
		 * <P>
		 * Type: INTEGER (boolean)
		 * </P>
		 */
		public static final String DELETED = "deleted";

		/**
		 * String, name (title) of the subscription
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String NAME = "name";
		
		/**
		 * String, account name associated to this subscription
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String ACCOUNT_NAME = "account_name";

		/**
		 * String token identifying the user making the purchase
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String PURCHASE_KEY = "purchase_key";

		/**
		 * String transaction identifier associated to the purchase
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String PAYLOAD_KEY = "payload_key";

		/**
		 * String containing the signature of the purchase data.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String SIGNATURE_KEY = "signature_key";

		/**
		 * String, id of the associated ZDC account
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String ZDC_ACCOUNT_ID = "zdc_account_id";

		/**
		 * String, ZDC subscription id
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String ZDC_ID = "zdc_id";

		/**
		 * String, ZDC subscription status
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String ZDC_STATUS = "zdc_status";

		/**
		 * long, ZDC subscription expiration date
		 * <P>
		 * Type: long (milliseconds since epoch)
		 * </P>
		 */
		public static final String ZDC_EXPIRATION_DATE = "zdc_expiration_date";

		/**
		 * long, Last Google Play subscription check date
		 * <P>
		 * Type: long (milliseconds since epoch)
		 * </P>
		 */
		public static final String LAST_CHECK_DATE = "last_check_date";
	}
}
