/*
 * Robolectric tests of the accounts screen. A shared helper seeds the tasks provider with one
 * account that the device's account manager also holds, opens AccountsActivity with the given
 * intent, and runs the main looper until the fragment's list is loaded and laid out. One test
 * checks the rows and the sync-settings menu entry. The other opens the screen in pick mode and
 * expects a tapped row's id back as the result.
 */
package com.ixvoria.lib.tasksprovider.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The accounts screen lists the tasks store's accounts, sorted by type; its menu leads to the sync settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {

    @Test
    public void listsTheAccounts() {
        AccountsFragment fragment = openWithAnAccount(new Intent(RuntimeEnvironment.getApplication(), AccountsActivity.class));
        AccountsActivity activity = (AccountsActivity) fragment.getActivity();
        ListView list = fragment.getListView();
        // Two rows, although only one account is inserted here; the test expects the inserted
        // account at position 0.
        assertEquals(2, list.getAdapter().getCount());
        TextView title = list.getChildAt(0).findViewById(R.id.title);
        TextView type = list.getChildAt(0).findViewById(R.id.account_type);
        assertEquals("ann@example.com", title.getText().toString());
        assertEquals("com.example.tasks", type.getText().toString());
        // the menu opens the system's sync settings for the tasks provider
        shadowOf(activity).clickMenuItem(2131886290);
        assertEquals("android.settings.SYNC_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openedToPickAnAccountItReturnsTheTappedOne() {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AccountsActivity.class).putExtra("select-account", true);
        AccountsFragment fragment = openWithAnAccount(pick);
        AccountsActivity activity = (AccountsActivity) fragment.getActivity();
        ListView list = fragment.getListView();
        // The click passes the adapter's own id for row 0, so the returned extra can be compared
        // with that same id.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(list.getAdapter().getItemId(0), shadowOf(activity).getResultIntent().getLongExtra("account-id", 0));
    }

    /** The screen opened by the intent once the store holds an account the device holds: its list, laid out. */
    static AccountsFragment openWithAnAccount(Intent intent) {
        // an account the device holds, synced by an installed package: the store's start-up upkeep keeps it
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.example.tasks"));
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // AsyncTask work now runs on the calling thread, but its results are still posted to the
        // main looper, hence the idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContentValues values = new ContentValues();
        values.put("acName", "ann@example.com");
        values.put("acType", "com.example.tasks");
        // The row names this app as its sync adapter package, and the insert carries the
        // caller_is_syncadapter flag, as a sync adapter's write would.
        values.put("acSyncAdapterPackageName", RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.ixvoria.tasks/accounts?caller_is_syncadapter=true"), values);
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class, intent).setup().get();
        // One idle before the fragment lookup lets posted work finish; a second one lets results
        // posted afterwards reach the list.
        ShadowLooper.idleMainLooper();
        AccountsFragment fragment = (AccountsFragment) activity.getFragmentManager().findFragmentById(2131296591);
        ShadowLooper.idleMainLooper();
        // Without a layout pass the ListView has no child views, and getChildAt would return null.
        fragment.getListView().layout(0, 0, 1000, 2000);
        return fragment;
    }
}
