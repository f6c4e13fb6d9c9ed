/*
 * Exposes tasks, task lists, accounts, calendar-derived task instances, global scores and
 * preference values through one content provider keyed by the UriMatcher codes registered below.
 * The query, insert, update and delete calls each switch on the matched code to check that the
 * caller may act, then pass the work to the TasksDatabaseHelper, and afterwards restore the
 * default list or send change notifications. Instance queries first reconcile the tasks with the
 * device calendar, and only when static change flags or the quarter-hour time comparison require
 * it; a shared lock serializes this work. Settings and the database helper are created lazily and
 * depend on each other.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;

import app.navigation.BroadcastHandler;
import app.permission.PermissionUtil;
import app.log.Logger;
import app.ui.ViewHelper;
import app.tasks.TaskLists;
import app.tasks.Tasks;
import app.tasks.TasksContract;
import app.tasks.data.ArrowIcons;
import app.tasks.data.BackgroundFace;
import app.tasks.data.DrawRequest;
import app.tasks.data.EventFace;
import app.tasks.data.TaskUpdateState;
import app.tasks.data.TasksDatabaseHelper;
import app.tasks.data.ViewStateStore;
import app.tasks.data.ViewUpdateRunnable;
import calendar.WorkerThread;
import task.instance.InstanceGenerator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Content provider for Zime tasks
 */
public class TasksProvider extends ViewUpdateRunnable implements OnAccountsUpdateListener
{
	public static final String logTag = "zimeTasksProvider";

	/**
	 * URIs that match no registered pattern return -1, which every switch below sends to its
	 * default branch.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(-1);

	// Global saved account state
	public static boolean sPendingOrdering;
	/**
	 * When set, this flag and the three below it force the next instances query to reconcile; that
	 * query clears all four under the lock before it reads any tasks.
	 */
	public static boolean sAccountsChanged;
	// Raised when the busy calendars change
	public static boolean needsRefresh;
	public static boolean busyCalendarsChanged;
	// Settings keep their values in memory when set
	public static boolean IN_UNIT_TEST;
	public static final String TAG = logTag;

	// Observer on the calendar data
	public static EventFace sCalendarObserver;

	public Settings settings;
	public TasksDatabaseHelper database;
	/**
	 * Filled lazily in queryInstances with the process-wide ViewStateStore instance.
	 */
	public ViewStateStore calendarHelper;
	public SyncPackagesInfo syncPackages;
	/**
	 * Null until the first reconciling finishes. It is set in a finally block, so a failed
	 * reconciling still records its time.
	 */
	public Long lastQueryTime;
	/**
	 * Created on the first call to queryInstances and reused by later calls.
	 */
	public CalendarHelper instanceQueryHelper;
	/**
	 * Long.MIN_VALUE means the instances query uses System.currentTimeMillis(); any other value
	 * replaces the clock.
	 */
	public final long fixedTime;
	/**
	 * Guards the reconciling block in query so that only one thread generates instances at a time.
	 */
	public final Object lock;
	/**
	 * Read once before the lock is taken, so a query that waited on a running reconciling can see
	 * that it was in progress.
	 */
	public boolean queryInProgress;
	public BroadcastHandler syncState;

	/**
	 * The integer codes are the values that the switch statements and match comparisons in this
	 * class test; "#" matches a numeric segment and "*" matches any single segment.
	 */
	static
	{
		uriMatcher.addURI("com.ixvoria.tasks", "accounts", 70);
		uriMatcher.addURI("com.ixvoria.tasks", "accounts/#", 71);
		uriMatcher.addURI("com.ixvoria.tasks", "lists", 50);
		uriMatcher.addURI("com.ixvoria.tasks", "lists/#", 51);
		uriMatcher.addURI("com.ixvoria.tasks", "account_lists", 55);
		uriMatcher.addURI("com.ixvoria.tasks", "account_lists/#", 56);
		uriMatcher.addURI("com.ixvoria.tasks", "tasks", 1);
		uriMatcher.addURI("com.ixvoria.tasks", "tasks/#", 2);
		uriMatcher.addURI("com.ixvoria.tasks", "list_tasks", 3);
		uriMatcher.addURI("com.ixvoria.tasks", "instances", 20);
		uriMatcher.addURI("com.ixvoria.tasks", "order/#", 30);
		// Both order patterns share code 30, and no branch here handles 30, so such URIs reach the
		// helper through the default paths.
		uriMatcher.addURI("com.ixvoria.tasks", "order/#/#", 30);
		uriMatcher.addURI("com.ixvoria.tasks", "calendar_event", 40);
		uriMatcher.addURI("com.ixvoria.tasks", "calendar_event/#", 41);
		uriMatcher.addURI("com.ixvoria.tasks", "account_type_icon/*", 75);
		uriMatcher.addURI("com.ixvoria.tasks", "account_alt_action_icon/*", 76);
		uriMatcher.addURI("com.ixvoria.tasks", "settings/*/*", 60);
		uriMatcher.addURI("com.ixvoria.tasks", "globals/#", 80);
	}

