/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. A small SQLite database in memory holds contacts and their data rows (email, phone,
 * postal address, im: mimetype plus data1 as the value, data2 as its type). contacts, data and
 * the data/emails, data/phones and data/postals views answer queries with the caller's
 * selection, data/emails/filter/TEXT those whose name or address begins with TEXT (at most the
 * limit parameter's rows), directories the two a device always has (the default one and the
 * local invisible one); every write notifies the contacts and data URIs. Registered by the tests and the
 * start command (test helper com.ixvoria.stubs.StubProviders), never by the app's manifest.
 */
package com.ixvoria.stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

public class ContactsProviderStub extends ContentProvider {
    static final String AUTHORITY = "com.android.contacts";
    static final int CONTACTS = 1, CONTACT_ID = 2, DATA = 3, DATA_ID = 4, EMAILS = 5, EMAIL_FILTER = 6, PHONES = 7, POSTALS = 9,
            DIRECTORIES = 10;
    static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "data/emails/filter/*", EMAIL_FILTER);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "directories", DIRECTORIES);
        MATCHER.addURI(AUTHORITY, "data/postals", POSTALS);
    }

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " photo_thumb_uri TEXT, in_visible_group INTEGER DEFAULT 1, display_name_source INTEGER DEFAULT 40)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, data1 TEXT, data2 INTEGER, data3 TEXT)");
        // The lookup column is just the contact's _id as text, unlike Android's contacts provider,
        // whose lookup keys are opaque strings built from the raw contacts.
        db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.contact_id AS contact_id, d.mimetype AS mimetype,"
                + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, c.display_name AS display_name,"
                + " c.photo_thumb_uri AS photo_thumb_uri, c.display_name_source AS display_name_source,"
                + " CAST(c._id AS TEXT) AS lookup"
                + " FROM data d JOIN contacts c ON c._id = d.contact_id");
        db.execSQL("CREATE TABLE directories (_id INTEGER PRIMARY KEY, accountName TEXT, accountType TEXT,"
                + " displayName TEXT, packageName TEXT, typeResourceId INTEGER)");
        db.execSQL("INSERT INTO directories (_id) VALUES (" + ContactsContract.Directory.DEFAULT + "), ("
                + ContactsContract.Directory.LOCAL_INVISIBLE + ")");
        return true;
    }

    /** The mimetype a data view keeps, or null for all data rows. */
    static String mimetypeOf(int match) {
        switch (match) {
            case EMAILS:
            case EMAIL_FILTER: return CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            case PHONES: return CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            case POSTALS: return CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown URI " + uri);
        String table = match <= CONTACT_ID ? "contacts" : match == DIRECTORIES ? "directories" : "data_view";
        String where = selection;
        String[] whereArgs = args;
        if (match == CONTACT_ID || match == DATA_ID) {
            where = and("_id = ?", selection);
            whereArgs = concat(uri.getLastPathSegment(), args);
        } else if (match == EMAIL_FILTER) {
            String begins = uri.getLastPathSegment() + "%";
            where = and("mimetype = ? AND (display_name LIKE ? OR data1 LIKE ?)", selection);
            whereArgs = concat(mimetypeOf(match), concat(begins, concat(begins, args)));
        } else if (mimetypeOf(match) != null) {
            where = and("mimetype = ?", selection);
            whereArgs = concat(mimetypeOf(match), args);
        }
        Cursor cursor = db.query(table, projection, where, whereArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    static String and(String first, String selection) {
        return selection == null ? first : first + " AND (" + selection + ")";
    }

    static String[] concat(String first, String[] rest) {
        String[] all = new String[rest == null ? 1 : rest.length + 1];
        all[0] = first;
        if (rest != null)
            System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        long id;
        if (match == CONTACTS) {
            // Contacts rows are inserted directly here. Android's contacts provider refuses an
            // insert into the contacts URI and builds contacts from the raw contacts it
            // aggregates.
            id = db.insertOrThrow("contacts", null, values);
        } else if (match == DATA || mimetypeOf(match) != null) {
            ContentValues row = new ContentValues(values);
            if (mimetypeOf(match) != null)
                row.put("mimetype", mimetypeOf(match));
            // Data rows hang on contact_id here. In Android's contacts provider a data row must
            // name its raw_contact_id, and contact_id is derived from that raw contact.
            id = db.insertOrThrow("data", null, row);
        } else {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = MATCHER.match(uri);
        int count;
        if (match == CONTACT_ID || match == DATA_ID)
            count = db.update(match == CONTACT_ID ? "contacts" : "data", values, and("_id = ?", selection), concat(uri.getLastPathSegment(), args));
        else if (match == CONTACTS || match == DATA)
            count = db.update(match == CONTACTS ? "contacts" : "data", values, selection, args);
        else
            throw new IllegalArgumentException("Cannot update " + uri);
        if (count > 0)
            changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int match = MATCHER.match(uri);
        int count;
        if (match == CONTACT_ID || match == DATA_ID)
            count = db.delete(match == CONTACT_ID ? "contacts" : "data", and("_id = ?", selection), concat(uri.getLastPathSegment(), args));
        else if (match == CONTACTS || match == DATA)
            count = db.delete(match == CONTACTS ? "contacts" : "data", selection, args);
        else
            throw new IllegalArgumentException("Cannot delete " + uri);
        db.execSQL("DELETE FROM data WHERE contact_id NOT IN (SELECT _id FROM contacts)");
        if (count > 0)
            changed();
        return count;
    }

    void changed() {
        android.content.ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        cr.notifyChange(ContactsContract.Data.CONTENT_URI, null);
        cr.notifyChange(CommonDataKinds.Email.CONTENT_URI, null);
        cr.notifyChange(CommonDataKinds.Phone.CONTENT_URI, null);
        cr.notifyChange(CommonDataKinds.StructuredPostal.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null in this stub. Android's contacts provider answers with MIME types
        // such as the contacts directory and item types.
        return null;
    }
}
