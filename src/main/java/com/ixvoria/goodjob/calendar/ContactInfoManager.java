/*
 * Keeps an in-memory, sorted list of visible contacts read from the Contacts provider, and offers
 * lookups against it. init stores the context and reads the list on the calling thread. After
 * registerListener, each provider change calls onChange, which reloads the list on a new thread.
 * mReadingContacts lets only one read run at a time. Each read builds a fresh vector and swaps the
 * reference, so a caller that already fetched getContacts keeps its old snapshot. Lookups by id
 * and name scan the cache only; the email lookup queries the provider, then matches the result
 * against the cache.
 */
package com.ixvoria.goodjob.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.bi.perms.Perms;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Debug.LogType;
import com.ixvoria.goodjob.SharedInstances;

import java.util.Collections;
import java.util.Vector;

public class ContactInfoManager extends ContentObserver
{
	private Context mContext;

	public ContactInfoManager()
	{
		// Without a Handler, change notifications are not posted to any particular looper, which
		// is why onChange hands the reload to its own thread.
		super(null);
	}

	/**
	 * The context is kept for later reloads from onChange; until init runs, onChange does nothing.
	 */
	public void init(final Context context, final SharedInstances instances)
	{
		mContext = context;
		readContacts(context);
	}

	/**
	 * With notifyForDescendants set to false, only changes reported on Contacts.CONTENT_URI itself
	 * are delivered. Without contacts permission, no observer is registered and the cache never
	 * refreshes.
	 */
	public void registerListener(final Context context)
	{
		if (!Perms.areContactsGranted(context)) // missing perms: can't register
			return;

		final ContentResolver cr = context.getContentResolver(); 
		cr.registerContentObserver(Contacts.CONTENT_URI, false, this);
	}

	public void unregisterListener(final Context context)
	{
		if (!Perms.areContactsGranted(context)) // missing perms: unref not needed
			return;

		final ContentResolver cr = context.getContentResolver(); 
		cr.unregisterContentObserver(this);
	}

