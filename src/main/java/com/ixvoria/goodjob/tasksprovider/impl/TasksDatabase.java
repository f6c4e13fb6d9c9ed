/*
 * Keeps the tasks store in SQLite. It builds the Tasks, Contacts, Instances, EventInstances,
 * TaskLists, Accounts and Globals tables with delete triggers that cascade from account to list to
 * task. Old schemas are migrated one version step at a time. Insert, query, update and delete
 * requests are dispatched by integer URI type codes. Each open stores the database in mDb and
 * finds or creates the local account and list, whose cached ids feed local task inserts. Floating
 * tasks are ranked by taskOrder, which the start-date queries read and moveTask rewrites, and
 * accounts outside a given valid set can be purged.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvoria.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so onCreate, onUpgrade, onDowngrade and onOpen run inside the helper's
 * first database fetch; methods that use mDb depend on onOpen having run at least once.
 */
public class TasksDatabase extends SQLiteOpenHelper {

	/**
	 * Verbose SQL tracing throughout is gated on Log.isLoggable(TAG, 2).
	 */
	static final String TAG = Log.tag("TasksDatabase");

	/* Operators */
	public static final String SQL_AND = " AND ";
	/**
	 * The operator strings carry their own surrounding spaces, so clauses are concatenated
	 * directly, as in the upgradeFrom14to15 cleanup filter.
	 */
	public static final String SQL_OR = " OR ";

	/**
	 * An account exposes its lists when it is not syncable (acSyncable 0), or is syncable and has
	 * synced; acSyncable 1 with acSynced 0 is hidden, and a negative acSyncable matches neither
	 * branch.
	 */
	public static final String SQL_ACCOUNTS_VALID = "(Accounts.acSyncable=0 OR "
			+ "(Accounts.acSyncable>0 AND Accounts.acSynced>0))";
	/**
	 * Adds the TaskLists-to-Accounts join to the account rule, so it is only used where both
	 * tables are in the FROM list, as in the list-with-account query cases.
	 */
	private static final String SQL_WHERE_TASK_LISTS_VALID = '('
			+ SQL_ACCOUNTS_VALID + SQL_AND
			+ "TaskLists.tlAccountId" + "=" + "Accounts._acId" + ')';

	static final long INVALID_ID = -1L;
	static final long INVALID_NOW = -1L;

	/**
	 * These status, type, inCalendar and deleted tests carry no table prefix, so they rely on
	 * those column names being unique across the joined tables.
	 */
	public static final String SQL_WHERE_IN_CALENDAR = "inCalendar"
			+ " = 1";

	/* Where not done */
	public static final String SQL_WHERE_NOT_DONE = "status" + " <> "
			+ "1";

	/* FIXED where */
	public static final String SQL_WHERE_FIXED = "type" + " = "
			+ "1";
	/* SQL_WHERE for floating tasks */
	public static final String SQL_WHERE_FLOATING = "type" + " = "
			+ "0";

	public static final String SQL_WHERE_NOT_DELETED = "deleted"
			+ " <> 1";

	// Where base resulting in valid tasks in calendar
	private static final String SQL_WHERE_TASK_LISTS_BASE = "TaskLists.tlAccountId"
			+ "=" + "Accounts._acId";
	/**
	 * Joins each task to its own list without any account check; only the tasks-with-list query
	 * uses it.
	 */
	private static final String SQL_WHERE_TASKS_BASE = "Tasks.taskListId" + "="
			+ "TaskLists._tlId";
	/**
	 * Links a valid account to its list, the list to its tasks and each task to its Instances
	 * rows. Tables.TASKS_INSTANCES is a comma list and therefore a cross join, so this clause must
	 * accompany it to keep one row per task instance.
	 */
	private static final String SQL_WHERE_INSTANCE_BASE = SQL_WHERE_TASK_LISTS_VALID
			+ SQL_AND
			+ "TaskLists._tlId=Tasks.taskListId"
			+ SQL_AND
			+ "Tasks._id"
			+ "="
			+ "Instances.instanceTaskId";

	/* Base where clause for FIXED tasks table */
	public static final String SQL_WHERE_FIXED_BASE = SQL_WHERE_INSTANCE_BASE
			+ SQL_AND + SQL_WHERE_FIXED + SQL_AND + SQL_WHERE_IN_CALENDAR
			+ SQL_AND + SQL_WHERE_NOT_DONE + SQL_AND
			+ SQL_WHERE_NOT_DELETED;
	/* SQL_WHERE_BASE for floating tasks */
	public static final String SQL_WHERE_FLOATING_BASE = SQL_WHERE_INSTANCE_BASE
			+ SQL_AND
			+ SQL_WHERE_FLOATING
			+ SQL_AND
			+ SQL_WHERE_IN_CALENDAR
			+ SQL_AND + SQL_WHERE_NOT_DONE + SQL_AND
			+ SQL_WHERE_NOT_DELETED;
	/* SQL_WHERE_BASE for moving floating tasks */
	static final String SQL_WHERE_MOVE_BASE = SQL_WHERE_INSTANCE_BASE
			+ SQL_AND + SQL_WHERE_IN_CALENDAR + SQL_AND + SQL_WHERE_FLOATING
			+ SQL_AND + SQL_WHERE_NOT_DONE + SQL_AND
			+ SQL_WHERE_NOT_DELETED;

	/**
	 * Pairs each contact with its task; the contact queries read Tasks._id from this join so a
	 * changed or removed contact can flag its task.
	 */
	private static final String SQL_WHERE_CONTACT_BASE = "Tasks"
			+ "." + "_id" + "=" + "Contacts" + "."
			+ "contactTaskId";
	/**
	 * The placeholder sits in appended WHERE text, which SQLiteQueryBuilder puts before the
	 * caller's selection, so the contact id must be the first selection argument.
	 */
	private static final String SQL_WHERE_CONTACT_ID = "Contacts"
			+ "." + "_contactId" + "=?" + SQL_AND + SQL_WHERE_CONTACT_BASE;

	/**
	 * Unqualified form for statements on Contacts alone, where no join makes the column ambiguous.
	 */
	static final String SQL_WHERE_CONTACT_ID_IS = "_contactId" + "=?";

	static final String SQL_INSTANCES_WHERE_TASK_ID_IS = "instanceTaskId" + " = ?";

	static final String SQL_TASKS_WHERE_ID_IS = "_id" + " = ?" ;

	private static final String DB_NAME = "tasks_data";
	/**
	 * Must equal the version the last upgrade step returns; raising it without a matching step
	 * makes upgrade throw and wipe every table.
	 */
	private static final int DB_VERSION = 22;

	/**
	 * Mixes Tasks columns with the Instances columns tiDateStart, tiDateEnd and _instanceId, so it
	 * only works with queries over Tables.TASKS_INSTANCES.
	 */
	static final String[] toComputeProjection = { "_id", "dateBegin", "dateDue", "dateEnd", "dateStart", "duration",
			"taskOrder", "tiDateStart", "tiDateEnd", "type", "_instanceId" };

	/**
	 * Gap left between neighbouring taskOrder values by moveTask. A task moved to the top, or
	 * after the last task, lands one step beyond its neighbour; a midpoint is used when the gap
	 * allows.
	 */
	public static long ORDER_STEP = 1000L;

	/**  the initialization script content if given at creation of this database, null otherwise */
	String initSql;

	/** the initial database file version if the database was created from an sql init file, 0 otherwise */
	int initVersion;

	/**
	 * Set in onOpen and used by the four-argument update, moveTask, getMax and both stale-account
	 * purges; it stays null until the helper has opened the database once.
	 */
	SQLiteDatabase mDb;

	/**
	 * getAndIncrementRevision returns the value before incrementing it, so the first call yields
	 * -1 and the next yields 0.
	 */
	long revision = -1L;

	public interface Tables {

		String TASKS = "Tasks";
		String CONTACTS = "Contacts";
		String INSTANCES = "Instances";
		String EVENTS = "EventInstances";
        String GLOBALS = "Globals";
		String TASK_LISTS = "TaskLists";
		String ACCOUNTS = "Accounts";
		/**
		 * Selecting from this comma list is a cross join of four tables; every query here pairs it
		 * with SQL_WHERE_INSTANCE_BASE or a clause built on it.
		 */
		String TASKS_INSTANCES = ACCOUNTS + ", " + TASK_LISTS + ", " + TASKS + ", " + INSTANCES;
	}

	/**
	 * Body of the Tasks delete trigger: removing a task also removes its Instances and Contacts
	 * rows, so callers deleting tasks never clean those tables themselves.
	 */
	private static final String TASKS_CLEANUP_TRIGGER_SQL = "DELETE FROM "
			+ "Instances" + " WHERE " + "instanceTaskId"
			+ "=old." + "_id" + ";" + "DELETE FROM " + "Contacts"
			+ " WHERE " + "contactTaskId" + "=old." + "_id"
			+ ";";

	/**
	 * No foreign key is declared on contactTaskId; the Tasks delete trigger removes a task's
	 * contacts instead.
	 */
	private static final String CREATE_CONTACTS_TABLE = "CREATE TABLE "
			+ "Contacts" + " (" + "_contactId"
			+ " integer PRIMARY KEY AUTOINCREMENT, " + "contactTaskId"
			+ " integer NOT NULL, " + "contactEmail" + " text, "
			+ "contactName" + " text, " + "contactId"
			+ " integer" + ");";

	/**
	 * IF EXISTS keeps cleanUpTables and createAccountTable from failing when the table is absent.
	 */
	private static String sqlDropTable(String name) {
		return "DROP TABLE IF EXISTS " + name + ";";
	}

	/**
	 * Several of these definitions are shared by a CREATE statement and an upgrade ALTER, so fresh
	 * and upgraded tables get the same column type and default.
	 */
	private static final String TASK_LIST_COLOR_COLUMN_DEF = "tlColor" + " integer";

	private static final String TASK_DESCRIPTION_MIME_TYPE_COLUMN_DEF = "descriptionMimeType" + " text";
	private static final String TASK_SYNCING_COLUMN_DEF = "syncing" + " integer";

	private static final String ACCOUNT_SYNC_TIME_COLUMN_DEF = "acSyncTime" + " integer not null default 0";
	private static final String ACCOUNT_SYNC_ID_COLUMN_DEF = "acSyncId" + " text";
	private static final String ACCOUNT_SYNC_ADAPTER_PACKAGE_NAME_COLUMN_DEF = "acSyncAdapterPackageName" + " text";

    /**
     * Created by createTables and by upgradeFrom20to21; the single-row query and update cases
     * address its rows by _id.
     */
    private static final String CREATE_GLOBALS_TABLE = "CREATE TABLE "
            + "Globals" + " ("
            + "_id" + " integer PRIMARY KEY, "
            + "data1" + " text, "
            + "data2" + " text, "
            + "data3" + " text, "
            + "data4" + " text, "
            + "intData1" + " integer, "
            + "intData2" + " integer, "
            + "intData3" + " integer, "
            + "intDdata4" + " integer, "
            + "syncData1" + " text, "
            + "syncData2" + " text, "
            + "syncData3" + " text, "
            + "syncData4" + " text, "
            + "_rev"  + " integer NOT NULL DEFAULT 0, "
            + "deleted"  + " integer NOT NULL DEFAULT 0"
            + ");";

