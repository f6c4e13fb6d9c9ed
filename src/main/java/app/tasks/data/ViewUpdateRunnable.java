/*
 * Base content provider that runs a single insert, update or delete in its own SQLite transaction,
 * and a bulk insert or applyBatch in one shared transaction, notifying observers of
 * TasksContract.baseUri after a write that changed rows. Subclasses supply the database helper and
 * the four-argument write methods that do the work. The changed and notifyChange flags are shared
 * by all writes of a transaction and reset by endTransaction; a thread-local flag marks calls
 * coming from applyBatch so they join its transaction. onCreate must run before any write, since
 * beginTransaction uses the helper.
 */
package app.tasks.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

import app.tasks.TasksContract;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

/**
 * Content provider base over one SQLite database. Every write runs in a transaction, a batch in a
 * single one. The query parameter "caller_is_syncadapter" tells sync adapters apart; once the
 * transaction is committed, observers of the provider are notified unless the uri carries
 * "no_change_notification".
 */
public abstract class ViewUpdateRunnable extends ContentProvider {

    /**
     * The writable database of the open transaction, set again by each beginTransaction.
     */
    protected SQLiteDatabase db;

    private SQLiteOpenHelper openHelper;
    /**
     * True on a thread only while applyBatch runs there; unset and false mean the same to
     * isApplyingBatch.
     */
    private final ThreadLocal<Boolean> applyingBatch = new ThreadLocal<>();
    /**
     * Whether any write since the last endTransaction changed a row; only then does endTransaction
     * signal anything.
     */
    private volatile boolean changed;
    /**
     * One write whose uri carries no_change_notification mutes the notification of its whole
     * transaction; endTransaction sets it back to true.
     */
    private volatile boolean notifyChange = true;

    /**
     * Called once from onCreate; its writable database is fetched at each beginTransaction.
     */
    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    public abstract Uri insert(Uri uri, ContentValues values, boolean callerIsSyncAdapter);

    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter);

    public abstract int delete(Uri uri, String selection, String[] selectionArgs, boolean callerIsSyncAdapter);

    @Override
    public boolean onCreate() {
        openHelper = getDatabaseHelper(getContext());
        return true;
    }

    /**
     * A flag is on when the parameter is present and is neither "0" nor "false".
     */
    public boolean getQueryParameter(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        // For example "1" or "yes" turn the flag on, "0", "false" or "FALSE" leave it off, and a
        // missing parameter is off.
        return value != null && !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }

    public boolean isApplyingBatch() {
        // The null check avoids unboxing an unset value, which would throw.
        return applyingBatch.get() != null && applyingBatch.get();
    }

    public void beginTransaction() {
        db = openHelper.getWritableDatabase();
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * Ends the transaction and notifies the observers of a change made within it.
     */
    public void endTransaction(boolean callerIsSyncAdapter) {
        // The flags are copied and reset before the transaction ends, so the next transaction
        // starts clean even if ending this one throws.
        boolean wasChanged = changed;
        boolean shouldNotify = notifyChange;
        changed = false;
        notifyChange = true;
        db.endTransaction();
        if (wasChanged) {
            // Set on any change, even when the observers' notification is muted.
            TasksProvider.sPendingOrdering = true;
            if (shouldNotify) {
                // The third argument asks for a network sync only when the write did not come from
                // a sync adapter, so a sync adapter's own writes do not start another upload.
                getContext().getContentResolver().notifyChange(TasksContract.baseUri, null, !callerIsSyncAdapter);
            }
        }
    }

    private void startWrite(Uri uri) {
        if (getQueryParameter(uri, "no_change_notification")) {
            notifyChange = false;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean callerIsSyncAdapter = getQueryParameter(uri, "caller_is_syncadapter");
        // Inside applyBatch the write joins the batch's open transaction, which commits and
        // notifies once at the batch's end.
        if (isApplyingBatch()) {
            startWrite(uri);
            Uri result = insert(uri, values, callerIsSyncAdapter);
            // The or keeps a change made by an earlier write of the batch even when this insert
            // returns null.
            changed |= result != null;
            return result;
        }
        Uri result;
        beginTransaction();
        try {
            startWrite(uri);
            result = insert(uri, values, callerIsSyncAdapter);
            changed |= result != null;
            setTransactionSuccessful();
        } finally {
            // Runs even if the subclass throws; when setTransactionSuccessful was not reached,
            // SQLite rolls the transaction back.
            endTransaction(callerIsSyncAdapter);
        }
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        boolean callerIsSyncAdapter = getQueryParameter(uri, "caller_is_syncadapter");
        int count = 0;
        // All rows share one transaction and one notification; count is the number of inserts that
        // returned a uri, so three values with one null result give 2.
        beginTransaction();
        try {
            startWrite(uri);
            for (ContentValues value : values) {
                if (insert(uri, value, callerIsSyncAdapter) != null) {
                    changed = true;
                    count++;
                }
                // Lets other threads waiting on the database run between rows; it may commit the
                // rows so far and begin a new transaction.
                db.yieldIfContendedSafely();
            }
            setTransactionSuccessful();
        } finally {
            endTransaction(callerIsSyncAdapter);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean callerIsSyncAdapter = getQueryParameter(uri, "caller_is_syncadapter");
        if (isApplyingBatch()) {
            startWrite(uri);
            int count = update(uri, values, selection, selectionArgs, callerIsSyncAdapter);
            // An update counts as a change only when at least one row matched.
            changed |= count > 0;
            return count;
        }
        int count;
        beginTransaction();
        try {
            startWrite(uri);
            count = update(uri, values, selection, selectionArgs, callerIsSyncAdapter);
            changed |= count > 0;
            setTransactionSuccessful();
        } finally {
            endTransaction(callerIsSyncAdapter);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean callerIsSyncAdapter = getQueryParameter(uri, "caller_is_syncadapter");
        if (isApplyingBatch()) {
            startWrite(uri);
            int count = delete(uri, selection, selectionArgs, callerIsSyncAdapter);
            changed |= count > 0;
            return count;
        }
        int count;
        beginTransaction();
        try {
            startWrite(uri);
            count = delete(uri, selection, selectionArgs, callerIsSyncAdapter);
            changed |= count > 0;
            setTransactionSuccessful();
        } finally {
            endTransaction(callerIsSyncAdapter);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The whole batch counts as a sync adapter's when any operation's uri says so, since it
        // ends in a single notification.
        boolean callerIsSyncAdapter = false;
        for (ContentProviderOperation operation : operations) {
            callerIsSyncAdapter |= getQueryParameter(operation.getUri(), "caller_is_syncadapter");
        }
        beginTransaction();
        try {
            // Set inside the try so the finally always clears it; operation.apply calls back into
            // insert, update and delete, which then skip opening their own transaction.
            applyingBatch.set(true);
            ContentProviderResult[] results = new ContentProviderResult[operations.size()];
            for (int i = 0; i < operations.size(); i++) {
                ContentProviderOperation operation = operations.get(i);
                // No yield before the first operation; later ones yield only when they allow it,
                // committing what ran before them.
                if (i > 0 && operation.isYieldAllowed()) {
                    db.yieldIfContendedSafely();
                }
                // Passing results lets an operation resolve back references to earlier results.
                results[i] = operation.apply(this, results, i);
            }
            setTransactionSuccessful();
            return results;
        } finally {
            // Cleared before the transaction ends, so any later write on this thread opens its own
            // transaction again.
            applyingBatch.set(false);
            endTransaction(callerIsSyncAdapter);
        }
    }
}
