package com.ixvoria.goodjob.tasksprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.ixvoria.goodjob.tasksprovider.utils.CursorUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * API classes for the Tasks Provider.
 */
public final class TasksContract {

	/** The version of the API specification. */
	public static final long SDK_VERSION = 1;

	/** The content:// style URL for this provider */
	public static final Uri CONTENT_URI = Uri.parse("content://" + TasksContract.AUTHORITY);

	/** The content:// style URIs notified on settings changes */
	public static final Uri CUSTOM_NOTIFY_SETTINGS_URI = Uri.parse(TasksContract.CUSTOM_NOTIFY_SETTINGS_BASE_URI);
	public static final Uri DEFAULT_TASK_LIST_NOTIFY_URI = Uri.parse(TasksContract.CUSTOM_NOTIFY_SETTINGS_BASE_URI
			+ "/default_tasklist");
	public static final Uri ACCOUNT_TYPES_NOTIFY_URI = Uri.parse(TasksContract.CUSTOM_NOTIFY_SETTINGS_BASE_URI
			+ "/account_types");

	public static final long INVALID_ID = -1L;

	public static final String LOG_TAG = "zdTasksContract";
	/**
	 * query parameter to specify that change notification should not be made
	 */
	public static final String NO_CHANGE_NOTIFICATION = "no_change_notification";

	/**
	 * query parameter to specify that in calendar ordering should not be used
	 */
	public static final String NO_IN_CALENDAR_ORDERING = "no_in_calendar_ordering";
	/**
	 * query parameter to specify that in calendar ordering should be used if needed, that is, if
	 * sort order is not specified
	 */
	public static final String IN_CALENDAR_ORDERING_IF_NEEDED = "in_calendar_ordering_if_needed";
	public static final String NO_SORT_ALGORITHM = "no_sort_algorithm";

	public static final int VALUE_YES = 1;
	public static final int VALUE_NO = 0;

	public static final String CUSTOM_NOTIFY_SETTINGS_BASE_URI = TasksContract.SCHEME + TasksContract.AUTHORITY
			+ "/settings";

	/**
	 * The authority that will be used by the ContentProvider to fetch local objects.
	 */
	public static final String AUTHORITY = "com.ixvoria.tasks";

	private static final String SCHEME = "content://";

	/**
	 * The common base interface to all content provider classes.
	 */
	public interface Columns {
		/**
		 * Implementing content providers may choose whatever they want as an identifier for their
		 * objects. This field is mandatory, however.
		 */
		public static final String _ID = "_id";
	}

	/**
	 * Query parameter marking a request issued by a sync adapter.
	 */
	public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

	/**
	 * Adds {@link #CALLER_IS_SYNCADAPTER} to the Uri to mark it as a sync issued from a syncadapter.
	 * For convenience method the account type and name is added to the Uri.
	 */
	public static Uri asSyncAdapter(Uri uri, String accountType, String accountName) {
		// Account name and type go in as query parameters named after the deprecated task list
		// columns. Example: ?caller_is_syncadapter=true&tlAccountName=<name>&tlAccountType=<type>.
		return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(
				TaskListsColumns.ACCOUNT_NAME, accountName).appendQueryParameter(
				TaskListsColumns.ACCOUNT_TYPE, accountType).build();
	}

	public static Uri uriWithNoChangeNotification(Uri uri) {
		// The provider reads this parameter to skip notifying observers.
		return uri.buildUpon().appendQueryParameter(NO_CHANGE_NOTIFICATION, "true").build();
	}

	public static class Test {
		public static final String ACCOUNT_TYPE_PREFIX = "test_type_";
	}

	public static class Sync {
		public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
		public static final String EXTRA_META_ONLY = "meta_only";

		/**
		 * Builds the same URI as TasksContract.asSyncAdapter with the same parameter names.
		 */
		public static Uri asSyncAdapter(Uri uri, String accountType, String accountName) {
			return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(
					TaskListsColumns.ACCOUNT_NAME, accountName).appendQueryParameter(
					TaskListsColumns.ACCOUNT_TYPE, accountType).build();
		}
	}

	/**
	 * Provides access to a database of tasks lists. A list contains metadata about a collection of
	 * tasks.
	 */
	public static final class TaskLists implements TaskListsColumns {
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "lists";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = DISPLAY_NAME;
	}

	public static final class TaskListTasks {
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "list_tasks";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

	}

	/**
	 * Columns of task lists.
	 */
	interface TaskListsColumns {
		/**
		 * Implementing content providers may choose whatever they want as an identifier for their
		 * objects. This field is mandatory, however.
		 */
		public static final String _ID = "_tlId";
		/**
		 * Version of the object. Clients may use the version number to detect changes.
		 */
		public static final String VERSION = "tlVersion";
		/** Optional revision number. Similar to version. */
		public static final String _REVISION = "tlRev";
		public static final String NAME = "tlName";
		public static final String TYPE = "tlType";
		public static final String TYPE_TASKLIST = "tasklist";
		/**
		 * Same string as TYPE_TASKLIST, so a stored type cannot tell the two apart.
		 */
		public static final String TYPE_DEFAULT = "tasklist";
		public static final String TYPE_ACCOUNT = "account";

		/**
		 * @deprecated Account info is stored in the {@link Accounts} table, in
		 *             {@link AccountsColumns#NAME} and {@link AccountsColumns#TYPE}
		 */
		@Deprecated
		public static final String ACCOUNT_NAME = "tlAccountName";

		/**
		 * @deprecated Account info is stored in the {@link Accounts} table, in
		 *             {@link AccountsColumns#NAME} and {@link AccountsColumns#TYPE}
		 */
		@Deprecated
		public static final String ACCOUNT_TYPE = "tlAccountType";

		public static final String ACCOUNT_TAG = "tlAccountTag";

		/**
		 * Account type selector to indicate that this task is default for its account type.
		 *
		 * @deprecated Account type info is stored in the {@link Accounts} table.
		 */
		@Deprecated
		public static final String ACCOUNT_TYPE_DEFAULT = "default";

		public static final String COLOR = "tlColor";
		/**
		 * Same column name as COLOR.
		 */
		public static final String COLOR_ID = "tlColor";
		public static final String SYNCED = "tlSynced";
		public static final String SYNC_TIME = "tlSyncTime";
		public static final String ACCESS_LEVEL = "tlAccessLevel";
		public static final String VISIBLE = "tlVisible";

		public static final String SYNCING = "tlSyncing";

		public static final String SYNC_STATUS = "tlSyncStatus";

		public static final String SYNC_DATA1 = "tlSyncData1";

		public static final String SYNC_DATA2 = "tlSyncData2";

		public static final String SYNC_DATA3 = "tlSyncData3";

		public static final String SYNC_DATA4 = "tlSyncData4";

		public static final String DELETED = "tlDeleted";
		public static final String DISPLAY_NAME = "tlDisplayName";

		/**
		 * Server ID of this task list, or <code>null</code>.
		 */
		public static final String SYNC_ID = "tlSyncId";

		/**
		 * Parent server ID, or <code>null</code>.
		 */
		public static final String PARENT_SYNC_ID = "tlParentSyncId";

		/**
		 * Parent local ID, or <code>null</code>.
		 */
		public static final String PARENT_ID = "tlParentId";

		public static final String SYNC_PROPERTIES = "tlSyncProperties";

		public static final String PROPERTIES = "tlProperties";

		/**
		 * The account id of the id for this list. Can always be null for the local task list
		 */
		public static final String ACCOUNT_ID = "tlAccountId";