    /**
     * Each Tasks insert adds one row here through the tasks_insert trigger, with tiRevision 0 and
     * both instance dates null.
     */
    private static final String CREATE_INSTANCES_TABLE = "CREATE TABLE "
			+ "Instances" + " (" + "_instanceId"
			+ " integer PRIMARY KEY AUTOINCREMENT, "
			+ "instanceTaskId" + " integer NOT NULL," + "tiRevision integer NOT NULL DEFAULT 0"
			+ ", " + "tiDateStart integer"
			+ ", " + "tiDateEnd integer"
			+ ");";
	private static final String INSTANCES_REVISION_COLUMN_DEF = "tiRevision"
			+ " integer NOT NULL DEFAULT 0";
	private static final String INSTANCES_DATE_END_COLUMN_DEF = "tiDateEnd"
			+ " integer";
	private static final String INSTANCES_DATE_START_COLUMN_DEF = "tiDateStart"
			+ " integer";
	private static final String LATE_OFFSET_COLUMN_DEF = "lateOffset"
			+ " integer";
	private static final String PARENT_TASK_ID_COLUMN_DEF = "parentTaskId"
			+ " integer";
	private static final String LINKED_EVENT_COLUMN_DEF = "linkedEventId"
			+ " integer";
	private static final String DATE_DONE_COLUMN_DEF = "dateDone"
			+ " integer";
	private static final String DEBRIEFING_STATUS_COLUMN_DEF = "debriefingStatus"
			+ " integer NOT NULL DEFAULT 0";
	/**
	 * The unique index built in createEventsTable on eventId and eventInstanceId makes a second
	 * insert of the same pair fail in insertOrThrow.
	 */
	private static final String CREATE_EVENTS_TABLE = "CREATE TABLE "
			+ "EventInstances" + " (" + "_id"
			+ " integer PRIMARY KEY AUTOINCREMENT, "
			+ "eventId" + " integer NOT NULL,"
			+ "eventInstanceId"
			+ " integer NOT NULL," + DEBRIEFING_STATUS_COLUMN_DEF
			+ ", " + "eventInstanceStartDay integer NOT NULL DEFAULT 0"
			+ ");";

	private static final String EVENT_INSTANCE_START_DAY_COLUMN_DEF = "eventInstanceStartDay"
			+ " integer NOT NULL DEFAULT 0";

	/**
	 * Nullable, which is why the upgradeFrom14to15 cleanup also deletes lists whose account id is
	 * null.
	 */
	private static final String ACCOUNT_ID_COLUMN_DEF = "tlAccountId" + " integer";

	/**
	 * Filters on the account name and type columns of the version 11 TaskLists layout;
	 * CREATE_TASK_LISTS_TABLE has neither column, so only getLocalTaskListV10 and
	 * upgradeFrom14to15 use them.
	 */
	static final String SQL_ACCOUNT_NAME_EQUALS = "tlAccountName"
			+ " = ?";

	static final String SQL_ACCOUNT_NAME_NULL = "tlAccountName"
			+ " IS NULL";

	static final String SQL_ACCOUNT_TYPE_EQUALS = "tlAccountType"
			+ " = ?";

	static final String SQL_ACCOUNT_EQUALS = SQL_ACCOUNT_TYPE_EQUALS + " AND "
			+ SQL_ACCOUNT_NAME_EQUALS;

	/**
	 * Version 11 layout, where a list is tied to an account by the tlAccountName and tlAccountType
	 * text. upgradeFrom14to15 later moves the link to tlAccountId and leaves the old columns in
	 * place.
	 */
	private static final String CREATE_TASK_LISTS_TABLE_V11 = "CREATE TABLE "
			+ "TaskLists"
			+ " ("
			+ "_tlId"
			+ " integer PRIMARY KEY AUTOINCREMENT, "
			+ "tlName"
			+ " text, "
			+ "tlDisplayName"
			+ " text, "
			+ "tlAccountName"
			+ " text, "
			+ "tlAccountType"
			+ " text, "
			+ "tlAccessLevel"
			+ " integer not null default 0, "
			+ "tlVisible"
			+ " integer not null default 1, "
			+ "tlSynced"
			+ " integer not null default 0, "
			+ "tlProperties"
			+ " text, "
			+ "tlSyncId"
			+ " text, "
			+ "tlSyncData1"
			+ " text, "
			+ "tlSyncData2"
			+ " text, "
			+ "tlSyncData3"
			+ " text, "
			+ "tlSyncData4"
			+ " text, "
			+ "tlSyncTime"
			+ " integer not null default 0, "
			+ "tlRev"
			+ " integer NOT NULL DEFAULT 0, "
			+ "tlDeleted"
			+ " integer NOT NULL DEFAULT 0"
			+ ");";

    /**
     * The helpers are static methods, so fields declared before them can still call them;
     * intColumnDef("acVersion", 0) gives "acVersion integer NOT NULL DEFAULT 0".
     */
    private static final String ACCOUNT_VERSION_COLUMN_DEF = intColumnDef("acVersion", 0);
    private static final String ACCOUNT_SYNC_STATUS_COLUMN_DEF = textColumnDef("acSyncStatus");
    private static final String ACCOUNT_SYNC_PROPERTIES_COLUMN_DEF = textColumnDef("acSyncProperties");

    /**
     * Fresh-install Accounts layout, which already includes the columns that upgrades 18, 19 and
     * 22 add to older tables.
     */
    private static final String CREATE_ACCOUNTS_TABLE = "CREATE TABLE "
            + "Accounts"
            + " ("
            + "_acId"
            + " integer PRIMARY KEY AUTOINCREMENT, "
            + "acName"
            + " text, "
            + "acType"
            + " text, "
            + "acSynced"
            + " integer not null default 0, "
            + "acSyncable"
            + " integer not null default 0, "
            + "acSyncData1"
            + " text, "
            + "acSyncData2"
            + " text, "
            + "acSyncData3"
            + " text, "
            + "acSyncData4"
            + " text, "
            + "acSyncId"
            + " text, "
            + "acSyncTime"
            + " integer not null default 0, "
            + ACCOUNT_SYNC_ADAPTER_PACKAGE_NAME_COLUMN_DEF
            + ", "
            + ACCOUNT_VERSION_COLUMN_DEF
            + ", "
            + ACCOUNT_SYNC_STATUS_COLUMN_DEF
            + ", "
            + ACCOUNT_SYNC_PROPERTIES_COLUMN_DEF
            + ");";

    private static final String TASKLIST_VERSION_COLUMN_DEF = intColumnDef("tlVersion", 0);
    private static final String TASKLIST_SYNC_STATUS_COLUMN_DEF = textColumnDef("tlSyncStatus");
    private static final String TASKLIST_SYNC_PROPERTIES_COLUMN_DEF = textColumnDef("tlSyncProperties");
    private static final String TASKLIST_SYNCING_COLUMN_DEF = intColumnDef("tlSyncing");
    private static final String TASKLIST_PARENT_ID_COLUMN_DEF = intColumnDef("tlParentId");
    private static final String TASKLIST_PARENT_SYNC_ID_COLUMN_DEF = textColumnDef("tlParentSyncId");
    private static final String TASKLIST_TYPE_COLUMN_DEF = textColumnDef("tlType", "tasklist");
    private static final String TASKLIST_ACCOUNT_TAG_COLUMN_DEF = textColumnDef("tlAccountTag");

    /**
     * Fresh-install TaskLists layout. It links to accounts only through tlAccountId and already
     * has the columns added by upgradeFrom16to17 and upgradeFrom21to22.
     */
    private static final String CREATE_TASK_LISTS_TABLE = "CREATE TABLE "
            + "TaskLists"
            + " ("
            + "_tlId"
            + " integer PRIMARY KEY AUTOINCREMENT, "
            + "tlName"
            + " text, "
            + "tlDisplayName"
            + " text, "
            + "tlAccessLevel"
            + " integer not null default 0, "
            + "tlVisible"
            + " integer not null default 1, "
            + "tlSynced"
            + " integer not null default 0, "
            + "tlProperties"
            + " text, "
            + "tlSyncId"
            + " text, "
            + "tlSyncData1"
            + " text, "
            + "tlSyncData2"
            + " text, "
            + "tlSyncData3"
            + " text, "
            + "tlSyncData4"
            + " text, "
            + "tlSyncTime"
            + " integer not null default 0, "
            + "tlRev"
            + " integer NOT NULL DEFAULT 0, "
            + "tlDeleted"
            + " integer NOT NULL DEFAULT 0, "
            + ACCOUNT_ID_COLUMN_DEF
            + ", "
            + TASK_LIST_COLOR_COLUMN_DEF
            + ", "
            + TASKLIST_VERSION_COLUMN_DEF
            + ", "
            + TASKLIST_SYNC_STATUS_COLUMN_DEF
            + ", "
            + TASKLIST_SYNC_PROPERTIES_COLUMN_DEF
            + ", "
            + TASKLIST_SYNCING_COLUMN_DEF
            + ", "
            + TASKLIST_PARENT_ID_COLUMN_DEF
            + ", "
            + TASKLIST_PARENT_SYNC_ID_COLUMN_DEF
            + ", "
            + TASKLIST_TYPE_COLUMN_DEF
            + ", "
            + TASKLIST_ACCOUNT_TAG_COLUMN_DEF
            + ");";

    private static final String textColumnDef(String name) {
        return name + " text";
    }

    private static final String textColumnDef(String name, String defaultValue) {
        return textColumnDef(name) + " NOT NULL DEFAULT " + defaultValue;
    }

    private static final String intColumnDef(String name) {
        return name + " integer";
    }

    private static final String intColumnDef(String name, int defaultValue) {
        return intColumnDef(name) + " NOT NULL DEFAULT " + defaultValue;
    }

    private static final String TASK_VERSION_COLUMN_DEF = intColumnDef("version", 0);
    private static final String TASK_SYNC_STATUS_COLUMN_DEF = textColumnDef("syncStatus");
    private static final String TASK_SYNC_PROPERTIES_COLUMN_DEF = textColumnDef("syncProperties");
    private static final String TASK_PARENT_TASK_SYNC_ID_COLUMN_DEF = textColumnDef("parentTaskSyncId");
    private static final String TASK_REPEAT_COLUMN_DEF = textColumnDef("repeat");
    private static final String TASK_REPEAT_TASK_ID_COLUMN_DEF = intColumnDef("repeatTaskId");
    private static final String TASK_REPEAT_TASK_SYNC_ID_COLUMN_DEF = intColumnDef("repeatTaskSyncId");

    /**
     * Fresh-install Tasks layout with every column the upgrade steps add. taskOrder is NOT NULL
     * with no default, which is why insertTask always fills it before inserting.
     */
    private static final String CREATE_TASKS_TABLE = "CREATE TABLE "
            + "Tasks"
            + " ("
            + "_id"
            + " integer PRIMARY KEY AUTOINCREMENT, "
            + "title"
            + " text, "
            + "description"
            + " text, "
            + "dateBegin"
            + " integer, "
            + "dateDue"
            + " integer, "
            + "taskOrder"
            + " integer NOT NULL, "
            + "dateStart"
            + " integer, "
            + "dateEnd"
            + " integer, "
            + "duration"
            + " integer, "
            + "status"
            + " integer NOT NULL DEFAULT 0, "
            + "action"
            + " integer NOT NULL DEFAULT 0, "
            + "inCalendar"
            + " integer NOT NULL DEFAULT 0, "
            + "type"
            + " integer NOT NULL DEFAULT 0, "
            + "debriefingStatus"
            + " integer NOT NULL DEFAULT 0, "
            + "dateDone"
            + " integer, "
            + "taskListId integer"
            + " not null, "
            + "properties"
            + " text, "
            + "syncId"
            + " text, "
            + "syncData1"
            + " text, "
            + "syncData2"
            + " text, "
            + "syncData3"
            + " text, "
            + "syncData4"
            + " text, "
            + "linkedEventId"
            + " integer, "
            + "lateOffset"
            + " integer, "
            + "parentTaskId"
            + " integer, "
            + "syncTime"
            + " integer not null default 0, "
            + "_rev"
            + " integer NOT NULL DEFAULT 0, "
            + "deleted"
            + " integer NOT NULL DEFAULT 0, "
            + TASK_DESCRIPTION_MIME_TYPE_COLUMN_DEF
            + ", "
            + TASK_SYNCING_COLUMN_DEF
            + ", "
            + TASK_VERSION_COLUMN_DEF
            + ", "
            + TASK_SYNC_STATUS_COLUMN_DEF
            + ", "
            + TASK_SYNC_PROPERTIES_COLUMN_DEF
            + ", "
            + TASK_PARENT_TASK_SYNC_ID_COLUMN_DEF
            + ", "
            + TASK_REPEAT_COLUMN_DEF
            + ", "
            + TASK_REPEAT_TASK_ID_COLUMN_DEF
            + ", "
            + TASK_REPEAT_TASK_SYNC_ID_COLUMN_DEF
            +");";

