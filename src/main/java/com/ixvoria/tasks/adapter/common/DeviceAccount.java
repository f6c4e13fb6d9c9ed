/*
 * Maps one row of the tasks provider's accounts table to an object, and provides static queries,
 * counts and deletes over that table. Rows are picked by account type, name and sync adapter
 * package, with helpers that turn a SyncInfo into selection arguments and a sync-adapter URI. An
 * instance starts from a SyncInfo, is filled by loadFromContentValues from a cursor row or
 * ContentValues, and is written back by DeviceEntity's insert and update through getContentValues.
 * Sync properties are kept as JSON text in one column and converted on access. Cursors from the
 * query methods belong to the caller; methods that return an object or a name close their own
 * cursors.
 */
package com.ixvoria.tasks.adapter.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.lib.tasksprovider.ui.utils.CursorUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.JsonUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.ValueUtils;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Instance of an account on the device.
 */
public class DeviceAccount extends DeviceEntity
{
    static final String TAG = LogUtils.tag("DeviceAccount");
    
    public static final String SQL_AND = " AND ";

    public static final String _SQL_ACCOUNT_EQUALS = "acType = ? AND acName = ?";
    
    /**
     * Placeholder order is type, name, package; every args array built for this string, including
     * getAccountArgs, must follow that order.
     */
    public static final String SQL_ACCOUNT_PACKAGE_EQUALS = "acType = ? AND acName = ? AND acSyncAdapterPackageName = ?";

    static final String _SQL_ACCOUNT_TYPE_EQUALS = "acType = ?";

    static final String _SQL_ACCOUNT_NAME_EQUALS = "acName = ?";
    
    static final String SQL_ACCOUNT_TYPE_PACKAGE_EQUALS = "acType = ? AND acSyncAdapterPackageName = ?";

    static final String _SQL_PACKAGE_EQUALS = "acSyncAdapterPackageName = ?";
    
    /**
     * Appended to a bare column name to make a one-parameter test, e.g. "acSyncId" + SQL_EQUALS
     * gives "acSyncId = ?".
     */
    static final String SQL_EQUALS = " = ?";

    /**
     * Column keys for the sync version and the JSON sync properties; both also appear in
     * LOAD_PROJECTION, so loads fill these fields.
     */
    static final String SYNC_VERSION = "acSyncData2";
    
    public static final String SYNC_PROPERTIES = "acSyncData3";
    
    /**
     * Must list every column that loadFromContentValues reads, since a load copies only projected
     * columns into the ContentValues; _acId, acSynced and acSyncable are unboxed there and may not
     * be missing.
     */
    public static final String[] LOAD_PROJECTION = {"_acId", "acName", "acSyncId", "acType",
            "acSyncable", "acSynced", "acSyncData2", "acSyncAdapterPackageName", "acSyncData3"};

    protected String type;

    protected String name;

    private String mSyncId;

    protected boolean synced;

    protected boolean syncable;

    protected long syncVersion;

    protected String syncAdapterPackageName;
    
    /**
     * Serialized JSON text, read and written as a JSONObject through the JSON helpers near the end
     * of the class; null means no properties.
     */
    protected String syncProperties;
    