	// Creates, updates and deletes the calendar events of tasks
	public interface CalendarEventCreator
	{
		long addReminder(ContentValues values);

		long addEvent(ContentValues values);

		int updateEvent(long eventId, ContentValues values);

		int deleteEvent(long eventId);
	}

	/**
	 * Long.MIN_VALUE is the marker that makes the instances query read the real clock.
	 */
	public TasksProvider()
	{
		this.fixedTime = Long.MIN_VALUE;
		this.lock = new Object();
		this.queryInProgress = false;
		this.syncState = null;
	}

	// Set the correct date_done value on a task
	public static void setDateDone(final BackgroundFace state, final ContentValues contentValues)
	{
		// Only status 1 keeps a done date. With status 1 and no dateDone in the values, the
		// current time is stored; a caller-supplied dateDone is kept; any other status writes an
		// explicit null.
		if (state.status == 1)
		{
			// If not already set, set to now
			final Long currentDone = contentValues.getAsLong("dateDone");
			if (currentDone == null)
				contentValues.put("dateDone", System.currentTimeMillis());
		}
		else
		{
			contentValues.putNull("dateDone");
		}
	}

	/**
	 * The observer is registered at most once per process, because the static field stays non-null
	 * after the first call. Without calendar permissions nothing is registered, and a later call
	 * after permission is granted will register it.
	 */
	public static void registerCalendarObserver(final Context context)
	{
		if (PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS))
		{
			if (sCalendarObserver == null)
			{
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one.
				final Handler handler = new Handler();
				sCalendarObserver = new EventFace(handler);
				// Passing true also delivers changes to URIs below the Calendars content URI.
				context.getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, sCalendarObserver);
			}
		}
	}

	/**
	 * Checks whether the caller may delete, performs the delete through the helper, then repairs
	 * the default list after list deletes or notifies after account deletes.
	 */
	@Override
	public final int delete(final Uri uri, final String selection, final String[] selectionArgs, final boolean callerIsSyncAdapter)
	{
		final int match = uriMatcher.match(uri);
		switch (match)
		{
			case 1:
				// Bulk deletes of tasks are not supported. Only sync adapters can delete.
				if (!callerIsSyncAdapter)
				{
					throw new IllegalArgumentException("Bulk tasks delete not supported (only sync adapter)");
				}
				break;

			case 2:
			{
				final long taskId = ContentUris.parseId(uri);
				final ContentValues originValues = database.queryRow(taskId, new String[] {"syncId"});
				if (originValues != null)
				{
					// A task that has a syncId and is deleted by a non-sync caller is not removed.
					// Its row stays with deleted=1 and _rev=1, and only its Instances rows are
					// deleted; the method returns the number of task rows updated.
					if (originValues.getAsString("syncId") != null && !callerIsSyncAdapter)
					{
						// Only sync adapters can actually delete a task
						final String[] whereArgs = new String[] { String.valueOf(taskId) };
						int result = 0;
						final ContentValues values = new ContentValues();
						values.put("deleted", 1);
						values.put("_rev", 1L);
						result = db.update("Tasks", values, "_id = ?", whereArgs);
						db.delete("Instances", "instanceTaskId = ?", whereArgs);
						return result;
					}
					else
					{
						// Local-only tasks, and any task deleted by a sync adapter, are removed
						// outright through the helper under code 2, with the caller's selection
						// applied.
						final Uri deleteUri = ContentUris.withAppendedId(Tasks.contentUri, taskId);
						return database.deleteByUri(deleteUri, 2, selection, selectionArgs);
					}
				}
				// An id with no row deletes nothing and returns 0, skipping the notifications
				// below.
				return 0;
			}

			case 50:
				// Bulk deletes of task lists are not supported. Only sync adapters can delete.
				if (!callerIsSyncAdapter)
				{
					throw new IllegalArgumentException("Bulk task lists delete not supported (only sync adapter)");
				}
				break;

			case 51:
				// Only sync adapters can delete task lists.
				if (!callerIsSyncAdapter)
				{
					throw new IllegalArgumentException("must be a sync adapter to delete a task list");
				}
				break;

			case 70:
				// Bulk deletes of accounts are not supported. Only sync adapters can delete.
				if (!callerIsSyncAdapter)
				{
					throw new IllegalArgumentException("Bulk accounts delete not supported (only sync adapter)");
				}
				break;

			case 71:
				// Only sync adapters can delete accounts.
				if (!callerIsSyncAdapter)
				{
					throw new IllegalArgumentException("must be a sync adapter to delete an account");
				}
				break;

			default:
				break;
		}

		// Cases that break out of the switch, plus unmatched codes, are deleted here with the
		// caller's selection.
		final int count = database.deleteByUri(uri, match, selection, selectionArgs);
		if (count > 0)
		{
			if (match == 50 || match == 51)
			{
				if (count > 0)
				{
					ensureDefaultList();
				}
			}

			if (match == 70 || match == 71)
			{
				if (count > 0)
				{
					notifyTasksChanged();
				}
			}
		}

		return count;
	}

	/**
	 * Apply the necessary defaults of certain values for new rows on "insert"
	 * @param state The state object to operate on
	 * @param values The values to set the state of
	 * @param callerIsSyncAdapter Whether this comes from a sync adapter
	 */
	public final void applyInsertDefaults(final ArrowIcons state, final ContentValues values, final boolean callerIsSyncAdapter)
	{
		// Duration may stay null when the values omit it.
		state.duration = values.getAsLong("duration");

		final Integer newStatus = values.getAsInteger("status");
		// A missing status counts as 0, which setDateDone treats as not done and answers by
		// writing a null dateDone.
		state.status = (newStatus == null ? 0 : newStatus);
		setDateDone(state, values);

		// Verify values
		if (!values.containsKey("taskListId"))
		{
			if (callerIsSyncAdapter)
			{
				throw new IllegalArgumentException("taskListId must be set when inserting a task");
			}
			else
			{
				final Settings zimeSettings = getSettings();
				values.put("taskListId", zimeSettings.getLong("default-tlid"));
			}
		}
	}

	@Override
	public final Uri insert(final Uri uri, final ContentValues originValues, final boolean callerIsSyncAdapter)
	{
		// Null is returned when the helper reports -1 for a failed insert.
		Uri result = null;
		final int match = uriMatcher.match(uri);
		// Inserts on the same provider instance run one at a time; the defaults, the row insert
		// and the account notification happen together.
		synchronized (this)
		{
			switch (match)
			{
				case 1:
					applyInsertDefaults(new ArrowIcons(), originValues, callerIsSyncAdapter);
					break;

				case 50:
					// Only sync adapters can insert task lists.
					if (!callerIsSyncAdapter)
					{
						throw new IllegalArgumentException("must be a sync adapter to create a task list");
					}
					break;

				case 70:
					// Only sync adapters can insert accounts.
					if (!callerIsSyncAdapter)
					{
						throw new IllegalArgumentException("must be a sync adapter to create an account");
					}
					// Ensure we have the right sync packages
					syncPackages.setDirty();
					break;

				default:
					break;
			}

			final long id = database.insertRow(uri, match, originValues, callerIsSyncAdapter);

			if (match == 70)
			{
				if (id != -1)
					notifyTasksChanged();
			}

			if (id != -1)
				result = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
		}

		return result;
	}

	@Override
	public final String getType(final Uri uri)
	{
		// Only the task collection and single-task URIs report a MIME type; every other code
		// yields null.
		final int match = uriMatcher.match(uri);
		switch (match)
		{
			case 1:
				return "vnd.android.cursor.dir/tasks";

			case 2:
				return "vnd.android.cursor.item/task";

			default:
				return null;
		}
	}

	@Override
	public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs, final boolean callerIsSyncAdapter)
	{
		final int match = uriMatcher.match(uri);
		int count = 0;
		switch (match)
		{
			case 1:
				// Bulk updates of tasks are not supported. Only sync adapters can update.
				if (!callerIsSyncAdapter)
				{
					throw new IllegalArgumentException("Bulk tasks update not supported (only sync adapter)");
				}
				break;

			case 2:
			{
				// Single-task update: status and duration are merged with the stored row before
				// the write.
				final long taskId = ContentUris.parseId(uri);
				final TaskUpdateState state = new TaskUpdateState();
				final Integer newStatus = values.getAsInteger("status");
				state.duration = values.getAsLong("duration");
				// When the row is missing, the method returns 0 below and writes nothing.
				final ContentValues originValues = database.queryRow(taskId, new String[] {"status", "duration"});
				if (originValues != null)
				{
					state.previousStatus = originValues.getAsInteger("status");
					final Long originDuration = originValues.getAsLong("duration");
					// Without a status in the values the stored status is kept, and the done date
					// is left alone. A change such as 0 to 1 stamps the current time unless the
					// values already carry dateDone; 1 to 0 writes a null.
					state.status = (newStatus == null ? state.previousStatus : newStatus);
					// Only touch the done date when the status changes
					if (state.status != state.previousStatus)
					{
						setDateDone(state, values);
					}
					if (state.duration == null)
					{
						state.duration = originDuration;
					}
					// The finally block runs even if the write throws, but clearInstanceDates acts
					// only when updateCount is at least 1.
					try
					{
						state.updateCount += database.updateUri(ContentUris.withAppendedId(Tasks.contentUri, taskId), 2, values, selection, selectionArgs, callerIsSyncAdapter);
					}
					finally
					{
						clearInstanceDates(state, taskId);
					}
					return state.updateCount;
				}
				return 0;
			}

			case 50:
				// Bulk updates of task lists are not supported. Only sync adapters can update.
				if (!callerIsSyncAdapter)
				{
					throw new IllegalArgumentException("Bulk task lists update not supported (only sync adapter)");
				}
				break;

			case 70:
				// Bulk updates of accounts are not supported. Only sync adapters can update.
				if (!callerIsSyncAdapter)
				{
					throw new IllegalArgumentException("Bulk accounts update not supported (only sync adapter)");
				}
				syncPackages.setDirty();
				break;

			// Single-account updates are open to every caller; they only mark the sync package
			// data dirty before the write.
			case 71:
				syncPackages.setDirty();
				break;

			default:
				break;
		}

		// Code 60 writes a preference instead of a database row; the type comes from the last path
		// segment and the key from the "key" value, not from the path.
		if (match != 60)
		{
			count = database.updateUri(uri, match, values, selection, selectionArgs, callerIsSyncAdapter);
		}
		else
		{
			// Write a value to the preferences
			final List<String> pathSegments = uri.getPathSegments();
			final String valueType = pathSegments.get(pathSegments.size() - 1);
			final Settings settings = getSettings();
			if (valueType.equals("long"))
			{
				// Example: updating settings/x/long with key "default-tlid" and value 5 stores 5
				// and reports one changed row.
				settings.setLong(values.getAsString("key"), values.getAsLong("value"));
				count = 1;
			}
			else if (valueType.equals("string"))
			{
				final String key = values.getAsString("key");
				final String value = values.getAsString("value");
				// A null string value removes the key. commit() writes synchronously, so a
				// following query sees the change.
				if (value == null)
				{
					final SharedPreferences.Editor editor = settings.sp.edit();
					editor.remove(key);
					editor.commit();
				}
				else
				{
					final SharedPreferences.Editor editor = settings.sp.edit();
					editor.putString(key, value);
					editor.commit();
				}
				count = 1;
			}
		}

		// Changes to lists or accounts can hide the default list or make it read-only, so it is
		// checked again.
		if (count > 0 && (match == 50 || match == 51 || match == 70 || match == 71))
		{
			ensureDefaultList();
		}
		return count;
	}

	/**
	 * Makes sure that "default-tlid" names a visible list with access level 500 or more, and falls
	 * back to the local default list when it does not.
	 */
	public final void ensureDefaultList()
	{
		// When the default already equals the local list id, nothing is checked.
		if (!getSettings().getLong("local-tlid").equals(getSettings().getLong("default-tlid")))
		{
			final long defaultListId = getSettings().getLong("default-tlid");
			final String[] projection = new String[] { "_tlId" };
			// Check that the default list is still visible and writable
			final Cursor taskLists = defaultListId == -1L
					? database.queryTasks(56, projection, "tlVisible > 0 AND tlAccessLevel >= 500", null, null)
					: database.queryById(56, defaultListId, projection, "tlVisible > 0 AND tlAccessLevel >= 500", null, null);
			try
			{
				if (taskLists.getCount() == 0)
				{
					final Settings zimeSettings = getSettings();
					// A zero id means the default task lists have not been set up, so they are
					// created before the id is stored.
					if (database.defaultTaskListId == 0L)
						database.ensureDefaultTaskLists(database.getWritableDatabase());
					zimeSettings.setLong("default-tlid", database.defaultTaskListId);
				}
			}
			finally
			{
				// Closed in finally, so the cursor is released even if restoring the default
				// fails.
				taskLists.close();
			}
		}
	}

	/**
	 * Refresh the sync packages information
	 */
	public final void refreshSyncPackages()
	{
		syncPackages.setDirty();
		final List<String> packageNameList = syncPackages.getValidAccountTypes();
		// Remove stale accounts
		final String[] packageNames = packageNameList.toArray(new String[0]);
		int count = 0;
		try
		{
			count = database.deleteStaleAccounts(getContext(), packageNames);
		}
		catch (final Exception e)
		{
			// A failed delete is logged and counted as zero, so no notification is sent.
			e.printStackTrace();
		}
		if (count > 0)
		{
			// Notify that everything may have changed
			sAccountsChanged = true;
			getContext().getContentResolver().notifyChange(TasksContract.baseUri, null, false);
			notifyTasksChanged();
		}
	}

	/**
	 * Returns a generator over the busy-calendar instances from start onward for one task list;
	 * the caller must close its cursor, which may be null.
	 */
	public final InstanceGenerator queryInstances(final long start, final long taskListId)
	{
		if (instanceQueryHelper == null)
		{
			instanceQueryHelper = new CalendarHelper(getContext());
		}
		final CalendarHelper helper = instanceQueryHelper;
		if (calendarHelper == null)
		{
			final Context context = getContext();
			// Double-checked creation of the shared ViewStateStore. The calendar helper is
			// initialized before the instance is published, so other threads never see a store
			// whose setup has not run.
			if (ViewStateStore.instance == null)
			{
				synchronized (ViewStateStore.class)
				{
					if (ViewStateStore.instance == null)
					{
						final ViewStateStore store = new ViewStateStore();
						app.tasks.CalendarHelper.initialize(context);
						ViewStateStore.instance = store;
					}
				}
			}
			calendarHelper = ViewStateStore.instance;
		}
		// Read the calendar instances of the next 412 days
		final long end = 35596800000L + start;
		final Context helperContext = helper.context;
		final ContentResolver contentResolver = helperContext.getContentResolver();
		Cursor cursor = null;
		if (contentResolver != null)
		{
			final Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
			ContentUris.appendId(builder, start);
			ContentUris.appendId(builder, end);
			final long[] calendarIds = app.tasks.CalendarHelper.getBusyCalendarIds(helperContext);
			// With no busy calendars, "0 = 1" selects no rows, which avoids building an empty IN
			// list.
			final String calendarSelection = calendarIds.length > 0 ? "calendar_id IN (" + app.tasks.CalendarHelper.joinIds(calendarIds) + ")" : "0 = 1";
			try
			{
				// A failing calendar query is logged and leaves the cursor null for the generator.
				cursor = contentResolver.query(builder.build(), CalendarHelper.INSTANCE_PROJECTION, calendarSelection, null, "begin ASC");
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}
		final InstanceGenerator generator = new InstanceGenerator();
		// The generator starts before the first row.
		generator.index = -1;
		generator.cursor = cursor;
		generator.database = database;
		generator.taskListId = taskListId;
		return generator;
	}

	/**
	 * Applies default sort orders, reconciles instances with the calendar for code 20, then reads
	 * from the helper, preferences or the score row according to the matched code.
	 */
	@Override
	public final Cursor query(final Uri uri, String[] projection, final String selection, final String[] selectionArgs, String sortOrder)
	{
		final int match = uriMatcher.match(uri);

		switch (match)
		{
			case 1:
				if (sortOrder == null || sortOrder.length() == 0)
				{
					sortOrder = "taskOrder ASC";
				}
				break;

			case 55:
				if (TextUtils.isEmpty(sortOrder))
				{
					sortOrder = "acName ASC, acType ASC";
				}
				break;

			case 20:
				// Instances are reconciled with the calendar before being read,
				// unless the uri asks to omit it
				final boolean omitReconciling = getQueryParameter(uri, "no_in_calendar_ordering");
				final boolean allowReconciling = getQueryParameter(uri, "in_calendar_ordering_if_needed");
				if (!omitReconciling)
				{
					// The time is taken once and used for every list and for lastQueryTime.
					final long currentTime = (fixedTime == Long.MIN_VALUE ? System.currentTimeMillis() : fixedTime);
					final boolean wasInProgress = queryInProgress;
					// A set of all added task lists
					final HashSet<Long> taskListSet = new HashSet<Long>();
					// Find all task lists that are based on the tasks provider
					final String[] taskListProjection = new String[] { "_tlId" };
					// The list ids are read through this provider's own query, before the lock is
					// taken.
					Cursor taskListCursor = query(TaskLists.contentUri, taskListProjection, "tlType = 'tasklist'", null, null);
					if (taskListCursor != null)
					{
						while (taskListCursor.moveToNext())
						{
							taskListSet.add(taskListCursor.getLong(0));
						}
						taskListCursor.close();
					}
					// Synchronize queries, because these queries can be launched from wherever
					synchronized (lock)
					{
						// Skip the reconciling when the last one is still valid
						boolean queryNeeded = true;
						// Reconciling is skipped in two cases, both requiring that now and
						// lastQueryTime give equal Calendars after ViewHelper.ceilToQuarterHour.
						// The first applies when a reconciling was in progress when this call
						// began and lastQueryTime is not before now. The second applies when the
						// URI allows it and no change flag is set.
						if (lastQueryTime != null)
						{
							final Calendar time = Calendar.getInstance();
							time.setTimeInMillis(currentTime);
							final Calendar lastQueryCalendar = Calendar.getInstance();
							lastQueryCalendar.setTimeInMillis(lastQueryTime);
							if (wasInProgress && lastQueryTime >= currentTime)
							{
								final Calendar seconds = (Calendar) time.clone();
								final Calendar lastSeconds = (Calendar) lastQueryCalendar.clone();
								ViewHelper.ceilToQuarterHour(seconds);
								ViewHelper.ceilToQuarterHour(lastSeconds);
								if (seconds.equals(lastSeconds))
								{
									queryNeeded = false;
								}
							}
							if (queryNeeded && allowReconciling && !sAccountsChanged && !sPendingOrdering && !needsRefresh && !busyCalendarsChanged)
							{
								final Calendar seconds = (Calendar) time.clone();
								final Calendar lastSeconds = (Calendar) lastQueryCalendar.clone();
								ViewHelper.ceilToQuarterHour(seconds);
								ViewHelper.ceilToQuarterHour(lastSeconds);
								if (seconds.equals(lastSeconds))
								{
									queryNeeded = false;
								}
							}
						}
						if (queryNeeded)
						{
							queryInProgress = true;
							// Cleared before the tasks are read, so a change written meanwhile
							// asks for the next reconciling instead of being lost with them
							sAccountsChanged = false;
							sPendingOrdering = false;
							needsRefresh = false;
							busyCalendarsChanged = false;
							// Iterate over all task lists
							try
							{
								// A failure in one list stops the remaining lists, but the finally
								// block still clears queryInProgress.
								for (final Long taskListId : taskListSet)
								{
									final InstanceGenerator c = queryInstances(currentTime, taskListId);
									c.generateInstances(currentTime);
									// Each generator's calendar cursor is closed here, because
									// queryInstances leaves it open.
									if (c.cursor != null)
									{
										c.cursor.close();
										c.cursor = null;
									}
								}
							}
							finally
							{
								queryInProgress = false;
								lastQueryTime = currentTime;
							}
						}
					}
				}
				// And then default to instance sort order
				if (TextUtils.isEmpty(sortOrder))
				{
					sortOrder = "taskOrder ASC";
				}
				break;
		}

		Cursor cursor = null;
		// Codes that address a single row by the numeric id at the end of the path.
		if (match == 2 || match == 11 || match == 41 || match == 51 || match == 56 || match == 71)
		{
			cursor = database.queryById(match, ContentUris.parseId(uri), projection, selection, selectionArgs, sortOrder);
		}
		else if (match == 80)
		{
			// Only global id 2 has the score logic; every other id falls through to the plain read
			// after this block.
			final long global = ContentUris.parseId(uri);
			if (global == 2L)
			{
				// Used for setting/getting global score attributes, stored with a fixed id of one.
				final String globalScoreOffsetStr = uri.getQueryParameter("score_offset");
				// A missing or unparsable parameter counts as 0.
				long globalScoreOffset = 0L;
				if (globalScoreOffsetStr != null)
				{
					try
					{
						globalScoreOffset = Long.parseLong(globalScoreOffsetStr);
					}
					catch (final Exception ex)
					{
						ex.printStackTrace();
					}
				}
				final String globalScoreTotalStr = uri.getQueryParameter("score_total");
				long globalScoreTotal = 0L;
				if (globalScoreTotalStr != null)
				{
					try
					{
						globalScoreTotal = Long.parseLong(globalScoreTotalStr);
					}
					catch (final Exception ex)
					{
						ex.printStackTrace();
					}
				}
				// With both values zero, the call only reads intData1 of row 1, and the result
				// gets no notification URI.
				if (globalScoreOffset == 0L && globalScoreTotal == 0L)
				{
					// Don't actually write anything, just read and return values.
					return database.queryById(match, 1L, new String[] { "intData1" }, null, null, null);
				}
				else
				{
					// Else read current values, and add as needed.
					// We can have two situations:
					// 1) We're coming from a sync adapter: we don't need to read, just update+return the given values.
					// 2) Otherwise we need to do the read first, and then do an update.
					// The whole thing, read+update, is done in one transaction.
					final boolean originalHasSyncPermission = isApplyingBatch();
					// Inside a batch a transaction is already open, so a new one is started only
					// outside it.
					boolean callerIsSyncAdapter = getQueryParameter(uri, "caller_is_syncadapter");
					if (!originalHasSyncPermission)
					{
						beginTransaction();
					}
					try
					{
						final ContentValues updateValues = new ContentValues();
						// A sync adapter's values replace the stored ones with _rev 0. Other
						// callers add score_offset to both stored fields and ignore score_total:
						// with stored 100 and 20 and offset 5, the row becomes 105 and 25 with
						// _rev 1, and 105 is returned.
						if (callerIsSyncAdapter)
						{
							// Straight update.
							updateValues.put("intData1", globalScoreTotal);
							updateValues.put("intData2", globalScoreOffset);
							updateValues.put("_rev", 0L);
						}
						else
						{
							// Need to read and add the offset to the stored values.
							long finalGlobalScoreTotal = 0L;
							long finalGlobalScoreOffset = 0L;
							final Cursor scoreCursor = database.queryById(match, 1L, new String[] { "intData1", "intData2" }, null, null, null);
							if (scoreCursor != null)
							{
								try
								{
									if (scoreCursor.moveToFirst())
									{
										finalGlobalScoreTotal = scoreCursor.getLong(0);
										finalGlobalScoreOffset = scoreCursor.getLong(1);
									}
								}
								finally
								{
									scoreCursor.close();
								}
							}
							globalScoreTotal = finalGlobalScoreTotal + globalScoreOffset;
							updateValues.put("intData1", globalScoreTotal);
							updateValues.put("intData2", finalGlobalScoreOffset + globalScoreOffset);
							updateValues.put("_rev", 1L);
						}
						// Do the update
						int count;
						try
						{
							// Single entity update
							count = database.updateByType(match, 1L, updateValues, null, null, callerIsSyncAdapter);
						}
						catch (final Exception ex)
						{
							count = 0;
						}
						// Insert the row when it could not be updated
						if (count != 1)
						{
							updateValues.put("_id", 1);
							database.insertRow(uri, match, updateValues, callerIsSyncAdapter);
						}

						final MatrixCursor scoreResult = new MatrixCursor(new String[] { "intData1" });
						scoreResult.addRow(new Object[] { globalScoreTotal });
						return scoreResult;
					}
					finally
					{
						// The transaction is always marked successful and then ended, even when
						// the read or write threw.
						if (!originalHasSyncPermission)
						{
							try
							{
								setTransactionSuccessful();
							}
							finally
							{
								endTransaction(callerIsSyncAdapter);
							}
						}
					}
				}
			}
			cursor = database.queryById(match, global, projection, selection, selectionArgs, sortOrder);
		}
		else if (match == 60)
		{
			// The key is the second-to-last segment: settings/default-tlid/long returns one row
			// with that key and its stored long.
			final List<String> paths = uri.getPathSegments();
			final int nPaths = paths.size();
			final String valueType = paths.get(nPaths - 1);
			final String key = paths.get(nPaths - 2);
			// Read values from the preferences
			final Settings settings = getSettings();
			if (valueType.equals("long"))
			{
				final Long value = settings.getLong(key);
				final MatrixCursor settingsCursor = new MatrixCursor(new String[] { "key", "value" });
				settingsCursor.addRow(new Object[] { key, value });
				cursor = settingsCursor;
			}
			else if (valueType.equals("string"))
			{
				final String value = settings.sp.getString(key, null);
				final MatrixCursor settingsCursor = new MatrixCursor(new String[] { "key", "value" });
				settingsCursor.addRow(new Object[] { key, value });
				cursor = settingsCursor;
			}
			else if (valueType.equals("version-info"))
			{
				// The version table is built once per Settings object. Packages not in the table
				// get 0, and each row pairs a fixed provider version of 7 with that minimum.
				if (settings.minVersionCheck == null)
				{
					final HashMap<String, Long> versionInfo = new HashMap<>();
					settings.minVersionCheck = versionInfo;
					versionInfo.put("com.test.bad.client", 0L);
					versionInfo.put("com.test.incompatible.client", 10L);
					versionInfo.put("com.ixvoria.tasks.adapter.google", 2L);
				}
				Long bestVersion = settings.minVersionCheck.get(key);
				if (bestVersion == null)
					bestVersion = 0L;
				final MatrixCursor metaCursor = new MatrixCursor(new String[] { "version", "package-min-version" });
				metaCursor.addRow(new Object[] { 7L, bestVersion });
				cursor = metaCursor;
			}
		}

		// List-style codes read through queryTasks, after the reconciling and sort defaults above.
		if (match == 1 || match == 3 || match == 10 || match == 20 || match == 40 || match == 50 || match == 55 || match == 70)
		{
			cursor = database.queryTasks(match, projection, selection, selectionArgs, sortOrder);
		}

		if (cursor != null)
		{
			// Every cursor returned here watches Tasks.contentUri, whichever table it came from.
			cursor.setNotificationUri(getContext().getContentResolver(), Tasks.contentUri);
		}

		return cursor;
	}

	/**
	 * Serves the icon or alternate-action icon of the sync package registered for the account type
	 * in the last path segment; every failure ends in FileNotFoundException.
	 */
	@Override
	public final AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException
	{
		final int match = uriMatcher.match(uri);
		SyncPackagesInfo.SyncPackageInfo syncPackage;
		if (match != 75 && match != 76)
		{
			syncPackage = null;
		}
		else
		{
			// Find the sync package of the account type
			final String accountType = uri.getLastPathSegment();
			syncPackage = syncPackages.getSyncPackageInfo(accountType);
			if (syncPackage == null)
				throw new FileNotFoundException("No sync package found for uri " + uri);
		}
		if (syncPackage != null)
		{
			final Resources resources;
			try
			{
				resources = getContext().getPackageManager().getResourcesForApplication(syncPackage.packageName);
			}
			catch (final PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				throw new FileNotFoundException("No asset found: " + uri);
			}
			final int resourceId;
			if (match == 75)
			{
				resourceId = syncPackage.iconResId;
			}
			else if (match == 76)
			{
				resourceId = syncPackage.altActionIconResId;
			}
			else
			{
				throw new FileNotFoundException("No asset found: " + uri);
			}
			// A resource id of 0 means the package declares no such icon, so the final exception
			// is thrown.
			if (resourceId != 0)
			{
				try
				{
					return resources.openRawResourceFd(resourceId);
				}
				catch (final Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
		throw new FileNotFoundException("No asset found: " + uri);
	}

	// Clear the instance dates of an updated task
	public final void clearInstanceDates(final TaskUpdateState state, final long taskId)
	{
		// When no row was updated, the instances keep their dates. The task id is a long, so
		// concatenating it yields a numeric where clause.
		if (state.updateCount >= 1)
		{
			final ContentValues values = new ContentValues();
			values.putNull("tiDateStart");
			values.putNull("tiDateEnd");
			database.getWritableDatabase().update("Instances", values, "instanceTaskId = " + taskId, null);
		}
	}

	/**
	 * Deletes stored accounts that are not in the given array, then notifies and forces
	 * reconciling when any were removed; delete failures are logged and count as zero.
	 */
	public final void refreshAccounts(final Account[] accounts)
	{
		int count = 0;
		try
		{
			count = database.deleteRemovedAccounts(getContext(), accounts);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		if (count > 0)
		{
			// Notify that everything may have changed
			sAccountsChanged = true;
			getContext().getContentResolver().notifyChange(TasksContract.baseUri, null, false);
			notifyTasksChanged();
		}
	}

	@Override
	protected final TasksDatabaseHelper getDatabaseHelper(final Context context)
	{
		// The field is assigned only here, and every other method reads the helper from it.
		database = new TasksDatabaseHelper(context);
		return database;
	}

	// Number of free one-hour slots for tasks of the default list
	public final Long countAvailableSlotsInCalendar()
	{
		// Counts from the current time over the default list's window, and closes the calendar
		// cursor even if counting throws.
		final long now = System.currentTimeMillis();
		final InstanceGenerator generator = queryInstances(now, getSettings().getLong("default-tlid"));
		try
		{
			return generator.countSlots(now);
		}
		finally
		{
			if (generator.cursor != null)
				generator.cursor.close();
		}
	}

	/**
	 * Returns true even without a context, after logging, and leaves syncPackages unset in that
	 * case.
	 */
	@Override
	public final boolean onCreate()
	{
		super.onCreate();
		final Context context = this.getContext();
		if (context == null)
		{
			Logger.log(2, logTag, "onCreate() failed");
			return true;
		}

		// Init the sync packages
		syncPackages = new SyncPackagesInfo(getContext());

		// Opens the writable database once at startup, before the worker thread starts and the
		// observer is registered.
		database.getWritableDatabase();

		new WorkerThread(1, this).start();

		// Register a listener on the calendar content provider
		registerCalendarObserver(context);

		return true;
	}

	@Override
	public final void shutdown()
	{
		// Closes the database and drops the shared Settings instance; failures are only logged.
		try
		{
			database.close();
			Settings.clearInstance();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The first call may write to the database, because it creates the default task lists when
	 * their id is 0 and stores that id as "local-tlid", the value ensureDefaultList falls back to.
	 */
	public final Settings getSettings()
	{
		if (settings == null)
		{
			final Settings current = settings = Settings.getInstance(this);
			// Ensure that the default tasklist is set
			if (database.defaultTaskListId == 0L)
				database.ensureDefaultTaskLists(database.getWritableDatabase());
			current.setLong("local-tlid", database.defaultTaskListId);
		}
		return settings;
	}

	public final void notifyTasksChanged()
	{
		// Notifies without a sync request, then checks the default list, which may change
		// "default-tlid".
		getContext().getContentResolver().notifyChange(TasksContract.accountTypesUri, null, false);
		ensureDefaultList();
	}

	// Listener on account updates
	@Override
	public final void onAccountsUpdated(final Account[] accounts)
	{
		// Hands the accounts to a DrawRequest built with this provider and starts it, so the
		// callback itself returns without doing the work.
		final DrawRequest accountsUpdateThread = new DrawRequest(this, accounts);
		accountsUpdateThread.start();
	}
}