	public TasksDatabase(Context context) {
		this(context, false);
	}

	/**
	 * A null file name makes SQLiteOpenHelper keep the database in memory, so nothing survives
	 * once the helper is closed.
	 */
	public TasksDatabase(Context context, boolean memory) {
		super(context, memory ? null : DB_NAME, null, DB_VERSION);
	}

	/**
	 * Logs the statement when verbose logging is on, then runs it. An SQLException propagates to
	 * the caller, which is how the upgrade steps detect a failing ALTER.
	 */
	private void execSQL(SQLiteDatabase db, String sql) {
		if (Log.isLoggable(TAG, 2))
			Log.v(TAG, sql);

        db.execSQL(sql);
	}

	/**
	 * Takes the database as a parameter so it can run inside onOpen and upgrades, where calling
	 * getWritableDatabase again would throw on the recursive open; returns the affected row count.
	 */
	private int update(SQLiteDatabase db, String table, ContentValues dirty,
                String selection, String[] selectionArgs) {
        int count = db.update(table, dirty, selection, selectionArgs);
        if (Log.isLoggable(TAG, 2)) {
            Log.v(TAG, "update sql " + count + " - selection: " + selection
                    + " selectionArgs: " + Arrays.toString(selectionArgs));
            if (dirty != null)
                Log.v(TAG, "update values: " + dirty.toString());
        }
		return count;
	}

    /**
     * Goes through mDb, so it can only be used after onOpen has run.
     */
    private int update(String table, ContentValues dirty,
                String selection, String[] selectionArgs) {
        return update(mDb, table, dirty, selection, selectionArgs);
    }

    /**
     * Counterpart of update for code that already holds a database handle. Deleting here still
     * fires the cascade triggers.
     */
    private int delete(SQLiteDatabase db, String table, String whereClause,
                String[] whereArgs) {
        int count = db.delete(table, whereClause, whereArgs);
        if (Log.isLoggable(TAG, 2)) {
            Log.v(TAG, "delete sql " + count + " - selection: " + whereClause
                    + " selectionArgs: " + Arrays.toString(whereArgs));
        }
        return count;
    }

	/**
	 * Either replays an init script and upgrades it from initVersion, or builds the built-in
	 * schema. Triggers must come after the tables they watch, so the Tasks triggers follow
	 * CREATE_TASKS_TABLE.
	 */
	private void createTables(SQLiteDatabase db) {

		// initSql and initVersion must be set before the first open. With initVersion left at 0,
		// upgrade calls clearContent, which nulls initSql and builds the built-in schema, so the
		// imported script is discarded.
		if (initSql != null) {
			// Each line runs as one statement, so a script must keep every statement on a single
			// line; both LF and CRLF line ends are split.
			String[] lines = initSql.split("\r?\n");
			for (String line : lines) {
				// Transaction lines are skipped because SQLiteOpenHelper already wraps onCreate in
				// its own transaction; android_metadata lines are skipped because the framework
				// manages that table.
				if( line.startsWith("#")) continue; // comment
				if( line.startsWith("BEGIN TRANSACTION"))  continue; // from sqlite DB file
				if( line.startsWith("COMMIT")) continue; // from sqlite DB file
				if( line.startsWith("PRAGMA foreign_keys=OFF")) continue; // from sqlite DB file
				if( line.startsWith("CREATE TABLE android_metadata")) continue; // from sqlite DB file
				if( line.startsWith("INSERT INTO \"android_metadata\""))  continue; // from sqlite DB file
				execSQL(db, line );
			}

			// bring the imported schema up to the current version
			upgrade(db, initVersion, DB_VERSION);
			// Returning here skips the built-in schema, so the script plus the upgrade chain alone
			// define the tables.
			return;
		}

		execSQL(db, CREATE_TASKS_TABLE );
		// Creates index Tasks_taskListId; upgradeFrom10to11 creates the same name, so both paths
		// end with the same index.
		createIndex(db, Tables.TASKS, "taskListId");

		execSQL(db, CREATE_CONTACTS_TABLE );
		execSQL(db, CREATE_INSTANCES_TABLE );
		execSQL(db, "CREATE INDEX instances_taskId_index ON "
				+ "Instances" + " (" + "instanceTaskId"  + ");");
		// With the list trigger from createTaskListsTable and the account trigger from
		// createAccountTable, one account delete clears its lists, their tasks, and those tasks'
		// instances and contacts.
		execSQL(db, "CREATE TRIGGER tasks_cleanup_delete DELETE ON "
				+ "Tasks" + " BEGIN " + TASKS_CLEANUP_TRIGGER_SQL
				+ "END");
		// Every new task gets one Instances row, which the instance joins need before the task can
		// appear in any compute or move query.
		execSQL(db, "CREATE TRIGGER tasks_insert AFTER INSERT ON "
				+ "Tasks"
				+ " BEGIN INSERT INTO " + "Instances" + " ("
				+ "instanceTaskId" + ") VALUES ("
				+ "new." + "_id"
				+ "); END");
		// createAccountTable drops Accounts before recreating it, which changes nothing on a fresh
		// or just-cleaned database.
		createEventsTable(db);
		createTaskListsTable(db);
		createAccountTable(db);
        execSQL(db, CREATE_GLOBALS_TABLE);
	}

    private void createEventsTable(SQLiteDatabase db) {

        execSQL(db, CREATE_EVENTS_TABLE);
        // Unique on the event and instance pair, so a calendar event instance can be recorded only
        // once.
        execSQL(db, "CREATE UNIQUE INDEX " + "EventInstances"
                + "_calendar_event_index ON "
                + "EventInstances" + " ("
                + "eventId" + ","
                + "eventInstanceId" + ");");
    }

    private void createIndex(SQLiteDatabase db, String table, String column) {
        // Table Tasks with column taskListId gives the index name Tasks_taskListId; without IF NOT
        // EXISTS, the statement fails if that name is already taken.
        String name  = table + "_" + column;
        String sql = "CREATE INDEX " + name + " ON " + table + " (" + column + ");";
        execSQL(db,sql);
    }

    /**
     * Same list-deletion trigger as createTaskListsTable, but on the version 11 layout; only
     * upgradeFrom10to11 calls it.
     */
    private void createTaskListsTableV11(SQLiteDatabase db) {
		execSQL(db, CREATE_TASK_LISTS_TABLE_V11);
		execSQL(db, "CREATE TRIGGER " + "TaskLists"
				+ "_" + Tables.TASKS + "_delete DELETE ON "
				+ Tables.TASK_LISTS
				+ " BEGIN DELETE FROM " + Tables.TASKS + " WHERE "
				+ "taskListId" + " = old." + "_tlId" + ";"
				+ "END");
	}

    private void createTaskListsTable(SQLiteDatabase db) {
        execSQL(db, CREATE_TASK_LISTS_TABLE);
        execSQL(db, "CREATE TRIGGER " + "TaskLists"
                + "_" + Tables.TASKS + "_delete DELETE ON "
                + Tables.TASK_LISTS
                + " BEGIN DELETE FROM " + Tables.TASKS + " WHERE "
                + "taskListId" + " = old." + "_tlId" + ";"
                + "END");
    }

	/**
	 * Dropping first lets upgradeFrom14to15 call this even when an Accounts table exists, at the
	 * cost of any rows already in it.
	 */
	private void createAccountTable(SQLiteDatabase db) {
		execSQL(db, sqlDropTable(Tables.ACCOUNTS));
		execSQL(db, CREATE_ACCOUNTS_TABLE);
		execSQL(db, "CREATE TRIGGER " + "Accounts"
				+ "_" + Tables.TASK_LISTS + "_delete DELETE ON "
				+ Tables.ACCOUNTS
				+ " BEGIN DELETE FROM " + Tables.TASK_LISTS + " WHERE "
				+ "tlAccountId" + " = old." + "_acId" + ";"
				+ "END");
	}

	/**
	 * Runs on every open and writes if the local account or list is missing, so the cached ids are
	 * ready before any insert.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		mDb = db;
		// Fills localAccountId and localTaskListId, which insertTask uses when a local task has no
		// taskListId.
		getLocalTaskList(db);
	}

	/**
	 * Runs only when there is no database yet; SQLiteOpenHelper then stamps DB_VERSION on it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * In SQLite, dropping a table also drops its triggers and indexes, so createTables can
	 * recreate them without name clashes.
	 */
	void cleanUpTables(SQLiteDatabase db) {

        execSQL(db, sqlDropTable(Tables.CONTACTS));
		execSQL(db, sqlDropTable(Tables.INSTANCES));
		execSQL(db, sqlDropTable(Tables.TASKS));
		execSQL(db, sqlDropTable(Tables.EVENTS));
		execSQL(db, sqlDropTable(Tables.TASK_LISTS));
        execSQL(db, sqlDropTable(Tables.ACCOUNTS));
        execSQL(db, sqlDropTable(Tables.GLOBALS));
	}
	/**
	 * Invoked when saved database version is greater than app model version
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A stored version newer than DB_VERSION is handled by dropping and rebuilding every
		// table, losing all rows. initSql is left as it is, so a script that was set is replayed.
		Log.w(TAG, "Downgrading database [" + oldVersion + "]->[" + newVersion
				+ "]");

		cleanUpTables(db);

		createTables(db);

	}

	/**
	 * Each step returns the version it reaches, which upgrade checks next. An SQLException here
	 * propagates and makes upgrade wipe the database.
	 */
	int upgradeFrom7to8(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + "Tasks" + " ADD COLUMN "
				+ DEBRIEFING_STATUS_COLUMN_DEF + ";");

		db.execSQL("ALTER TABLE " + "Tasks" + " ADD COLUMN "
				+ DATE_DONE_COLUMN_DEF + ";");