    // ---------------------------------------------------------------------------------------------
    // Getters and setters
    // ---------------------------------------------------------------------------------------------
    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }
    
    public String getSyncId()
    {
        return mSyncId;
    }
    
    /**
     * Set the synchronisation id.
     * 
     * @param syncId
     */
    public void setSyncId(String syncId)
    {
        mSyncId = syncId;
    }
    
    public String getSyncAdapterPackageName()
    {
        return syncAdapterPackageName;
    }
    
    public void setSyncAdapterPackageName(String name)
    {
        syncAdapterPackageName = name;
    }

    public boolean isSynced()
    {
        return synced;
    }

    public void setSynced(boolean synced)
    {
        this.synced = synced;
    }

    public boolean isSyncable()
    {
        return syncable;
    }

    public void setSyncable(boolean syncable)
    {
        this.syncable = syncable;
    }

    public long getSyncVersion()
    {
        return syncVersion;
    }

    public void setSyncVersion(long syncVersion)
    {
        this.syncVersion = syncVersion;
    }
    
    /**
     * Takes type, name and package from the sync context; the id keeps DeviceEntity's INVALID_ID
     * until a load or insert sets it.
     */
    public DeviceAccount(SyncInfo syncInfo)
    {
        super(syncInfo);
        this.name = syncInfo.getAccountName();
        this.type = syncInfo.getAccountType();
        this.syncAdapterPackageName = syncInfo.getPackageName();
    }

    @Override
    public String[] getLoadProjection()
    {
        return LOAD_PROJECTION;
    }

    /**
     * Unboxes the Long, so the values must hold a non-null _acId.
     */
    public static long readId(ContentValues values)
    {
        return values.getAsLong("_acId");
    }
    
    /**
     * Needs _acId in the cursor's projection and the cursor positioned on a row.
     */
    public static long readId(Cursor cursor)
    {
        return readLong(cursor, "_acId");
    }
    
    @Override
    public void loadFromContentValues(ContentValues cv)
    {
        setId(readId(cv));
        // Flags stored as integers count as true when positive; both are unboxed, so both columns
        // must be present and non-null.
        this.synced = cv.getAsInteger("acSynced") > 0;
        this.syncable = cv.getAsInteger("acSyncable") > 0;
        this.name = cv.getAsString("acName");
        this.type = cv.getAsString("acType");
        this.syncAdapterPackageName = cv.getAsString("acSyncAdapterPackageName");
        this.syncVersion = ValueUtils.longValue(cv.getAsLong(SYNC_VERSION), 0L);
        this.syncProperties = cv.getAsString(SYNC_PROPERTIES);
        setSyncId(cv.getAsString("acSyncId"));
    }
    
    /**
     * Puts every column except _acId, so an update never changes the row id and an insert lets the
     * provider assign it; booleans are stored as 1 or 0.
     */
    @Override
    protected ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("acName", name);
        cv.put("acType", type);
        cv.put("acSynced", this.synced ? 1 : 0);
        cv.put("acSyncable", this.syncable ? 1 : 0);
        cv.put(SYNC_VERSION, this.syncVersion);
        cv.put("acSyncAdapterPackageName", this.syncAdapterPackageName);
        cv.put(SYNC_PROPERTIES, this.syncProperties);
        cv.put("acSyncId", getSyncId());
        return cv;
    }

    // ---------------------------------------------------------------------------------------------
    // Static or sub data functions
    // ---------------------------------------------------------------------------------------------
    public static final Cursor queryAccounts(SyncInfo syncInfo)
    {
        return queryAccounts(syncInfo, LOAD_PROJECTION);
    }

    /**
     * Sync-adapter URI with type "system" and name "run", used where no single account type
     * applies, as in deletePackageAccounts.
     */
    public static Uri asGenericSyncAdapter(Uri uri)
    {
        return asSyncAdapter(uri, "system");
    }

    /**
     * Fixes the name to "run"; queryAccountsForType and deleteAccountsForType reach the provider
     * this way.
     */
    public static Uri asSyncAdapter(Uri uri, String type)
    {
        return asSyncAdapter(uri, type, "run");
    }

    public static Uri asSyncAdapter(Uri uri, String type, String name)
    {
        return TasksContract.asSyncAdapter(uri, type, name);
    }

    /**
     * Query all the accounts using a content resolver for a given type and a sync adapter name.
     * 
     * @param cr
     * @param type
     * @param packageName Name of the sync adapter package.
     */
    public static final Cursor queryAccountsForType(ContentResolver cr, String type, String packageName)
    {
        Cursor res = null;

        String[] args = {type, packageName};
        String where = SQL_ACCOUNT_TYPE_PACKAGE_EQUALS;

        // Returns accounts of every name for the type within one package, in ascending id order;
        // the caller must close the cursor.
        res = cr.query(DeviceAccount.asSyncAdapter(TasksContract.Accounts.CONTENT_URI, type), LOAD_PROJECTION,
                where, args, "_acId ASC");

        return res;
    }

    /**
     * Delete all the accounts for a given type on a specific content resolver, using the sync
     * adapter package name.
     * 
     * @param cr
     * @param type
     * @param packageName Name of the sync adapter package.
     */
    public static final int deleteAccountsForType(ContentResolver cr, String type, String packageName)
    {
        int res = 0;

        String[] args = {type, packageName};
        String where = SQL_ACCOUNT_TYPE_PACKAGE_EQUALS;

        // Removes every account of this type owned by the package, whatever its name, and returns
        // the provider's deleted row count.
        res = cr.delete(DeviceAccount.asSyncAdapter(TasksContract.Accounts.CONTENT_URI, type), where, args);

        return res;
    }

    /**
     * Get an account instance for a given context container and account information.
     * 
     * @param syncInfo Container and account information.
     */
    public static DeviceAccount queryAccount(SyncInfo syncInfo)
    {
        // Uses only the first row, which with the _acId ASC order of queryAccounts is the lowest
        // matching id; returns null when the cursor is null or empty.
        Cursor cursor = queryAccounts(syncInfo);
        DeviceAccount res = null;
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    res = loadFromCursor(syncInfo, cursor);
                }
            }
            finally
            {
                // Closed in finally so the cursor is released even if loading the row throws.
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Get an account instance from the DB for a given context container and account information by
     * name.
     * 
     * @param syncInfo Container and account information.
     * @param name Account name.
     */
    public static DeviceAccount queryAccountByName(SyncInfo syncInfo, String name)
    {
        // Same lookup as queryAccount, but with the given name in place of the context's name;
        // type and package still come from syncInfo.
        Cursor cursor = queryAccountsByName(syncInfo, LOAD_PROJECTION, name);
        DeviceAccount res = null;
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    res = loadFromCursor(syncInfo, cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return res;
    }
    
    private static String[] getAccountArgs(SyncInfo syncInfo)
    {
        // Order type, name, package matches the placeholders of SQL_ACCOUNT_PACKAGE_EQUALS.
        return new String[] {syncInfo.getAccountType(), syncInfo.getAccountName(),
                syncInfo.getPackageName()};
    }
    
    /**
     * Delete all the accounts for a given account type and name from a content resolver.
     * 
     * @param cr
     * @param type
     * @param name
     * @param packageName Name of the sync adapter package.
     */
    public static final int deleteAccounts(ContentResolver cr, String type,
            String name, String packageName)
    {
        int res = 0;

        String[] args = {type, name, packageName};
        String where = SQL_ACCOUNT_PACKAGE_EQUALS;
        // null is special for the name.
        if (name == null)
        {
            // An "= ?" test never matches a NULL column, so the name argument is dropped and the
            // filter uses acName IS NULL, leaving two placeholders: type then package.
            args = new String[] {type, packageName};
            where = "acType = ? AND acName IS NULL AND acSyncAdapterPackageName = ?";
        }

        // Deletes through the type's sync-adapter URI and returns the rows removed, 0 when none
        // match.
        res = cr.delete(DeviceAccount.asSyncAdapter(TasksContract.Accounts.CONTENT_URI, type), where, args);

        return res;
    }

    public static final int deletePackageAccounts(ContentResolver cr, String packageName)
    {
        int res = 0;

        String[] args = {packageName};
        String where = _SQL_PACKAGE_EQUALS;

        // Filters on the package only, so accounts of every type and name from that package are
        // removed; the generic adapter URI is used because no single type applies.
        res = cr.delete(DeviceAccount.asGenericSyncAdapter(TasksContract.Accounts.CONTENT_URI), where, args);

        return res;
    }

    public static final int countValidAccounts(ContentResolver cr, String type)
    {
        int res = 0;

        String[] args = {type};
        // An account is valid when it is not syncable, or is syncable and already synced: syncable
        // 0 counts, syncable 1 with synced 0 does not, syncable 1 with synced 1 does.
        String where = "(acSyncable = 0 OR (acSyncable > 0 AND acSynced > 0))" + SQL_AND +
                _SQL_ACCOUNT_TYPE_EQUALS;

        // Queries the plain content URI with no package filter, so accounts of this type from
        // every package are counted.
        Cursor cursor = cr.query(TasksContract.Accounts.CONTENT_URI, CursorUtils.COUNT_PROJECTION, where, args,
                null);

        res = CursorUtils.getCountProjectionResultAndClose(cursor);

        return res;
    }

    public static final int countAccounts(ContentResolver cr, String type)
    {
        int res = 0;

        String[] args = {type};
        String where = _SQL_ACCOUNT_TYPE_EQUALS;

        // Counts every row of the type, valid or not, using the same plain-URI query as
        // countValidAccounts.
        Cursor cursor = cr.query(TasksContract.Accounts.CONTENT_URI, CursorUtils.COUNT_PROJECTION, where, args,
                null);

        res = CursorUtils.getCountProjectionResultAndClose(cursor);

        return res;
    }

    // ---------------------------------------------------------------------------------------------
    // Static content resolver functions
    // ---------------------------------------------------------------------------------------------
    public static final Cursor queryAccounts(ContentResolver cr, String[] projection,
            String type, String name, String packageName)
    {
        Cursor res = null;

        String[] args = {type, name, packageName};
        // null is special for the name.
        String where = SQL_ACCOUNT_PACKAGE_EQUALS;
        // With a null name the args shrink to {type, packageName} and the filter becomes acName IS
        // NULL, as in deleteAccounts.
        if (name == null)
        {
            args = new String[] {type, packageName};
            where = "acType = ? AND acName IS NULL AND acSyncAdapterPackageName = ?";
        }

        // Unlike the other lookups, this sync-adapter URI also carries the account name; rows come
        // back in ascending id order.
        res = cr.query(DeviceAccount.asSyncAdapter(TasksContract.Accounts.CONTENT_URI, type, name), projection,
                where, args, "_acId ASC");

        return res;
    }

    public static final Cursor queryAccounts(SyncInfo syncInfo, String[] projection)
    {
        return queryAccounts(syncInfo.getContentResolver(), projection, syncInfo.getAccountType(),
                syncInfo.getAccountName(), syncInfo.getPackageName());
    }

    /**
     * Query accounts by name and based on the current source information.
     * 
     * @param syncInfo Container and account information.
     * @param name Name of the account to query.
     */
    public static final Cursor queryAccountsByName(SyncInfo syncInfo, String[] projection, String name)
    {
        return queryAccounts(syncInfo.getContentResolver(), projection, syncInfo.getAccountType(), name,
                syncInfo.getPackageName());
    }

    public static final Cursor queryValidAccounts(ContentResolver contentResolver,
            String[] projection, String type, String packageName)
    {
        Cursor res = null;

        String[] args = {type, packageName};
        // The validity test joined with type and package, giving "(…) AND acType = ? AND
        // acSyncAdapterPackageName = ?", so args {type, packageName} bind the two trailing
        // placeholders in that order.
        String where = "(acSyncable = 0 OR (acSyncable > 0 AND acSynced > 0))" + SQL_AND +
                _SQL_ACCOUNT_TYPE_EQUALS + SQL_AND + _SQL_PACKAGE_EQUALS;

        // Plain content URI rather than a sync-adapter one; the cursor is ordered by ascending id
        // and belongs to the caller.
        res = contentResolver.query(TasksContract.Accounts.CONTENT_URI, projection, where, args,
                "_acId ASC");

        return res;
    }

    public static String getFirstValidAccountName(ContentResolver contentResolver, String type, String packageName)
    {
        String res = null;

        // Only acName is projected, so column 0 holds the name.
        String[] projection = { "acName" };

        Cursor cursor = queryValidAccounts(contentResolver, projection, type, packageName);
        if (cursor != null)
        {
            try
            {
                // The lowest-id valid account wins; the result stays null when the query returns
                // no cursor or no rows.
                if (cursor.moveToFirst())
                {
                    res = cursor.getString(0);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Update an account.
     * 
     * @param syncInfo Container and account information.
     * @param id Identifier of the account.
     * @param cv Updated fields.
     * @return Number of updated accounts.
     */
    public static int updateAccount(SyncInfo syncInfo, long id, ContentValues cv)
    {
        // Builds the sync-adapter URI from the context's type and name on the id URI, with no
        // selection, so at most the row with that id changes; returns the count updated.
        int res = syncInfo.getContentResolver().update(
                TasksContract.asSyncAdapter(ContentUris.withAppendedId(
                        TasksContract.Accounts.CONTENT_URI, id), syncInfo.getAccountType(), syncInfo.getAccountName()), cv, null, null);
        return res;
    }
    
    public static final int deleteAccountsBut(SyncInfo syncInfo, long accountId)
    {
        String[] args = {syncInfo.getAccountType(), syncInfo.getAccountName(),
                syncInfo.getPackageName(),
                Long.toString(accountId)};

        // Keeps accountId and removes every other row with the same type, name and package; e.g.
        // rows 3, 5 and 8 with accountId 5 leave only row 5.
        String where = SQL_ACCOUNT_PACKAGE_EQUALS + " AND _acId != ?";

        int res = syncInfo.getContentResolver().delete(syncInfo.asSyncAdapter(TasksContract.Accounts.CONTENT_URI), where, args);
        return res;
    }
    
    public static DeviceAccount findById(SyncInfo syncInfo, long accountId)
    {
        // Returns null rather than a half-filled object when no row has that id.
        DeviceAccount res = new DeviceAccount(syncInfo);
        if (!res.loadById(accountId))
        {
            res = null;
        }
        return res;
    }

    public static final Cursor queryAccountsBySyncId(SyncInfo syncInfo, String syncId, String[] projection)
    {
        // Matches type, package and sync id but not the account name, so rows of different names
        // sharing a sync id all come back; no sort order is requested.
        Cursor res = syncInfo.getContentResolver().query(syncInfo.asSyncAdapter(TasksContract.Accounts.CONTENT_URI),
                projection,
                _SQL_ACCOUNT_TYPE_EQUALS + SQL_AND + _SQL_PACKAGE_EQUALS + SQL_AND + "acSyncId" + SQL_EQUALS,
                new String[] {syncInfo.getAccountType(), syncInfo.getPackageName(), syncId},
                null);
        return res;
    }

    public boolean loadBySyncId(String syncId, boolean makeUnique)
    {
        boolean res = false;

        Cursor c = queryAccountsBySyncId(this.syncInfo, syncId, getLoadProjection());
        if (c != null)
        {
            try
            {
                // Loads the first returned row into this object; with makeUnique each later row is
                // deleted by its id, so one row per sync id remains, and which one depends on the
                // provider's row order.
                if (c.moveToFirst())
                {
                    loadFromCursor(c);
                    res = true;
                    if (makeUnique)
                    {
                        // Skip the first one because it is the current one.
                        while (c.moveToNext())
                        {
                            DeviceAccount.deleteAccount(this.syncInfo, DeviceAccount.readId(c));
                        }
                    }
                }
            }
            finally
            {
                c.close();
            }
        }

        return res;
    }
    
    public static final int deleteAccount(SyncInfo syncInfo, long accountId)
    {
        // Deletes the row at this id URI through the context's sync-adapter form and returns the
        // provider's deleted count.
        int res = syncInfo.getContentResolver().delete(
                syncInfo
                        .asSyncAdapter(ContentUris.withAppendedId(TasksContract.Accounts.CONTENT_URI, accountId)), null, null);
        return res;
    }

    public boolean loadByName(String name)
    {
        boolean res = false;

        // Looks up the name within this context's type and package, so a null name matches rows
        // whose acName is NULL; when nothing matches, fields stay unchanged and false is returned.
        Cursor cursor = queryAccounts(getSyncInfo().getContentResolver(), getLoadProjection(),
                syncInfo.getAccountType(), name, getSyncInfo().getPackageName());
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    res = true;
                    loadFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return res;
    }
    
    public static final int deleteAccounts(SyncInfo syncInfo)
    {
        String[] args = getAccountArgs(syncInfo);
        String where = DeviceAccount.SQL_ACCOUNT_PACKAGE_EQUALS;
        // Deletes every row for the context's own type, name and package through its sync-adapter
        // URI.
        int res = syncInfo.getContentResolver().delete(syncInfo.asSyncAdapter(TasksContract.Accounts.CONTENT_URI), where, args);
        return res;
    }
    
    @Override
    public String toString()
    {
        // HashMap order is unspecified, so the printed key order can vary; acSyncId is added only
        // when it is set.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("acType", getType());
        map.put("acName", getName());
        map.put("_acId", getId());
        if (getSyncId() != null)
        {
            map.put("acSyncId", getSyncId());
        }
        return map.toString();
    }

    @Override
    protected Uri getBaseUri()
    {
        // Base URI for DeviceEntity's inserts, id URIs and loads by id.
        return TasksContract.Accounts.CONTENT_URI;
    }
    
    // ---------------------------------------------------------------------------------------------
    // Debug
    // ---------------------------------------------------------------------------------------------
    public static void dumpAll(SyncInfo syncInfo)
    {
        // A null projection returns every column; rows are limited to the context's type and
        // package, and each is printed by DatabaseUtils.dumpCurrentRow to standard output.
        Cursor cursor = syncInfo.getContentResolver().query(
                TasksContract.Accounts.CONTENT_URI,
                null,
                "acType" + SQL_EQUALS + SQL_AND + "acSyncAdapterPackageName"
                        + SQL_EQUALS, new String[] { syncInfo.getAccountType(), syncInfo.getPackageName() }, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        DatabaseUtils.dumpCurrentRow(cursor);
                    } while (cursor.moveToNext());
                }
            }
            finally
            {
                cursor.close();
            }
        }
    }
    
    /**
     * Copies the cursor's current row, so the cursor must already be positioned; the new object
     * takes its context from syncInfo and its fields from the row.
     */
    public static DeviceAccount loadFromCursor(SyncInfo syncInfo, Cursor cursor)
    {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);

        DeviceAccount res = new DeviceAccount(syncInfo);
        res.loadFromContentValues(cv);
        return res;
    }
    
    /**
     * Set the properties associated with the account.
     * 
     * @param jsObject
     */
    public void setJsonSyncProperties(JSONObject jsObject)
    {
        // Stores the serialized text, which reaches the provider only on a later update or
        // updateSyncProperties; null clears the properties.
        if (jsObject == null)
        {
            syncProperties = null;
        }
        else
        {
            syncProperties = jsObject.toString();
        }
    }
    
    /**
     * Retrieve the properties for the account.
     */
    public JSONObject getJsonSyncProperties()
    {
        return JsonUtils.getJson(syncProperties);
    }
    
    /**
     * Retrieve the properties for the account. Create new JSON object if none is found.
     */
    public JSONObject getOrCreateJsonSyncProperties()
    {
        return JsonUtils.getOrCreateJson(syncProperties);
    }
    
    /**
     * Writes only the sync properties column to this account's sync-adapter id URI, so the id must
     * already be set by a load or insert; returns rows updated.
     */
    protected int updateSyncProperties()
    {
        ContentValues cv = new ContentValues();
        cv.put(SYNC_PROPERTIES, syncProperties);
        return update(cv);
    }
}
