/*
 * Keeps the SQLite schema for tasks, their instances, calendar event instances, task lists,
 * accounts and a globals table, and runs the inserts, queries, updates and deletes that callers
 * pick with an integer match code, with item codes taking a row id from the Uri. Creation,
 * downgrade and the stepwise upgrade build the tables plus delete triggers that cascade from
 * Accounts to TaskLists to Tasks to Instances. onOpen stores the opened database in the db field
 * and ensures a default account and default task lists, recording their ids in defaultAccountId
 * and defaultTaskListId. Methods that write through that field depend on the database having been
 * opened first.
 */
package app.tasks.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.agenda.SlotsAndDays;
import app.log.Logger;
import app.tasks.CalendarHelper;
import app.tasks.EventIndex;

/**
 * SQLite helper for the Tasks, Instances, EventInstances, TaskLists, Accounts and Globals tables.
 */

public final class TasksDatabaseHelper
        extends SQLiteOpenHelper {

    /**
     * Every verbose log call in this class checks this tag first, so SQL text and values are only
     * turned into strings when that level is enabled.
     */
    public static final String TAG = Logger.registerTag("TasksDatabase");

    /**
     * onUpgrade walks oldVersion up one block at a time and must end exactly at this number,
     * otherwise it throws and resets the database, so raising it needs a matching block in
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 26;

    private static final String DATABASE_NAME = "tasks_data";

    /**
     * Each fragment starts with a space so it can be appended straight after a column name, e.g.
     * "tlSyncing" + TYPE_INTEGER gives "tlSyncing integer".
     */
    private static final String TYPE_TEXT = " text";
    private static final String TYPE_INTEGER = " integer";
    private static final String DEFAULT = " DEFAULT ";
    private static final String NOT_NULL_POSTFIX = " NOT NULL";

    /**
     * Column definitions shared by the create statements and the upgrade steps.
     */
    public static final String AC_VERSION = integerColumn("acVersion");
    /**
     * Text columns like this one carry no constraint, so rows that exist when ALTER TABLE adds
     * them get NULL, while the integerColumn ones get 0.
     */
    public static final String AC_SYNC_STATUS = "acSyncStatus" + TYPE_TEXT;
    public static final String AC_SYNC_PROPERTIES = "acSyncProperties" + TYPE_TEXT;

    public static final String TL_VERSION = integerColumn("tlVersion");
    public static final String TL_SYNC_STATUS = "tlSyncStatus" + TYPE_TEXT;
    public static final String TL_SYNC_PROPERTIES = "tlSyncProperties" + TYPE_TEXT;
    public static final String TL_SYNCING = "tlSyncing" + TYPE_INTEGER;
    public static final String TL_PARENT_ID = "tlParentId" + TYPE_INTEGER;
    public static final String TL_PARENT_SYNC_ID = "tlParentSyncId" + TYPE_TEXT;
    /**
     * Expands to "tlType text NOT NULL DEFAULT tasklist"; SQLite only lets ALTER TABLE add a NOT
     * NULL column that has a non-null default, which is what lets addSyncColumns add this one to
     * an existing table.
     */
    public static final String TL_TYPE = "tlType" + TYPE_TEXT + NOT_NULL_POSTFIX
            + DEFAULT + "tasklist";
    public static final String TL_ACCOUNT_TAG = "tlAccountTag" + TYPE_TEXT;
    /**
     * tlWorkHours is not part of addSyncColumns; onUpgrade adds it in its own block from version
     * 25, and ensureDefaultTaskLists fills it with a JSON schedule.
     */
    public static final String TL_WORK_HOURS = "tlWorkHours" + TYPE_TEXT;

    /**
     * Task-level counterparts of the list and account sync columns; integerColumn gives VERSION
     * the form "version integer NOT NULL DEFAULT 0".
     */
    public static final String VERSION = integerColumn("version");
    public static final String SYNC_STATUS = "syncStatus" + TYPE_TEXT;
    public static final String SYNC_PROPERTIES = "syncProperties" + TYPE_TEXT;
    public static final String PARENT_TASK_SYNC_ID = "parentTaskSyncId" + TYPE_TEXT;
    public static final String REPEAT = "repeat" + TYPE_TEXT;
    public static final String REPEAT_TASK_ID = "repeatTaskId" + TYPE_INTEGER;
    public static final String REPEAT_TASK_SYNC_ID = "repeatTaskSyncId"
            + TYPE_INTEGER;
    /**
     * JSON_ACTION and JSON_SUBTASKS are added by separate onUpgrade blocks (from 22 and from 24)
     * rather than by addSyncColumns.
     */
    public static final String JSON_ACTION = "jsonAction" + TYPE_INTEGER;
    public static final String JSON_SUBTASKS = "jsonSubtasks" + TYPE_INTEGER;

    /**
     * Used both by createTables and by migrateAccounts, which drops and recreates the table; in
     * both places the Accounts_TaskLists_delete trigger that follows keys on _acId.
     */
    public static final String CREATE_ACCOUNTS_TABLE = "CREATE TABLE Accounts ("
            + "_acId integer PRIMARY KEY AUTOINCREMENT"
            + ", acName text"
            + ", acType text"
            + ", acSynced integer not null default 0"
            + ", acSyncable integer not null default 0"
            + ", acSyncData1 text"
            + ", acSyncData2 text"
            + ", acSyncData3 text"
            + ", acSyncData4 text"
            + ", acSyncId text"
            + ", acSyncTime integer not null default 0"
            + ", acSyncAdapterPackageName text"
            + ", " + AC_VERSION
            + ", " + AC_SYNC_STATUS
            + ", " + AC_SYNC_PROPERTIES
            + ");";

    /**
     * Used for the string resources in ensureDefaultTaskLists; the account cleanup methods take
     * their own Context argument instead.
     */
    public final Context context;

    /**
     * tlAccountId links each list to Accounts._acId and is what the account joins and the account
     * delete trigger go through; the tlAccountName and tlAccountType columns that migrateTaskLists
     * creates are absent from this schema.
     */
    public static final String CREATE_TASK_LISTS_TABLE = "CREATE TABLE TaskLists ("
            + "_tlId integer PRIMARY KEY AUTOINCREMENT"
            + ", tlName text"
            + ", tlDisplayName text"
            + ", tlAccessLevel integer not null default 0"
            + ", tlVisible integer not null default 1"
            + ", tlSynced integer not null default 0"
            + ", tlProperties text"
            + ", tlSyncId text"
            + ", tlSyncData1 text"
            + ", tlSyncData2 text"
            + ", tlSyncData3 text"
            + ", tlSyncData4 text"
            + ", tlSyncTime integer not null default 0"
            + ", tlRev integer NOT NULL DEFAULT 0"
            + ", tlDeleted integer NOT NULL DEFAULT 0"
            + ", tlAccountId integer"
            + ", tlColor integer"
            + ", " + TL_VERSION
            + ", " + TL_SYNC_STATUS
            + ", " + TL_SYNC_PROPERTIES
            + ", " + TL_SYNCING
            + ", " + TL_PARENT_ID
            + ", " + TL_PARENT_SYNC_ID
            + ", " + TL_TYPE
            + ", " + TL_ACCOUNT_TAG
            + ", " + TL_WORK_HOURS
            + ");";

    /**
     * Gap between the orders of neighbouring tasks when a task is moved.
     */
    public static final long ORDER_STEP = 1000;

    /**
     * taskOrder and taskListId are NOT NULL without defaults, so insertRow fills both when a
     * caller leaves them out; every insert here also fires tasks_insert, which adds the matching
     * Instances row.
     */
    public static final String CREATE_TASKS_TABLE = "CREATE TABLE Tasks (" +
            "_id integer PRIMARY KEY AUTOINCREMENT" +
            ", title text" +
            ", description text" +
            ", dateBegin integer" +
            ", dateDue integer" +
            ", taskOrder integer NOT NULL" +
            ", duration integer" +
            ", status integer NOT NULL DEFAULT 0" +
            ", inCalendar integer NOT NULL DEFAULT 0" +
            ", debriefingStatus integer NOT NULL DEFAULT 0" +
            ", dateDone integer" +
            ", taskListId integer not null" +
            ", properties text" +
            ", syncId text" +
            ", syncData1 text" +
            ", syncData2 text" +
            ", syncData3 text" +
            ", syncData4 text" +
            ", lateOffset integer" +
            ", syncTime integer not null default 0" +
            ", _rev integer NOT NULL DEFAULT 0" +
            ", deleted integer NOT NULL DEFAULT 0" +
            ", syncing integer" +
            ", " + VERSION +
            ", " + SYNC_STATUS +
            ", " + SYNC_PROPERTIES +
            ", " + PARENT_TASK_SYNC_ID +
            ", " + REPEAT +
            ", " + REPEAT_TASK_ID +
            ", " + REPEAT_TASK_SYNC_ID +
            ", " + JSON_ACTION +
            ", " + JSON_SUBTASKS +
            ");";

    /**
     * Mixes Tasks columns with Instances columns (tiDateStart, tiDateEnd, _instanceId), so it only
     * fits a query over a join of both tables, such as match 20 in queryTasks.
     */
    public static final String[] PARENT_TASK_PROJECTION =
            new String[] { "_id", "dateBegin", "dateDue", "duration", "taskOrder",
                           "tiDateStart", "tiDateEnd", "taskListId", "_instanceId" };

    /**
     * Set in onOpen and null before the first open; updateTaskOrder, getTaskValues, updateByType,
     * updateUri and the account cleanup methods use it directly instead of calling
     * getWritableDatabase.
     */
    public SQLiteDatabase db;

    /**
     * Written by ensureDefaultTaskLists and ensureDefaultAccount on each open and 0 until then;
     * insertRow falls back to defaultTaskListId for a task inserted without a list when not
     * syncing.
     */
    public long              defaultTaskListId = 0;
    public long              defaultAccountId = 0;

    public TasksDatabaseHelper(final Context context) {
        // SQLiteOpenHelper opens lazily, so onCreate or onUpgrade and then onOpen run on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static void addColumn(SQLiteDatabase db, String table, String name) {
        // A failing ALTER, for example because the column already exists after a reset built the
        // full schema, is printed and swallowed so the surrounding upgrade goes on; execSql still
        // logs the statement first.
        try {
            execSql(db, "ALTER TABLE " + table + " ADD COLUMN " + name);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the sync columns one ALTER at a time; since each goes through addColumn, a column
     * already present is skipped with a printed error instead of failing the whole set, and the
     * NOT NULL integer ones rely on DEFAULT 0 so existing rows stay valid.
     */
    public static void addSyncColumns(SQLiteDatabase db) {
        TasksDatabaseHelper.addColumn(db, "Accounts", AC_VERSION);
        TasksDatabaseHelper.addColumn(db, "Accounts", AC_SYNC_STATUS);
        TasksDatabaseHelper.addColumn(db, "Accounts", AC_SYNC_PROPERTIES);
        TasksDatabaseHelper.addColumn(db, "TaskLists", TL_VERSION);
        TasksDatabaseHelper.addColumn(db, "TaskLists", TL_SYNC_STATUS);
        TasksDatabaseHelper.addColumn(db, "TaskLists", TL_SYNC_PROPERTIES);
        TasksDatabaseHelper.addColumn(db, "TaskLists", TL_SYNCING);
        TasksDatabaseHelper.addColumn(db, "TaskLists", TL_PARENT_ID);
        TasksDatabaseHelper.addColumn(db, "TaskLists", TL_PARENT_SYNC_ID);
        TasksDatabaseHelper.addColumn(db, "TaskLists", TL_TYPE);
        TasksDatabaseHelper.addColumn(db, "TaskLists", TL_ACCOUNT_TAG);
        TasksDatabaseHelper.addColumn(db, "Tasks", VERSION);
        TasksDatabaseHelper.addColumn(db, "Tasks", SYNC_STATUS);
        TasksDatabaseHelper.addColumn(db, "Tasks", SYNC_PROPERTIES);
        TasksDatabaseHelper.addColumn(db, "Tasks", PARENT_TASK_SYNC_ID);
        TasksDatabaseHelper.addColumn(db, "Tasks", REPEAT);
        TasksDatabaseHelper.addColumn(db, "Tasks", REPEAT_TASK_ID);
        TasksDatabaseHelper.addColumn(db, "Tasks", REPEAT_TASK_SYNC_ID);
    }

    /**
     * E.g. dropTableSql("Tasks") gives "DROP TABLE IF EXISTS Tasks;", so dropping a table that is
     * not there is not an error.
     */
    public static String dropTableSql(String table) {
        return "DROP TABLE IF EXISTS " + table + ";";
    }

    /**
     * With IF EXISTS this also works on a partly built schema, which resetDatabase and onDowngrade
     * rely on before calling createTables; SQLite drops a table's triggers and indexes along with
     * it.
     */
    public static void dropAllTables(SQLiteDatabase db) {
        execSql(db, dropTableSql("Instances"));
        execSql(db, dropTableSql("Tasks"));
        execSql(db, dropTableSql("EventInstances"));
        execSql(db, dropTableSql("TaskLists"));
        execSql(db, dropTableSql("Accounts"));
        execSql(db, dropTableSql("Globals"));
    }

    public static void createTaskIndex(SQLiteDatabase db) {
        // The index name is fixed and has no IF NOT EXISTS, so a second call on the same database
        // throws; createTables and migrateTaskLists each call it once after the Tasks table has
        // its taskListId column.
        execSql(db, "CREATE INDEX Tasks_taskListId ON Tasks (taskListId);");
    }

    public static void deleteRows(SQLiteDatabase db, String table, String selection,
            String[] selectionArgs) {
        // Unlike deleteFromTable, this works on the database it is handed and drops the row count
        // after logging it; the migration and default-account code call it with the database given
        // to onUpgrade or onOpen.
        int n = db.delete(table, selection, selectionArgs);
        if (Logger.isLoggable(TAG, Log.VERBOSE)) {
            String log = "delete sql " + n + " - selection: " + selection + " selectionArgs: " +
                    Arrays.toString(selectionArgs);
            Logger.log(Log.VERBOSE, TAG, log);
        }
    }

    public static void execSql(SQLiteDatabase db, String sql) {
        if (Logger.isLoggable(TAG, Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, TAG, sql);
        }
        // The statement is logged before it runs, so a failing one still appears in the verbose
        // log; an SQLException from execSQL reaches the caller.
        db.execSQL(sql);
    }

    public static final String integerColumn(String name) {
        // E.g. integerColumn("tlVersion") yields "tlVersion integer NOT NULL DEFAULT 0", with the
        // int 0 appended as text.
        return name + TYPE_INTEGER + NOT_NULL_POSTFIX + DEFAULT + 0;
    }

    public static Cursor queryWithLog(SQLiteDatabase db, SQLiteQueryBuilder qb, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        if (Logger.isLoggable(TAG, Log.VERBOSE)) {
            // buildQuery is used only to put the SQL text in the log; the query itself passes null
            // groupBy, having and limit, matching what is logged.
            String log =
                    "query sql - projection: " + Arrays.toString(projection) + " selection: " +
                            selection +
                            " selectionArgs: " + Arrays.toString(selectionArgs) + " sortOrder: " +
                            sortOrder + " groupBy: " + null + " limit: " + null + " qb: " +
                            qb.buildQuery(projection, selection, null, null, sortOrder, null);
            Logger.log(Log.VERBOSE, TAG, log);
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder,
                null);
    }

    public static int updateRows(SQLiteDatabase db, String table, ContentValues values,
            String selection, String[] selectionArgs) {
        // Returns the count from SQLiteDatabase.update; the values are logged only when verbose
        // logging is on and values is not null.
        int n = db.update(table, values, selection, selectionArgs);

        if (Logger.isLoggable(TAG, Log.VERBOSE)) {
            String logString = "update sql " + n + " - selection: " + selection +
                    " selectionArgs: " + Arrays.toString(selectionArgs);
            Logger.log(Log.VERBOSE, TAG, logString);
            if (values != null) {
                logString = "update values: " + values.toString();
                Logger.log(Log.VERBOSE, TAG, logString);
            }
        }
        return n;
    }

    /**
     * Create default task list for existing records in database - use to explicitly populate
     * default list.
     */
    public static void migrateTaskLists(SQLiteDatabase db) {
        // Create the task lists table
        execSql(db, "CREATE TABLE TaskLists (_tlId integer PRIMARY KEY AUTOINCREMENT" +
                ", tlName text" +
                ", tlDisplayName text" +
                ", tlAccountName text" +
                ", tlAccountType text" +
                ", tlAccessLevel integer not null default 0" +
                ", tlVisible" +
                " integer not null default 1" +
                ", tlSynced" +
                " integer not null default 0" +
                ", tlProperties text" +
                ", tlSyncId text" +
                ", tlSyncData1 text" +
                ", tlSyncData2 text" +
                ", tlSyncData3 text" +
                ", tlSyncData4 text" +
                ", tlSyncTime integer not null default 0" +
                ", tlRev integer NOT NULL DEFAULT 0" +
                ", tlDeleted integer NOT NULL DEFAULT 0" +
                ");");

        // Delete the referenced tasks before TaskList row is deleted:
        execSql(db, "CREATE TRIGGER TaskLists_Tasks_delete " +
                "DELETE ON TaskLists " +
                "BEGIN " +
                "DELETE FROM Tasks " +
                "WHERE taskListId = old._tlId;" +
                "END"
        );

        // Create new columns on existing Tasks table
        execSql(db, "ALTER TABLE Tasks ADD COLUMN taskListId" +
                " integer not null default 0;");
        // taskListId above is added NOT NULL with default 0 so existing tasks stay valid until the
        // update at the end gives them their list; the columns here are nullable text or an
        // integer with a default.
        execSql(db, "ALTER TABLE Tasks ADD COLUMN properties text;");
        execSql(db, "ALTER TABLE Tasks ADD COLUMN syncId text;");
        execSql(db, "ALTER TABLE Tasks ADD COLUMN syncData1 text;");
        execSql(db, "ALTER TABLE Tasks ADD COLUMN syncData2 text;");
        execSql(db, "ALTER TABLE Tasks ADD COLUMN syncData3 text;");
        execSql(db, "ALTER TABLE Tasks ADD COLUMN syncData4 text;");
        execSql(db, "ALTER TABLE Tasks ADD COLUMN syncTime integer not null default 0;");

        // The index is created only after taskListId exists, since it is built on that column.
        createTaskIndex(db);

        String[] projection = new String[] { "_tlId", };
        String selection = "tlAccountType = ?";
        String[] selectionArgs = new String[] { "default", };

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("TaskLists");
        Cursor c = queryWithLog(db, qb, projection, selection, selectionArgs, null);
        long defaultTaskList;
        // With several default lists the first row's id wins; each later list has its tasks moved
        // before the list is deleted, because deleting a TaskLists row fires
        // TaskLists_Tasks_delete and would remove tasks still pointing at it. E.g. defaults 4 and
        // 9: tasks of list 9 get taskListId 4, then list 9 is deleted and its trigger finds no
        // tasks.
        if (c.getCount() > 0) {
            // There should be only one default task list - migrate every
            // default task to the first default task list (if multiple). Then
            // delete the others from TaskLists.

            c.moveToFirst();
            defaultTaskList = c.getLong(0);

            while (c.moveToNext()) {
                // Alter all Tasks with taskListId to the one default
                // and delete all other default task lists.
                selection = "taskListId = ?";
                selectionArgs = new String[] { String.valueOf(c.getLong(0)), };
                ContentValues cv = new ContentValues();
                cv.put("taskListId", defaultTaskList);
                updateRows(db, "Tasks", cv, selection, selectionArgs);
                // Now delete this default TaskList from table
                selection = "_tlId= ?";
                // selectionArgs still holds the duplicate list's id set for the update, so the
                // same argument serves the delete.
                deleteRows(db, "TaskLists", selection, selectionArgs);
            }
        } else {
            // No default - create it
            ContentValues cv = new ContentValues();
            cv.put("tlVisible", 1);
            cv.put("tlSynced", 0);
            cv.put("tlAccountType", "default");
            cv.put("tlAccessLevel", 500);
            // The 'default' account type is what the query above looks for; insertOrThrow raises
            // on failure instead of returning -1.
            defaultTaskList = db.insertOrThrow("TaskLists", null, cv);
        }
        c.close();

        // All tasks gets assigned to one new taskListId.
        ContentValues cv = new ContentValues();
        cv.put("taskListId", defaultTaskList);
        // A null selection makes the update cover every row, including tasks that still hold the
        // column default 0.
        updateRows(db, "Tasks", cv, null, null);
    }

    /**
     * Upgrade step from version 14: gives task lists an account id, rebuilds Accounts with the
     * current schema and ties the legacy default lists to a new default account. Old Accounts rows
     * are lost by the drop, and every list not assigned to the new default account is deleted,
     * which through TaskLists_Tasks_delete also deletes its tasks.
     */
    public final void migrateAccounts(final SQLiteDatabase db) {
        // Add tlAccountId to table
        try {
            // An ALTER failure here, such as the column already existing, is only printed and the
            // migration continues.
            execSql(db, "ALTER TABLE TaskLists ADD COLUMN tlAccountId integer;");
        } catch (SQLException e2) {
            e2.printStackTrace();
        }

        // Drop and create table
        execSql(db, dropTableSql("Accounts"));
        // Drop then create gives Accounts the current columns whatever its earlier shape; since
        // CREATE_ACCOUNTS_TABLE already holds the sync columns, addSyncColumns later finds them
        // present and addColumn swallows those errors.
        execSql(db, CREATE_ACCOUNTS_TABLE);


        // Delete the task lists referenced in this table before an account is deleted.
        execSql(db, "CREATE TRIGGER Accounts_TaskLists_delete " +
                "DELETE ON Accounts " +
                "BEGIN " +
                "DELETE FROM TaskLists " +
                "WHERE tlAccountId = old._acId;" +
                "END"
        );

        // Pick up the first default account as the Default Account

        final long defaultAccount = ensureDefaultAccount(db);

        // Picks lists still marked with the legacy 'default' type and no account name, points them
        // at the new default account and clears both legacy columns, so the delete below keeps
        // them.
        ContentValues cv = new ContentValues();
        cv.putNull("tlAccountName");
        cv.putNull("tlAccountType");
        cv.put("tlAccountId", defaultAccount);
        final String whereClause = "tlAccountType = ? AND " +
                "tlAccountName IS NULL";
        updateRows(db, "TaskLists", cv, whereClause, new String[] { "default" });

        // Both tests are needed: tlAccountId != ? yields NULL rather than true for rows whose
        // tlAccountId is NULL, so those would survive without IS NULL. E.g. with default account
        // 1, lists with tlAccountId 2 or NULL are deleted along with their tasks.
        deleteRows(db, "TaskLists", "tlAccountId != ? OR " +
                "tlAccountId IS NULL",
                new String[] { Long.toString(defaultAccount) });
    }

    /**
     * Called by onUpgrade for versions below 7 and whenever an upgrade block throws; all data is
     * lost.
     */
    public final void resetDatabase(SQLiteDatabase db) {
        Logger.log(Log.WARN, TAG, "Removing everything");
        dropAllTables(db);
        createTables(db);
    }

    /**
     * Builds the current schema from scratch and cannot be re-run on a populated database: the
     * CREATE TABLE, CREATE INDEX and CREATE TRIGGER statements have no IF NOT EXISTS, so it
     * follows dropAllTables or runs on an empty database as in onCreate.
     */
    public final void createTables(SQLiteDatabase db) {
        //create the tasks table
        execSql(db, CREATE_TASKS_TABLE);
        // Indexes the column that the TaskLists_Tasks_delete trigger deletes by and that the list
        // joins match on.
        createTaskIndex(db);

        //create the instance table
        execSql(db, "CREATE TABLE Instances (" +
                "_instanceId integer PRIMARY KEY AUTOINCREMENT" +
                ", instanceTaskId integer NOT NULL," +
                "tiRevision integer NOT NULL DEFAULT 0" +
                ", tiDateStart integer" +
                ", tiDateEnd integer" +
                ");");
        // Indexes instanceTaskId, the column tasks_cleanup_delete deletes by and the joins with
        // Tasks match on.
        execSql(db, "CREATE INDEX instances_taskId_index ON Instances" +
                " (instanceTaskId);");

        //add the trigger that deletes the instances when a task is deleted
        execSql(db, "CREATE TRIGGER tasks_cleanup_delete " +
                "DELETE ON Tasks " +
                "BEGIN " +
                "DELETE FROM Instances " +
                "WHERE instanceTaskId=old._id;" +
                "END"
        );

        // add the trigger that create the instance when a task is created
        execSql(db, "CREATE TRIGGER tasks_insert AFTER INSERT ON Tasks " +
                "BEGIN " +
                "INSERT INTO Instances (instanceTaskId) VALUES (new._id); " +
                "END"
        );

        //create the calendar events table
        execSql(db, "CREATE TABLE EventInstances (_id integer PRIMARY KEY AUTOINCREMENT" +
                ", eventId integer NOT NULL" +
                ",eventInstanceId integer NOT NULL" +
                ",debriefingStatus integer NOT NULL DEFAULT 0" +
                ", eventInstanceStartDay integer NOT NULL DEFAULT 0" +
                ");");
        // Make it easier to retrieve based on the calendar id
        execSql(db, "CREATE UNIQUE INDEX EventInstances_calendar_event_index ON " +
                "EventInstances (eventId,eventInstanceId);");

        // Create task lists
        execSql(db, CREATE_TASK_LISTS_TABLE);

        // Delete the referenced tasks before TaskList row is deleted:
        execSql(db, "CREATE TRIGGER TaskLists_Tasks_delete " +
                "DELETE ON TaskLists " +
                "BEGIN " +
                "DELETE FROM Tasks " +
                "WHERE taskListId = old._tlId;" +
                "END"
        );

        // Accounts
        execSql(db, dropTableSql("Accounts"));
        // Together with TaskLists_Tasks_delete and tasks_cleanup_delete, the trigger below makes
        // deleting an account remove its lists, their tasks and those tasks' Instances rows.
        execSql(db, CREATE_ACCOUNTS_TABLE);

        // Delete the referenced task lists before an account is deleted:
        execSql(db, "CREATE TRIGGER Accounts_TaskLists_delete " +
                "DELETE ON Accounts " +
                "BEGIN " +
                "DELETE FROM TaskLists " +
                "WHERE tlAccountId = old._acId;" +
                "END"
        );

        // Global table
        execSql(db, "CREATE TABLE Globals (_id integer PRIMARY KEY" +
                ", data1 text" +
                ", data2 text" +
                ", data3 text" +
                ", data4 text" +
                ", intData1 integer" +
                ", intData2 integer" +
                ", intData3 integer" +
                ", intDdata4 integer" +
                ", syncData1 text" +
                ", syncData2 text" +
                ", syncData3 text" +
                ", syncData4 text" +
                ", _rev integer NOT NULL DEFAULT 0" +
                ", deleted integer NOT NULL DEFAULT 0" +
                ");");

    }

    /**
     * Maps a match code to a table and, for item codes, narrows the caller's selection to the id
     * in the Uri. With an empty selection the id is bound as an argument; otherwise it is appended
     * as a literal so the caller's placeholders and selectionArgs still line up. E.g. "status = ?"
     * with args ["1"] and a Uri ending in 12 gives "(status = ?) and _id=12" with args ["1"].
     */
    public final int deleteByUri(Uri uri, int match, String selection, String[] selectionArgs) {
        long id;
        switch (match) {
            case 51: // task list item
                // ContentUris.parseId reads the last path segment as a long and throws
                // NumberFormatException when it is not one.
                id = ContentUris.parseId(uri);
                final String newSelection;
                String[] newSelectionArgs;
                if (TextUtils.isEmpty(selection)) {
                    // Reprocess the rest of the selection to use "id" instead of "rowId".
                    newSelection = "_tlId= ?";
                    newSelectionArgs = new String[] { String.valueOf(id) };
                } else {
                    newSelection = "(" + selection + ") and _tlId=" + id;
                    newSelectionArgs = selectionArgs;
                }
                // Deleting a list fires TaskLists_Tasks_delete, so its tasks go too; SQLite counts
                // only the rows the statement itself deletes, so the returned number excludes
                // them.
                return deleteFromTable("TaskLists", newSelection, newSelectionArgs);

            case 50: // task lists
                return deleteFromTable("TaskLists", selection, selectionArgs);

            case 1: // tasks
                return deleteFromTable("Tasks", selection, selectionArgs);

            case 2: // task item
                id = ContentUris.parseId(uri);
                if (TextUtils.isEmpty(selection)) {
                    // Reprocess the rest of the selection to use "id" instead of "rowId".
                    selection = "_id= ?";
                    selectionArgs = new String[] { String.valueOf(id) };
                } else {
                    selection = "(" + selection + ") and _id=" + id;
                }
                return deleteFromTable("Tasks", selection, selectionArgs);
            case 40: // event instances
                return deleteFromTable("EventInstances", selection, selectionArgs);

            case 41: // event instance item
                // Here the id is not parsed: the last path segment is quoted by sqlEscapeString,
                // so a segment 5 becomes '5' in the SQL, and String.valueOf turns a missing
                // segment into the text null.
                String pathSegment = DatabaseUtils.sqlEscapeString(
                        String.valueOf(uri.getLastPathSegment()));
                if (TextUtils.isEmpty(selection)) {
                    // No arg for item
                    selection = "_id=" + pathSegment;
                    selectionArgs = null;
                } else {
                    selection = "(" + selection + ") and _id=" +
                            pathSegment;
                }
                return deleteFromTable("EventInstances", selection, selectionArgs);

            case 70: // accounts
                return deleteFromTable("Accounts", selection, selectionArgs);

            case 71: // account item
                id = ContentUris.parseId(uri);
                if (TextUtils.isEmpty(selection)) {
                    // Reprocess the rest of the selection to use "id" instead of "rowId".
                    selection = "_acId= ?";
                    selectionArgs = new String[] { String.valueOf(id) };
                } else {
                    selection = "(" + selection + ") and _acId=" + id;
                }
                // Deleting accounts fires Accounts_TaskLists_delete, which removes their task
                // lists and, through the next trigger, those lists' tasks.
                return deleteFromTable("Accounts", selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
        }
    }

    public final int deleteFromTable(String table, String selection, String[] selectionArgs) {
        // Gets the database through getWritableDatabase rather than the db field, so it works
        // before onOpen has stored it; the open, with onOpen, happens inside that call.
        int deletedRows = getWritableDatabase().delete(table, selection, selectionArgs);
        if (Logger.isLoggable(TAG, Log.VERBOSE)) {
            String logString = "DELETE " + deletedRows + " FROM " + table + " selection: " +
                    selection + " selectionArgs: " + Arrays.toString(selectionArgs);
            Logger.log(Log.VERBOSE, TAG, logString);
        }
        return deletedRows;
    }

    /**
     * Ensure the default task list is in the database.
     */
    public final void ensureDefaultTaskLists(SQLiteDatabase db) {
        // Must run first, because the list lookup and both inserts below use the defaultAccountId
        // it sets.
        ensureDefaultAccount(db);

        String[] projection = new String[] { "_tlId", };
        String selection = "tlAccountId = ?";
        String[] selectionArgs = new String[] { String.valueOf(defaultAccountId), };

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("TaskLists");
        Cursor c = queryWithLog(db, qb, projection, selection, selectionArgs, null);

        // Any list of the default account counts; the query has no ordering, so defaultTaskListId
        // is whichever of its lists comes back first.
        if (c.getCount() > 0) {
            c.moveToFirst();
            defaultTaskListId = c.getLong(0);
        } else {
            // No default - create it
            ContentValues cv = new ContentValues();
            cv.put("tlVisible", 1);
            cv.put("tlSynced", 0);
            cv.put("tlAccountId", defaultAccountId);
            cv.put("tlAccessLevel", 500);
            cv.put("tlName",
                    context.getString(R.string.tasks_task_list_default_name));
            cv.put("tlDisplayName",
                    context.getString(R.string.tasks_task_list_default_name));
            // The schedule from CalendarHelper is wrapped in SlotsAndDays and stored as the JSON
            // text that toJson() returns.
            EventIndex workSchedule = CalendarHelper.createWorkSchedule();
            SlotsAndDays slotsAndDaysWork = new SlotsAndDays(workSchedule);
            cv.put("tlWorkHours",
                    slotsAndDaysWork.toJson().toString());
            // Only this insert's id is stored in defaultTaskListId; the off-hours list below is
            // not assigned to any field.
            defaultTaskListId = db.insertOrThrow("TaskLists", null, cv);

            // also store a secondary task list for off-hours tasks
            cv = new ContentValues();
            cv.put("tlVisible", 1);
            cv.put("tlSynced", 0);
            cv.put("tlAccountId", defaultAccountId);
            cv.put("tlAccessLevel", 500);
            cv.put("tlName",
                    context.getString(R.string.tasks_task_list_default_after_hours_name));
            cv.put("tlDisplayName",
                    context.getString(R.string.tasks_task_list_default_after_hours_name));
            // Only the off-hours list gets a tlColor; the default list leaves the column NULL.
            cv.put("tlColor", 9L);
            EventIndex offHoursSchedule = CalendarHelper.createOffHoursSchedule();
            SlotsAndDays slotsAndDaysOffHours = new SlotsAndDays(offHoursSchedule);
            cv.put("tlWorkHours",
                    slotsAndDaysOffHours.toJson().toString());
            // Both lists are created only when the default account has no list at all, so if just
            // one of them is later deleted, it is not recreated.
            db.insertOrThrow("TaskLists", null, cv);
        }
        c.close();
    }

    /**
     * Finds accounts with acType 'default', keeps the first and merges any others into it, or
     * creates one; the id is stored in defaultAccountId and returned. It runs on every open
     * through ensureDefaultTaskLists and once from migrateAccounts.
     */
    public final long ensureDefaultAccount(final SQLiteDatabase db) {
        String[] projection = new String[] { "_acId", };
        String selection = "acType = ?";
        String[] selectionArgs = new String[] { "default", };

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Accounts");
        Cursor c = queryWithLog(db, qb, projection, selection, selectionArgs, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            defaultAccountId = c.getLong(0);
            // Lists are moved before their account is deleted because deleting an Accounts row
            // fires Accounts_TaskLists_delete. E.g. defaults 3 and 7: lists of 7 get tlAccountId
            // 3, then account 7 is deleted and its trigger finds no lists left.
            while (c.moveToNext()) {
                // Reassign all task list to the first default account and delete all others.
                // Alter all task lists and make their AccountId to the one default
                // and delete all other default accounts.
                selection = "tlAccountId = ?";
                selectionArgs = new String[] { String.valueOf(c.getLong(0)), };
                ContentValues cv = new ContentValues();
                cv.put("tlAccountId", defaultAccountId);
                updateRows(db, "TaskLists", cv, selection, selectionArgs);
                // Now delete this default account from table
                selection = "_acId= ?";
                deleteRows(db, "Accounts", selection, selectionArgs);
            }
        } else {
            // No default account - create one
            ContentValues cv = new ContentValues();
            cv.put("acSynced", 0);
            cv.put("acType", "default");
            // With acSyncable left at its default 0, the account joins in queryTasks,
            // getTaskValues and updateUri, which accept acSyncable=0, include this account's
            // lists.
            defaultAccountId = db.insertOrThrow("Accounts", null, cv);
        }
        c.close();
        return defaultAccountId;
    }

    /**
     * Fills the defaults that the Tasks schema and the calendar ordering need, then inserts; in
     * the tasks case a constraint failure is logged and -1 returned, while the other cases let
     * insertOrThrow's exception through. With doSync true the caller must give taskListId and gets
     * _rev 0 by default; with false _rev defaults to 1 and the list to defaultTaskListId.
     */
    public final long insertRow(Uri uri, int match, ContentValues values, boolean doSync) {
        if (Logger.isLoggable(TAG, Log.VERBOSE)) {
            String logString = "insertInTransaction: " + uri;
            Logger.log(Log.VERBOSE, TAG, logString);

            logString = values.toString();
            Logger.log(Log.VERBOSE, TAG, logString);
        }
        final SQLiteDatabase db = getWritableDatabase();
        switch (match) {
            case 1: // tasks
                try {
                    //Insert into db
                    if (!values.containsKey("_rev")) {
                        if (!doSync) {
                            values.put("_rev", 1L);
                        } else {
                            values.put("_rev", 0L);
                        }
                    }
                    if (!values.containsKey("taskListId")) {
                        if (doSync) {
                            throw new IllegalArgumentException("taskListId must be set when " +
                                    "inserting a task");
                        }
                        values.put("taskListId", defaultTaskListId);
                    }

                    // getAsLong returns null for a missing value, so startMillis and duration may
                    // be null below.
                    Long startMillis = values.getAsLong("dateBegin");
                    Long duration = values.getAsLong("duration");

                    if (!values.containsKey("taskOrder")) {
                        // Without a given order a task sorts by its start time, e.g. dateBegin
                        // 5000 gives taskOrder 5000; a task with no start gets -1, placing it
                        // ahead of any task with a non-negative start in the taskOrder ASC sort.
                        values.put("taskOrder", startMillis == null ? -1L : startMillis);
                    }

                    // The calendar flag is only derived when absent. E.g. a duration of two hours
                    // (7,200,000 ms, above AlarmManager.INTERVAL_HOUR of 3,600,000) sets
                    // inCalendar 1 even with no start or due date; exactly one hour does not, and
                    // the column then takes its default 0.
                    if ( !values.containsKey("inCalendar") ) {
                        //cases in which we need to insert it in the calendar
                        //--The task has a start date
                        //--The task has a due date or has a 'long' duration
                        if ( startMillis != null ||
                                values.containsKey("dateDue") ||
                                (duration != null && duration > AlarmManager.INTERVAL_HOUR) ) {
                            values.put("inCalendar", 1);
                        }
                    }
                    return db.insertOrThrow("Tasks", null, values);
                } catch (SQLiteConstraintException e) {
                    // Only the first missing field in this chain is reported, and the checks see
                    // the values after the defaults above were filled in, so taskOrder and _rev
                    // are normally present here.
                    if (values.get("dateBegin") == null) {
                        Logger.log(Log.WARN, TAG, "Missing DATE_BEGIN");
                    } else if (values.get("taskOrder") == null) {
                        Logger.log(Log.WARN, TAG, "Missing ORDER");
                    } else if (values.get("_rev") == null) {
                        Logger.log(Log.WARN, TAG, "Missing _REVISION");
                    }
                    if (Logger.isLoggable(TAG, Log.WARN)) {
                        if (Logger.logger == null) {
                            Logger.logger = new LogWriter();
                        }
                        LogWriter.write(TAG, Log.WARN, null, e);
                    }
                }
                // Reached only after a constraint failure in the tasks case, so the caller sees -1
                // rather than an exception.
                return -1;

            case 40: // event instances
                if (!values.containsKey("eventId")) {

                    throw new IllegalArgumentException("Events values must contain a " +
                            "CALENDAR_EVENT_ID");
                }

                if (!values.containsKey("eventInstanceId")) {

                    throw new IllegalArgumentException("Events values must contain a " +
                            "CALENDAR_EVENT_INSTANCE_ID");
                }
                // The unique index on (eventId, eventInstanceId) makes a second insert for the
                // same pair throw SQLiteConstraintException from insertOrThrow, which this case
                // does not catch.
                return db.insertOrThrow("EventInstances", null, values);

            case 50: // task lists
                // The account joins and the Accounts_TaskLists_delete trigger both go through
                // tlAccountId, so a list is rejected without it.
                if (!values.containsKey("tlAccountId")) {
                    throw new IllegalArgumentException("TaskLists.ACCOUNT_ID" +
                            " must be set when inserting a task list");
                }
                return db.insertOrThrow("TaskLists", null, values);

            case 80: // globals
                // The null-column-hack name lets an empty values set still insert a row with data1
                // NULL; acName plays the same role for accounts below.
                return db.insertOrThrow("Globals", "data1", values);

            case 70: // accounts
                return db.insertOrThrow("Accounts", "acName", values);

            default:
                throw new IllegalArgumentException("Invalid URI for insert");
        }
    }

    /**
     * Returns the id and order of a task that is shown in the calendar, or null.
     */
    public final ContentValues getTaskValues(long instanceId) {
        // Reads through the db field, so onOpen must have run. The argument is compared with
        // Tasks._id, the only _id column among these four tables, and the joins keep a task only
        // if its list's account is not syncable or is synced, it is in the calendar and its status
        // is not 1; limit 1 keeps one row when a task has several Instances rows.
        SQLiteDatabase db = this.db;
        String table = "Accounts, TaskLists, Tasks, Instances";
        String[] projection = new String[] { "_id", "taskOrder" };
        String selection = "((Accounts.acSyncable=0 OR (Accounts.acSyncable>0 AND Accounts.acSynced>0))" +
                " AND TaskLists.tlAccountId=Accounts._acId) AND " +
                "TaskLists._tlId=Tasks.taskListId" +
                " AND Tasks._id=Instances.instanceTaskId" +
                " AND inCalendar = 1 AND " +
                "status <> 1 AND " +
                "_id = ?";

        String[] selectionArgs = new String[] { Long.toString(instanceId), };
        String groupBy = null;
        String having = null;
        String sortOrder = null;
        String limit = "1";

        Cursor cursor = db.query(table, projection, selection, selectionArgs, groupBy, having,
                sortOrder, limit);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            // Both projected columns are copied, so callers read "taskOrder" and "_id" from the
            // result.
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        } finally {
            cursor.close();
        }
    }

    /**
     * Update the order of a task.
     */
    public final int updateTaskOrder(long taskId, long newOrder) {
        // Writes through updateRows on the db field and returns the rows changed, 0 when the id
        // does not exist; updateUri adds these counts up.
        ContentValues cv = new ContentValues();
        cv.put("taskOrder", newOrder);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { Long.toString(taskId), };
        return updateRows(db, "Tasks", cv, whereClause, whereArgs);
    }

    public final Cursor queryTasks(int match, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        // Sets the tables and any fixed join condition for the match code; SQLiteQueryBuilder ANDs
        // the caller's selection onto the appended where clause.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (match) {
            case 1:
            case 9:
                qb.setTables("Tasks");
                break;

            case 3:
                qb.setTables("Tasks, TaskLists");
                qb.appendWhere("Tasks.taskListId=TaskLists._tlId");
                break;

            case 20:
                // Joining Instances gives one row per Instances row of a task; the account
                // condition keeps lists of accounts that are not syncable or are synced.
                qb.setTables("Accounts, TaskLists, Tasks, Instances");
                qb.appendWhere("((Accounts.acSyncable=0 OR (Accounts.acSyncable>0 AND Accounts.acSynced>0))" +
                        " AND TaskLists.tlAccountId=Accounts._acId) AND " +
                        "TaskLists._tlId=Tasks.taskListId" +
                        " AND Tasks._id=Instances.instanceTaskId");
                break;

            case 50:
                qb.setTables("TaskLists");
                break;

            case 55:
                qb.setTables("TaskLists, Accounts");
                qb.appendWhere("((Accounts.acSyncable=0 OR (Accounts.acSyncable>0 AND Accounts.acSynced>0))" +
                        " AND TaskLists.tlAccountId=Accounts._acId)");
                break;

            case 40:
                qb.setTables("EventInstances");
                break;

            case 70:
                qb.setTables("Accounts");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI type " + match);
        }

        // Apply default sort order if none is given
        if (match == 1 && (sortOrder == null || sortOrder.length() == 0)) {
            sortOrder = "taskOrder ASC";
        }

        // getWritableDatabase opens the database on first use, which also runs onOpen and its
        // default checks.
        final SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = queryWithLog(db, qb, projection, selection, selectionArgs, sortOrder);
        return c;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Runs once for a new database; onOpen follows and adds the default account and task
        // lists.
        createTables(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards all data, since the schema is rebuilt at the current version and
        // nothing is carried over.
        String message = "Downgrading database [" + oldVersion + "]->[" + newVersion + "]";
        Logger.log(Log.WARN, TAG, message);
        // Simply delete and recreate the database
        dropAllTables(db);
        createTables(db);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Storing db here is what makes the field-based methods usable; SQLiteOpenHelper calls
        // onOpen after onCreate or onUpgrade, so the default rows below are checked against a
        // current schema on every open.
        this.db = db;
        ensureDefaultTaskLists(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        String message = "Upgrading database [" + oldVersion + "]->[" + currentVersion + "]";
        Logger.log(Log.WARN, TAG, message);

        if (oldVersion >= currentVersion) {
            return;
        }

        try {
            // Versions below 7 get no migration and are rebuilt empty. From 7 on, each block
            // handles one starting version and advances oldVersion, so the blocks run in sequence:
            // a database at 20 passes through the blocks for 20, 21, 22, 23, 24 and 25 in turn.
            if (oldVersion < 7) {
                resetDatabase(db);
            } else {
                if (oldVersion == 7) {
                    db.execSQL("ALTER TABLE Tasks ADD COLUMN debriefingStatus integer NOT NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE Tasks ADD COLUMN dateDone integer;");
                    oldVersion = 8;
                }

                // The table created from version 8 already holds eventInstanceStartDay, so this
                // block jumps to 10 and skips the version-9 block, which only adds that column.
                if (oldVersion == 8) {
                    execSql(db, "CREATE TABLE EventInstances (_id integer PRIMARY KEY AUTOINCREMENT" +
                            ", eventId integer NOT NULL" +
                            ",eventInstanceId integer NOT NULL" +
                            ",debriefingStatus integer NOT NULL DEFAULT 0" +
                            ", eventInstanceStartDay integer NOT NULL DEFAULT 0" +
                            ");");
                    // Make it easier to retrieve based on the calendar id
                    execSql(db, "CREATE UNIQUE INDEX EventInstances_calendar_event_index ON " +
                            "EventInstances (eventId,eventInstanceId);");

                    oldVersion = 10;
                }
                if (oldVersion == 9) {
                    db.execSQL("ALTER TABLE EventInstances ADD COLUMN eventInstanceStartDay integer NOT NULL DEFAULT 0;");
                    oldVersion = 10;
                }
                // migrateTaskLists creates an early TaskLists shape; the blocks for 14, 16, 21 and
                // 25 then add tlAccountId, tlColor, the sync columns and tlWorkHours to it.
                if (oldVersion == 10) {
                    migrateTaskLists(db);
                    oldVersion = 11;
                }
                if (oldVersion == 11) {
                    db.execSQL("ALTER TABLE Instances ADD COLUMN tiDateStart integer;");
                    db.execSQL("ALTER TABLE Instances ADD COLUMN tiDateEnd integer;");
                    db.execSQL("ALTER TABLE Instances ADD COLUMN tiRevision integer NOT NULL DEFAULT 0;");
                    oldVersion = 12;
                }
                // Versions 12, 15 and 23 need no schema change; their blocks only advance the
                // number.
                if (oldVersion == 12) {
                    oldVersion = 13;
                }
                if (oldVersion == 13) {
                    db.execSQL("ALTER TABLE Tasks ADD COLUMN lateOffset integer;");
                    oldVersion = 14;
                }
                if (oldVersion == 14) {
                    // Runs ensureDefaultAccount, which creates a default account in the rebuilt
                    // Accounts table and sets defaultAccountId before onOpen does the same check.
                    migrateAccounts(db);
                    oldVersion = 15;
                }
                if (oldVersion == 15) {
                    oldVersion = 16;
                }
                if (oldVersion == 16) {
                    // Failures in these guarded ALTERs are printed and ignored so the chain goes
                    // on; an unguarded failure anywhere else lands in the outer catch and resets
                    // the database.
                    try {
                        execSql(db, "ALTER TABLE TaskLists ADD COLUMN tlColor integer;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    oldVersion = 17;
                }
                if (oldVersion == 17) {
                    try {
                        execSql(db, "ALTER TABLE Accounts ADD COLUMN acSyncId text;");
                        execSql(db, "ALTER TABLE Accounts ADD COLUMN acSyncTime integer not null default 0;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    oldVersion = 18;
                }
                if (oldVersion == 18) {
                    try {
                        execSql(db, "ALTER TABLE Accounts ADD COLUMN acSyncAdapterPackageName text;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    oldVersion = 19;
                }
                if (oldVersion == 19) {
                    try {
                        execSql(db, "ALTER TABLE Tasks ADD COLUMN syncing integer");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    oldVersion = 20;
                }
                if (oldVersion == 20) {
                    execSql(db, "CREATE TABLE Globals (_id integer PRIMARY KEY" +
                            ", data1 text" +
                            ", data2 text" +
                            ", data3 text" +
                            ", data4 text" +
                            ", intData1 integer" +
                            ", intData2 integer" +
                            ", intData3 integer" +
                            ", intDdata4 integer" +
                            ", syncData1 text" +
                            ", syncData2 text" +
                            ", syncData3 text" +
                            ", syncData4 text" +
                            ", _rev integer NOT NULL DEFAULT 0" +
                            ", deleted integer NOT NULL DEFAULT 0" +
                            ");");
                    oldVersion = 21;
                }
                if (oldVersion == 21) {
                    // On Accounts these columns may already exist from the CREATE_ACCOUNTS_TABLE
                    // run by migrateAccounts; addColumn swallows those errors.
                    addSyncColumns(db);
                    oldVersion = 22;
                }
                if (oldVersion == 22) {
                    addColumn(db, "Tasks", JSON_ACTION);
                    oldVersion = 23;
                }
                if (oldVersion == 23) {
                    oldVersion = 24;
                }
                if (oldVersion == 24) {
                    addColumn(db, "Tasks", JSON_SUBTASKS);
                    oldVersion = 25;
                }
                if (oldVersion == 25) {
                    addColumn(db, "TaskLists", TL_WORK_HOURS);
                    oldVersion = 26;
                }

                // Insert additional if statements above this line.
                if (oldVersion < currentVersion) {
                    // If the blocks stop short of currentVersion, e.g. DATABASE_VERSION raised to
                    // 27 with no block for 26, this throws and the catch below resets the
                    // database, losing all data.
                    throw new Exception("migration from " + oldVersion + " to " +
                            currentVersion + " missing");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The upgrade itself therefore does not fail: the database ends at the new version,
            // empty, and onOpen then recreates the default account and lists.
            resetDatabase(db);
        }
    }

    /**
     * Restricts the table to one row by appending the id as a literal to the builder's where
     * clause, with the caller's selection ANDed on. For code 56 the account join and the id come
     * from two appendWhere calls, which concatenate, hence the leading " AND ".
     */
    public final Cursor queryById(int type, long id, String[] projection,
                             String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (type) {
            case 2:
                qb.setTables("Tasks");
                qb.appendWhere("_id=" + Long.toString(id));
                break;

            case 51:
                qb.setTables("TaskLists");
                qb.appendWhere("_tlId=" + Long.toString(id));
                break;

            case 56:
                qb.setTables("TaskLists, Accounts");
                qb.appendWhere("((Accounts.acSyncable=0 OR (Accounts.acSyncable>0 AND Accounts.acSynced>0))" +
                        " AND TaskLists.tlAccountId=Accounts._acId)");
                qb.appendWhere(" AND TaskLists._tlId=" + Long
                        .toString(id));
                break;

            case 80:
                qb.setTables("Globals");
                qb.appendWhere("_id=" + Long.toString(id));
                break;

            case 41:
                qb.setTables("EventInstances");
                qb.appendWhere("_id=" + Long.toString(id));
                break;

            case 71:
                qb.setTables("Accounts");
                qb.appendWhere("_acId=" + Long.toString(id));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI type " + type);
        }
        // Uses getWritableDatabase, which opens the database when needed, rather than the db
        // field.
        final SQLiteDatabase db = getWritableDatabase();
        Cursor c = queryWithLog(db, qb, projection, selection, selectionArgs, sortOrder);
        return c;
    }

    public final ContentValues queryRow(long id, String[] projection) {
        // Looks a task up by _id through code 2 and returns its first row with the requested
        // columns, or null when no task has that id; the cursor is closed on both paths.
        Cursor c = queryById(2, id, projection, null, null, null);
        try {
            ContentValues row = new ContentValues();
            if (c.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(c, row);
                return row;
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Removes accounts whose type is not 'default', does not start with test_type_ and is not in
     * accountTypes, when their sync package is unknown or not installed; rows with a null type go
     * too. The scan and deletes share one transaction on the db field, and the delete triggers
     * take each account's lists, tasks and Instances rows with it. Returns 0 without touching
     * anything before the database is open.
     */
    public final int deleteStaleAccounts(final Context context, final String[] accountTypes) {
        if (db == null) {
            final String messageStr = "No database yet";
            Logger.log(Log.ERROR, TAG, messageStr);
            return 0;
        }

        final Set<String> accountTypesSet = new HashSet<>();
        // A null accountTypes counts as an empty set, leaving only the default and test types kept
        // unconditionally.
        if (accountTypes != null) {
            for (String accountType : accountTypes) {
                accountTypesSet.add(accountType);
            }
        }

        Cursor c = null;
        final List<String> accountTypesToDelete = new ArrayList<>();
        db.beginTransaction();
        try {
            String[] from = new String[] { "Accounts" };
            boolean hasNullAccount = false;
            // The loop runs once, over Accounts. Deletes below match on acType alone, so once any
            // (type, package) pair of a type qualifies, every row of that type is removed.
            for (String table : from) {
                String sql = "SELECT DISTINCT acType, acSyncAdapterPackageName" +
                        " FROM " + table;
                c = this.db.rawQuery(sql, null);

                while (c.moveToNext()) {
                    String accountType = c.getString(0);
                    String packageName = c.getString(1);
                    if (accountType == null) {
                        hasNullAccount = true; // delete it later
                    } else if (TextUtils.equals(accountType, "default")
                            || accountType.startsWith("test_type_")
                            || accountTypesSet.contains(accountType)) {
                        // keep the default, test and given account types
                    } else if (packageName == null) {
                        // no sync package to look for
                        accountTypesToDelete.add(accountType);
                    } else {
                        PackageManager pm = context.getPackageManager();
                        try {
                            // getPackageInfo throws NameNotFoundException when the package is not
                            // installed, and only that case queues the type.
                            pm.getPackageInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            accountTypesToDelete.add(accountType);
                        }
                    }
                }

                c.close();
                // Clearing c after closing keeps the finally block from closing it a second time.
                c = null;
            }

            int deleted = 0;
            for (String accountType : accountTypesToDelete) {
                // deleted is a running total, so the number in each log message includes the types
                // deleted before.
                deleted += db.delete("Accounts", "acType = ?",
                        new String[] { accountType });
                String messageStr = String.format("Deleting %d account type %s",
                        deleted, accountType);
                Logger.log(Log.INFO, TAG, messageStr);
            }
            if (hasNullAccount) {
                deleted += db.delete("Accounts", "acType IS NULL",
                        null);
                String messageStr = String.format("Deleting %d account type null", deleted);
                Logger.log(Log.INFO, TAG, messageStr);
            }
            // endTransaction commits only after this call; an exception before it rolls back every
            // delete.
            db.setTransactionSuccessful();

            return deleted;
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Removes accounts whose name and type pair is neither in myAccounts nor among the system
     * accounts of that type that AccountManager reports; 'default' and test_type_ types, and rows
     * with a null name or type, are kept. Runs in one transaction on the db field and returns the
     * Accounts rows deleted, 0 before the database is open.
     */
    public final int deleteRemovedAccounts(final Context context, final Account[] myAccounts) {
        if (db == null) {
            final String messageStr = "No database yet";
            Logger.log(Log.ERROR, TAG, messageStr);
            return 0;
        }

        final Set<Account> accountsSet = new HashSet<>();
        for (Account account : myAccounts) {
            // Each account is copied into a plain Account so set lookups compare by name and type
            // through Account.equals.
            Account myAccount = new Account(account.name, account.type);
            accountsSet.add(myAccount);
        }

        Cursor c = null;
        final List<Account> accountsToDelete = new ArrayList<>();
        db.beginTransaction();
        try {
            String[] from = new String[] { "Accounts" };

            for (String table : from) {
                String sql = "SELECT DISTINCT acType,acName" +
                        " FROM " + table;
                c = this.db.rawQuery(sql, null);

                nextRow:
                while (c.moveToNext()) {
                    String accountType = c.getString(0);
                    String accountName = c.getString(1);
                    if (accountType == null || accountName == null) {
                        continue;
                    }
                    if (TextUtils.equals(accountType, "default")
                            || accountType.startsWith("test_type_")) {
                        // keep the default and test account types
                    } else {
                        Account myAccount = new Account(accountName, accountType);
                        if (accountsSet.contains(myAccount)) {
                            continue;
                        }
                        // The AccountManager lookup is made per unmatched row, so it repeats for
                        // several rows of the same type.
                        Account[] systemAccts = AccountManager.get(context).getAccountsByType
                                (myAccount.type);
                        for (Account systemAcct : systemAccts) {
                            if (systemAcct.equals(myAccount)) {
                                // A match with any system account skips to the next row through
                                // the nextRow label, so only accounts found in neither place are
                                // queued.
                                continue nextRow;
                            }
                        }
                        accountsToDelete.add(myAccount);
                    }
                }

                c.close();
                c = null;
            }

            int deleted = 0;
            for (Account account : accountsToDelete) {
                // Rows are matched on both type and name; the cascading triggers remove the
                // account's lists and tasks, but those rows are not in the returned count.
                deleted += db.delete("Accounts", "acType = ? AND " +
                                "acName = ?",
                        new String[] { account.type, account.name });
                String messageStr = String.format("Deleting %d account %s:%s",
                        deleted, account.type, account.name);
                Logger.log(Log.INFO, TAG, messageStr);
            }
            db.setTransactionSuccessful();

            return deleted;
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Item codes put the id first and AND the caller's selection in parentheses, e.g. id 12 with
     * "status = ?" gives "_id=12 AND (status = ?)", while selectionArgs pass through unchanged.
     * Every write goes through updateRows on the db field.
     */
    public final int updateByType(int match, long id, ContentValues values,
                             String selection, String[] selectionArgs, boolean doSync) {
        switch (match) {
            case 2: // task item
                StringBuilder whereExpresssion = new StringBuilder("_id=" + id);
                if (!TextUtils.isEmpty(selection)) {
                    whereExpresssion.append(" AND (" + selection + ")");
                }
                selection = whereExpresssion.toString();

                // A task item update without _rev gets 1 for a local edit and 0 for a sync, the
                // same rule insertRow applies.
                if (!values.containsKey("_rev")) {
                    if (!doSync) {
                        values.put("_rev", 1L);
                    } else {
                        values.put("_rev", 0L);
                    }
                }

                return updateRows(db, "Tasks", values, selection, selectionArgs);

            case 1: // tasks
                // Bulk task updates may not change status or duration; such changes have to go
                // through the task item code.
                if (values.containsKey("status")) {
                    throw new IllegalArgumentException("STATUS not allowed in bulk update");
                }
                if (values.containsKey("duration")) {
                    throw new IllegalArgumentException("DURATION not allowed in bulk update");
                }
                return updateRows(db, "Tasks", values, selection, selectionArgs);

            case 40: // event instances
                return updateRows(db, "EventInstances", values, selection, selectionArgs);

            case 41: // event instance item
                whereExpresssion = new StringBuilder("_id=" + id);
                if (!TextUtils.isEmpty(selection)) {
                    whereExpresssion.append(" AND (" + selection + ")");
                }
                selection = whereExpresssion.toString();

                return updateRows(db, "EventInstances", values, selection, selectionArgs);

            case 51: // task list item
                whereExpresssion = new StringBuilder("_tlId=" + id);
                if (!TextUtils.isEmpty(selection)) {
                    whereExpresssion.append(" AND (" + selection + ")");
                }
                // Task list items get tlRev 1 only for local edits; a sync update leaves tlRev as
                // given or unchanged, unlike task items, which also get 0 on sync.
                if (!doSync && !values.containsKey("tlRev")) {
                    values.put("tlRev", 1L);
                }
                return updateRows(db, "TaskLists", values, whereExpresssion.toString(), selectionArgs);

            case 50: // task lists
                return updateRows(db, "TaskLists", values, selection, selectionArgs);

            case 80: // globals item
                whereExpresssion = new StringBuilder("_id=" + id);
                if (!TextUtils.isEmpty(selection)) {
                    whereExpresssion.append(" AND (" + selection + ")");
                }
                return updateRows(db, "Globals", values, whereExpresssion.toString(), selectionArgs);

            case 71: // account item
                whereExpresssion = new StringBuilder("_acId=" + id);
                if (!TextUtils.isEmpty(selection)) {
                    whereExpresssion.append(" AND (" + selection + ")");
                }
                return updateRows(db, "Accounts", values, whereExpresssion.toString(), selectionArgs);

            case 70: // accounts
                return updateRows(db, "Accounts", values, selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Unknown or Invalid URI type " + match);
        }
    }

    /**
     * Perform an update given a specific {@param uri}.
     */
    public final int updateUri(Uri uri, int match, ContentValues values, String selection,
            String[] selectionArgs, boolean doSync) {
        // Collection codes get id -1 and item codes parse theirs from the Uri before updateByType
        // runs; code 30 is handled entirely here, moves a task in the calendar order and returns
        // how many taskOrder values it rewrote.
        if (Logger.isLoggable(TAG, Log.VERBOSE)) {
            String logString = "update: " + uri.toString();
            Logger.log(Log.VERBOSE, TAG, logString);

            if (values != null) {
                logString = values.toString();
                Logger.log(Log.VERBOSE, TAG, logString);
            }
        }
        long id;
        switch (match) {
            case 1:
            case 50:
            case 70:
                id = -1;
                break;

            case 30: // move a task after another one
                long givenTaskId;
                // Path segment 1 holds the moved task's id and the optional segment 2 the id of
                // the task it goes after; newOrder holds that second id, not an order.
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() > 1) {
                    try {
                        givenTaskId = Long.valueOf(pathSegments.get(1));
                    } catch (NumberFormatException e) {
                        String messageStr = "Cannot parse task Id " + pathSegments.get(1);
                        throw new IllegalArgumentException(messageStr);
                    }
                } else {
                    String messageStr = "Missing first argument in URI: " + uri.toString();
                    throw new IllegalArgumentException(messageStr);
                }
                Long newOrder;
                if (pathSegments.size() > 2) {
                    try {
                        newOrder = Long.valueOf(pathSegments.get(2));
                    } catch (NumberFormatException e) {
                        String messageStr = "Cannot parse previous task Id " + pathSegments.get(2);
                        throw new IllegalArgumentException(messageStr);
                    }
                } else {
                    // There's no previous task (Ie. this goes to the top of the list)
                    newOrder = null;
                }

                // Orders spaced ORDER_STEP apart leave room for the midpoint case below, which
                // rewrites only the moved task.
                long orderStep = ORDER_STEP;
                if (newOrder == null) {
                    // This goes to the top of the list!
                    int rows = 0;
                    String sortOrder = "taskOrder ASC";
                    // Finds the lowest taskOrder among calendar tasks that pass the account, list
                    // and instance joins, are not status 1 and not deleted. E.g. if that task has
                    // order 3000 the moved task gets 2000; if the moved task is already that first
                    // one, nothing changes and 0 is returned.
                    Cursor c = db.query("Accounts, TaskLists, Tasks, Instances",
                            new String[] { "_id", "taskOrder" },
                            "((Accounts.acSyncable=0 OR (Accounts.acSyncable>0 AND Accounts.acSynced>0))" +
                                    " AND TaskLists.tlAccountId=Accounts._acId) AND " +
                                    "TaskLists._tlId=Tasks.taskListId" +
                                    " AND Tasks._id=Instances.instanceTaskId" +
                                    " AND inCalendar = 1 AND status <> 1 AND deleted <> 1",
                            null, null, null, sortOrder,
                            "1");
                    try {
                        if (!c.moveToFirst()) {
                            return 0;
                        }
                        long oldOrder = c.getLong(1);
                        long oldId = c.getLong(0);
                        if (oldId == givenTaskId) {
                            // This task is already the first -- so don't modify it!
                        } else {
                            long newTaskOrder = oldOrder - orderStep;
                            rows += updateTaskOrder(givenTaskId, newTaskOrder);
                        }
                    } finally {
                        c.close();
                    }
                    return rows;
                } else {
                    if (newOrder == givenTaskId) {
                        // Then we need to interpret this as "we're
                        // pretending nothing happened" -- so don't make a
                        // change
                        return 0;
                    }
                    // Both tasks must be visible calendar tasks by the getTaskValues test;
                    // otherwise nothing moves and 0 is returned.
                    if (getTaskValues(givenTaskId) == null) {
                        return 0;
                    }
                    ContentValues previousTask = getTaskValues(newOrder);
                    if (previousTask == null) {
                        return 0;
                    }
                    long previousOrder = previousTask.getAsLong("taskOrder");
                    String sortOrder = "taskOrder ASC";
                    String[] arg = new String[] { Long.toString(previousOrder), };
                    // Fetches up to two tasks at or after the previous task's order, normally the
                    // previous task itself and the one that follows it.
                    Cursor c = db.query("Accounts, TaskLists, Tasks, Instances",
                            new String[] { "_id", "taskOrder" },
                            "((Accounts.acSyncable=0 OR (Accounts.acSyncable>0 AND Accounts.acSynced>0))" +
                                    " AND TaskLists.tlAccountId=Accounts._acId) AND " +
                                    "TaskLists._tlId=Tasks.taskListId" +
                                    " AND Tasks._id=Instances.instanceTaskId" +
                                    " AND inCalendar = 1 AND status <> 1 AND deleted <> 1" +
                                    " AND taskOrder>=?",
                            arg, null, null, sortOrder,
                            "2");
                    try {
                        if (!c.moveToFirst()) {
                            return 0;
                        }
                        // If the first row is not the previous task, as when another task shares
                        // its order, this block is skipped and the shift below runs.
                        if (c.getLong(0) == newOrder) {
                            if (!c.moveToNext()) {
                                // this was the last item -- so now chuck the
                                // task at the end of the list
                                return updateTaskOrder(givenTaskId, previousOrder + orderStep);
                            }
                            if (c.getLong(0) == givenTaskId) {
                                // we're just shuffling the current item around
                                // and therefore do nothing
                                return 0;
                            }
                            long newTaskOrder = c.getLong(1);
                            // A gap of at least 2 leaves room for the midpoint. E.g. previous 5000
                            // and next 7000 give (7000 + 5000) / 2 = 6000; previous 5000 and next
                            // 5001 fail the test and fall through to the shift.
                            if (newTaskOrder > 1 + previousOrder) {
                                // Put the item here neatly - we have a good
                                // gap!
                                return updateTaskOrder(givenTaskId, (newTaskOrder + previousOrder) /
                                        2);
                            }
                        }
                    } finally {
                        c.close();
                    }
                    // Otherwise we need to get all tasks up to the previous task,
                    // shove them down the list, and then grab this one and put
                    // it after.
                    c = db.query("Accounts, TaskLists, Tasks, Instances",
                            new String[] { "_id", "taskOrder" },
                            "((Accounts.acSyncable=0 OR (Accounts.acSyncable>0 AND Accounts.acSynced>0))" +
                                    " AND TaskLists.tlAccountId=Accounts._acId) AND " +
                                    "TaskLists._tlId=Tasks.taskListId" +
                                    " AND Tasks._id=Instances.instanceTaskId" +
                                    " AND inCalendar = 1 AND status <> 1 AND deleted <> 1" +
                                    " AND taskOrder<=?",
                            new String[] { Long.toString(previousOrder), }, null, null,
                            sortOrder);
                    // The shift lowers, in ascending order, each visible task with order up to
                    // previousOrder by 2 * ORDER_STEP, skipping the moved task and stopping after
                    // the previous one; the moved task then takes previousOrder - ORDER_STEP. E.g.
                    // a task at 4000, previous at 5000, next at 5001: they become 2000 and 3000,
                    // the moved task 4000, so it sits between the previous and the next task.
                    int descending = 0;
                    try {
                        while (c.moveToNext()) {
                            long id_ = c.getLong(0);
                            if (id_ == givenTaskId) {
                                continue;
                            }
                            long oldOrder = c.getLong(1);
                            long newTaskOrder = oldOrder - (2 * orderStep);
                            descending += updateTaskOrder(id_, newTaskOrder);
                            if (id_ == newOrder) {
                                // this is the target element, so stop here
                                break;
                            }
                        }
                    } finally {
                        c.close();
                    }
                    long newTaskOrder = previousOrder - orderStep;
                    descending += updateTaskOrder(givenTaskId, newTaskOrder);
                    // The count covers every row rewritten, the shifted tasks as well as the moved
                    // one.
                    return descending;
                }
            case 2:
            case 11:
            case 41:
            case 51:
            case 71:
                // The row id comes from the Uri's last segment; parseId throws
                // NumberFormatException when it is not a number.
                id = ContentUris.parseId(uri);
                break;

            default:
                throw new IllegalArgumentException("Unknown or Invalid URI: " + uri.toString());
        }
        // Collection codes arrive with id -1, which updateByType's collection cases do not use.
        return updateByType(match, id, values, selection, selectionArgs, doSync);
    }
}