		return 8;
	}

	/**
	 * A database at 8 jumps straight to 10, because CREATE_EVENTS_TABLE already holds
	 * eventInstanceStartDay, the column that upgradeFrom9to10 adds.
	 */
	int upgradeFrom8to10(SQLiteDatabase db) {
		createEventsTable(db);
		return 10;
	}

	int upgradeFrom9to10(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE " + "EventInstances"
				+ " ADD COLUMN " + EVENT_INSTANCE_START_DAY_COLUMN_DEF + ";");
		return 10;
	}

	/**
	 * When the cache is 0, fetches the writable database, which runs onOpen on a first open, then
	 * repeats the lookup so the id is set whether or not the database was already open.
	 */
	public long getLocalTaskList() {
	    if (localTaskListId == 0) {
	        SQLiteDatabase wdb = getWritableDatabase();
	        getLocalTaskList(wdb);
	    }
	    return localTaskListId;
	}

	/**
	 * Both ids stay 0 until the lookups run; AUTOINCREMENT row ids start at 1, so 0 means not
	 * loaded yet.
	 */
	private long localAccountId = 0;
	private long localTaskListId = 0;

	public long getExistingLocalAccountId() {
		return localAccountId;
	}

	/**
	 * Finds the account whose acType is "default", or creates one when none exists. It also sets
	 * localAccountId, a side effect that getLocalTaskList relies on.
	 */
	public long getOrCreateLocalAccountId(SQLiteDatabase db) {

		String[] sProjection = new String[] { "_acId" };
		String sWhere = ACCOUNT_SQL_TYPE_EQUALS;
		String[] sArgs = new String[]{"default"};

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(Tables.ACCOUNTS);

		// No sort order is given, so the row kept as the local account is whichever one SQLite
		// returns first.
		Cursor cursor = query(db, qb, sProjection, sWhere, sArgs, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			localAccountId = cursor.getLong(0);

            // safety filter: merge duplicate local accounts into the first one
            while (cursor.moveToNext()) {
                // Lists are repointed before the duplicate account is deleted. In the other order,
                // the Accounts delete trigger would remove those lists and, through the TaskLists
                // trigger, their tasks.
                String[] whereArgs = new String[] {String.valueOf(cursor.getLong(0))};
                ContentValues dirty = new ContentValues();
                dirty.put("tlAccountId", localAccountId);
                update(db, Tables.TASK_LISTS, dirty, "tlAccountId = ?", whereArgs);
                delete(db, Tables.ACCOUNTS, "_acId= ?", whereArgs);
            }

		} else {
			// create local account
			ContentValues dirty = new ContentValues();
			dirty.put("acSynced", 0);
			// acSyncable stays at its default 0, so the local account passes SQL_ACCOUNTS_VALID.
			dirty.put("acType", "default");

			// insertOrThrow raises SQLException on failure instead of returning -1, so
			// localAccountId is never set to -1 here.
			localAccountId = db.insertOrThrow(Tables.ACCOUNTS, null, dirty);
		}

		if (cursor != null) {
			cursor.close();
		}

		return localAccountId;
	}

	/**
	 * Looks up the list belonging to localAccountId, merging duplicates into the first one, or
	 * creates it; the id is cached in localTaskListId and returned.
	 */
	public long getLocalTaskList(SQLiteDatabase db) {
		getOrCreateLocalAccountId(db);

		String[] sProjection = new String[] { "_tlId" };
		String sWhere = "tlAccountId = ?";
		String[] sArgs = new String[]{Long.toString(localAccountId)};

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(Tables.TASK_LISTS);

        Cursor cursor = query(db, qb, sProjection, sWhere, sArgs, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			localTaskListId = cursor.getLong(0);

            // safety filter: merge duplicate local lists into the first one
            while (cursor.moveToNext()) {
                // Tasks move to the kept list before the duplicate list is deleted; otherwise the
                // TaskLists delete trigger would remove them, along with their instances and
                // contacts.
                String[] whereArgs = new String[] {String.valueOf(cursor.getLong(0))};
                ContentValues dirty = new ContentValues();
                dirty.put("taskListId", localTaskListId);
                update(db, Tables.TASKS, dirty, "taskListId = ?", whereArgs);
                db.delete(Tables.TASK_LISTS, "_tlId= ?", whereArgs);
            }

		} else {
		    // create list
		    ContentValues dirty = new ContentValues();
		    dirty.put("tlVisible", 1);
		    dirty.put("tlSynced", 0);
		    dirty.put("tlAccountId", localAccountId);
			dirty.put("tlAccessLevel", 500);
			localTaskListId = db.insertOrThrow(Tables.TASK_LISTS, null, dirty);
		}

		if (cursor != null) {
			cursor.close();
		}

		return localTaskListId;
	}

    /**
     * Finds or creates the local task list in the schema used before version 11.
     */
    public long getLocalTaskListV10(SQLiteDatabase db) {
        // Keyed on tlAccountType "default" because the version 11 layout has no account id. Called
        // from upgradeFrom10to11 right after the table is created, so on that path it takes the
        // create branch.
        String[] sProjection = new String[] { "_tlId"  };
        String sWhere = SQL_ACCOUNT_TYPE_EQUALS;
        String[] sArgs = new String[]{"default"};

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(Tables.TASK_LISTS);
        Cursor cursor = query(db, qb, sProjection, sWhere, sArgs, null, null, null, null);

        long localTaskListId1;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            localTaskListId1 = cursor.getLong(0);

            // safety filter: merge duplicate local lists into the first one
            while(cursor.moveToNext()) {

                // Same order as in getLocalTaskList: tasks are repointed first, so the list's
                // delete trigger finds nothing left to remove.
                String[] whereArgs = new String[] {String.valueOf(cursor.getLong(0))};

                ContentValues dirty = new ContentValues();
                dirty.put("taskListId", localTaskListId1);
                update(db, Tables.TASKS, dirty, "taskListId = ?", whereArgs);

                delete(db, Tables.TASK_LISTS, "_tlId= ?", whereArgs);
            }
        }
        else {
            // create local task list
            ContentValues dirty = new ContentValues();
            dirty.put("tlVisible", 1);
            dirty.put("tlSynced", 0);
            dirty.put("tlAccountType", "default");
            dirty.put("tlAccessLevel", 500);
            localTaskListId1 = db.insertOrThrow(Tables.TASK_LISTS, null, dirty);
        }

        if (cursor != null) cursor.close();
        return localTaskListId1;
    }

	/**
	 * Introduces task lists: creates the version 11 TaskLists table, adds the list and sync
	 * columns to Tasks, and assigns every existing task to the local list.
	 */
	int upgradeFrom10to11(SQLiteDatabase db) {
	    createTaskListsTableV11(db);

		// add LIST_ID column:
		execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ "taskListId integer" + " not null default 0;");

		// add PROPERTIES column:
		execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ "properties" + " text;");

		// add SYNC_ID column:
		execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ "syncId" + " text;");

		// add SYNC_DATA1 column:
		execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ "syncData1" + " text;");

		// add SYNC_DATA2 column:
		execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ "syncData2" + " text;");

		// add SYNC_DATA3 column:
		execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ "syncData3" + " text;");

		// add SYNC_DATA4 column:
		execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ "syncData4" + " text;");

		// add SYNC_TIME column:
		execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ "syncTime" + " integer not null default 0;");

		// The NOT NULL DEFAULT 0 on taskListId lets ALTER TABLE add it to a table that already has
		// rows; the update below then replaces the 0.
		createIndex(db, Tables.TASKS, "taskListId");

		long localTaskListId = getLocalTaskListV10(db);

		ContentValues dirty = new ContentValues();
		dirty.put("taskListId", localTaskListId);
		// A null selection updates every row, so all existing tasks land in the local list.
		update(db, Tables.TASKS, dirty, null, null);

		return 11;
	}

	/**
	 * Existing instances get null dates and tiRevision 0.
	 */
	int upgradeFrom11to12(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE " + Tables.INSTANCES + " ADD COLUMN "
				+ INSTANCES_DATE_START_COLUMN_DEF + ";");

		db.execSQL("ALTER TABLE " + Tables.INSTANCES + " ADD COLUMN "
				+ INSTANCES_DATE_END_COLUMN_DEF + ";");


		db.execSQL("ALTER TABLE " + Tables.INSTANCES + " ADD COLUMN "
				+ INSTANCES_REVISION_COLUMN_DEF + ";");

		return 12;
	}

	int upgradeFrom12to13(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ LINKED_EVENT_COLUMN_DEF + ";");

		return 13;
	}

	int upgradeFrom13to14(SQLiteDatabase db) {
		// add LATE_OFFSET column:
		db.execSQL("ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
				+ LATE_OFFSET_COLUMN_DEF + ";");

		return 14;
	}

	/**
	 * Moves lists from the text account link to tlAccountId: adds the column, recreates Accounts,
	 * creates the local account and repoints the local lists. The final delete then drops every
	 * list whose tlAccountId is not the local account or is null, and the TaskLists trigger
	 * removes those lists' tasks too.
	 */
	int upgradeFrom14to15(SQLiteDatabase db) {
		// A failing ALTER is printed and ignored, so the step continues even when the column
		// already exists.
		try {
		// add ACCOUNT_ID column:
		execSQL(db, "ALTER TABLE " + Tables.TASK_LISTS + " ADD COLUMN "
				+ ACCOUNT_ID_COLUMN_DEF + ";");
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		createAccountTable(db);
		// Uses the db passed in, since getWritableDatabase cannot be called from within an
		// upgrade.
		long accountId = getOrCreateLocalAccountId(db);

		// data migration
		ContentValues dirty = new ContentValues();
		dirty.putNull("tlAccountType");
		dirty.putNull("tlAccountName");
		dirty.put("tlAccountId", accountId);
		// Only lists with tlAccountType "default" and a null name count as local. Their type and
		// name are cleared so the old text link no longer applies.
		update(db, Tables.TASK_LISTS, dirty, SQL_ACCOUNT_TYPE_EQUALS + SQL_AND + SQL_ACCOUNT_NAME_NULL, new String[]{"default"});

        // safety filter
        delete(db, Tables.TASK_LISTS, "tlAccountId" + SQL_NOT_EQUALS + SQL_OR + "tlAccountId" + SQL_IS_NULL, new String[]{Long.toString(accountId)});

		return 15;
	}

	/**
	 * Steps 15 to 19 and 21 catch SQLException themselves, so a failing ALTER there never reaches
	 * upgrade's handler and never wipes the database.
	 */
	int upgradeFrom15to16(SQLiteDatabase db) {
	    try {
	        execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
	                + PARENT_TASK_ID_COLUMN_DEF + ";");
	    }
	    catch (SQLException e) {
	        // field already exists. Do nothing
	        e.printStackTrace();
	    }
	    return 16;
	}

    int upgradeFrom16to17(SQLiteDatabase db) {
        try {
            execSQL(db, "ALTER TABLE " + Tables.TASK_LISTS + " ADD COLUMN "
                    + TASK_LIST_COLOR_COLUMN_DEF + ";");
        }
        catch (SQLException e) {
            // field already exists. Do nothing
            e.printStackTrace();
        }
        return 17;
    }

	int upgradeFrom17to18(SQLiteDatabase db) {

	    // Both ALTERs share one try, so if the first fails the second is skipped.
	    try {
	        execSQL(db, "ALTER TABLE " + Tables.ACCOUNTS + " ADD COLUMN "
	                + ACCOUNT_SYNC_ID_COLUMN_DEF + ";");

	        execSQL(db, "ALTER TABLE " + Tables.ACCOUNTS + " ADD COLUMN "
	                + ACCOUNT_SYNC_TIME_COLUMN_DEF + ";");
	    }
	    catch (SQLException e) {
	        // field already exists. Do nothing
	        e.printStackTrace();
	    }
	    return 18;
	}

    int upgradeFrom18to19(SQLiteDatabase db) {

        try {
            execSQL(db, "ALTER TABLE " + Tables.ACCOUNTS + " ADD COLUMN "
                    + ACCOUNT_SYNC_ADAPTER_PACKAGE_NAME_COLUMN_DEF + ";");
        }
        catch (SQLException e) {
            // field already exists. Do nothing
            e.printStackTrace();
        }
        return 19;
    }

    int upgradeFrom19to20(SQLiteDatabase db) {

        try {
            execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
                    + TASK_DESCRIPTION_MIME_TYPE_COLUMN_DEF);

            execSQL(db, "ALTER TABLE " + Tables.TASKS + " ADD COLUMN "
                    + TASK_SYNCING_COLUMN_DEF);
        }
        catch (SQLException e) {
            // field already exists. Do nothing
            e.printStackTrace();
        }
        return 20;
    }

    /**
     * CREATE TABLE has no IF NOT EXISTS here, so an existing Globals table makes this throw, and
     * upgrade then clears all content.
     */
    int upgradeFrom20to21(SQLiteDatabase db) {
        execSQL(db, CREATE_GLOBALS_TABLE);
        return 21;
    }

    /**
     * Wraps each ALTER in its own try, so one column that already exists does not stop the others
     * from being added.
     */
    private void safeAddColumn(SQLiteDatabase db, String table, String columnDef) {
        try {
            execSQL(db, "ALTER TABLE " + table + " ADD COLUMN "
                    + columnDef);
        }
        catch (SQLException e) {
            // field already exists. Do nothing
            e.printStackTrace();
        }
    }

    /**
     * Adds the version, sync-status and sync-property columns to Accounts, TaskLists and Tasks.
     * Columns defined with NOT NULL DEFAULT give existing rows the default value.
     */
    int upgradeFrom21to22(SQLiteDatabase db) {
        safeAddColumn(db, Tables.ACCOUNTS, ACCOUNT_VERSION_COLUMN_DEF);
        safeAddColumn(db, Tables.ACCOUNTS, ACCOUNT_SYNC_STATUS_COLUMN_DEF);
        safeAddColumn(db, Tables.ACCOUNTS, ACCOUNT_SYNC_PROPERTIES_COLUMN_DEF);

        safeAddColumn(db, Tables.TASK_LISTS, TASKLIST_VERSION_COLUMN_DEF);
        safeAddColumn(db, Tables.TASK_LISTS, TASKLIST_SYNC_STATUS_COLUMN_DEF);
        safeAddColumn(db, Tables.TASK_LISTS, TASKLIST_SYNC_PROPERTIES_COLUMN_DEF);
        safeAddColumn(db, Tables.TASK_LISTS, TASKLIST_SYNCING_COLUMN_DEF);
        safeAddColumn(db, Tables.TASK_LISTS, TASKLIST_PARENT_ID_COLUMN_DEF);
        safeAddColumn(db, Tables.TASK_LISTS, TASKLIST_PARENT_SYNC_ID_COLUMN_DEF);
        safeAddColumn(db, Tables.TASK_LISTS, TASKLIST_TYPE_COLUMN_DEF);
        safeAddColumn(db, Tables.TASK_LISTS, TASKLIST_ACCOUNT_TAG_COLUMN_DEF);

        safeAddColumn(db, Tables.TASKS, TASK_VERSION_COLUMN_DEF);
        safeAddColumn(db, Tables.TASKS, TASK_SYNC_STATUS_COLUMN_DEF);
        safeAddColumn(db, Tables.TASKS, TASK_SYNC_PROPERTIES_COLUMN_DEF);
        safeAddColumn(db, Tables.TASKS, TASK_PARENT_TASK_SYNC_ID_COLUMN_DEF);
        safeAddColumn(db, Tables.TASKS, TASK_REPEAT_COLUMN_DEF);
        safeAddColumn(db, Tables.TASKS, TASK_REPEAT_TASK_ID_COLUMN_DEF);
        safeAddColumn(db, Tables.TASKS, TASK_REPEAT_TASK_SYNC_ID_COLUMN_DEF);

        return 22;
    }

    /**
     * Runs the steps as a chain of ifs, each testing the version the previous step returned. A
     * database at any version from 7 up therefore runs every later step once, in order.
     */
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w(TAG, "Upgrading database [" + oldVersion + "]->[" + newVersion
				+ "]");

		int version = oldVersion;
		try {
			if (oldVersion < newVersion) {
				// Schemas older than version 7 are not migrated; everything is dropped and
				// rebuilt.
				if (version < 7) {
					clearContent(db);
					return;
				}

				// The first check that matches starts the chain; a database at 9, for example,
				// skips the 7 and 8 steps.
				if (version == 7) {
					version = upgradeFrom7to8(db);
				}

				if (version == 8) {
					version = upgradeFrom8to10(db);
				}

				if (version == 9) {
					version = upgradeFrom9to10(db);
				}

				if (version == 10) {
					version = upgradeFrom10to11(db);
				}

				if (version == 11) {
					version = upgradeFrom11to12(db);
				}


				if(version == 12) {
					version = upgradeFrom12to13(db);
				}

				if(version == 13) {
					version = upgradeFrom13to14(db);
				}

				if(version == 14) {
					version = upgradeFrom14to15(db);
				}

				if(version == 15) {
					version = upgradeFrom15to16(db);
				}

                if(version == 16) {
                    version = upgradeFrom16to17(db);
                }

				if(version == 17) {
					version = upgradeFrom17to18(db);
				}

                if(version == 18) {
                    version = upgradeFrom18to19(db);
                }

                if(version == 19) {
                    version = upgradeFrom19to20(db);
                }

                if(version == 20) {
                    version = upgradeFrom20to21(db);
                }

                if(version == 21) {
                    version = upgradeFrom21to22(db);
                }

				// Reached when the chain stops short, for example if DB_VERSION were 23 with no
				// step from 22; the exception falls into the catch below.
				if(version < newVersion)
					throw new Exception("migration from "+version+" to "+newVersion+" missing");
			}
		} catch (Exception e) {
			// Any failure, including an SQLException from a step that does not catch its own, ends
			// in clearContent. A failed migration therefore leaves an empty current schema rather
			// than a half-migrated one.
			e.printStackTrace();
			clearContent(db);
		}

	}

	void clearContent(SQLiteDatabase db) {
		Log.w(TAG, "Removing everything");

		// Nulling initSql first makes createTables build the built-in schema; otherwise it would
		// replay the script and call upgrade again, which could lead back here.
		initSql = null;

		cleanUpTables(db);

		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this inside its own transaction and stamps the new version
		// afterwards, so the version becomes DB_VERSION even when upgrade cleared the content.
		upgrade(db, oldVersion, newVersion);
	}

	/**
	 * SQL_NOT_EQUALS and SQL_IS_NULL form the upgradeFrom14to15 cleanup filter.
	 */
	static final String SQL_EQUALS = " = ?";
	static final String SQL_NOT_EQUALS = " != ?";
	static final String SQL_IS_NULL = " IS NULL";

	/**
	 * Filters on the Accounts table. ACCOUNT_SQL_TYPE_NAME_EQUALS binds the type first and the
	 * name second, which is the argument order removeStaleAccounts uses.
	 */
	static final String ACCOUNT_SQL_TYPE_NAME_EQUALS = "acType"
			+ " = ?" + SQL_AND + "acName" + " = ?";

	static final String ACCOUNT_SQL_NAME_EQUALS = "acName" + " = ?";

	static final String ACCOUNT_SQL_TYPE_EQUALS = "acType" + " = ?";

	static final String ACCOUNT_SQL_TYPE_NULL = "acType" + " IS NULL";

    @Deprecated
    static final String TASK_LISTS_ACCOUNT_DEFAULT_V14 = SQL_ACCOUNT_TYPE_EQUALS + SQL_AND + SQL_ACCOUNT_NAME_NULL;



    /**
     * Every floating task instance that is in the calendar, unfinished and undeleted under a valid
     * account, ordered by taskOrder with _id breaking ties so the order is stable.
     */
    public Cursor getTasksInDatabaseToComputeStartDate() {

		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Tables.TASKS_INSTANCES);
		// appendWhere concatenates its pieces with no separator, which is why each later piece
		// starts with SQL_AND.
		qb.appendWhere(SQL_WHERE_FLOATING_BASE);

        Cursor cursor = qb.query(getReadableDatabase(), toComputeProjection, null, null, null,
				null, "taskOrder ASC, _id ASC");

		return cursor;

	}

	/**
	 * Only tasks ranked strictly after minOrder. The revision limit applies only for a positive
	 * minRevision, so 0 or -1 turns it off.
	 */
	public Cursor getTasksInDatabaseToComputeStartDate(long minOrder, long minRevision) {

		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Tables.TASKS_INSTANCES);
		qb.appendWhere(SQL_WHERE_FLOATING_BASE);

		// The bounds are appended as numeric literals rather than bound arguments; as longs they
		// hold only digits and a sign.
		qb.appendWhere(SQL_AND+ "taskOrder"+" > " + minOrder);

		if (minRevision > 0)
			qb.appendWhere(SQL_AND+ "tiRevision"+" < " + minRevision);

		Cursor cursor = qb.query(getReadableDatabase(), toComputeProjection, null, null, null,
				null, "taskOrder ASC, _id ASC");

		return cursor;

	}

	/**
	 * Same filter as the five-argument form with a limit of "1", so the cursor holds at most the
	 * first matching task.
	 */
	public Cursor getFirstTaskInDatabaseToComputeStartDateBefore(long rangeEndDate, long rangeStartOrder, long rangeEndRevision, long excludedTaskId) {
        return getTasksInDatabaseToComputeStartDateBefore(rangeEndDate, rangeStartOrder, rangeEndRevision, excludedTaskId, "1");
	}

    /**
     * Tasks from rangeStartOrder on, inclusive, optionally skipping one task id and instances at
     * or past rangeEndRevision, whose dateBegin is not after rangeEndDate. A null dateBegin also
     * passes. For rangeEndDate 5000 the last piece reads " AND  (dateBegin <= 5000 OR dateBegin IS
     * NULL)".
     */
    public Cursor getTasksInDatabaseToComputeStartDateBefore(long rangeEndDate, long rangeStartOrder, long rangeEndRevision, long excludedTaskId, String limit) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Tables.TASKS_INSTANCES);
		qb.appendWhere(SQL_WHERE_FLOATING_BASE);

		qb.appendWhere(SQL_AND+ "taskOrder"+" >= " + rangeStartOrder);

		if (rangeEndRevision > 0)
			qb.appendWhere(SQL_AND+ "tiRevision"+" < " + rangeEndRevision);

        // A row id is at least 1, so an excludedTaskId of 0 or below excludes nothing.
        if (excludedTaskId > 0)
            qb.appendWhere(String.format(" AND %s <> %d",  "_id", excludedTaskId));

		qb.appendWhere(String.format("%s (%s <= %s OR %s IS NULL)", TasksDatabase.SQL_AND, "dateBegin", Long.toString(rangeEndDate), "dateBegin"));

        Cursor cursor = qb.query(getReadableDatabase(), toComputeProjection, null, null, null,
                null, "taskOrder ASC, _id ASC", limit);

        return cursor;

	}

    /**
     * Unlimited form with no order or revision bounds; only the dateBegin cut applies.
     */
    public Cursor getTasksInDatabaseToComputeStartDateBefore(long rangeEndDate) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Tables.TASKS_INSTANCES);
		qb.appendWhere(SQL_WHERE_FLOATING_BASE);

		qb.appendWhere(String.format("%s (%s <= %s OR %s IS NULL)", SQL_AND, "dateBegin", Long.toString(rangeEndDate), "dateBegin"));

        Cursor cursor = qb.query(getReadableDatabase(), toComputeProjection, null, null, null,
                null, "taskOrder ASC, _id ASC", null);

        return cursor;
    }

	/**
	 * Fixed task instances whose dateEnd is at or before rangeEndDate, ordered by dateStart. A
	 * null dateEnd fails the comparison, so such tasks are left out.
	 */
	public Cursor getPastFixedTasksInDatabaseToComputeEndDateBefore(long rangeEndDate) {

		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Tables.TASKS_INSTANCES);
		qb.appendWhere(SQL_WHERE_FIXED_BASE);

		qb.appendWhere(String.format("%s (%s <= %s)", SQL_AND, "dateEnd", Long.toString(rangeEndDate)));

		Cursor cursor = qb.query(getReadableDatabase(), toComputeProjection, null, null, null,
				null, "dateStart ASC, _id ASC", null);

		return cursor;

	}

	/**
	 * Floating tasks whose dateBegin is strictly after rangeStartDate. A null dateBegin fails the
	 * comparison, the reverse of the Before queries. Rows are sorted by dateBegin, then taskOrder
	 * and _id.
	 */
	public Cursor getTasksInDatabaseToComputeStartDateAfter(long rangeStartDate) {

		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Tables.TASKS_INSTANCES);
		qb.appendWhere(SQL_WHERE_FLOATING_BASE);

		qb.appendWhere(String.format("%s (%s > %s)", SQL_AND, "dateBegin", Long.toString(rangeStartDate)));

		Cursor cursor = qb.query(getReadableDatabase(), toComputeProjection, null, null, null,
                null, "dateBegin" + " ASC, "+"taskOrder ASC, _id ASC", null);

		return cursor;

	}

    /**
     * All active fixed instances, returning only dateStart and dateEnd, so readers use column
     * indexes 0 and 1.
     */
    public Cursor getFixedTasksCursor() {

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(Tables.TASKS_INSTANCES);
        qb.appendWhere(SQL_WHERE_FIXED_BASE);

        Cursor cursor = qb.query(getReadableDatabase(), new String[] {"dateStart", "dateEnd"}, null, null, null,
                null, "dateStart" +" ASC");

        return cursor;

    }

	long getAndIncrementRevision() {
		return revision++;
	}

	/**
	 * Inserts a row in the Tasks table
	 *
	 * @param database
	 *            opened writable database
	 */
	public long insertTask(SQLiteDatabase database, long maxOrder,
			ContentValues values, boolean fromServer) {
        try {
			// _rev is filled only when the caller gave none: 1 for local inserts, 0 for server
			// ones.
			setTaskRevisionIfNeeded(values, fromServer);

			// Server inserts must name their list. Local ones fall back to localTaskListId, which
			// onOpen filled when insert fetched the writable database.
			if (!values.containsKey("taskListId")) {
			    if (fromServer)
			        throw new IllegalArgumentException("taskListId must be set when inserting a task");
			    else
			        values.put("taskListId", localTaskListId);
			}

			// Read before any defaults are written, so these locals reflect only what the caller
			// supplied; duration may be set below.
			Long dBegin = values.getAsLong("dateBegin");
			Long dStart = values.getAsLong("dateStart");
			Long duration = values.getAsLong("duration");

			// taskOrder has no column default, so it is always filled: from dateBegin if given,
			// else from maxOrder. dateBegin 5000 gives order 5000, and insert(Uri, ...) passes -1
			// as maxOrder.
			if (!values.containsKey("taskOrder"))
				values.put("taskOrder", dBegin==null?maxOrder:dBegin );

			// Without an explicit end, a start gets an end of start plus duration, and a missing
			// duration is set to 3600000. For dateStart 10000 with no duration, dateEnd becomes
			// 3610000; with no start, dateEnd stays unset.
			if (!values.containsKey("dateEnd")) {
				if (dStart != null) {
					if (duration == null) {
                        duration = 3600000L;
                        values.put("duration",duration );
					}
					values.put("dateEnd", dStart + duration);
				}
			}
			else {
				// With start, duration and end all given, an end more than twice the duration past
				// the start becomes the due date when none is set. For example, dateStart 0,
				// duration 1000 and dateEnd 5000 give 5000 > 2000, so dateDue is 5000 and dateEnd
				// is 1000.
				if(dStart != null && duration != null) {
                    long dEnd = values.getAsLong("dateEnd");
                    // an end far beyond the duration is taken as the due date
                    if( dEnd-dStart > duration*2 && !values.containsKey("dateDue")) {
                        values.put("dateDue", dEnd);
                        values.put("dateEnd", dStart + duration);
                    }
                }
            }
			// inCalendar becomes 1 when any date is present or the duration exceeds 3600000;
			// otherwise the column default 0 keeps the task out of every calendar query.
			if (!values.containsKey("inCalendar")) {
                if (dStart != null
                        || dBegin != null
                        || values.containsKey("dateEnd")
                        || values.containsKey("dateDue")
                        || (duration != null && duration > 3600000
                        ))
                values.put("inCalendar",1);
            }

			long id = database.insertOrThrow(Tables.TASKS, null, values);

			return id;
        } catch (SQLiteConstraintException e) {
            // Constraint failures, such as a missing NOT NULL value, are logged and reported as -1
            // rather than thrown; other SQLExceptions still propagate.
            debugCheckTasksValues(values);
            Log.w(TAG, e);
            return -1;
		}
	}

	/**
	 * Logs only the first missing field among dateBegin, taskOrder and _rev, checked in that
	 * order.
	 */
	void debugCheckTasksValues(ContentValues values) {
		if (values.get("dateBegin") == null)
			Log.w(TAG, "Missing DATE_BEGIN");
		else if (values.get("taskOrder") == null)
			Log.w(TAG, "Missing ORDER");
		else if (values.get("_rev") == null)
			Log.w(TAG, "Missing _REVISION");
	}

	/**
	 * Inserts a row in the table matching the URI type.
	 */
	public long insert(Uri uri, int uriType, ContentValues values, boolean fromServer) {
        // With maxOrder -1, a task given neither dateBegin nor taskOrder gets order -1.
        return insert(-1, uri, uriType, values, fromServer);
    }

	/**
	 * Picks the table from the URI type; the uri itself is only logged. The non-task branches
	 * propagate any SQLException from insertOrThrow, while the tasks branch returns -1 on a
	 * constraint failure.
	 */
	public long insert(long nextOrder, Uri uri, int uriType, ContentValues values, boolean fromServer) {

		if (Log.isLoggable(TAG, 2)) {
			Log.v(TAG, "insertInTransaction: " + uri);
			Log.v(TAG, values.toString());
		}

		long id = -1;
		SQLiteDatabase database = getWritableDatabase();

		switch (uriType) {
		case 10: // contacts
			// Checked up front because the column is NOT NULL.
			if (!values.containsKey("contactTaskId")) {
				throw new IllegalArgumentException(
						"Contact values must contain a task id");
			}

			id = database.insertOrThrow(Tables.CONTACTS, null, values);
			break;

		case 40: // events
			// Both ids are NOT NULL columns; inserting a pair that is already present fails the
			// unique index and throws from insertOrThrow.
			if (!values.containsKey("eventId")) {
				throw new IllegalArgumentException(
						"Events values must contain a CALENDAR_EVENT_ID");
			}

			if (!values.containsKey("eventInstanceId")) {
				throw new IllegalArgumentException(
						"Events values must contain a CALENDAR_EVENT_INSTANCE_ID");
			}

			id = database.insertOrThrow(Tables.EVENTS, null, values);
			break;

		case 70: // accounts

			// acName is the null-column hack, so even empty values insert a row with every column
			// at its default.
			long accountNameExists = database.insertOrThrow(
					Tables.ACCOUNTS, "acName",
					values);

			id = accountNameExists;
			break;

		case 50: // task lists

            // Checked because the column is nullable, and a list without an account would never
            // match SQL_WHERE_TASK_LISTS_VALID.
            if (!values.containsKey("tlAccountId")) {
                throw new IllegalArgumentException("TaskLists.ACCOUNT_ID must be set when inserting a task list");
            }

			id = database.insertOrThrow(Tables.TASK_LISTS, null,
					values);
			break;

        case 1: // tasks
			id = insertTask(database, nextOrder, values, fromServer);
			break;

        case 80: // globals
            // data1 serves as the null-column hack, so empty values still insert a row.
            id = database.insertOrThrow(Tables.GLOBALS, "data1", values);
            break;

		default:
			throw new IllegalArgumentException("Invalid URI for insert");
		}

		return id;
	}

	/**
	 * Logs the SQL the builder will run, then runs it. selectionArgs bind the placeholders in the
	 * appended WHERE text first, then those in selection.
	 */
	public Cursor query(SQLiteDatabase db, SQLiteQueryBuilder qb,
			String[] projection, String selection, String[] selectionArgs,
			String groupBy, String having, String sortOrder, String limit) {
		if (Log.isLoggable(TAG, 2)) {
			Log.v(TAG, "query sql - projection: " + Arrays.toString(projection)
					+ " selection: " + selection + " selectionArgs: "
					+ Arrays.toString(selectionArgs) + " sortOrder: "
					+ sortOrder + " groupBy: " + groupBy + " limit: " + limit
					+ " qb: "
					+ qb.buildQuery(projection, selection, groupBy, having, sortOrder, limit));
		}

		return qb.query(db, projection, selection, selectionArgs, groupBy,
				having, sortOrder, limit);
	}

	/**
	 * Fetches the writable database, so a first call opens it and runs onOpen.
	 */
	public Cursor query(SQLiteQueryBuilder qb,
			String[] projection, String selection, String[] selectionArgs,
			String groupBy, String having, String sortOrder, String limit) {
		SQLiteDatabase db = getWritableDatabase();
        return query(db, qb, projection, selection, selectionArgs, groupBy,
                having, sortOrder, limit);
	}

	public Cursor queryById(int uriType, long id, String[] projection) {
		return queryById(uriType, id, projection, null, null, null);
	}

    /**
     * Restricts the table to one row by id. The id is appended as a literal, except for contacts,
     * whose clause uses a placeholder.
     */
    public Cursor queryById(int uriType, long id, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriType) {
        case 51: // task list id
            qb.setTables(Tables.TASK_LISTS);
            qb.appendWhere("_tlId" + "=" + Long.toString(id));
            break;
        case 71: // account id
            qb.setTables(Tables.ACCOUNTS);
            qb.appendWhere("_acId" + "=" + Long.toString(id));
            break;
        case 2: // task id
            qb.setTables(Tables.TASKS);
            qb.appendWhere("_id" + "=" + Long.toString(id));
            break;
        case 80: // globals
            qb.setTables(Tables.GLOBALS);
            qb.appendWhere("_id" + "=" + Long.toString(id));
            break;

        case 11: // contact id

            qb.setTables(Tables.CONTACTS + ", " + Tables.TASKS);

            qb.appendWhere(SQL_WHERE_CONTACT_ID);

            // Prepended because the contact id placeholder in SQL_WHERE_CONTACT_ID comes before
            // the caller's selection; args ["a"] with id 5 become ["5", "a"].
            selectionArgs = insertSelectionArg(selectionArgs, Long.toString(id));
            break;

        case 56: // task list id with its account
            qb.setTables(Tables.TASK_LISTS + ", " + Tables.ACCOUNTS);
            qb.appendWhere(SQL_WHERE_TASK_LISTS_VALID);
            // Account validity still applies, so a list whose syncable account has not synced
            // returns no row.
            qb.appendWhere(SQL_AND + "TaskLists._tlId" + "=" + Long.toString(id));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI type " + uriType);

        }

        return query(qb, projection, selection,
                selectionArgs, null, null, sortOrder, null);
    }

    /**
     * An id of -1 selects the collection form and any other id the single-row form; deleteContacts
     * and updateContacts pass -1 for collections.
     */
    public Cursor query(int uriType, long id, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(id==-1)
            return query(uriType, projection, selection, selectionArgs, sortOrder);
        else
            return queryById(uriType, id, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor query(int uriType, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriType) {

		case 1: // tasks
			qb.setTables(Tables.TASKS);
            break;

		case 9:
			qb.setTables(Tables.TASKS);
			break;

		case 3: // tasks with their task list
			// A comma join that SQL_WHERE_TASKS_BASE narrows to each task paired with its own
			// list.
			qb.setTables(Tables.TASKS + ", " + Tables.TASK_LISTS);

			qb.appendWhere(SQL_WHERE_TASKS_BASE);
			break;


		case 70: // accounts
			qb.setTables(Tables.ACCOUNTS);
			break;
		case 50: // task lists
			qb.setTables(Tables.TASK_LISTS);
			break;
        case 10: // contacts
            qb.setTables(Tables.CONTACTS + ", " + Tables.TASKS);

            qb.appendWhere(SQL_WHERE_CONTACT_BASE);
            break;

		case 40: // events
			qb.setTables(Tables.EVENTS);
			break;

		case 55: // task lists with their account
			qb.setTables(Tables.TASK_LISTS + ", " + Tables.ACCOUNTS);

			qb.appendWhere(SQL_WHERE_TASK_LISTS_VALID);
			break;
		case 20: // task instances
			qb.setTables(Tables.TASKS_INSTANCES);
			// Account validity is part of this clause, so tasks under hidden accounts do not
			// appear as instances.
			qb.appendWhere(SQL_WHERE_INSTANCE_BASE);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI type " + uriType);

		}

		// Plain task queries given no order come back sorted by taskOrder.
		if (uriType==1 && (sortOrder == null || sortOrder.length()==0) )
			sortOrder = "taskOrder ASC";

		Cursor cursor = query(qb, projection, selection,
				selectionArgs, null, null, sortOrder, null);

		return cursor;
	}

	/**
	 * Puts arg first; when selectionArgs is null, the result holds only arg.
	 */
	private String[] insertSelectionArg(String[] selectionArgs, String arg) {
		if( selectionArgs == null ) {
			return new String[]{arg};
		}

		String[] result = new String[selectionArgs.length+1];
		result[0] = arg;
		System.arraycopy(selectionArgs, 0, result, 1, selectionArgs.length);
		return result;
	}

	/**
	 * Puts arg last, to match a placeholder added after the caller's selection, as in the event-id
	 * delete.
	 */
	private String[] appendSelectionArg(String[] selectionArgs, String arg) {
		if( selectionArgs == null ) {
			return new String[]{arg};
		}

		String[] result = Arrays.copyOf(selectionArgs, selectionArgs.length+1);
		result[selectionArgs.length] = arg;
		return result;
	}

	/**
	 * Finds the matching contacts through the contact-task join, deletes each one by its own id
	 * and passes its task to makeTaskDirty; returns the number of contacts removed.
	 */
	private int deleteContacts(int uriType, long fullId, String selection,
			String[] args) {
		// query routes fullId -1 to the contacts collection (type 10) and any other id to
		// queryById (type 11); the second column is Tasks._id from the join.
		Cursor cursor = query(uriType, fullId, new String[] {  "_contactId", "_id" },
				selection, args, "contactTaskId");

		int count = 0;
		try {
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				long taskId = cursor.getLong(1);

				count += delete(Tables.CONTACTS,  SQL_WHERE_CONTACT_ID_IS,new String[] { String.valueOf(contactId) });
				if (taskId != -1)
					makeTaskDirty(taskId);

			}

		} finally {
			cursor.close();
		}

		return count;
	}

	/**
	 * Same pattern as deleteContacts: applies args to each matched contact by id so that each
	 * change can flag its task.
	 */
	private int updateContacts(int uriType, long fullId, ContentValues args, String selection,
			String[] selectionArgs) {

		Cursor cursor = query(uriType, fullId, new String[] {  "_contactId", "_id" },
				selection, selectionArgs, "contactTaskId");

		int count = 0;
		try {
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				long taskId = cursor.getLong(1);

				count += update(Tables.CONTACTS, args,  SQL_WHERE_CONTACT_ID_IS,new String[] { String.valueOf(contactId) });
				if (taskId != -1)
					makeTaskDirty(taskId);

			}

		} finally {
			cursor.close();
		}

		return count;
	}

	/**
	 * Fetches the database through getWritableDatabase rather than reading mDb.
	 */
	private int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase database = getWritableDatabase();
		int delete = database.delete(table, whereClause, whereArgs);

		if (Log.isLoggable(TAG, 2)) {
			Log.v(TAG, "DELETE " + delete + " FROM " + table + " selection: "
					+ whereClause + " selectionArgs: "
					+ Arrays.toString(whereArgs));
		}

		return delete;
	}

	/**
	 * Server contact deletes skip the lookup and makeTaskDirty, while local ones go through
	 * deleteContacts so their tasks get flagged. Deleting tasks, lists or accounts also removes
	 * dependent rows through the triggers.
	 */
	public int delete(Uri uri, int uriType, String selection, String[] args, boolean fromServer) {
        switch (uriType) {
        case 11: // contact id
            long id = ContentUris.parseId(uri);
            if (fromServer) {
                return delete(Tables.CONTACTS, SQL_WHERE_CONTACT_ID_IS, new String[]{String.valueOf(id)});
            }

            return deleteContacts(uriType, id, null, null);
        case 10: // contacts
            if (fromServer) {
                return delete(Tables.CONTACTS, selection, args);
            }

            return deleteContacts(uriType, -1L, selection, args);
		case 2: { // task id
			long fullId = ContentUris.parseId(uri);


			// With a selection, the id test is ANDed after it as a literal, so args bind only the
			// selection's placeholders.
			if (TextUtils.isEmpty(selection))
				return delete(Tables.TASKS, "_id= ?", new String[] { String.valueOf(fullId) });
			else
				return delete(Tables.TASKS,
						"(" + selection + ") and " + "_id" + "=" + fullId, args);
		}

        case 1: // tasks
            return delete(Tables.TASKS, selection, args);

        case 40: // events
            return delete(Tables.EVENTS, selection, args);

        case 41: // event id
            // The event id is taken from the last path segment as text and bound as the final
            // argument, after any selection arguments, matching the clause order.
            String eventId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                return delete(Tables.EVENTS, "_id" + "= ?", new String[] { eventId });
            }
            else {
                return delete(Tables.EVENTS, "(" + selection + ") and " +
                        "_id" + "= ?", appendSelectionArg(args, eventId));
            }

        case 70: // accounts
            return delete(Tables.ACCOUNTS, selection, args);

        case 71: // account id
            id = ContentUris.parseId(uri);

            if (TextUtils.isEmpty(selection)) {
                return delete(Tables.ACCOUNTS, "_acId= ?", new String[]{String.valueOf(id)});
            } else {
                return delete(Tables.ACCOUNTS, "(" + selection + ") and " +
                        "_acId" + "=" + id, args);
            }

        case 50: // task lists
            return delete(Tables.TASK_LISTS, selection, args);

        case 51: // task list id
            id = ContentUris.parseId(uri);

            if (TextUtils.isEmpty(selection)) {
                return delete(Tables.TASK_LISTS, "_tlId= ?", new String[]{String.valueOf(id)});
            } else {
                return delete(Tables.TASK_LISTS, "(" + selection + ") and " +
                        "_tlId" + "=" + id, args);
            }

        default:
			throw new IllegalArgumentException("Unknown or Invalid URI "
					+ uri);

		}
	}

	/**
	 * Turns the URI into a type and an id, then hands off to the typed update; collection types
	 * keep fullId -1. Task-move URIs are handled here and never reach it.
	 */
	int update(Uri uri, int uriType, ContentValues dirty, String selection,
			String[] selectionArgs, boolean fromServer) {
		if (Log.isLoggable(TAG, 2)) {
			Log.v(TAG, "update: " + uri.toString());
			if (dirty != null)
				Log.v(TAG, dirty.toString());
		}

		long fullId = -1;

		switch (uriType) {
		case 1: // tasks
			break;
		// For path segments [x, 12, 7], task 12 moves right after task 7; with only [x, 12] it
		// moves to the top. A non-numeric id raises IllegalArgumentException.
		case 30: { // task move

            List<String> pathSegments = uri.getPathSegments();
			if( pathSegments.size()<=1) {
				throw new IllegalArgumentException("Missing first argument in URI: " + uri.toString());
			}

            long taskId;
            try {
                taskId = Long.valueOf(pathSegments.get(1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Cannot parse task Id "
                        + pathSegments.get(1));
            }

            Long taskBeforeId = null;
            if( pathSegments.size()>2) {

                try {
                    taskBeforeId = Long.valueOf(pathSegments.get(2));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot parse previous task Id "
                            + pathSegments.get(2));
                }
            }

            return moveTask( taskId, taskBeforeId );
		}

		case 2: // task id
            fullId = ContentUris.parseId(uri);
            break;
        case 11: // contact id
            fullId = ContentUris.parseId(uri);
            break;
        case 41: // event id
            fullId = ContentUris.parseId(uri);
            break;

        case 50: // task lists
            break;

        case 51: // task list id
            fullId = ContentUris.parseId(uri);
            break;

        case 70: // accounts
            break;

        case 71: // account id
            fullId = ContentUris.parseId(uri);
            break;

        default:
			throw new IllegalArgumentException(
					"Unknown or Invalid URI: " + uri.toString());
		}

		return update(uriType, fullId, dirty, selection, selectionArgs, fromServer);
	}

    /**
     * Leaves an explicit _rev untouched; otherwise local changes get 1 and server changes get 0.
     */
    private void setTaskRevisionIfNeeded(ContentValues values, boolean fromServer) {
        if( !values.containsKey("_rev")) {
            if (!fromServer)
                values.put("_rev", 1L);
            else
                values.put("_rev", 0L);
        }
    }

	/**
	 * Single-row cases build "idColumn=fullId" and AND the caller's selection in brackets, so
	 * selectionArgs bind only the selection. Task and task-list rows get a revision mark on local
	 * changes.
	 */
	public int update(int uriType, long fullId, ContentValues values, String selection,
			String[] selectionArgs, boolean fromServer) {
		int count = 0;

		StringBuilder tableAndId;

        switch (uriType) {

		case 2: // task id
            // For fullId 12 and selection "status = ?" the clause is "_id=12 AND (status = ?)".
            tableAndId = new StringBuilder("_id" + "=" + fullId);
            if (!TextUtils.isEmpty(selection))
                tableAndId.append(" AND (" + selection + ")");

            // Runs before the update, so a single-task update without _rev sets it to 1 for local
            // changes or 0 for server ones.
            setTaskRevisionIfNeeded(values, fromServer);

            count = update(Tables.TASKS, values, tableAndId.toString(),
                    selectionArgs );
            break;

        case 1: // tasks
            // Bulk task updates may not touch status, dates, duration or type; those go through
            // the single-task case only.
            if (values.containsKey("status"))
                throw new IllegalArgumentException(
                        "STATUS not allowed in bulk update");
            if (values.containsKey("dateStart"))
                throw new IllegalArgumentException(
                        "DATE_START not allowed in bulk update");
            if (values.containsKey("dateEnd"))
                throw new IllegalArgumentException(
                        "DATE_END not allowed in bulk update");
            if (values.containsKey("duration"))
                throw new IllegalArgumentException(
                        "DURATION not allowed in bulk update");
            if (values.containsKey("type"))
                throw new IllegalArgumentException(
                        "TYPE not allowed in bulk update");

            count = update(Tables.TASKS, values, selection, selectionArgs);
            break;

		case 11: // contact id

			// Server changes update the row directly, while local ones go through updateContacts
			// so the owning task is flagged.
			if( fromServer ) {
				count = update(Tables.CONTACTS, values,
						SQL_WHERE_CONTACT_ID_IS, new String[]{String.valueOf(fullId)});
			}
			else {
				count = updateContacts(uriType, fullId, values, null, null);
			}
			break;

        case 10: // contacts
            if (fromServer) {
                count = update(Tables.CONTACTS, values,
						selection, selectionArgs);
            }
            else {
                count = updateContacts(uriType, -1L, values, selection, selectionArgs);
            }

            break;

            case 40: // events
            count = update(Tables.EVENTS, values,
                    selection, selectionArgs);

            break;

		case 41: // event id

			tableAndId = new StringBuilder("_id" + "="
			+ fullId);
			if (!TextUtils.isEmpty(selection))
				tableAndId.append(" AND (" + selection + ")");

            count = update(Tables.EVENTS, values,
                    tableAndId.toString(), selectionArgs);

            break;

    		case 70: // accounts
                count = update(Tables.ACCOUNTS, values,
                        selection, selectionArgs);

                break;

        case 71: // account id

            tableAndId = new StringBuilder("_acId" + "="
                    + fullId);
            if (!TextUtils.isEmpty(selection))
                tableAndId.append(" AND (" + selection + ")");

            count = update(Tables.ACCOUNTS, values,
                    tableAndId.toString(), selectionArgs);

            break;

        case 50: // task lists
            count = update(Tables.TASK_LISTS, values,
                    selection, selectionArgs);

            break;

        case 51: // task list id

            tableAndId = new StringBuilder("_tlId" + "="
                    + fullId);
            if (!TextUtils.isEmpty(selection))
                tableAndId.append(" AND (" + selection + ")");

            // local changes mark the list revision unless one is given
            if (!fromServer && !values.containsKey("tlRev"))
                values.put("tlRev", 1L);

            // Local changes set tlRev to 1 unless the caller supplied a value; server updates
            // leave it as given.
            count = update(Tables.TASK_LISTS, values,
                    tableAndId.toString(), selectionArgs);

            break;

        case 80: // globals

            tableAndId = new StringBuilder("_id" + "="
                    + fullId);
            if (!TextUtils.isEmpty(selection))
                tableAndId.append(" AND (" + selection + ")");

            count = update(Tables.GLOBALS, values,
                    tableAndId.toString(), selectionArgs);

            break;

        default:
            throw new IllegalArgumentException("Unknown or Invalid URI type "
                    + uriType);

        }
            return count;
    }

	/**
	 * Returns _id and taskOrder of a task that is floating, in the calendar, unfinished and under
	 * a valid account, or null otherwise; moveTask treats null as not movable.
	 */
	private ContentValues moveReadTask(long taskId) {

		String selection = SQL_WHERE_INSTANCE_BASE + SQL_AND + SQL_WHERE_IN_CALENDAR + SQL_AND + SQL_WHERE_FLOATING
				+ SQL_AND + SQL_WHERE_NOT_DONE + SQL_AND + SQL_TASKS_WHERE_ID_IS ;
		String[] selectionArgs = new String[]{Long.toString(taskId)};

		String[] sProjection = new String[] { "_id", "taskOrder" };
		Cursor cursor = mDb.query(Tables.TASKS_INSTANCES, sProjection,
				selection, selectionArgs, null, null , null, "1" );

		try {

			if (!cursor.moveToFirst()) {
				return null;
			}

			ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, values);

			return values;

		} finally {
			cursor.close();
		}
	}

	private int moveUpdateOrder(long taskId, long newOrder) {

		ContentValues dirty = new ContentValues();
		dirty.put("taskOrder", newOrder);

		return update(Tables.TASKS, dirty, SQL_TASKS_WHERE_ID_IS, new String[]{Long.toString(taskId)});
	}

	/**
	 * Moves a floating task right after another one, or to the top when no previous task is given.
	 *
	 * @return updated row count, 0 if nothing was moved
	 */
	public int moveTask(long taskId, Long previousTaskId) {

		// move to top
		if( previousTaskId == null) {
			// Move to top: reads the lowest-ranked movable task, and if that is another task, this
			// one goes one ORDER_STEP before it, so a top order of 2000 gives 1000. If the task is
			// already first, or nothing is movable, nothing changes and 0 is returned.
			Cursor cursor = mDb.query( Tables.TASKS_INSTANCES, new String[]{ "_id", "taskOrder" }, SQL_WHERE_MOVE_BASE, null, null, null
					, "taskOrder ASC", "1" );

			try{
                if(cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    long entryPosition = cursor.getLong(1);

                    if( id != taskId )
                        return moveUpdateOrder(taskId, entryPosition - ORDER_STEP);

                }

            } finally {
				cursor.close();
			}

			return 0;
		}

		// same order
		if(taskId == previousTaskId)
			return 0;

		// Both the moved task and the previous task must pass moveReadTask's filter, or nothing
		// moves and 0 is returned.
		ContentValues taskDirty = moveReadTask(taskId);

		// task not movable in calendar : fail
		if( taskDirty == null)
			return 0;
        // previous task not movable in calendar : fail
		ContentValues re = moveReadTask(previousTaskId);
		if( re == null)
			return 0 ;

		// lastOrder is the previous task's rank; the query below reads the first two movable tasks
		// from that rank on.
		long lastOrder = re.getAsLong("taskOrder");

		String sql_SameOrder_task = SQL_WHERE_MOVE_BASE + SQL_AND + "taskOrder" + ">=?";

		Cursor cursor = mDb.query( Tables.TASKS_INSTANCES, new String[] {  "_id", "taskOrder"  }, sql_SameOrder_task, new String[]{Long.toString(lastOrder)}, null, null,
                "taskOrder ASC", "2" );

		try{

			if( !cursor.moveToFirst())
				return 0;

			// The usual case is that the previous task comes first at its rank. If nothing follows
			// it, the task goes one step after it; if the task itself comes next, it is already in
			// place.
			if( cursor.getLong(0) == previousTaskId) {

                if (!cursor.moveToNext()) {
                    // previous task is the last one
                    return moveUpdateOrder(taskId, lastOrder + ORDER_STEP);
                }

                long referenceId = cursor.getLong(0);
                if (referenceId == taskId)
                    return 0;

                long referenceOrder = cursor.getLong(1);

                // room left between the previous task and the next one
                if ( referenceOrder > lastOrder+ 1) {
					// For lastOrder 5000 and a next rank of 7000, the task gets 6000. When the
					// next rank is lastOrder + 1 or lower, no integer fits between them and the
					// code falls through to shifting.
					return moveUpdateOrder(taskId, (referenceOrder + lastOrder) / 2 );
				}
            }

            // Also reached when another task shares lastOrder and came back first; the shift below
            // handles both cases.
            cursor.close();

			// Reads every movable task ranked at or below lastOrder, lowest first.
			cursor = mDb.query( Tables.TASKS_INSTANCES, new String[]{ "_id", "taskOrder" }, sql_SameOrder_task.replace(">=", "<="), new String[]{Long.toString(lastOrder)}, null, null
					, "taskOrder" + " ASC" );

			int kept = 0;

			// shift the tasks up to the previous one to make room
			while( cursor.moveToNext()) {
				long id = cursor.getLong(0);

				if( id == taskId)
					continue;

				long entryPosition = cursor.getLong(1);


				// Each task up to and including the previous one moves down two steps, skipping
				// the moved task, which then takes lastOrder - ORDER_STEP. With A at 3000,
				// previous B at 4000 and the next task at 4001, A becomes 1000, B 2000 and the
				// moved task 3000.
				long appliedPosition = entryPosition - 2*ORDER_STEP;

				kept += moveUpdateOrder(id, appliedPosition);

				if( id == previousTaskId)
					break;
			}

			kept += moveUpdateOrder(taskId, lastOrder - ORDER_STEP);

			// Counts every updated row: the shifted tasks plus the moved one.
			return kept;

		} finally {
			cursor.close();
		}

	}

	/**
	 * Returns MAX(column) of the table, or 0 when the query yields no first row.
	 */
	public long getMax(String table, String column) {
		String queryStr = "SELECT MAX(" + column + ") FROM " + table;

		long max = 0;

		Cursor cursor = mDb.rawQuery(queryStr, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				max = cursor.getLong(0);
			cursor.close();
		}

		return max;
	}

	/**
	 * Reads one row by id through queryById into ContentValues, or returns null when no row
	 * matches; the cursor is closed either way.
	 */
	ContentValues read(int taskUriType, long taskId, String[] projection) {
		Cursor cursor = queryById(taskUriType, taskId, projection);

		try {
			ContentValues action = new ContentValues();

			if (!cursor.moveToFirst()) {
				return null;
			}

			DatabaseUtils.cursorRowToContentValues(cursor, action);

			return action;
		} finally {

			cursor.close();
		}
	}

    /**
     * Deletes accounts whose type is not "default", does not start with "test_type_", is not in
     * validAccountTypes and whose sync adapter package fails Utils.packageExists. Rows with a null
     * type are deleted as well; returns the total deleted.
     */
    public int removeStaleAccountTypes(Context context, String[] validAccountTypes) {
        if (mDb == null) {
            Log.e(TAG, "No database yet");
            return 0;
        }

        HashSet<String> validTypes = new HashSet<String>();
        if (validAccountTypes != null) {
            for (String type : validAccountTypes) {
                validTypes.add(type);
            }
        }

        ArrayList<String> invalidTypes = new ArrayList<String>();
        String accountFilter = ACCOUNT_SQL_TYPE_EQUALS;

        Cursor cursor = null;
        boolean hasNullAccount = false;

        // One transaction covers the scan and every delete, so an exception rolls back all of
        // them, and the finally block closes any open cursor.
        mDb.beginTransaction();
        try {
            for (String table : new String[] { Tables.ACCOUNTS }) {
                // Reads distinct type and package pairs, so a type seen with two package names can
                // be listed twice; the second delete then removes 0 rows.
                cursor = mDb.rawQuery("SELECT DISTINCT " + "acType" + ", " + "acSyncAdapterPackageName"+ " FROM " + table, null);
                while (cursor.moveToNext()) {
                    String accountType = cursor.getString(0);
                    String syncAdapterPackageName = cursor.getString(1);
                    if (accountType == null) {
                        hasNullAccount = true;
                    }
                    else if (!TextUtils.equals(accountType, "default") &&
                             !accountType.startsWith("test_type_") &&
                             !validTypes.contains(accountType) &&
                             !Utils.packageExists(context, syncAdapterPackageName)) {
                        invalidTypes.add(accountType);
                    }
                }
                cursor.close();
                cursor = null;
            }
            int count = 0;
            for (String accountType : invalidTypes) {

                // Each account delete fires the Accounts trigger, which removes its lists and,
                // through them, their tasks.
                int deleted = mDb.delete(Tables.ACCOUNTS, accountFilter, new String[]{accountType});
                count += deleted;
                String message = String.format("Deleting %d account type %s", count, accountType);
                Log.i(TAG, message);
            }

            if (hasNullAccount) {
                int deleted;
                deleted = mDb.delete(Tables.ACCOUNTS, ACCOUNT_SQL_TYPE_NULL, null);
                count += deleted;
                String message = String.format("Deleting %d account type null", count);
                Log.i(TAG, message);
            }

            mDb.setTransactionSuccessful();
            return count;
        }
        finally {
            if (cursor != null)
                cursor.close();
            mDb.endTransaction();
        }

    }

    /**
    *
    * @return number of deleted accounts
    */
    public int removeStaleAccounts(Context context, Account[] validAccounts) {
       // Returns 0 before the first open, since mDb is set only in onOpen.
       if (mDb == null) {
           Log.e(TAG, "No database yet");
           return 0;
       }

       // Account compares by name and type, so copies made here match the keys built from table
       // rows.
       HashSet<Account> validSet = new HashSet<Account>();
       for (Account account : validAccounts) {
           Account key = new Account(account.name, account.type);
           validSet.add(key);
       }

       ArrayList<Account> invalidAccounts = new ArrayList<Account>();
       Cursor cursor = null;

       mDb.beginTransaction();
       try {
           for (String table : new String[] { Tables.ACCOUNTS }) {
               cursor = mDb.rawQuery("SELECT DISTINCT " + "acType" +
                       "," + "acName" +
                       " FROM " + table, null);
               while (cursor.moveToNext()) {
                   String accountType = cursor.getString(0);
                   String accountName = cursor.getString(1);
                   // Rows with no type or name, the local "default" account and test types are
                   // never deleted here.
                   if (accountType == null || accountName == null ||
                       TextUtils.equals(accountType, "default") ||
                       accountType.startsWith("test_type_")) {
                       continue;
                   }
                   Account key = new Account(accountName, accountType);
                   if (!validSet.contains(key)) {
                       // An account missing from validAccounts is deleted only if
                       // Utils.accountExists also returns false.
                       if (!Utils.accountExists(context, key)) invalidAccounts.add(key);
                   }
               }
               cursor.close();
               cursor = null;
           }
           int count = 0;
           // Binds type first and name second, matching ACCOUNT_SQL_TYPE_NAME_EQUALS.
           String where = ACCOUNT_SQL_TYPE_NAME_EQUALS;
           for (Account account : invalidAccounts) {
               String[] whereArgs = new String[] { account.type, account.name };
               int deleted = mDb.delete(Tables.ACCOUNTS, where, whereArgs);
               count += deleted;
               String message = String.format("Deleting %d account %s:%s", deleted, account.type, account.name);
               Log.i(TAG, message);
           }
           mDb.setTransactionSuccessful();
           return count;
       }
       finally {
           if (cursor != null)
               cursor.close();
           mDb.endTransaction();
       }
   }

    /**
     * Null until onOpen has run.
     */
    public SQLiteDatabase getSqliteDatabase() {
        return mDb;
    }

    /**
     * Called by the local contact update and delete paths with the contact's task id; in this
     * class the body is empty.
     */
    void makeTaskDirty(long taskId) {
        // override me!
    }

}