		/**
		 * Indicates that this task list does not support sub-tasks.
		 */
		public static final String PROPERTY_FLAG_NO_SUBTASKS = "no-subtasks";

		/**
		 * Contains a list of flags, separate by comma, such as {@link #PROPERTY_FLAG_NO_SUBTASKS} and
		 * {@link #PROPERTY_FLAG_DESCRIPTION_READONLY}.
		 */
		public static final String PROPERTY_FLAGS = "tlFlags";
		public static final String PROPERTY_FLAG_DESCRIPTION_READONLY = "description-read-only";

		/**
		 * Contains a set of fields this list supports.
		 */
		public static final String PROPERTY_SUPPORTED_FIELDS = "tlSupportedFields";

		public static final int ACCESS_NONE = 0;
		public static final int ACCESS_READ = 200;
		public static final int ACCESS_CONTRIBUTOR = 500;
		public static final int ACCESS_OWNER = 700;
		public static final int ACCESS_ROOT = 800;
	}

	public static final class AccountTaskLists {
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "account_lists";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

	}

	public static final class AccountIcon {
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "account_type_icon";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		public static final Uri uriFromType(String accountType) {
			return Uri.withAppendedPath(CONTENT_URI, accountType);
		}

		/**
		 * Returns null when the resolver gives no stream, otherwise what BitmapFactory decodes,
		 * which is null for data it cannot decode. FileNotFoundException from openInputStream
		 * reaches the caller. A failed close is only logged, as the bitmap is already decoded.
		 */
		public static final Bitmap bitmapFromType(ContentResolver contentResolver, String accountType)
				throws FileNotFoundException {
			InputStream is = contentResolver.openInputStream(uriFromType(accountType));
			if (is != null) {
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (IOException e) {
					Log.w(LOG_TAG, "bitmapFromType, couldn't close InputStream " + is);
				}
				return bitmap;
			}
			return null;
		}
	}

	public static final class AccountAltActionIcon {
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "account_alt_action_icon";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		public static final Uri uriFromType(String accountType) {
			return Uri.withAppendedPath(CONTENT_URI, accountType);
		}

		/**
		 * Same as AccountIcon.bitmapFromType, under the alternative action icon path.
		 */
		public static final Bitmap bitmapFromType(ContentResolver contentResolver, String accountType)
				throws FileNotFoundException {
			InputStream is = contentResolver.openInputStream(uriFromType(accountType));
			if (is != null) {
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (IOException e) {
					Log.w(LOG_TAG, "bitmapFromType, couldn't close InputStream " + is);
				}
				return bitmap;
			}
			return null;
		}
	}

    interface AccountsColumns {
        /** Primary ID */
        String _ID = "_acId";

        String VERSION                  = "acVersion";

        String TYPE                     = "acType";

        String NAME                     = "acName";

        String SYNCABLE             = "acSyncable";

        String SYNC_ID              = "acSyncId";

        String SYNCED                 = "acSynced";

        String SYNC_TIME               = "acSyncTime";

        String SYNC_STATUS = "acSyncStatus";

        String SYNC_DATA1 = "acSyncData1";

        String SYNC_DATA2 = "acSyncData2";
        String SYNC_DATA3 = "acSyncData3";

        String SYNC_DATA4 = "acSyncData4";

        String SYNC_PROPERTIES = "acSyncProperties";

        String SYNC_ADAPTER_PACKAGE_NAME = "acSyncAdapterPackageName";

        /**
         * values for {@link #TYPE}
         */
        public static final String TYPE_DEFAULT = "default";
    }

    public static final class Accounts implements AccountsColumns {
        /** Trailing path of the URI provided for public access. */
        public static final String CONTENT_PATH = "accounts";

        public static final String DEFAULT_SORT_ORDER = NAME + " NULLS FIRST";

