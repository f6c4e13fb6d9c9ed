/*
 * Represents one contact as a completion entry, built from an id, display name, thumbnail URI and
 * fake flag. Its email addresses, phone numbers and postal addresses are read on demand from the
 * Contacts provider, filtered by this contact's id. Each result is wrapped as an ActionItem that
 * carries the value, a localized type label and the caller's ActionInfo. getEMails and
 * getFirstEMail are built on readEMails, and setImage shows the thumbnail or a placeholder.
 */
package com.ixvoria.goodjob.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;

import com.ixvoria.goodjob.edit.ActionItem;
import com.ixvoria.goodjob.edit.CompletionInfo;
import com.ixvoria.logger.Log;
import com.ixvoria.zime.R;

import java.util.Vector;

public class ContactInfo extends CompletionInfo
{
	// The indices for the projection arrays below.
	private static final int PHONE_COLUMN_TYPE = 1;
	private static final int PHONE_COLUMN_LABEL = 2;
	private static final int PHONE_COLUMN_NUMBER = 3;
	private static final int EMAIL_COLUMN_TYPE = 1;
	private static final int EMAIL_COLUMN_LABEL = 2;
	private static final int EMAIL_COLUMN_ADDRESS = 3;
	
	/**
	 * Positions in these arrays must match the *_COLUMN_* indices above; the _ID column at
	 * position 0 is never read.
	 */
	private static final String[] PHONE_PROJECTION = new String[] { Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER, };
	private static final String[] EMAIL_PROJECTION = new String[] { Email._ID, Email.TYPE, Email.LABEL, Email.DATA, };

	private static final String TAG = "ContactInfo";

	private final long mId;

	public boolean isFake()
	{
		return mIsFake;
	}

	public long getContactId()
	{
		return mId;
	}

	public String getCompleteName()
	{
		return getTitleText();
	}

	public String getImageURI()
	{
		return mImageURI;
	}

	private final String mImageURI;
	private final boolean mIsFake;

	public ContactInfo(final long id, final String name, final String imageURI, final boolean isFake)
	{
		// The display name becomes the title text that getCompleteName returns; the second text is
		// left empty.
		super(name, "");
		mId = id;
		mImageURI = imageURI;
		mIsFake = isFake;
	}

	private static final int ADDRESS_CONTENT = 0;
	private static final int ADDRESS_TYPE = 1;
	private static final int ADDRESS_LABEL = 2;

	/**
	 * Column order must match ADDRESS_CONTENT, ADDRESS_TYPE and ADDRESS_LABEL.
	 */
	private static final String[] ADDRESS_PROJECTION = new String[] { StructuredPostal.DATA, StructuredPostal.TYPE, StructuredPostal.LABEL };