	private Vector<ContactInfo> mContacts = new Vector<ContactInfo>();
	private static final String[] CONTACT_PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI,
			Contacts.IN_VISIBLE_GROUP };

	// The indices for the projection array above.
	private static final int CONTACT_COLUMN_ID = 0;
	private static final int CONTACT_COLUMN_NAME = 1;
	private static final int CONTACT_COLUMN_THUMBNAIL = 2;
	private static final int CONTACT_COLUMN_VISIBLE = 3;

	public Vector<ContactInfo> getContacts()
	{
		return mContacts;
	}

	/**
	 * Set and tested inside synchronized(this) so two reads never overlap. A second request made
	 * during a read returns at once instead of waiting, so a change that arrives mid-read does not
	 * trigger another read.
	 */
	private volatile boolean mReadingContacts;

	private void readContacts(final Context context)
	{
		if (!Perms.areContactsGranted(context)) // missing perms: can't read
			return;

		if (context == null)
			return;

		if (!Perms.areContactsGranted(context)) // missing perms: can't read
			return;

		synchronized (this) {
			if (mReadingContacts)
				return;
			mReadingContacts = true;
		}

		if (Debug.isLoggableDebug(LogType.CONTACT)){
			Debug.log(LogType.CONTACT, "READ CONTACTS REQUEST");
		}

		final ContentResolver cr = context.getContentResolver(); 
		final Cursor cursor = cr.query(Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null, null);

		if (cursor == null) {
			if (Debug.isLoggableDebug(LogType.CONTACT)){
				Debug.log(LogType.CONTACT, "READ CONTACTS NO CONTACTS");
			}
			// The flag must be cleared on this early exit too, or every later reload would be
			// refused.
			mReadingContacts = false;
			return;
		}
		if (Debug.isLoggableDebug(LogType.CONTACT)){
			Debug.log(LogType.CONTACT, "READ CONTACTS START");
		}

		final Vector<ContactInfo> contacts = new Vector<ContactInfo>();
		while (cursor.moveToNext()) {
			// Contacts outside a visible group, with id 0, or without a display name are left out
			// of the cache.
			final boolean inVisibleGroup = (cursor.getInt(CONTACT_COLUMN_VISIBLE) != 0);
			if (inVisibleGroup == false)
				continue;

			// The id is read with getInt and then widened to long.
			final long contactId = cursor.getInt(CONTACT_COLUMN_ID);
			if (contactId == 0) {
				continue;
			}
			final String displayName = cursor.getString(CONTACT_COLUMN_NAME);
			if (displayName == null)
				continue;

			final String thumbnailUri = cursor.getString(CONTACT_COLUMN_THUMBNAIL);
			contacts.add(new ContactInfo(contactId, displayName, thumbnailUri, false));
		}

		cursor.close();
		// Sorting uses the natural ordering of ContactInfo's type hierarchy. The sort happens
		// before the reference is published, so readers never see an unsorted or partly filled
		// list.
		Collections.sort(contacts);
		mContacts = contacts;
		mReadingContacts = false;
		if (Debug.isLoggableDebug(LogType.CONTACT)){
			Debug.log(LogType.CONTACT, "READ CONTACTS STOP, read " + mContacts.size() + " contacts");
		}
	}

	/**
	 * Returns the first provider row for this address whose contact id is also in the cached list.
	 * It returns null without permission, for a null argument, when the query fails, or when no
	 * matching contact is cached.
	 */
	public ContactInfo findContactByEMail(final Context context, final String destMail)
	{
		if (!Perms.areContactsGranted(context)) // missing perms: can't read
			return null;

		if (context == null || destMail == null)
			return null;

		final ContentResolver cr = context.getContentResolver(); 
		final Uri uri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(destMail));
		Cursor cur = null;
		try {
			cur = cr.query(uri, new String[] { Data.CONTACT_ID, Email.DISPLAY_NAME, Email.ADDRESS, }, null, null, null);
		} catch (final IllegalArgumentException e) {
		}

		if (cur != null) {
			final Vector<ContactInfo> contacts = mContacts;
			while (cur.moveToNext()) {
				// Get the field values
				final int contactId = cur.getInt(0);
				for (int i = 0; i < contacts.size(); i++) {
					final ContactInfo ci = contacts.get(i);
					if (ci.getContactId() == contactId) {
						// The cursor is closed before the early return, just as on the normal exit
						// path.
						cur.close();
						return ci; 
					}
				}

			}
			cur.close();
		}

		return null;
	}

	/**
	 * Searches only the cached snapshot; a contact added since the last read is not found.
	 */
	ContactInfo findContactById(final long contactId)
	{
		final Vector<ContactInfo> contacts = mContacts;
		final int count = contacts.size();
		for (int i = 0; i < count; i++) {
			final ContactInfo ci = contacts.get(i);
			if (ci.getContactId() == contactId)
				return ci;
		}
		return null;
	}

	/**
	 * Does a case-insensitive exact match on the display name and returns the first hit in sorted
	 * order. nameID must not be null, because equalsIgnoreCase is called on it.
	 */
	public ContactInfo findContactByName(final String nameID)
	{
		final Vector<ContactInfo> contacts = mContacts;
		final int count = contacts.size();
		for (int i = 0; i < count; i++) {
			final ContactInfo ci = contacts.get(i);
			if (nameID.equalsIgnoreCase(ci.getCompleteName()))
				return ci;
		}
		return null;
	}

	@Override
	public void onChange(final boolean selfChange)
	{
		super.onChange(selfChange);

		// This skips a change that arrives while a read is running; readContacts also checks the
		// flag before starting.
		if (mReadingContacts)
			return;

		if (mContext == null)
			return;	
			

		if (Debug.isLoggableDebug(LogType.CONTACT)){
			Debug.log(LogType.CONTACT, "ContactInfoManager Contacts have changed, read them again !");
		}
		readContactsInNewThread(mContext);
	}

	/**
	 * Starts a new named thread for each change it is asked to handle.
	 */
	private void readContactsInNewThread(final Context context)
	{
		final Context mCtx = context;
		Thread th = new Thread()
		{
			@Override
			public void run()
			{
				if (mCtx != null) {
					readContacts(mCtx);
				}
			}
		};
		th.setName("ContactInfoManager.readContacts");
		th.start();
	}
}
