/*
 * Maps one row of a tasks content provider to a Java object and back, and offers static queries,
 * deletes and batch operations over the rows of one task list for a sync adapter. A row is read
 * through loadFromContentValues and written through getContentValues, which resets the _rev
 * counter to 0 and sets the syncData1 column to 1. The static helpers support a mark-and-sweep
 * pass per list: clear syncData1 on all rows, set it again on each row that is still wanted, then
 * delete the rows still unmarked. Most writes use the sync-adapter form of the URI, many with
 * change notification turned off.
 */
package com.ixvoria.tasks.adapter.common;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.goodjob.tasksprovider.TasksContract.TaskListTasks;
import com.ixvoria.goodjob.tasksprovider.TasksContract.Tasks;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTask extends DeviceEntity {
    static final String TAG = LogUtils.tag( "DeviceTask" );

    /**
     * A row is dirty while its _rev counter is above 0; getContentValues writes _rev 0, so any
     * write built from it marks the row clean.
     */
    public static final String SQL_DIRTY = "_rev > 0";
    public static final String SQL_SYNC_ID_NULL = "syncId IS NULL";
    /**
     * Selection fragments with ? placeholders; callers pass the arguments in the order the
     * fragments are joined.
     */
    public static final String SQL_SYNC_ID_EQUALS = "syncId = ?";
    public static final String SQL_TASK_LIST_ID_EQUALS = "taskListId = ?";
    public static final String SQL_TASK_ID_EQUALS = "_id = ?";

    /**
     * Column used as the sync mark: 1 means the row was touched in the current pass; null or any
     * other value means the row is eligible for the unflagged deletes below.
     */
    public static final String SYNCING_FLAG_FIELD = "syncData1";
    public static final String SYNCING_FLAG_VALUE_ON = "1";

    /**
     * The columns read by loadFromContentValues, except type and dateStart; when those two are
     * absent, type falls back to 0 and getAsLong returns null for dateStart.
     */
    public static final String[] LOAD_PROJECTION = {
        "syncTime",
        "taskListId",
        "_id",
        "syncId",
        "title",
        "_rev",
        "description",
        "deleted",
        "dateDue",
        "dateDone",
        "status",
        "inCalendar",
        "properties",
    };

    /**
     * -1 means no list is set yet, and getInsertContentValues then leaves the taskListId column
     * out.
     */
    private long taskListId = -1;
    protected long lastSyncTime = 0;
    protected String syncId;
    protected String title;
    protected String description;
    protected Long dueDate;
    protected Long dateDone;
    protected int status;
    /**
     * Defaults to true, so a new task is inserted with inCalendar 1 unless told otherwise.
     */
    protected boolean inCalendar = true;
    /**
     * JSON object text; it may be null or unparseable, which the JSON helpers below treat as an
     * empty object.
     */
    protected String properties;
    protected int type = 0;
    protected Long fixedDateStart;

    /**
     * Filled only on load: dirty from _rev > 0 and deleted from the deleted column; neither is
     * written back by getContentValues.
     */
    protected boolean dirty;
    protected boolean deleted;

    public Long getFixedDateStart() {
        return fixedDateStart;
    }

    public void setFixedDateStart(Long fixedDateStart) {
        this.fixedDateStart = fixedDateStart;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTaskListId() {
        return taskListId;
    }

    public void setTaskListId(long taskListId) {
        this.taskListId = taskListId;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }
    public void setLastSyncTime(long inLastSyncTime) {
        this.lastSyncTime = inLastSyncTime;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public Long getDueDate() {
        return dueDate;
    }
    public void setDueDate(Long dueDate) {
        this.dueDate = dueDate;
    }
    public Long getDateDone() {
        return dateDone;
    }
    public void setDateDone(Long dateDone) {
        this.dateDone = dateDone;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public boolean isInCalendar() {
        return inCalendar;
    }
    public void setInCalendar(boolean inCalendar) {
        this.inCalendar = inCalendar;
    }
    public String getProperties() {
        return properties;
    }
    public void setProperties(String properties) {
        this.properties = properties;
    }
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Used by findById, where the list id is unknown until the row is loaded and replaces the -1.
     */
    private DeviceTask(SyncInfo inSyncCtx) {
        this(inSyncCtx, -1);
    }

    public DeviceTask(SyncInfo inSyncCtx, long inTaskListId) {
        this(inSyncCtx, inTaskListId, null);
    }

    /**
     * A null sync id marks a task that has never been synced, which is what queryNeverSyncTasks
     * selects.
     */
    public DeviceTask(SyncInfo inSyncCtx, long inTaskListId, String inSyncId) {
        super(inSyncCtx);
        this.taskListId = inTaskListId;
        this.syncId = inSyncId;
    }

    @Override
    public String[] getLoadProjection() {
        return DeviceTask.LOAD_PROJECTION;
    }

    /**
     * Reads by column name, so the cursor's projection must contain _id.
     */
    static public long readId(Cursor inCursor) {
        return readLong(inCursor, "_id");
    }

    static public long readTaskListId(Cursor inCursor) {
        return readLong(inCursor, "taskListId");
    }

    /**
     * Columns read through getAsLong or getAsInteger into primitives must be present and non-null,
     * because unboxing a null throws NullPointerException; only type is guarded against that.
     */
    @Override
    public void loadFromContentValues(ContentValues inCV) {
        setId(inCV.getAsLong("_id"));
        taskListId = inCV.getAsLong("taskListId");
        lastSyncTime = inCV.getAsLong("syncTime");
        // For example, _rev 3 gives dirty true and _rev 0 gives false.
        dirty = inCV.getAsLong("_rev") > 0;
        title = inCV.getAsString("title");
        description = inCV.getAsString("description");
        status = inCV.getAsInteger("status");
        dateDone = readLongZeroIsNull(inCV, "dateDone");
        dueDate = readLongZeroIsNull(inCV, "dateDue");
        deleted = inCV.getAsInteger("deleted") != 0;
        syncId = inCV.getAsString("syncId");
        // Only exactly 1 counts as true here, while deleted treats any non-zero value as true.
        inCalendar = inCV.getAsInteger("inCalendar") == 1;
        properties = inCV.getAsString("properties");
        // getAsInteger returns null when type is absent, and unboxing it throws, which the catch
        // turns into the default.
        try {
            type = inCV.getAsInteger("type");
        } catch (NullPointerException E) {
            // type bedzie domyslny
            type = 0;
        }
        // Not in LOAD_PROJECTION, so this stays null when the row was loaded with that projection.
        fixedDateStart = inCV.getAsLong("dateStart");
    }

    @Override
    public ContentValues getInsertContentValues() {
        // Extends the base insert values with the list id, when one is set, and with inCalendar as
        // 0 or 1.
        ContentValues aCV = super.getInsertContentValues();
        if(taskListId != -1)
            aCV.put("taskListId", taskListId);
        aCV.put("inCalendar", this.inCalendar ? 1 : 0);
        return aCV;
    }

    @Override
    protected ContentValues getContentValues() {
        // Every write built from these values clears the dirty state (_rev 0) and sets the sync
        // mark, so the row survives a later deleteUnflagged; a null due or done date is stored as
        // null.
        ContentValues aCV = new ContentValues();
        aCV.put("title", title);
        aCV.put("syncTime", lastSyncTime);
        aCV.put("status", status);
        aCV.put("dateDue", dueDate);
        aCV.put("dateDone", dateDone);
        aCV.put("description", description);
        aCV.put("syncId", syncId);
        aCV.put("_rev", 0L);
        aCV.put("inCalendar", inCalendar ? 1 : 0);
        aCV.put("properties", properties);
        aCV.put(SYNCING_FLAG_FIELD, 1);
        return aCV;
    }

    /**
     * Only the sync time and the sync mark are written; content and _rev are left alone, so a
     * dirty row stays dirty.
     */
    public ContentValues getUpdateSyncTimeContentValues() {
        ContentValues aCV = new ContentValues();
        aCV.put("syncTime", lastSyncTime);
        aCV.put(SYNCING_FLAG_FIELD, 1);
        return aCV;
    }

    /**
     * In unique mode the query spans every list of account inAccId; rows are walked in order, each
     * row in another list before the first match is deleted, the first row in this task's list is
     * loaded, and every row after it is deleted whatever its list. Example: rows in lists 5, 7, 7
     * with taskListId 7 delete the first, load the second, delete the third. If no row is in this
     * list, all rows for that sync id are deleted and false is returned. Non-unique mode loads the
     * first row of this list and ignores the rest.
     */
    protected boolean loadBySyncId(long inAccId, String inSyncId, boolean inUnique) {
        Cursor aCursor = null;
        if(inUnique) {
            aCursor = queryTasksByAccountAndSyncId(syncInfo, inAccId, inSyncId, getLoadProjection());
        } else {
            aCursor = queryTasksBySyncId(syncInfo, taskListId, inSyncId, getLoadProjection());
        }
        // A null cursor gives false with nothing loaded; the finally block closes the cursor on
        // the early returns too.
        if(aCursor != null) {
            try {
                if(aCursor.moveToFirst()) {
                    do{
                        if(inUnique == true) {
                            if(taskListId == readTaskListId(aCursor)) {
                                loadFromCursor(aCursor);
                                // Moves on from the matched row, so only later rows are deleted as
                                // duplicates.
                                while(aCursor.moveToNext()) {
                                    deleteTask(syncInfo, readId(aCursor));
                                }
                                return true;
                            } else {
                                deleteTask(syncInfo, readId(aCursor));
                            }
                        } else {
                            loadFromCursor(aCursor);
                            return true;
                        }
                    } while (aCursor.moveToNext());
                }
            } finally {
                aCursor.close();
            }
        }
        return false;
    }

    public boolean loadBySyncId(String inSyncId) {
        // The account id is not used in non-unique mode, so -1 is passed; the lookup uses the list
        // id set by the constructor.
        return loadBySyncId(-1, inSyncId, false);
    }

    public boolean loadUniqueBySyncId(long inAccId, String inSyncId) {
        // May delete rows as a side effect even when it returns false.
        return loadBySyncId(inAccId, inSyncId, true);
    }

    @Override
    public String toString() {
        return "{id:" + getId() + " taskList:" + taskListId +" syncId:"+syncId+" title:"+title;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Batch form of flagForSync; getId must already hold the row id, since the operation targets
     * that row's URI.
     */
    public ContentProviderOperation getFlagForSyncOperation() {
        ContentValues aCV = new ContentValues();
        aCV.put(SYNCING_FLAG_FIELD, 1);

        Uri aUri = asSyncAdapter(ContentUris.withAppendedId(Tasks.CONTENT_URI, getId()));

        Builder aBuilder = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(aUri));
        aBuilder.withValues(aCV);

        return aBuilder.build();
    }

    /**
     * Batch form of getUpdateSyncTimeContentValues for this row.
     */
    public ContentProviderOperation getUpdateSyncTimeOperation() {
        ContentValues aCV = getUpdateSyncTimeContentValues();
        Uri aUri = asSyncAdapter(ContentUris.withAppendedId(Tasks.CONTENT_URI, getId()));

        Builder aBuilder = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(aUri));
        aBuilder.withValues(aCV);

        return aBuilder.build();
    }

    /**
     * Runs at once with no selection, so only the row addressed by the id URI is marked.
     */
    public void flagForSync() {
        ContentValues aCV = new ContentValues();
        aCV.put(SYNCING_FLAG_FIELD, 1);

        Uri aUri = asSyncAdapter(ContentUris.withAppendedId(Tasks.CONTENT_URI, getId()));

        aUri = TasksContract.uriWithNoChangeNotification(aUri);

        syncInfo.getContentResolver().update(aUri, aCV, null, null);
    }

    /**
     * Deletes every row of the list whose mark is not "1". The IS NULL branch is needed because in
     * SQL a comparison with NULL is never true, so rows cleared by unflagAll would otherwise
     * survive. A non-zero count is logged.
     */
    public static int deleteUnflagged(
        SyncInfo inSyncCtx,
        long inTaskListId
    ) {
        int aCount = inSyncCtx.getContentResolver().delete(
                inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI),
                SQL_TASK_LIST_ID_EQUALS + " AND "
                    + "("+SYNCING_FLAG_FIELD+" != ? OR "+SYNCING_FLAG_FIELD+" IS NULL"
                    + ")",
                new String[] {
                    Long.toString(inTaskListId),
                    SYNCING_FLAG_VALUE_ON
                }
            );
        if(aCount != 0) {
            Log.i(TAG, String.format("%d tasks  deleted", aCount));
        }
        return aCount;
    }

    /**
     * Batch form of deleteUnflagged; the URI is not passed through uriWithNoChangeNotification,
     * unlike the unflag operations.
     */
    public static ContentProviderOperation getDeleteUnflaggedOperation(
        SyncInfo inSyncCtx,
        long inTaskListId
    ) {
        Uri aUri = inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI);
        Builder aBuilder = ContentProviderOperation.newDelete(aUri);
        aBuilder.withSelection(
                SQL_TASK_LIST_ID_EQUALS + " AND "
                + "("+SYNCING_FLAG_FIELD+" != ? OR "+SYNCING_FLAG_FIELD+" IS NULL"
                + ")",
                new String[] {
                    Long.toString(inTaskListId),
                    SYNCING_FLAG_VALUE_ON
                }
        );
        return aBuilder.build();
    }

    /**
     * Same as getDeleteUnflaggedOperation but only for rows with a sync id, so never-synced local
     * tasks are kept even when unmarked.
     */
    public static ContentProviderOperation getDeleteUnflaggedSyncedOperation(
            SyncInfo inSyncCtx,
            long inTaskListId
        ) {
            Uri aUri = inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI);
            String aWhere =
            SQL_TASK_LIST_ID_EQUALS + " AND "
            + "("+SYNCING_FLAG_FIELD+" != ? OR "+SYNCING_FLAG_FIELD+" IS NULL"
            + ")" +
            " AND syncId NOT NULL";
            String[] aWhereArgs = new String[] {
                Long.toString(inTaskListId),
                SYNCING_FLAG_VALUE_ON
            };
            Builder aBuilder = ContentProviderOperation.newDelete(aUri);
            aBuilder.withSelection( aWhere, aWhereArgs);
            return aBuilder.build();
    }

    /**
     * Clears the mark on every row of the list, the first step of a pass before rows are marked
     * again and the rest deleted.
     */
    public static void unflagAll(SyncInfo inSyncCtx, long inTaskListId) {
        ContentValues aCV = new ContentValues();
        aCV.putNull(SYNCING_FLAG_FIELD);
        Uri aUri = inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI);
        aUri = TasksContract.uriWithNoChangeNotification(aUri);
        inSyncCtx.getContentResolver().update(aUri, aCV, SQL_TASK_LIST_ID_EQUALS,
                new String[] {
                    Long.toString(inTaskListId)
                });
    }

    /**
     * Batch form of unflagAll.
     */
    public static ContentProviderOperation getUnflagAllOperation(SyncInfo inSyncCtx, long inTaskListId) {
        ContentValues aCV = new ContentValues();
        aCV.putNull(SYNCING_FLAG_FIELD);
        String aWhere = SQL_TASK_LIST_ID_EQUALS;
        String[] aWhereArgs = new String[] { Long.toString(inTaskListId)};
        Uri aUri = inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI);
        Builder aCPOB = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(aUri));
        aCPOB.withValues(aCV);
        aCPOB.withSelection( aWhere, aWhereArgs);
        return aCPOB.build();
    }

    /**
     * Clears the mark only on rows with a sync id; never-synced rows keep theirs, matching
     * getDeleteUnflaggedSyncedOperation.
     */
    public static ContentProviderOperation getUnflagAllSyncedOperation(SyncInfo inSyncCtx, long inTaskListId) {
        ContentValues aCV = new ContentValues();
        aCV.putNull(SYNCING_FLAG_FIELD);
        String aWhere = SQL_TASK_LIST_ID_EQUALS+" AND syncId NOT NULL";
        String[] aWhereArgs = new String[] { Long.toString(inTaskListId)};
        Uri aUri = inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI);
        Builder aCPOB = ContentProviderOperation.newUpdate(TasksContract.uriWithNoChangeNotification(aUri));
        aCPOB.withValues(aCV);
        aCPOB.withSelection( aWhere, aWhereArgs);
        return aCPOB.build();
    }


    /**
     * Uses LOAD_PROJECTION, so rows from this cursor can be loaded into a DeviceTask.
     */
    public static final Cursor queryTasks(SyncInfo inSyncCtx, long inTaskListId) {
        return queryTasks(inSyncCtx, inTaskListId, LOAD_PROJECTION);
    }

    /**
     * Deletes a single row by its id URI as the sync adapter and returns the provider's row count.
     */
    public static final int deleteTask(SyncInfo inSyncCtx, long inTaskId) {
        return inSyncCtx.getContentResolver().delete(
                inSyncCtx.asSyncAdapter(ContentUris.withAppendedId(Tasks.CONTENT_URI, inTaskId)),
                null,
                null
            );
    }

    /**
     * Removes every task of the list, flagged or not.
     */
    public static final int deleteTasks(SyncInfo inSyncCtx, long inTaskListId) {
        return inSyncCtx.getContentResolver().delete(
                inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI),
                SQL_TASK_LIST_ID_EQUALS,
                new String[] { Long.toString(inTaskListId) }
            );
    }

    /**
     * The caller owns the returned cursor and must close it; it may be null.
     */
    public static final Cursor queryTasks(SyncInfo inSyncCtx, long inTaskListId, String[] inProjection) {
        Cursor aCursor = inSyncCtx.getContentResolver().query(
            inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI),
            inProjection,
            SQL_TASK_LIST_ID_EQUALS,
            new String[] {
                Long.toString(inTaskListId)
            },
            null
        );
        return aCursor;
    }

    public static final Cursor queryTasksBySyncId(SyncInfo inSyncCtx, long inTaskListId, String inSyncId, String[] inProjection) {
        Cursor aCursor = inSyncCtx.getContentResolver().query(
            inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI),
            inProjection,
            SQL_TASK_LIST_ID_EQUALS + " AND " + SQL_SYNC_ID_EQUALS,
            new String[] {
                Long.toString(inTaskListId),
                inSyncId
            },
            null
        );
        return aCursor;
    }

    /**
     * Queries the task-list join so tasks can be matched by tlAccountId across all lists of one
     * account; the projection must include taskListId for loadBySyncId to compare lists.
     */
    public static final Cursor queryTasksByAccountAndSyncId(SyncInfo inSyncCtx, long inAccId, String inSyncId, String[] inProjection) {
        Cursor aCursor = inSyncCtx.getContentResolver().query(
            inSyncCtx.asSyncAdapter(TaskListTasks.CONTENT_URI),
            inProjection,
            "tlAccountId = ?" + " AND " + SQL_SYNC_ID_EQUALS,
            new String[] {
                Long.toString(inAccId),
                inSyncId
            },
            null
        );
        return aCursor;
    }

    /**
     * Together with queryDirtyWithParentTasks this splits the rows of queryDirtyTasks by whether
     * parentTaskId is null.
     */
    public static Cursor queryDirtyTopParentTasks(SyncInfo inSyncCtx, long inTaskListId, String[] inProjection) {
        // Select tasks that do not have dependancies
        String[] aWhereArgs = new String[] {
            Long.toString(inTaskListId)
        };
        String aWhere = SQL_TASK_LIST_ID_EQUALS + " AND " + SQL_DIRTY + " AND parentTaskId IS NULL";
        Cursor aCursor = inSyncCtx.getContentResolver().query(
                inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI),
                inProjection,
                aWhere,
                aWhereArgs,
                null
                );
        return aCursor;
    }

    public static Cursor queryDirtyWithParentTasks(SyncInfo inSyncCtx, long inTaskListId, String[] inProjection) {
        // Select dirty tasks that have a parent task
        String[] aWhereArgs = new String[] {
            Long.toString(inTaskListId)
        };
        String aWhere = SQL_TASK_LIST_ID_EQUALS + " AND " + SQL_DIRTY + " AND parentTaskId NOT NULL";
        Cursor aCursor = inSyncCtx.getContentResolver().query(
                inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI),
                inProjection,
                aWhere,
                aWhereArgs,
                null
                );
        return aCursor;
    }

    public static Cursor queryDirtyTasks(SyncInfo inSyncCtx, long inTaskListId, String[] inProjection) {
        // Select all dirty tasks of the task list
        String[] aWhereArgs = new String[] {
            Long.toString(inTaskListId)
        };
        String aWhere = SQL_TASK_LIST_ID_EQUALS + " AND " + SQL_DIRTY;
        Cursor aCursor = inSyncCtx.getContentResolver().query(
                inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI),
                inProjection,
                aWhere,
                aWhereArgs,
                null
                );
        return aCursor;
    }

    public static Cursor queryNeverSyncTasks(SyncInfo inSyncCtx, long inTaskListId, String[] inProjection) {
        // Select tasks that have no sync_id and are in the task list
        String aWhere = SQL_SYNC_ID_NULL+" AND "+SQL_TASK_LIST_ID_EQUALS ;
        String[] aWhereArgs = new String[] { Long.toString(inTaskListId)};
        Cursor aCursor = inSyncCtx.getContentResolver().query(
            inSyncCtx.asSyncAdapter(Tasks.CONTENT_URI),
            inProjection,
            aWhere,
            aWhereArgs,
            null
        );
        return aCursor;
    }

    @Override
    protected Uri getBaseUri() {
        return Tasks.CONTENT_URI;
    }

    /**
     * Returns null when no row has that id; otherwise the list id and all loaded fields come from
     * the row.
     */
    static public DeviceTask findById(SyncInfo inSyncCtx, long inTaskId) {
        DeviceTask aTask = new DeviceTask(inSyncCtx);
        if(!aTask.loadById(inTaskId)) {
            aTask = null;
        }
        return aTask;
    }

    /**
     * Searches only within the given list and takes the first match.
     */
    static public DeviceTask findBySyncId(SyncInfo inSyncCtx, long inTaskListId, String inSyncId) {
        DeviceTask aTask = new DeviceTask(inSyncCtx, inTaskListId, inSyncId);
        if(!aTask.loadBySyncId(inSyncId)) {
            aTask = null;
        }
        return aTask;
    }

    /**
     * Uses the unique lookup, so duplicate rows for the sync id in that account may be deleted
     * even when the result is null.
     */
    static public DeviceTask findUniqueBySyncId(SyncInfo inSyncCtx, long inAccId, long inTaskListId, String inSyncId) {
        DeviceTask aTask = new DeviceTask(inSyncCtx, inTaskListId, inSyncId);
        if(!aTask.loadUniqueBySyncId(inAccId, inSyncId)) {
            aTask = null;
        }
        return aTask;
    }

    @Override
    public long appInsert() {
        // _rev is removed from the values, and the insert uses the plain URI, not the sync-adapter
        // form.
        ContentValues aCV = getInsertContentValues();
        aCV.remove("_rev");
        Uri aNewUri = syncInfo.getContentResolver().insert(Tasks.CONTENT_URI, aCV);
        // When the provider returns no URI the id is left as it was and that value is returned.
        if(aNewUri != null) {
            setId(ContentUris.parseId(aNewUri));
        }
        return getId();
    }

    public long appUpdate() {
        // Writes the full content without _rev, so the dirty counter is left alone, while syncTime
        // and the sync mark are still written.
        ContentValues aCV = getContentValues();
        aCV.remove("_rev");
        return rawUpdate(getIdUri(), aCV);
    }

    static public void dumpTaskList(ContentResolver inCR, long inTaskListId) {
        // A null projection returns every column; DatabaseUtils.dumpCursor logs the rows.
        Cursor aCursor = inCR.query(Tasks.CONTENT_URI, null, SQL_TASK_LIST_ID_EQUALS, new String[] {
            Long.toString(inTaskListId)
        }, null);
        DatabaseUtils.dumpCursor(aCursor);
        aCursor.close();
    }

    public JSONObject getJsonProperties() {
        JSONObject aRet;
        // Any exception while parsing gives a new empty object, so callers never receive null.
        try {
            aRet = new JSONObject(properties);
        } catch (Exception inEx) {
            aRet = new JSONObject();
        }
        return aRet;
    }

    public void setJsonProperties(JSONObject inJSPro) {
        properties = inJSPro.toString();
    }

    public void setJsonProperty(String inName, Object inJSNode) {
        // Read-modify-write on the whole JSON text; if the stored text is unparseable, it is
        // replaced by an object holding only what the helper adds.
        JSONObject aJSONObject = getJsonProperties();
        setJsonProperty(aJSONObject, inName, inJSNode);
        setJsonProperties(aJSONObject);
    }

    /**
     * Returns null when the text cannot be parsed or when the key is missing, since JSONObject.get
     * throws JSONException for an absent name.
     */
    public Object getJsonProperty(String inName) {
        JSONObject aJSONObject;
        try {
            aJSONObject = new JSONObject(properties);
        } catch (Exception e) {
            return null;
        }
        try {
            return aJSONObject.get(inName);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Writes only taskListId through the inherited update, moving the task to the list set on this
     * object.
     */
    public void updateTaskList() {
        ContentValues cv = new ContentValues();
        cv.put("taskListId", taskListId);
        this.update(cv);
    }
}
