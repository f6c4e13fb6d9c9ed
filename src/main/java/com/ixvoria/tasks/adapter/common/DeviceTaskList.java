/*
 * Mirrors one row of the tasks provider's task list table. loadFromContentValues fills the fields
 * from a row, and getContentValues turns them back into column values. The properties and sync
 * properties are kept as JSON text, parsed on each read and serialised on each write. Static
 * helpers query, delete and batch-update lists by account, sync id or row id through the
 * sync-adapter form of the content URI. The tlSyncData1 column (tlSyncing in the V7 helpers) is a
 * seen mark: the unflag helpers clear it, saving or flagging a list sets it to 1, and the
 * delete-unflagged helpers remove account lists still unmarked, so clear, then mark, then delete.
 */
package com.ixvoria.tasks.adapter.common;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.lib.tasksprovider.ui.utils.JsonUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.ValueUtils;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTaskList extends DeviceEntity {

    /**
     * Selection fragments with a ? placeholder; each caller passes one selection argument per
     * placeholder, in the order the fragments are joined.
     */
    public static final String SQL_ACCOUNT_ID_EQUALS = "tlAccountId = ?";

    public static final String SQL_AND = " AND ";

    static final String SQL_EQUALS = " = ?";

    public static final String SQL_SYNC_ID_EQUALS = "tlSyncId = ?";

    static final String SQL_TASK_LIST_ID_EQUALS = "_tlId = ?";
    static final String TAG = LogUtils.tag("DeviceTaskList");
    /**
     * Seen mark for the sync sweep: getContentValues and the flag helpers write 1, the unflag
     * helpers write null, and the delete-unflagged helpers remove rows whose value is anything
     * other than 1.
     */
    public static final String SYNCING_FLAG_FIELD = "tlSyncData1";
    protected static final String SYNC_PROPERTIES = "tlSyncData3";
    static final String SYNC_VERSION = "tlSyncData2";
    /**
     * Columns read back by loadFromContentValues; tlSyncData1 is left out, so the seen mark is
     * never loaded into this object.
     */
    public static final String[] LOAD_PROJECTION = new String[] {
            "tlSyncTime",
            "_tlId",
            "tlName",
            "tlRev",
            "tlSyncId",
            "tlAccessLevel",
            "tlSynced",
            "tlProperties",
            "tlSyncData2",
            "tlSyncData3",
            "tlAccountId",
            "tlDeleted"
    };

    /**
     * accountId -1 means no account is known; getContentValues then leaves tlAccountId out of the
     * written values.
     */
    protected int accessLevel = 0;
    protected long accountId = -1;
    /**
     * Derived from tlRev on load and never written back by getContentValues.
     */
    protected boolean dirty;
    protected boolean deleted;
    protected Long lastSyncTime;
    protected String name;
    /**
     * JSON text that may be null or unparsable; the JSON getters fall back to an empty object or
     * null instead of failing.
     */
    protected String properties;
    protected String syncId;
    protected boolean synced;
    protected String syncProperties;
    protected long syncVersion;

    /**
     * Used only by findById; the account stays -1 until a load fills it from the row.
     */
    private DeviceTaskList(SyncInfo syncInfo) {
        this(syncInfo, -1); // Default to -1 for account when standard constructor is used
    }

    public DeviceTaskList(SyncInfo syncInfo, long accountId) {
        this(syncInfo, accountId, null); // Allow null syncId when constructor is used
    }

    public DeviceTaskList(SyncInfo syncInfo, long accountId, String syncId) {
        super(syncInfo);
        this.accountId = accountId;
        this.syncId = syncId;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    @Override
    public String[] getLoadProjection() {
        return LOAD_PROJECTION;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Parses the text again on every call, so edits to the returned object reach the field only
     * through setJsonProperties; null or unparsable text gives an empty object.
     */
    public JSONObject getJsonProperties() {
        JSONObject jsProperties;
        try {
            jsProperties = new JSONObject(properties);
        } catch (Exception e) {
            // Start with a fresh one if parse fails
            jsProperties = new JSONObject();
        }

        return jsProperties;
    }

    /**
     * Needs a non-null object, unlike setJsonSyncProperties, which maps null to a null column.
     */
    public void setJsonProperties(JSONObject jsProperties) {
        properties = jsProperties.toString();
    }

    /**
     * Read-modify-write: parse, change one key through the static three-argument setJsonProperty,
     * then store the serialised object. If the stored text didn't parse, it is replaced by an
     * object holding only this key.
     */
    public void setJsonProperty(String pname, Object jsonItem) {
        JSONObject jsProperties = getJsonProperties();
        setJsonProperty(jsProperties, pname, jsonItem);
        setJsonProperties(jsProperties);
    }

    /**
     * Returns null both when the text doesn't parse and when the key is absent, since
     * JSONObject.get throws for a missing key. A key stored as JSON null comes back as
     * JSONObject.NULL, not null.
     */
    public Object getJsonProperty(String pname) {
        JSONObject jsProperties;
        try {
            jsProperties = new JSONObject(properties);
        } catch (Exception e) {
            return null;
        }

        Object value = null;
        try {
            value = jsProperties.get(pname);
        } catch (JSONException e) {
            // This is ok, value can be null
        }

        return value;
    }

    /**
     * A null item removes the key instead of storing it. If put throws, for instance for a NaN
     * double, syncProperties keeps its old text, because the assignment runs only after put
     * succeeds.
     */
    public void setSyncJsonProperty(String pname, Object jsonItem) {
        JSONObject jsSyncProperties;
        try {
            jsSyncProperties = new JSONObject(syncProperties);
        } catch (Exception e) {
            // Start with a fresh one if parse fails
            jsSyncProperties = new JSONObject();
        }

        try {
            if (jsonItem == null) {
                jsSyncProperties.remove(pname);
            } else {
                jsSyncProperties.put(pname, jsonItem);
            }
            syncProperties = jsSyncProperties.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setJsonSyncProperties(JSONObject jsSyncProperties) {
        if (jsSyncProperties == null) {
            syncProperties = null;
        } else {
            syncProperties = jsSyncProperties.toString();
        }
    }

    /**
     * Fresh object on every call; null or unparsable text yields an empty object.
     */
    public JSONObject getJsonSyncProperties() {
        JSONObject jsSyncProperties;
        try {
            jsSyncProperties = new JSONObject(syncProperties);
        } catch (Exception e) {
            // Start with a fresh one if parse fails
            jsSyncProperties = new JSONObject();
        }

        return jsSyncProperties;
    }

    public JSONObject getOrCreateJsonSyncProperties() {
        return JsonUtils.getOrCreateJson(syncProperties);
    }

    /**
     * Same lookup rules as getJsonProperty, applied to the sync properties text.
     */
    public Object getJsonSyncProperty(String pname) {
        JSONObject jsSyncProperties;
        try {
            jsSyncProperties = new JSONObject(syncProperties);
        } catch (Exception e) {
            return null;
        }

        Object value = null;
        try {
            value = jsSyncProperties.get(pname);
        } catch (JSONException e) {
            // This is ok, value can be null
        }

        return value;
    }

    public String getProperties() {
        return properties;
    }

    public String getSyncProperties() {
        return syncProperties;
    }

    public void setSyncProperties(String syncProperties) {
        this.syncProperties = syncProperties;
    }

    public long getSyncVersion() {
        return syncVersion;
    }

    public void setSyncVersion(long syncVersion) {
        this.syncVersion = syncVersion;
    }

    public long getAccountId() {
        return this.accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getSyncId() {
        return syncId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setDeleted(boolean deleted) {
    	this.deleted = deleted;
    }

    public boolean isDeleted() {
    	return deleted;
    }

    /**
     * Unboxes the value, so ContentValues without _tlId throws NullPointerException.
     */
    public static long readId(ContentValues values) {
        return values.getAsLong("_tlId");
    }

    public static long readId(Cursor cursor) {
        return readLong(cursor, "_tlId");
    }

    /**
     * tlAccountId, tlRev, tlAccessLevel, tlSynced and tlDeleted are unboxed into primitives, so
     * values missing any of them throw NullPointerException.
     */
    @Override
    public void loadFromContentValues(ContentValues values) {
        setId(readId(values));
        accountId = values.getAsLong("tlAccountId");
        lastSyncTime = values.getAsLong("tlSyncTime");
        // Any positive revision marks the list dirty: tlRev 3 gives true, 0 gives false.
        dirty = values.getAsLong("tlRev") > 0;
        name = values.getAsString("tlName");
        accessLevel = values.getAsInteger("tlAccessLevel");
        properties = values.getAsString("tlProperties");
        syncId = values.getAsString("tlSyncId");
        // Only positive values count as synced, while tlDeleted below treats any nonzero value,
        // even -1, as deleted.
        synced = values.getAsInteger("tlSynced") > 0;
        syncVersion = ValueUtils.longValue(values.getAsLong("tlSyncData2"), 0);
        syncProperties = values.getAsString("tlSyncData3");
        deleted = values.getAsInteger("tlDeleted") != 0;
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (accountId != -1) {
            values.put("tlAccountId", accountId);
        }
        values.put("tlName", name);
        values.put("tlAccessLevel", accessLevel);
        values.put("tlProperties", properties);
        values.put("tlSyncId", syncId);
        // A missing sync time is stored as 0
        if (lastSyncTime == null) {
            lastSyncTime = 0L;
        }
        values.put("tlSyncTime", lastSyncTime);
        values.put("tlSynced", synced ? 1 : 0);
        values.put("tlSyncData2", syncVersion);
        values.put("tlSyncData3", syncProperties);
        // Every save marks the list as seen, so a list written during a sync survives the later
        // delete-unflagged step.
        values.put(SYNCING_FLAG_FIELD, 1);
        return values;
    }
    
	/**
	 * Smaller version of getContentValues for getUpdateSyncTimeOperation: only the sync time and
	 * the seen mark, with the same null-to-0 rule.
	 */
	protected ContentValues getUpdateSyncTimeContentValues() {
        ContentValues values = new ContentValues();
        // A missing sync time is stored as 0
        if (lastSyncTime == null) {
        	lastSyncTime = 0L;
        }
        values.put("tlSyncTime", lastSyncTime);
        values.put(SYNCING_FLAG_FIELD, 1);
        return values;
	}

    /**
     * Replaces the whole tlSupportedFields array in the properties: ("title", "due") stores
     * ["title","due"], and no arguments store an empty array rather than removing the key.
     */
    public void setSupportedFields(String... fields) {
        JSONObject jsProperties = getJsonProperties();
        setSupportedFields(jsProperties, fields);
        setJsonProperties(jsProperties);
    }

    public static void setSupportedFields(JSONObject jsProperties, String... fields) {
        JSONArray jsSupportedFields = new JSONArray();
        for (String field : fields) {
            jsSupportedFields.put(field);
        }
        setJsonProperty(jsProperties, "tlSupportedFields", jsSupportedFields);
    }

    /**
     * Works only on the given object; the caller must store it back, for example through
     * setJsonProperties, for the flags to be saved.
     */
    public static void setFlags(JSONObject jsProperties, String... flags) {
        JSONArray jsFlags = new JSONArray();
        for (String flag : flags) {
            jsFlags.put(flag);
        }
        setJsonProperty(jsProperties, "tlFlags", jsFlags);
    }

    /**
     * Filters on this object's accountId and the given syncId. With checkForDupes, the first row
     * returned is loaded and every later row with the same sync id is deleted. No sort order is
     * given, so which duplicate survives depends on the provider's row order.
     */
    public boolean loadBySyncId(String syncId, boolean checkForDupes) {
        Cursor cursor = null;
        try {
            cursor = queryTaskListsBySyncId(syncInfo, accountId, syncId, getLoadProjection());
            if (cursor != null && cursor.moveToFirst()) {
                loadFromCursor(cursor);
                if (checkForDupes) {
                    // Remove any duplicate lists sharing the same sync id
                    while (cursor.moveToNext()) {
                        deleteTaskList(syncInfo, readId(cursor));
                    }
                }
                // Returns true even when duplicates were deleted; false only when no row matched.
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Loads an arbitrary list of the account, since the query has no sort order; false when the
     * account has none.
     */
    public boolean loadFirst() {
        Cursor cursor = null;
        try {
            cursor = queryTaskLists(syncInfo, accountId, getLoadProjection());
            if (cursor != null && cursor.moveToFirst()) {
                loadFromCursor(cursor);
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    public boolean loadBySyncId(String syncId) {
        return loadBySyncId(syncId, false);
    }

    public boolean loadUniqueBySyncId(String syncId) {
        return loadBySyncId(syncId, true);
    }
    

    public static final Cursor queryTaskListsBySyncId(SyncInfo syncInfo, long accountId, String syncId, String[] projection) {
        Cursor cursor = syncInfo
                .getContentResolver()
                .query(syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI),
                    projection,
                    DeviceTaskList.SQL_ACCOUNT_ID_EQUALS + DeviceTaskList.SQL_AND + DeviceTaskList.SQL_SYNC_ID_EQUALS,
                    new String[] {
                            Long.toString(accountId),
                            syncId
                    },
                    null);

        return cursor;
    }

    /**
     * Kept for callers that want the full LOAD_PROJECTION without passing it.
     */
    @Deprecated
    public static final Cursor queryTaskLists(SyncInfo syncInfo, long accountId) {
        return queryTaskLists(syncInfo, accountId, LOAD_PROJECTION);
    }

    public static final Cursor queryTaskLists(SyncInfo syncInfo, long accountId, String[] projection) {
        Cursor cursor = syncInfo
                .getContentResolver()
                .query(syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI),
                    projection,
                    DeviceTaskList.SQL_ACCOUNT_ID_EQUALS,
                    new String[] {
                            Long.toString(accountId)
                    },
                    null);

        return cursor;
    }
    
    /**
     * Same account filter as queryTaskLists, narrowed to rows whose tlSynced is positive.
     */
    public static final Cursor querySyncedTasklists(SyncInfo syncInfo, long accountId, String[] projection) {
        Cursor cursor = syncInfo
                .getContentResolver()
                .query(syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI),
                    projection,
                    SQL_ACCOUNT_ID_EQUALS + SQL_AND + "tlSynced > 0",
                    new String[] {
                            Long.toString(accountId)
                    },
                    null);

        return cursor;
    }

    /**
     * Deletes every list of the account and returns the provider's count of deleted rows.
     */
    public static final int deleteTaskLists(SyncInfo syncInfo, long accountId) {
        return syncInfo
                .getContentResolver()
                .delete(syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI),
                    DeviceTaskList.SQL_ACCOUNT_ID_EQUALS,
                    new String[] {
                            Long.toString(accountId)
                    });
    }

    /**
     * Targets one row through its id appended to the URI, so no selection is needed.
     */
    public static final int deleteTaskList(SyncInfo syncInfo, long taskListId) {
    	return syncInfo
               .getContentResolver()
               .delete(syncInfo.asSyncAdapter(ContentUris.withAppendedId(TasksContract.TaskLists.CONTENT_URI, taskListId)), null, null);
    }

    
    /**
     * Returns the sync id, which may be null for lists not yet synced.
     */
    @Override
    public String toString() {
        return syncId;
    }

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Needs the row id, so the list must have been loaded or saved first. The update writes only
	 * the sync time and the seen mark.
	 */
	public ContentProviderOperation getUpdateSyncTimeOperation() {
        ContentValues contentValues = getUpdateSyncTimeContentValues();
        Uri uri = asSyncAdapter(ContentUris.withAppendedId(TasksContract.TaskLists.CONTENT_URI, getId()));
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(uri));
        cpo.withValues(contentValues);
        return cpo.build();
	}
	
	/**
	 * Batch form of flagForSync: the same single-column update, returned for applyBatch instead of
	 * run at once.
	 */
	public ContentProviderOperation getFlagForSyncOperation() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SYNCING_FLAG_FIELD, 1);
        Uri uri = asSyncAdapter(ContentUris.withAppendedId(TasksContract.TaskLists.CONTENT_URI, getId()));
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(uri));
        cpo.withValues(contentValues);
        return cpo.build();
    }

    public void flagForSync() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SYNCING_FLAG_FIELD, 1);
        Uri uri = asSyncAdapter(ContentUris.withAppendedId(TasksContract.TaskLists.CONTENT_URI, getId()));
        uri = TasksContract.uriWithNoChangeNotification(uri);
        syncInfo.getContentResolver().update(uri, contentValues, null, null);
    }

    /**
     * Ids are inlined as numbers, so no selection arguments are needed: {4, 9, 12} gives "_tlId IN
     * (4,9,12)". The update isn't limited to one account.
     */
    public static void flagForSync(SyncInfo syncInfo, long[] taskListsIds) {
        StringBuilder syncSelection = new StringBuilder(taskListsIds.length * 10);
        syncSelection.append("_tlId").append(" IN (");
        
        for (int i=0; i<taskListsIds.length; i++) {
            if (i > 0) {
                syncSelection.append(',');                            
            }
            syncSelection.append(taskListsIds[i]);
        }
        syncSelection.append(')');
        ContentValues contentValues = new ContentValues();
        contentValues.put(SYNCING_FLAG_FIELD, 1);
        syncInfo.getContentResolver().update(
                syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI),
                contentValues,
                syncSelection.toString(), null);
    }

    /**
     * Sweep step run immediately: removes every list of the account not marked with 1 since the
     * last unflag, and logs how many were removed.
     */
    public static int deleteUnflagged(SyncInfo syncInfo, long accountId) {
        // The IS NULL branch is needed because in SQL NULL != '1' is not true, so without it lists
        // cleared by the unflag step would never be deleted.
        String selection = "(" + SYNCING_FLAG_FIELD + " != ? OR " + SYNCING_FLAG_FIELD + " IS NULL)" 
                + SQL_AND + "tlAccountId" + SQL_EQUALS;
        String[] selectionArgs = new String[] { "1", Long.toString(accountId) };
        int deleted = syncInfo.getContentResolver().delete(
                syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI),
                selection,
                selectionArgs);
        if (deleted != 0) {
            Log.i(TAG, String.format("%d task lists deleted", deleted));
        }
        return deleted;
    }

    /**
     * Batch form of deleteUnflagged, with the same selection.
     */
    public static ContentProviderOperation getDeleteUnflaggedOperation(SyncInfo syncInfo, long accountId) {
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        String selection = "(" + SYNCING_FLAG_FIELD + " != ? OR " + SYNCING_FLAG_FIELD + " IS NULL)" 
                + SQL_AND + "tlAccountId" + SQL_EQUALS;
        String[] selectionArgs = new String[] { "1", Long.toString(accountId) };
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(contentUri);
        cpo.withSelection(selection, selectionArgs);
        return cpo.build();
    }
    
    /**
     * Same sweep limited to one sync id, so only that list of the account can be removed.
     */
    public static ContentProviderOperation getDeleteUnflaggedOperation(SyncInfo syncInfo, long accountId, String taskListSyncId) {
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        String selection = "(" + SYNCING_FLAG_FIELD + " != ? OR " + SYNCING_FLAG_FIELD + " IS NULL)"
                + SQL_AND + "tlAccountId" + SQL_EQUALS
                + SQL_AND + "tlSyncId" + SQL_EQUALS;
        String[] selectionArgs = new String[] { "1", Long.toString(accountId), taskListSyncId };
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(contentUri);
        cpo.withSelection(selection, selectionArgs);
        return cpo.build();
    }

    /**
     * Same selection as the three-argument getDeleteUnflaggedOperation, but the seen mark is read
     * from tlSyncing instead of tlSyncData1.
     */
    public static ContentProviderOperation getDeleteUnflaggedOperationV7(SyncInfo syncInfo, long accountId, String taskListSyncId) {
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        String selection = "(" + "tlSyncing" + " != ? OR " + "tlSyncing" + " IS NULL)"
                + SQL_AND + "tlAccountId" + SQL_EQUALS
                + SQL_AND + "tlSyncId" + SQL_EQUALS;
        String[] selectionArgs = new String[] { "1", Long.toString(accountId), taskListSyncId };
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(contentUri);
        cpo.withSelection(selection, selectionArgs);
        return cpo.build();
    }

    /**
     * First sweep step: clears the mark on all lists of the account, so only lists saved or
     * flagged afterwards escape the delete-unflagged step.
     */
    public static void unflagAll(SyncInfo syncInfo, long accountId) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull(SYNCING_FLAG_FIELD);
        syncInfo.getContentResolver().update(
                syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI),
                contentValues,
                SQL_ACCOUNT_ID_EQUALS,                
                new String[] {
                        Long.toString(accountId),                                    
                });    	
    	
    }
    
    /**
     * Batch form of unflagAll.
     */
    public static ContentProviderOperation getUnflagAllOperation(SyncInfo syncInfo, long accountId) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull(SYNCING_FLAG_FIELD);
        String selection = SQL_ACCOUNT_ID_EQUALS;
        String[] selectionArgs = new String[] { Long.toString(accountId) };
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(contentUri));
        cpob.withValues(contentValues);
        cpob.withSelection(selection, selectionArgs);
        return cpob.build();
    }

    /**
     * Clears tlSyncing only on lists that have a sync id and a mark, leaving lists without a sync
     * id untouched.
     */
    public static ContentProviderOperation getUnflagAllSyncedOperationV7(SyncInfo syncInfo, long accountId) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("tlSyncing");
        String selection = SQL_ACCOUNT_ID_EQUALS + SQL_AND + 
                "tlSyncId" + " NOT NULL AND " +
                "tlSyncing" + " NOT NULL";
        String[] selectionArgs = new String[] { Long.toString(accountId) };
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(contentUri));
        cpob.withValues(contentValues);
        cpob.withSelection(selection, selectionArgs);
        return cpob.build();
    }

    /**
     * Clears the mark only on lists that have a sync id; lists never given one keep their mark.
     */
    public static ContentProviderOperation getUnflagAllSyncedOperation(SyncInfo syncInfo, long accountId) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull(SYNCING_FLAG_FIELD);
        String selection = SQL_ACCOUNT_ID_EQUALS + SQL_AND + 
                "tlSyncId" + " NOT NULL";
        String[] selectionArgs = new String[] { Long.toString(accountId) };
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(contentUri));
        cpob.withValues(contentValues);
        cpob.withSelection(selection, selectionArgs);
        return cpob.build();
    }

    /**
     * Deletes unmarked lists only among those with a sync id, so lists without a sync id survive
     * the sweep whatever their mark.
     */
    public static ContentProviderOperation getDeleteUnflaggedSyncedOperation(SyncInfo syncInfo, long accountId) {
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        String selection = "(" + SYNCING_FLAG_FIELD + " != ? OR " + SYNCING_FLAG_FIELD + " IS NULL)" 
                + SQL_AND + "tlAccountId" + SQL_EQUALS + " AND " + "tlSyncId" + " NOT NULL";
        String[] selectionArgs = new String[] { "1", Long.toString(accountId) };
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(contentUri);
        cpo.withSelection(selection, selectionArgs);
        return cpo.build();
    }

    /**
     * Same as getDeleteUnflaggedSyncedOperation, reading the mark from tlSyncing.
     */
    public static ContentProviderOperation getDeleteUnflaggedSyncedOperationV7(SyncInfo syncInfo, long accountId) {
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        String selection = "(" + "tlSyncing" + " != ? OR " + "tlSyncing" + " IS NULL)"
                + SQL_AND + "tlAccountId" + SQL_EQUALS
                + SQL_AND + "tlSyncId" + " NOT NULL";
        String[] selectionArgs = new String[] { "1", Long.toString(accountId) };
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(contentUri);
        cpo.withSelection(selection, selectionArgs);
        return cpo.build();
    }

    /**
     * Clears the mark on the one list matching the account and sync id.
     */
    public static ContentProviderOperation getUnflagOperation(SyncInfo syncInfo, long accountId, String taskListSyncId) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull(SYNCING_FLAG_FIELD);
        String selection = SQL_ACCOUNT_ID_EQUALS + SQL_AND + "tlSyncId" + SQL_EQUALS;
        String[] selectionArgs = new String[] { Long.toString(accountId), taskListSyncId };
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(contentUri));
        cpob.withValues(contentValues);
        cpob.withSelection(selection, selectionArgs);
        return cpob.build();
    }

    /**
     * Clears tlSyncing for one list, and only if it is currently set.
     */
    public static ContentProviderOperation getUnflagOperationV7(SyncInfo syncInfo, long accountId, String taskListSyncId) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("tlSyncing");
        String selection = SQL_ACCOUNT_ID_EQUALS
                + SQL_AND + "tlSyncId" + SQL_EQUALS
                + SQL_AND + "tlSyncing" + " NOT NULL";
        String[] selectionArgs = new String[] { Long.toString(accountId), taskListSyncId };
        Uri contentUri = syncInfo.asSyncAdapter(TasksContract.TaskLists.CONTENT_URI);
        ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(contentUri));
        cpob.withValues(contentValues);
        cpob.withSelection(selection, selectionArgs);
        return cpob.build();
    }

    /**
     * Prints every column of each list of the account through DatabaseUtils.dumpCurrentRow. This
     * query uses the plain content URI, not the sync-adapter form.
     */
    public static void dumpAll(SyncInfo syncInfo, long accountId) {
        Cursor cursor = syncInfo.getContentResolver().query(TasksContract.TaskLists.CONTENT_URI, null,
                SQL_ACCOUNT_ID_EQUALS, new String[] { Long.toString(accountId) }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        DatabaseUtils.dumpCurrentRow(cursor);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

	@Override
	protected Uri getBaseUri() {
		return TasksContract.TaskLists.CONTENT_URI;
	}

	/**
	 * Returns null when no row has this id, so callers must check before use.
	 */
	public static DeviceTaskList findById(SyncInfo syncInfo, long id) {
		DeviceTaskList result = new DeviceTaskList(syncInfo);
		if (!result.loadById(id)) {
			result = null;
		}
		return result;
	}

	/**
	 * The list is built with the account and sync id already set. Null means no list of that
	 * account has this sync id.
	 */
	public static DeviceTaskList findBySyncId(SyncInfo syncInfo, long accountId, String id) {
		DeviceTaskList result = new DeviceTaskList(syncInfo, accountId, id);
		if (!result.loadBySyncId(id)) {
			result = null;
		}
		return result;
	}

	/**
	 * Like findBySyncId, but also deletes the extra rows of any duplicated sync id.
	 */
	public static DeviceTaskList findUniqueBySyncId(SyncInfo syncInfo, long accountId, String id) {
		DeviceTaskList result = new DeviceTaskList(syncInfo, accountId, id);
		if (!result.loadUniqueBySyncId(id)) {
			result = null;
		}
		return result;
	}
}