        /** The content:// style URL for this table */
        public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);
    }

	/**
	 * Provides access to a database of tasks.
	 */
	public static final class Tasks implements TasksColumns {
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "tasks";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		public static final Cursor queryChildren(ContentResolver contentResolver, String[] projection,
				long id) {
			// The provider keeps no PARENT_TASK_ID column (subtasks are kept in the parent's
			// jsonSubtasks), so no row is anyone's child.
			return null;
		}

		public static final Cursor queryByTaskId(ContentResolver contentResolver, String[] projection,
				long id) {
			// The id goes in the URI path instead of a selection.
			return contentResolver.query(ContentUris.withAppendedId(CONTENT_URI, id), projection, null,
					null, null);
		}
	}

	public static final class Instances implements InstancesColumns {
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "instances";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		/**
		 * Type and status values are inlined as numbers, so these clauses take no arguments for
		 * them.
		 */
		static final String TASK_FLOATING_CLAUSE = TasksColumns.TYPE + " = " + TasksColumns.TYPE_FLOATING;

		/**
		 * A fixed task matches only when it lies wholly inside the range: start at or after the
		 * first argument and end strictly before the second.
		 */
		static final String TASK_FIXED_WIDGETCLAUSE = "(" + TasksColumns.TYPE + " == "
				+ TasksColumns.TYPE_FIXED + " AND " + TasksColumns.DATE_START + " >= ? AND "
				+ TasksColumns.DATE_END + " < ?)";

		/**
		 * A fixed task matches when either its instance dates or its own dates fall inside the
		 * range; both pairs take the same bounds.
		 */
		static final String TASK_FIXED_WIDGETCLAUSE_FUTURE = "(" + TasksColumns.TYPE + " == "
				+ TasksColumns.TYPE_FIXED + " AND (("	+ InstancesColumns.DATE_START 
				+ " >= ? AND " + InstancesColumns.DATE_END + " < ?) OR (" + TasksColumns.DATE_START
				+ " >= ? AND " + TasksColumns.DATE_END + " < ?)))";

		/**
		 * Floating tasks not done are placed by instance dates and done ones by date done, so a
		 * task moves from one clause to the other when its status changes.
		 */
		static final String TASK_FLOATINGNOTDONE_WIDGETCLAUSE = "(" + TasksColumns.STATUS + " <> " + TasksColumns.STATUS_DONE
				+ " AND " + InstancesColumns.DATE_START + " >= ? AND " + InstancesColumns.DATE_END + " < ?)";

		static final String TASK_FLOATINGDONE_WIDGETCLAUSE = "(" + TasksColumns.STATUS + " == " + TasksColumns.STATUS_DONE
				+ " AND " + TasksColumns.DATE_DONE + " >= ? AND " + TasksColumns.DATE_DONE + " < ?)";

		static final String TASK_WIDGET_CLAUSE = "(" + TASK_FLOATINGNOTDONE_WIDGETCLAUSE + " OR "
				+ TASK_FLOATINGDONE_WIDGETCLAUSE + ")";

		/** Tasks with start date and end date inside of the selected interval */
		static final String TASK_DATE_CLAUSE_4 = "(tiDateStart >= ? AND tiDateEnd <= ?)";

		static final String TASK_WIDGET_CLAUSE_FUTURE = TASK_WIDGET_CLAUSE;

		/**
		 * Selection clause to select tasks that are in calendar.
		 */
		static final String TASK_IN_CALENDAR_CLAUSE = TasksColumns.IN_CALENDAR + "="
				+ TasksColumns.IN_CALENDAR_YES;

		static final String TASK_NOT_DONE_CLAUSE = TasksColumns.STATUS + " <> " + TasksColumns.STATUS_DONE;

		/**
		 * 1 is the same value as VALUE_YES.
		 */
		static final String TASK_LIST_VISIBLE_CLAUSE = TaskListsColumns.VISIBLE + "=1";

		/**
		 * Query a range of time for tasks in calendar
		 *
		 * @param contentResolver
		 * @param projection
		 * @param beginInclusive
		 * @param endExclusive
		 * @param doInCalendarOrdering
		 *            When true if no sort order is specified, in calendar tasks are returned following a
		 *            priority ordering. If false, no specific ordering is applied
		 * @return
		 */
		public static final Cursor queryInCalendar(ContentResolver contentResolver,
				String[] projection, long beginInclusive, long endExclusive, boolean doInCalendarOrdering) {

			// Argument order follows the placeholders: STATUS_DONE for the status test, then begin
			// and end for the instance dates in TASK_DATE_CLAUSE_4.
			final String[] selectionArgs = new String[] { Integer.toString(TasksColumns.STATUS_DONE),
					Long.toString(beginInclusive), Long.toString(endExclusive) };
			Uri contentUri = CONTENT_URI;
			if (doInCalendarOrdering) {
				contentUri = uriWithInCalendarOrderingIfNeeded(contentUri);
			}
			return contentResolver.query(contentUri, projection, TASK_LIST_VISIBLE_CLAUSE + " AND "
					+ TASK_IN_CALENDAR_CLAUSE + " AND " + TasksColumns.STATUS + " <> ? AND " + TASK_DATE_CLAUSE_4 , selectionArgs, null);
		}

		/**
		 * Query a range of time for tasks in calendar, with in calendar ordering.
		 *
		 * @param contentResolver
		 * @param projection
		 * @param beginInclusive
		 * @param endExclusive
		 * @return
		 */
		public static final Cursor queryInCalendar(ContentResolver contentResolver,
				String[] projection, long beginInclusive, long endExclusive) {
			return queryInCalendar(contentResolver, projection, beginInclusive, endExclusive, true);
		}

		public static final Cursor queryByDueDate(ContentResolver contentResolver,
				String[] projection, long beginInclusive, long endExclusive) {
			// Due date in the half-open range [begin, end) and not done; unlike queryInCalendar
			// there is no in-calendar condition.
			String selection = TASK_LIST_VISIBLE_CLAUSE + " AND " + TasksColumns.STATUS + " <> ?" + " AND "
					+ TasksColumns.DATE_DUE + " >= ?" + " AND " + TasksColumns.DATE_DUE + " < ?";
			final String[] selectionArgs = new String[] { Integer.toString(TasksColumns.STATUS_DONE),
					Long.toString(beginInclusive), Long.toString(endExclusive), };

			return contentResolver.query(CONTENT_URI, projection, selection, selectionArgs, null);
		}

		public static final Cursor queryByTaskId(ContentResolver contentResolver, String[] projection,
				long id, boolean doAddInCalendarOrderingIfRequired) {
			final String[] selectionArgs = new String[] { Long.toString(id) };
			String sortOrder = null;
			Uri contentUri = CONTENT_URI;
			if (doAddInCalendarOrderingIfRequired) {
				contentUri = uriWithInCalendarOrderingIfNeeded(contentUri);
			}

			// Filters on the instance task id, so every instance row of that task is returned, not
			// the row whose _ID is id. The null sort order lets in-calendar ordering apply when
			// asked for.
			return contentResolver.query(contentUri, projection, TASK_ID + " = ?",
					selectionArgs, sortOrder);
		}

		public static final Cursor queryByTaskId(ContentResolver contentResolver, String[] projection,
				long id) {
			return queryByTaskId(contentResolver, projection, id, true);
		}

		/**
		 * @deprecated Use {@link Tasks#queryChildren(ContentResolver, String[], long)}
		 */
		@Deprecated
		public static final Cursor queryChildren(ContentResolver contentResolver, String[] projection,
				long instanceTaskId) {

			final String[] selectionArgs = new String[] { Long.toString(instanceTaskId), };

			return contentResolver.query(CONTENT_URI, projection, TasksColumns.PARENT_TASK_ID + " = ?",
					selectionArgs, null);
		}

		/**
		 * Query tasks that must be displayed in a widget, that is:
		 * <ul>
		 * <li>floating tasks with due date in calendar and status not done</li>
		 * <li>floating tasks with status done and date done in calendar</li>
		 * <li>fixed tasks with start date in calendar</li>
		 * </ul>
		 *
		 * @param contentResolver
		 * @param projection
		 * @param startTime
		 * @param endTime
		 * @param doInCalendarOrdering
		 *            If false, the provider is queried without a calendar ordering
		 * @return
		 */
		public static final Cursor queryForWidget(final ContentResolver contentResolver,
				final String[] projection, final long startTime, final long endTime,
				final boolean doInCalendarOrdering) {

			final String startString = Long.toString(startTime);
			final String endString = Long.toString(endTime);
			// Four arguments, one start and end pair per clause of TASK_WIDGET_CLAUSE in its order:
			// instance dates of tasks not done, then date done of tasks done.
			final String[] selectionArgs = new String[] { startString, endString, startString, endString };

			Uri contentUri = CONTENT_URI;
			if (doInCalendarOrdering) {
				contentUri = uriWithInCalendarOrderingIfNeeded(contentUri);
			}

			return contentResolver.query(contentUri, projection, TASK_LIST_VISIBLE_CLAUSE + " AND "
					+ TASK_IN_CALENDAR_CLAUSE + " AND " + TASK_WIDGET_CLAUSE, selectionArgs, null);
		}

		public static final Cursor queryForWidgetForFuture(final ContentResolver contentResolver,
				final String[] projection, final long startTime, final long endTime,
				final boolean doInCalendarOrdering) {

			final String startString = Long.toString(startTime);
			final String endString = Long.toString(endTime);
			// The provider has no fixed tasks, so the same four arguments as queryForWidget.
			final String[] selectionArgs = new String[] { startString, endString, startString, endString };

			Uri contentUri = CONTENT_URI;
			if (doInCalendarOrdering) {
				contentUri = uriWithInCalendarOrderingIfNeeded(contentUri);
			}

			return contentResolver.query(contentUri, projection, TASK_LIST_VISIBLE_CLAUSE + " AND "
					+ TASK_IN_CALENDAR_CLAUSE + " AND " + TASK_WIDGET_CLAUSE_FUTURE, selectionArgs, null);
		}

		public static final Cursor queryForWidget(final ContentResolver contentResolver,
				final String[] projection, final long startTime, final long endTime) {
			return queryForWidget(contentResolver, projection, startTime, endTime, true);
		}

		/**
		 * Query instances that must be displayed in a widget. This query does not deal with
		 * floating tasks.
		 *
		 * @param contentResolver
		 * @param projection
		 * @param startTime
		 * @param endTime
		 * @return
		 * @deprecated Replace by {@link #queryForWidget(ContentResolver, String[], long, long)} to
		 *             include floating tasks
		 */
		@Deprecated
		public static final Cursor queryForWidgetOld(ContentResolver contentResolver,
				String[] projection, long startTime, long endTime) {
			// Both ends inclusive here, and only the task's own start and end dates are tested.
			String selection = TASK_LIST_VISIBLE_CLAUSE + " AND " + TasksColumns.IN_CALENDAR + " = ?" + " AND "
					+ TasksColumns.DATE_START + " >= ?" + " AND " + TasksColumns.DATE_END + " <= ?";
			final String[] selectionArgs = new String[] { Integer.toString(TasksColumns.IN_CALENDAR_YES),
					Long.toString(startTime), Long.toString(endTime), };

			return contentResolver.query(CONTENT_URI, projection, selection, selectionArgs, null);
		}

		/**
		 * Query the most prioritary deadline
		 *
		 * @param contentResolver
		 * @param projection
		 * @param startTime
		 * @param endTime
		 * @return
		 */
		public static final Cursor queryNextDeadline(ContentResolver contentResolver,
				String[] projection, long startTime, long endTime) {
			String selection = TASK_LIST_VISIBLE_CLAUSE + " AND " + TASK_IN_CALENDAR_CLAUSE + " AND "
					+ TasksColumns.DATE_DUE + " >= ?" + " AND " + TasksColumns.DATE_DUE + " < ?" + " AND "
					+ TASK_NOT_DONE_CLAUSE;
			final String[] selectionArgs = new String[] { Long.toString(startTime), Long.toString(endTime), };

			// LIMIT 1 in the sort order leaves at most the earliest due task in the cursor.
			String sortOrder = TasksColumns.DATE_DUE + " ASC LIMIT 1";

			return contentResolver.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		}

		/**
		 * Query tasks with status done, that must be displayed in a widget, that is:
		 * <ul>
		 * <li>tasks with status done and date done in calendar</li>
		 * </ul>
		 *
		 * @param contentResolver
		 * @param projection
		 * @param startTime
		 * @param endTime
		 * @return
		 */
		public static final Cursor queryForDebriefing(ContentResolver contentResolver,
				String[] projection, long startTime, long endTime) {
			// Done tasks with date done in [start, end), of any type; in-calendar ordering is
			// turned off for this query.
			final String selection = TasksColumns.STATUS + " = ? AND " + TasksColumns.DATE_DONE
					+ " >= ? AND " + TasksColumns.DATE_DONE + " < ?";
			final String[] selectionArgs = new String[] { Integer.toString(TasksColumns.STATUS_DONE),
					Long.toString(startTime), Long.toString(endTime) };

			// query adding the visible clause (tasks must belong to a visible list)
			return contentResolver.query(uriWithNoInCalendarOrdering(CONTENT_URI), projection,
					TASK_LIST_VISIBLE_CLAUSE + " AND " + TASK_IN_CALENDAR_CLAUSE + " AND " + selection,
					selectionArgs, null);
		}

		/**
		 * Add a query parameter to an instance uri, to indicate that the calendar ordering should not be
		 * used.
		 *
		 * @param baseInstanceUri
		 * @return
		 */
		public static Uri uriWithNoInCalendarOrdering(Uri baseInstanceUri) {
			return baseInstanceUri.buildUpon().appendQueryParameter(NO_IN_CALENDAR_ORDERING, "true")
					.build();
		}

		/**
		 * Add a query parameter to an instance uri, to indicate that some calendar ordering should be
		 * applied if needed, i.e. if no sort order is specified for the basic query.
		 *
		 * @param baseInstanceUri
		 * @return
		 */
		public static Uri uriWithInCalendarOrderingIfNeeded(Uri baseInstanceUri) {
			return baseInstanceUri.buildUpon().appendQueryParameter(IN_CALENDAR_ORDERING_IF_NEEDED, "true")
					.build();
		}
	}

	/**
	 * Columns of task instances.
	 *
	 * @see {@link Instances}
	 */
	protected interface InstancesColumns {
		public static final String TASK_ID = "instanceTaskId";
		public static final String DATE_START = "tiDateStart";
		public static final String DATE_END = "tiDateEnd";

		public static final String REVISION = "tiRevision";

		public static final String _ID = "_instanceId";
	}

	/**
	 * Columns of tasks.
	 */
	interface TasksColumns {
		/** Primary ID is not stored in the task table but is returned for convenience */
		public static final String _ID = "_id";
		public static final String TASK_LIST_ID = "taskListId";
		public static final String VERSION = "version";
		public static final String _REVISION = "_rev";
		public static final String TYPE = "type";
		public static final int TYPE_FLOATING = 0;
		public static final int TYPE_FIXED = 1;

		public static final String DATE_BEGIN = "dateBegin";
		public static final String DATE_DUE = "dateDue";

		@Deprecated
		public static final String DATE_START = "dateStart";
		@Deprecated
		public static final String DATE_END = "dateEnd";

		/**
		 * Column for the start date of fixed tasks.
		 */
		public static final String FIXED_DATE_START = DATE_START;
		/**
		 * Column for the end date of fixed tasks.
		 */
		public static final String FIXED_DATE_END = DATE_END;

		public static final String DURATION = "duration";

		public static final String STATUS = "status";
		public static final int STATUS_NONE = 0;
		public static final int STATUS_DONE = 1;
		public static final int STATUS_STARTED = 2;

		public static final String DATE_DONE = "dateDone";

		/**
		 * Flag to specify whether the item is in calendar
		 */
		public static final String IN_CALENDAR = "inCalendar";

		/** Int value to represent that the task is in calendar */
		public static final int IN_CALENDAR_YES = 1;

		public static final int IN_CALENDAR_NO = 0;

		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String DESCRIPTION_MIME_TYPE = "descriptionMimeType";

		public static final String MIME_TYPE_TEXT = "text/plain";
		public static final String MIME_TYPE_XHTML = "application/xhtml+xml";

		public static final String REPEAT = "repeat";
		public static final String PARENT_TASK_ID = "parentTaskId";

		/**
		 * Server ID of the parent item, or <code>null</code>.
		 */
		public static final String PARENT_TASK_SYNC_ID = "parentTaskSyncId";

		public static final String REPEAT_TASK_ID = "repeatTaskId";
		/**
		 * Server ID of the repeat item, or <code>null</code>.
		 */
		public static final String REPEAT_TASK_SYNC_ID = "repeatTaskSyncId";

		public static final String LINKED_EVENT_ID = "linkedEventId";
		/**
		 * Represents the order of tasks within a list.
		 */
		public static final String TASK_ORDER = "taskOrder";

		public static final String DELETED = "deleted";

		/** The debriefing status. */
		public static final String DEBRIEFING_STATUS = "debriefingStatus";
		public static final int DEBRIEFING_STATUS_NONE = 0;
		public static final int DEBRIEFING_STATUS_ON_TIME = 1;
		public static final int DEBRIEFING_STATUS_LATE = 2;

		public static final String ACTION = "action";
		public static final int ACTION_NONE = 0;
		public static final int ACTION_CALL = 1;
		public static final int ACTION_GO = 2;
		public static final int ACTION_MEET = 3;
		public static final int ACTION_SMS = 4;
		public static final int ACTION_CHAT = 5;
		public static final int ACTION_EMAIL = 6;
		public static final int ACTION_SKYPE = 7;
		public static final int ACTION_URL = 8;

		/**
		 * Listed in value order, so ACTIONS[i] equals i for every index from 0 to 8.
		 */
		public static final int[] ACTIONS = { ACTION_NONE, ACTION_CALL, ACTION_GO, ACTION_MEET,
				ACTION_SMS, ACTION_CHAT, ACTION_EMAIL, ACTION_SKYPE, ACTION_URL, };

		/**
		 * If the deadline is exceeded by x days, this property indicates the duration of lateness
		 */
		public static final String LATE_OFFSET = "lateOffset";

		public static final String SYNCING = "syncing";
		public static final String SYNC_STATUS = "syncStatus";
		public static final String SYNC_TIME = "syncTime";

		public static final String SYNC_DATA1 = "syncData1";

		public static final String SYNC_DATA2 = "syncData2";

		public static final String SYNC_DATA3 = "syncData3";

		public static final String SYNC_DATA4 = "syncData4";
		/**
		 * Server ID of this task instance, or <code>null</code>.
		 */
		public static final String SYNC_ID = "syncId";
		public static final String SYNC_PROPERTIES = "syncProperties";
		public static final String PROPERTIES = "properties";

		/**
		 * Optional alternative action label. <b>Note that this column must be read as an untrusted
		 * value!</b>
		 */
		public static final String PROPERTY_ALT_ACTION_LABEL = "altActionLabel";
		/**
		 * This property is returned when an action url is present in the sync properties.
		 */
		public static final String PROPERTY_ACTION_URL = "actionUrl";
		/**
		 * Label of the action.
		 */
		public static final String PROPERTY_ACTION_LABEL = "actionLabel";

		// Alternative actions
		/**
		 * Each alternative action is a JSONObject with the following properties:
		 * <ul>
		 * <li>type: indicates the type of the action. Allowed values are
		 * <ul>
		 * <li>intent</li>
		 * <li>url.</li>
		 * </ul>
		 * </li>
		 * <li>intent: the intent of the action</li>
		 * <li>extras: extras of the intent</li>
		 * </ul>
		 *
		 * <b>Note that clients using the intent action must check the action against an internal white
		 * list and that the extras must be validated and cleared!</b>
		 */
		public static final String PROPERTY_ALT_ACTIONS = "altActions";

		// Alternative actions properties
		public static final String PROPERTY_ALT_ACTION_TYPE = "type";
		/**
		 * This "intent" is a value of the type property, while PROPERTY_ALT_ACTION_INTENT is a
		 * key; they only share the spelling. The same holds for the two "url" strings.
		 */
		public static final String PROPERTY_ALT_ACTION_TYPE_INTENT = "intent";
		public static final String PROPERTY_ALT_ACTION_TYPE_URL = "url";
		public static final String PROPERTY_ALT_ACTION_INTENT = "intent";
		public static final String PROPERTY_ALT_ACTION_URL = "url";
		public static final String PROPERTY_ALT_ACTION_INTENT_EXTRAS = "extras";
	}

	public static final class Contacts implements ContactsColumns {
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "contacts";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		private static final String CONTACTS_WHERE = TASK_ID + "=?";

		private Contacts() {
		}

		public static final Cursor query(ContentResolver contentResolver, long taskId,
				String[] keys) {
			String[] args = { Long.toString(taskId) };
			return contentResolver.query(CONTENT_URI, keys, CONTACTS_WHERE, args, null);
		}

		/**
		 * Deletes every contact row of the task and returns how many were deleted.
		 */
		public static final int delete(ContentResolver contentResolver, long taskId) {
			String[] args = { Long.toString(taskId) };
			return contentResolver.delete(CONTENT_URI, CONTACTS_WHERE, args);
		}
	}

	public static final class Order {

		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "order";

		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		private Order() {
		}

		public static final int move(ContentResolver resolver, long floatingTaskId, Long predecessorId) {
			final Uri.Builder builder = Order.CONTENT_URI.buildUpon();
			ContentUris.appendId(builder, floatingTaskId);
			if(predecessorId != null){
				ContentUris.appendId(builder, predecessorId);
			}
			Uri orderMoveUri = builder.build();
			return resolver.update(orderMoveUri, null, null, null);
		}

		/**
		 * 
		 * @param resolver
		 * @param floatingTaskId
		 * @return How many rows were updated
		 */
		public static final int moveFirst(ContentResolver resolver, long floatingTaskId){
			return move(resolver, floatingTaskId, null);
		}

		/**
		 * 
		 * @param resolver
		 * @param floatingTaskId
		 * @return How many rows were updated
		 */
		public static final int moveLast(ContentResolver resolver, long floatingTaskId){
			// When no floating task is found the predecessor is null and this acts as moveFirst.
			// The lookup does not leave out floatingTaskId, so if that task is already last its
			// own id is sent as predecessor.
			final Long predecessorId = getLastOrderedFloatingTaskId(resolver);
			return move(resolver, floatingTaskId, predecessorId);
		}

		public static final Long getLastOrderedFloatingTaskId(ContentResolver resolver) {
			// No in-calendar ordering is asked for, so the sort order below decides which row
			// comes first.
			final Uri contentUri = Instances.uriWithNoInCalendarOrdering(Instances.CONTENT_URI);
			final String[] lastIdProjection = new String[] { TasksColumns._ID };
			// Same set of tasks the order moves work on: visible list, in calendar, not done (the
			// provider has no type column: every task floats).
			final String selection = Instances.TASK_LIST_VISIBLE_CLAUSE + " AND " + Instances.TASK_IN_CALENDAR_CLAUSE
					+ " AND " + Instances.TASK_NOT_DONE_CLAUSE;
			// LIMIT 1 rides on the sort order string and relies on the provider placing the sort
			// order at the end of its SQL. _ID DESC breaks ties between equal TASK_ORDER values.
			final String sortOrder = TasksColumns.TASK_ORDER + " DESC, " + TasksColumns._ID + " DESC LIMIT 1";
			Cursor lastCursor = resolver.query(contentUri, lastIdProjection, selection, null, sortOrder);
			if(lastCursor != null){
				try{
					if(lastCursor.moveToFirst()){
						return lastCursor.getLong(0);
					}
				} finally {
					lastCursor.close();
				}
			}

			return null;
		}

	}

	/**
	 * Common interface implemented by {@link Contacts}
	 */
	protected interface ContactsColumns {
		/**
		 * Implementing content providers may choose whatever they want as an identifier for their
		 * objects. This field is mandatory, however.
		 */
		public static final String _ID = "_contactId";
		public static final String TASK_ID = "contactTaskId";

		public static final String CONTACT_ID = "contactId";
		public static final String CONTACT_NAME = "contactName";
		public static final String CONTACT_EMAIL = "contactEmail";
	}

	protected interface EventsColumns {
		String _ID = "_id";
		String CALENDAR_EVENT_ID = "eventId";
		String CALENDAR_EVENT_INSTANCE_ID = "eventInstanceId";
		String CALENDAR_EVENT_START_DAY = "eventInstanceStartDay";
		String DEBRIEFING_STATUS = "debriefingStatus";
	}

	public static final class Events implements EventsColumns{
		/** Trailing path of the URI provided for public access. */
		public static final String CONTENT_PATH = "calendar_event";

		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);


		@Deprecated
		public static final Cursor queryByCalendarEvent(ContentResolver contentResolver, String[] projection,
				long calendarEventId, long instanceId){

			final String[] where = new String[]{Long.toString(calendarEventId), Long.toString(instanceId)};
			final String selection = CALENDAR_EVENT_ID+" = ? AND "+CALENDAR_EVENT_INSTANCE_ID+" = ?";

			// Looks up by event and instance id only. A row is created only when both ids are
			// non-zero; with either at 0 the empty cursor is returned. The first cursor is closed
			// before the second query replaces it.
			Cursor cursor = contentResolver.query(CONTENT_URI, projection, selection, where, null);
			if(cursor.getCount() < 1){
				// Special case. Create the event if both keys are non-zero
				if(calendarEventId != 0 && instanceId != 0){
					final ContentValues creationValues = new ContentValues();
					creationValues.put(CALENDAR_EVENT_ID, calendarEventId);
					creationValues.put(CALENDAR_EVENT_INSTANCE_ID, instanceId);
					contentResolver.insert(CONTENT_URI, creationValues);
					cursor.close();
					cursor = contentResolver.query(CONTENT_URI, projection, selection, where, null);
				}
			}
			return cursor;
		}

		private static final Object queryByCalendarEventMonitor = new Object();

		/**
		 * Finds the row linking a calendar event instance to a task record, or creates it. Lookups
		 * go from strictest to loosest: all three keys, then event and instance id, then event id
		 * and start day, then event id alone unless tryOnlyCriteria is true. A looser match whose
		 * stored keys differ from non-zero given keys is rewritten to the given keys. When nothing
		 * matches, a row is inserted with the given keys and read back. A calendarEventId of 0
		 * never creates a row. projection must not be null.
		 */
		public static final Cursor queryByCalendarEvent(ContentResolver contentResolver, String[] projection,
				long calendarEventId, long eventInstanceId, long eventInstanceStartDay, boolean tryOnlyCriteria){
			// All callers in this process share one static monitor, so two threads asking for the
			// same event cannot both miss and both insert a row. It does not cover callers in
			// other processes.
			synchronized(queryByCalendarEventMonitor){
				/* Patch the projection to include the required properties */
				final List<String> projectionList = Arrays.asList(projection);  
				// The helpers below read _ID, the event id, the instance id and the start day by
				// column name, so any of these the caller left out is added. They are appended at
				// the end, so the caller's own column indices stay unchanged. Arrays.asList throws
				// on a null projection.
				final List<String> extendedProjectionList = new ArrayList<String>();
				if(!projectionList.contains(_ID)){
					extendedProjectionList.add(_ID);
				}
				if(!projectionList.contains(CALENDAR_EVENT_ID)){
					extendedProjectionList.add(CALENDAR_EVENT_ID);
				}
				if(!projectionList.contains(CALENDAR_EVENT_INSTANCE_ID)){
					extendedProjectionList.add(CALENDAR_EVENT_INSTANCE_ID);
				}
				if(!projectionList.contains(CALENDAR_EVENT_START_DAY)){
					extendedProjectionList.add(CALENDAR_EVENT_START_DAY);
				}
				final String[] extendedProjection;
				if(extendedProjectionList.size()>0){
					final List<String> catenatedProjection = new ArrayList<String>();
					catenatedProjection.addAll(projectionList);
					catenatedProjection.addAll(extendedProjectionList);
					extendedProjection = catenatedProjection.toArray(new String[0]);
				} else {
					// Nothing was missing, so the caller's array is passed through as is.
					extendedProjection = projection;
				}

				// First try: exact match on all three keys.
				Cursor cursor = queryByCalendarEventAllFields(contentResolver, extendedProjection, calendarEventId, eventInstanceId, eventInstanceStartDay);
				if(cursor.getCount() < 1){
					// With no event id there is nothing to match loosely or to create, so the
					// empty cursor goes back open to the caller.
					if(calendarEventId == 0){
						return cursor;
					}

					cursor.close();
					// Second try: event and instance id. A non-zero start day that differs from
					// the stored one is written back.
					cursor = queryByCalendarEventInstance(contentResolver, extendedProjection, calendarEventId, eventInstanceId, eventInstanceStartDay);
					if(cursor.getCount() < 1){

						cursor.close();
						cursor = queryByCalendarEventStartDay(contentResolver, extendedProjection, calendarEventId, eventInstanceId, eventInstanceStartDay);
						// tryOnlyCriteria true skips the match on event id alone, so a row of
						// another instance of the same event is never rewritten; the flow goes on
						// to creation instead.
						if(cursor.getCount() < 1 && !tryOnlyCriteria){

							cursor.close();
							cursor = queryByCalendarEventId(contentResolver, extendedProjection, calendarEventId, eventInstanceId, eventInstanceStartDay);
						}

						if(cursor.getCount() < 1){
							// Create the record
							cursor.close();

							// Inserted without change notification. The read back uses all three
							// keys, so the cursor holds the row just made.
							create(contentResolver, calendarEventId, eventInstanceId, eventInstanceStartDay);
							
							cursor = queryByCalendarEventAllFields(contentResolver, extendedProjection, calendarEventId, eventInstanceId, eventInstanceStartDay);
						}
					}
				}

				return cursor;
			}
		}

		private static final Cursor queryByCalendarEventAllFields(ContentResolver contentResolver, String[] projection, long calendarEventId, long eventInstanceId,
				long eventInstanceStartDay){
			final String[] where = new String[]{Long.toString(calendarEventId), Long.toString(eventInstanceId), Long.toString(eventInstanceStartDay)};
			final String selection = CALENDAR_EVENT_ID+" = ? AND "+CALENDAR_EVENT_INSTANCE_ID+" = ? AND "+CALENDAR_EVENT_START_DAY+" = ?";

			return contentResolver.query(CONTENT_URI, projection, selection, where, null);
		}

		private static final Cursor queryByCalendarEventInstance(ContentResolver contentResolver, String[] projection,
				long calendarEventId, long eventInstanceId, long eventInstanceStartDay){
			final String[] where = new String[]{Long.toString(calendarEventId), Long.toString(eventInstanceId)};
			final String selection = CALENDAR_EVENT_ID+" = ? AND "+CALENDAR_EVENT_INSTANCE_ID+" = ?";

			Cursor cursor = contentResolver.query(CONTENT_URI, projection, selection, where, null);
			// A start day of 0 counts as unknown and leaves the matched row untouched. Otherwise
			// the first row's start day is compared; if it differs, the row gets the given keys
			// and the cursor is reopened on all three keys.
			if(cursor.getCount() >= 1 && eventInstanceStartDay != 0){
				// make sure the fields are in line
				cursor.moveToFirst();

				// Needs CALENDAR_EVENT_START_DAY and _ID in the projection, which
				// queryByCalendarEvent guarantees by extending it.
				final long existingEventInstanceStartDay = cursor.getLong(cursor.getColumnIndex(CALENDAR_EVENT_START_DAY));
				if(existingEventInstanceStartDay != eventInstanceStartDay){
					// Update the record to fix the problem
					update(contentResolver, cursor.getLong(cursor.getColumnIndex(_ID)), calendarEventId, eventInstanceId, eventInstanceStartDay);
					// re-query the database again, to update the cursor's view
					cursor.close();
					cursor = queryByCalendarEventAllFields(contentResolver, projection, calendarEventId, eventInstanceId, eventInstanceStartDay);
				}
			}
			return cursor;
		}

		private static final Cursor queryByCalendarEventStartDay(ContentResolver contentResolver, String[] projection,
				long calendarEventId, long eventInstanceId, long eventInstanceStartDay){
			final String[] where = new String[]{Long.toString(calendarEventId), Long.toString(eventInstanceStartDay)};
			final String selection = CALENDAR_EVENT_ID+" = ? AND "+CALENDAR_EVENT_START_DAY+" = ?";

			Cursor cursor = contentResolver.query(CONTENT_URI, projection, selection, where, null);
			// Same rule as for the start day, applied to the instance id: 0 means unknown and
			// keeps the matched row as it is.
			if(cursor.getCount() >= 1 && eventInstanceId != 0){
				// make sure the fields are in line
				cursor.moveToFirst();

				final long existingEventInstanceId = cursor.getLong(cursor.getColumnIndex(CALENDAR_EVENT_INSTANCE_ID));
				if(existingEventInstanceId != eventInstanceId){
					// Update the record to fix the problem
					update(contentResolver, cursor.getLong(cursor.getColumnIndex(_ID)), calendarEventId, eventInstanceId, eventInstanceStartDay);
					// re-query the database again, to update the cursor's view
					cursor.close();
					cursor = queryByCalendarEventAllFields(contentResolver, projection, calendarEventId, eventInstanceId, eventInstanceStartDay);
				}
			}
			return cursor;
		}

		private static final Cursor queryByCalendarEventId(ContentResolver contentResolver, String[] projection,
				long calendarEventId, long eventInstanceId, long eventInstanceStartDay){
			final String[] where = new String[]{Long.toString(calendarEventId)};
			final String selection = CALENDAR_EVENT_ID+" = ?";

			Cursor cursor = contentResolver.query(CONTENT_URI, projection, selection, where, null);
			final boolean doUpdate;
			// Only rows matched by event id alone reach here. Nothing is rewritten when both given
			// keys are 0.
			if(cursor.getCount() >= 1 && (eventInstanceId != 0 || eventInstanceStartDay != 0)){
				// make sure the fields are in line
				cursor.moveToFirst();

				final long existingEventInstanceId = cursor.getLong(cursor.getColumnIndex(CALENDAR_EVENT_INSTANCE_ID));
				final long existingEventInstanceStartDay = cursor.getLong(cursor.getColumnIndex(CALENDAR_EVENT_START_DAY));

				// A non-zero start day that differs forces the rewrite; otherwise a non-zero
				// instance id that differs does. Example: stored instance 5, day 20; given
				// instance 7, day 0 rewrites; given instance 0, day 20 does not.
				if (eventInstanceStartDay != 0 && existingEventInstanceStartDay != eventInstanceStartDay){
					doUpdate = true;
				} else {
					doUpdate = eventInstanceId != 0 && existingEventInstanceId != eventInstanceId;
				}
				if(doUpdate){
					// An unknown (0) start day keeps the stored one.
					if(eventInstanceStartDay == 0){
						eventInstanceStartDay = existingEventInstanceStartDay;
					}
					// Update the record to fix the problem
					update(contentResolver, cursor.getLong(cursor.getColumnIndex(_ID)), calendarEventId, eventInstanceId, eventInstanceStartDay);
					// re-query the database again, to update the cursor's view
					cursor.close();
					cursor = queryByCalendarEventAllFields(contentResolver, projection, calendarEventId, eventInstanceId, eventInstanceStartDay);
				}
			}
			return cursor;
		}

		/**
		 * Writes all three keys exactly as given, zeros included, so a rewrite triggered by the
		 * start day can also set the instance id to 0. Sent without change notification, so
		 * observers of CONTENT_URI are not told.
		 */
		private static void update(ContentResolver contentResolver, long rowId, long calendarEventId, long eventInstanceId, long eventInstanceStartDay){
			final ContentValues values = new ContentValues();
			values.put(CALENDAR_EVENT_ID, calendarEventId);
			values.put(CALENDAR_EVENT_INSTANCE_ID, eventInstanceId);
			values.put(CALENDAR_EVENT_START_DAY, eventInstanceStartDay);

			final Uri updateUri = uriWithNoChangeNotification(ContentUris.withAppendedId(CONTENT_URI, rowId));
			contentResolver.update(updateUri , values, null, null);
		}

		private static void create(ContentResolver contentResolver, long calendarEventId, long eventInstanceId, long eventInstanceStartDay){
			final ContentValues creationValues = new ContentValues();
			creationValues.put(CALENDAR_EVENT_ID, calendarEventId);
			creationValues.put(CALENDAR_EVENT_INSTANCE_ID, eventInstanceId);
			creationValues.put(CALENDAR_EVENT_START_DAY, eventInstanceStartDay);

			// Inserted without change notification, like update.
			contentResolver.insert(uriWithNoChangeNotification(CONTENT_URI), creationValues);
		}

	}

	/**
	 * Provides access to global values such as the score.
	 */
	public static class Globals implements GlobalsColumns {
		/**
		 * Trailing path of the URI provided for public access.
		 */
		public static final String CONTENT_PATH = "globals";

		/**
		 * Offset is added to the stored score; total replaces it.
		 */
		public static final String SCORE_TOTAL_QUERY_PARAM = "score_total";
		public static final String SCORE_OFFSET_QUERY_PARAM = "score_offset";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		/**
		 * Add a Score offset. It is added to the current SCORE value in the provider, but does not
		 * override it.
		 *
		 * @param contentResolver
		 * @param scoreOffset
		 * @return new score
		 */
		public static long addScore(ContentResolver contentResolver, Long scoreOffset) {

			// The score is read and changed through a query, not an update: the provider applies
			// an offset given as query parameter and returns the resulting score. With a null
			// offset no parameter is added and the current score is read. Example: score 120 and
			// offset 5 give 125. 0L is passed as the value for when none is read.
			final Uri uri = ContentUris.withAppendedId(CONTENT_URI, ID_SCORE_UPDATE);

			final Uri scoretUpdateUri = scoreOffset != null ? uri.buildUpon().appendQueryParameter(
					SCORE_OFFSET_QUERY_PARAM, scoreOffset.toString()).build() : uri;
			final Cursor cursor = contentResolver.query(scoretUpdateUri, null, null, null, null);
			long newScore = CursorUtils.getLongAndClose(cursor, 0L);
			return newScore;
		}

		/**
		 * @param contentResolver
		 * @return current score
		 */
		public static long getScore(ContentResolver contentResolver) {
			return addScore(contentResolver, null);
		}

		/**
		 * Overwrite the score.
		 *
		 * @param contentResolver
		 * @param scoreTotal
		 * @return
		 */
		public static long setScore(ContentResolver contentResolver, long scoreTotal, String type,
				String name) {
			final Uri uri = ContentUris.withAppendedId(CONTENT_URI, ID_SCORE_UPDATE);

			final Uri scoretUpdateUri = uri.buildUpon().appendQueryParameter(SCORE_TOTAL_QUERY_PARAM,
					Long.toString(scoreTotal)).build();
			// The sync adapter marker is added unless both type and name are null; with only one
			// of them null it is still added.
			final Cursor cursor = contentResolver.query(
					type == null && name == null ? scoretUpdateUri : asSyncAdapter(scoretUpdateUri, type, name),
							null, null, null, null);
			long newScore = CursorUtils.getLongAndClose(cursor, 0L);
			return newScore;

		}

	}

	interface GlobalsColumns {
		/**
		 * Implementing content providers may choose whatever they want as an identifier for their
		 * objects. This field is mandatory, however.
		 */
		public static final String _ID = "_id";

		public static final String _REVISION = "_rev";

		public static final String DELETED = "deleted";

		/**
		 * Int representation of score
		 */
		public static final String SCORE_TOTAL = "intData1";

		/**
		 * Int score offset
		 */
		public static final String SCORE_OFFSET = "intData2";

		/**
		 * INT_DATA1 and INT_DATA2 name the same columns as SCORE_TOTAL and SCORE_OFFSET, so
		 * writing one changes the other.
		 */
		public static final String INT_DATA1 = "intData1";
		public static final String INT_DATA2 = "intData2";
		public static final String INT_DATA3 = "intData3";
		public static final String INT_DATA4 = "intDdata4";

		/**
		 * Optional strings
		 */
		public static final String DATA1 = "data1";
		public static final String DATA2 = "data2";
		public static final String DATA3 = "data3";
		public static final String DATA4 = "data4";

		/**
		 * Optional sync data fields.
		 */
		public static final String SYNC_DATA1 = "syncData1";
		public static final String SYNC_DATA2 = "syncData2";
		public static final String SYNC_DATA3 = "syncData3";
		public static final String SYNC_DATA4 = "syncData4";

		/**
		 * ID of the score value
		 */
		public static final int ID_SCORE = 1;
		public static final int ID_SCORE_UPDATE = 2;

	}

	public static class Settings implements SettingsColumns {
		/**
		 * Trailing path of the URI provided for public access.
		 */
		public static final String CONTENT_PATH = "settings";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(TasksContract.CONTENT_URI + "/" + CONTENT_PATH);

		public static final String TYPE_STRING = "string";
		public static final String TYPE_LONG = "long";
		public static final String TYPE_VERSION_INFO = "version-info";

		private static Uri getUri(String key, String type) {
			return Uri.parse(String.format("%s/%s/%s", CONTENT_URI.toString(), key, type));
		}

		private static Cursor getCursor(ContentResolver contentResolver, String key, String type) {
			return contentResolver.query(getUri(key, type), null, null, null, null);
		}

		private static Long getLong(ContentResolver contentResolver, String setting) {
			final Cursor c = getCursor(contentResolver, setting, TYPE_LONG);
			if (c != null) {
				try {
					// Exactly one row is required; no row, several rows or a null cursor give
					// null. The cursor is closed on every path.
					if (c.getCount() == 1 && c.moveToFirst()) {
						return c.getLong(c.getColumnIndex(VALUE));
					}
				} finally {
					c.close();
				}
			}
			return null;
		}

		/**
		 * Same single-row rule as the key form, for any URI.
		 */
		protected static Long getLong(ContentResolver contentResolver, Uri uri) {
			final Cursor c = contentResolver.query(uri, null, null, null, null);
			if (c != null) {
				try {
					if (c.getCount() == 1 && c.moveToFirst()) {
						return c.getLong(c.getColumnIndex(VALUE));
					}
				} finally {
					c.close();
				}
			}
			return null;
		}

		public static void setLong(ContentResolver contentResolver, String key, Long value) {
			final ContentValues contentValues = new ContentValues();
			contentValues.put(SettingsColumns.KEY, key);
			contentValues.put(SettingsColumns.VALUE, value);
			// A null value is put into the ContentValues as null, not skipped.
			contentResolver.update(getUri(key, TYPE_LONG), contentValues, null, null);
		}

		/**
		 * Same single-row rule, reading the value as a string.
		 */
		private static String getStringValue(ContentResolver contentResolver, String key) {
			final Cursor c = getCursor(contentResolver, key, TYPE_STRING);
			if (c != null) {
				try {
					if (c.getCount() == 1 && c.moveToFirst()) {
						return c.getString(c.getColumnIndex(VALUE));
					}
				} finally {
					c.close();
				}
			}
			return null;
		}

		/**
		 * Query the number of tasks slots that are available
		 *
		 * @param contentResolver
		 * @return
		 */
		public static Long countAvailableSlots(ContentResolver contentResolver) {
			return getLong(contentResolver, KEY_AVAILABLE_SLOTS_COUNT);
		}

		/**
		 * Query the value of {@link #KEY_DEFAULT_TASK_LIST}
		 *
		 * @param contentResolver
		 * @return the local id of the default task list, can be null since this setting is not always
		 *         set
		 */
		public static Long getDefaultTaskListId(ContentResolver contentResolver) {
			return getLong(contentResolver, KEY_DEFAULT_TASK_LIST);
		}

		/**
		 * Set the {@link SettingsColumns#KEY_DEFAULT_TASK_LIST}
		 *
		 * @param contentResolver
		 * @param defaultTaskListId
		 */
		public static void setDefaultTaskListId(ContentResolver contentResolver, Long defaultTaskListId) {
			setLong(contentResolver, KEY_DEFAULT_TASK_LIST, defaultTaskListId);

		}

		/**
		 * Query the value of {@link #KEY_LOCAL_TASK_LIST}
		 *
		 * @param contentResolver
		 * @return the local id of the local task list, can be null since this setting is not always set
		 */
		public static Long getLocalTaskListId(ContentResolver contentResolver) {
			return getLong(contentResolver, KEY_LOCAL_TASK_LIST);
		}

		/**
		 * Query the value of {@link #KEY_VERSION}
		 *
		 * @param contentResolver
		 * @return the provider version or null if unknown
		 */
		public static Long getVersion(ContentResolver contentResolver) {
			return getLong(contentResolver, KEY_VERSION);
		}

		public static class VersionInfo {
			public long clientMinVersion;
			public long tasksProviderVersion;

			@Override
			public String toString() {
				// Formats with the default locale, so digits follow that locale.
				return String.format(Locale.getDefault(), "min:%d, v:%d", clientMinVersion,
						tasksProviderVersion);
			}
		}

		/** Check if the provider version meets the minimum version of the client. */
		public static boolean checkVersion(Long serversVersion, long clientMinVersion) {
			if (serversVersion == null) {
				return false;
			}

			if (serversVersion < clientMinVersion) {
				return false;
			}

			// Only provider versions below 1000 are accepted, and only once they reach
			// clientMinVersion. Long division truncates toward zero: 999 / 1000 = 0 passes, 1000 /
			// 1000 = 1 fails, and a negative version such as -5 gives 0 and passes if
			// clientMinVersion allows it. Unboxing serversVersion here is only reached after the
			// null check above.
			return serversVersion / 1000 <= 0 ? true : false;
		}

		/**
		 * Reads the combined version row for key; its columns are named after KEY_VERSION and
		 * KEY_CLIENT_MIN_VERSION. Returns null only when both this row and the plain version
		 * setting are missing.
		 */
		public static VersionInfo getClientVersionInfo(ContentResolver resolver, String key) {
			final Cursor cursor = getCursor(resolver, key, TYPE_VERSION_INFO);

			if (cursor != null) {
				try {
					if (cursor.getCount() == 1 && cursor.moveToFirst()) {
						final VersionInfo versionInfo = new VersionInfo();
						versionInfo.tasksProviderVersion = cursor.getLong(cursor.getColumnIndex(KEY_VERSION));
						versionInfo.clientMinVersion = cursor.getLong(cursor
								.getColumnIndex(KEY_CLIENT_MIN_VERSION));
						return versionInfo;
					}
				} catch (Exception e) {
					// Any exception while reading the row is printed and then treated like a
					// missing row, so the fallback below still runs.
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
			// fall back to the plain version setting
			final Long version = getVersion(resolver);
			if (version != null) {
				final VersionInfo versionInfo = new VersionInfo();
				// The plain setting carries no client minimum, so 0 is used and any client minimum
				// check against it passes.
				versionInfo.clientMinVersion = 0;
				versionInfo.tasksProviderVersion = version;
				return versionInfo;
			}

			return null;
		}

	}

	interface SettingsColumns {
		String KEY = "key";
		String VALUE = "value";

		/**
		 * Indicates how many task slots are still available
		 */
		String KEY_AVAILABLE_SLOTS_COUNT = "count";

		String KEY_VERSION = "version";

		String KEY_DEFAULT_TASK_LIST = "default-tlid";

		String KEY_LOCAL_TASK_LIST = "local-tlid";

		String KEY_CLIENT_MIN_VERSION = "package-min-version";
	}

}