	/**
	 * Queries the email rows for this contact id and skips null or empty addresses. The stored
	 * label is only used for TYPE_CUSTOM; other types get the standard localized label from
	 * getTypeLabel. If the query throws IllegalArgumentException or returns null, the result is an
	 * empty vector.
	 */
	public Vector<ActionItem> readEMails(final Context context, final ActionInfo info)
	{
		Vector<ActionItem> actions = new Vector<ActionItem>();

		final ContentResolver cr = context.getContentResolver(); 
		final long contactId = getContactId();

		Cursor cur = null;

		try {
			cur = cr.query(Email.CONTENT_URI, EMAIL_PROJECTION, Data.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
		} catch (final IllegalArgumentException e) {
		}

		if (cur != null) {
			while (cur.moveToNext()) {
				// Get the field values
				final String address = cur.getString(EMAIL_COLUMN_ADDRESS);
				if (address == null || address.isEmpty()) {
					continue;
				}
				final int type = cur.getInt(EMAIL_COLUMN_TYPE);
				final String label = (type == Email.TYPE_CUSTOM) ? cur.getString(EMAIL_COLUMN_LABEL) : null;

				final String typeStr = (String) Email.getTypeLabel(context.getResources(), type, label);
				final ActionItem item = new ActionItem(address, typeStr, info);
				addUniqueEmail(actions, item);
			}
			cur.close();
		}

		return actions;
	}

	/**
	 * Does a linear scan on each insert, so adding n addresses costs O(n²) comparisons; the first
	 * occurrence is the one kept.
	 */
	private void addUniqueEmail(final Vector<ActionItem> actions, final ActionItem item)
	{
		for (int i = 0; i < actions.size(); i++) {
			final ActionItem current = actions.get(i);
			final String curAddr = current.getMainText();
			if (curAddr.equals(item.getMainText()))
				return; // déjà dedans
		}

		actions.add(item); // ajout de l'info
	}

	/**
	 * Returns the first deduplicated address in provider order, or null when the contact has none.
	 */
	public String getFirstEMail(final Context context, final ActionInfo info)
	{
		final Vector<String> alts = getEMails(context, info);
		if (alts.size() > 0) {
			final String firstEMail = alts.firstElement();
			return firstEMail;
		}
		return null;
	}

	/**
	 * Works like readEMails but for phone numbers, with labels resolved through the Resources
	 * passed in and no deduplication. A SecurityException, such as missing contacts permission, is
	 * logged and the list collected so far is returned, which is usually empty.
	 */
	public Vector<ActionItem> getAllPhoneNumbers(final Resources resources, final Context context, final ActionInfo info)
	{
		Vector<ActionItem> actions = new Vector<ActionItem>();

		final ContentResolver cr = context.getContentResolver(); 
		try {
			final Cursor cursor = cr.query(Phone.CONTENT_URI, PHONE_PROJECTION, Phone.CONTACT_ID + "=?", new String[] { "" + mId }, null); 

			if (cursor != null) {
				// Loop over cursor and add an action per phone number
				while (cursor.moveToNext()) {
					String curNumber = cursor.getString(PHONE_COLUMN_NUMBER);
					if (curNumber == null || curNumber.length() <= 0) {
						continue;
					}

					String label = null;

					final int type = cursor.getInt(PHONE_COLUMN_TYPE);

					if (type == Phone.TYPE_CUSTOM) {
						label = cursor.getString(PHONE_COLUMN_LABEL);
					}

					String typeStr = (String) Phone.getTypeLabel(resources, type, label);
					actions.add(new ActionItem(curNumber, typeStr, info));
				}

				cursor.close();
			}
		} catch (final SecurityException secEx) {
			Log.w(TAG, secEx.getMessage());
			secEx.printStackTrace();
			// else cant read contact if missing perms
		}

		return actions;
	}

	/**
	 * Keeps only the address text of each readEMails item, in the same order.
	 */
	public Vector<String> getEMails(final Context context, final ActionInfo info)
	{
		Vector<String> alts = new Vector<String>();
		Vector<ActionItem> actions = readEMails(context, info);

		for (int i = 0; i < actions.size(); i++) {
			ActionItem action = actions.get(i);
			alts.add(action.getMainText());
		}

		return alts;
	}

	/**
	 * Returns an empty vector when context is null. Otherwise it follows the same custom-label
	 * rule as the phone and email readers.
	 */
	public Vector<ActionItem> readContactAddresses(final Context context, final ActionInfo info)
	{
		Vector<ActionItem> actions = new Vector<ActionItem>();

		if (context == null)
			return actions;

		final ContentResolver cr = context.getContentResolver(); 

		final long contactId = getContactId();
		final Cursor adCur = cr.query(StructuredPostal.CONTENT_URI, ADDRESS_PROJECTION, StructuredPostal.CONTACT_ID + "=?", new String[] { "" + contactId }, null); 

		if (adCur != null) {
			final Resources resources = context.getResources();
			while (adCur.moveToNext()) {
				String curAddress = adCur.getString(ADDRESS_CONTENT);
				if (curAddress == null || curAddress.length() <= 0) {
					continue;
				}

				String label = null;

				final int type = adCur.getInt(ADDRESS_TYPE);
				if (type == Phone.TYPE_CUSTOM) {
					label = adCur.getString(ADDRESS_LABEL);
				}

				final String typeStr = (String) StructuredPostal.getTypeLabel(resources, type, label);
				actions.add(new ActionItem(curAddress, typeStr, info));
			}

			adCur.close();
		}

		return actions;
	}

	/**
	 * Shows the stored thumbnail when a URI was recorded; otherwise it shows the ic_nobody
	 * drawable.
	 */
	@Override
	public void setImage(final ImageView imageView)
	{
		boolean isSet = false;
		if (mImageURI != null) {
			final Uri imageURIobj = Uri.parse(mImageURI);

			if (imageURIobj != null) {
				imageView.setImageURI(imageURIobj);
				isSet = true;
			}
		}

		if (!isSet) {
			imageView.setImageResource(R.drawable.ic_nobody);
		}
	}

	/**
	 * Always true for this subclass.
	 */
	@Override
	public boolean isContact()
	{
		return true;
	}

}
