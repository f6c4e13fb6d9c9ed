/*
 * Shows the accounts of the tasks provider inside a SelectionActivity and receives list taps
 * through BaseListFragment callbacks. Accounts are loaded by an AccountsLoadTask on every resume.
 * One menu item opens the system sync settings limited to the "com.ixvoria.tasks" authority. When
 * started with the "select-account" extra, a tap returns that account's id to the caller and
 * closes the activity; otherwise taps do nothing here.
 */
package com.ixvoria.lib.tasksprovider.ui;

import app.calendar.ui.SelectionActivity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvoria.lib.tasksprovider.ui.activity.BaseListFragment;

import com.ixvoria.lib.tasksprovider.ui.item.BaseCursorItem;

import app.tasklists.AccountsLoadTask;


public class AccountsActivity extends SelectionActivity implements BaseListFragment.Callbacks {
    public static final String tag;

    static {
        // The tag is "zuiAccountsActivity", used for this activity's log output.
        tag = "zui".concat("AccountsActivity");
    }

    public AccountsActivity() {
        super(1);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623936, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 2131886290) {
            try {
                Intent intent = new Intent("android.settings.SYNC_SETTINGS");
                // The "authorities" extra restricts the sync settings screen to the listed
                // provider authority.
                intent.putExtra("authorities", new String[]{"com.ixvoria.tasks"});
                startActivity(intent);
            } catch (Exception e) {
                Log.e(tag, "sync settings", e);
            }
        }
        // The superclass is called for every item, including the one handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onItemSelected(BaseCursorItem listItem) {
        // As in TaskListsActivity: opened to pick an account, it returns RESULT_OK (-1) with
        // "account-id".
        if (getIntent().getBooleanExtra("select-account", false)) {
            Intent intent = new Intent();
            intent.putExtra("account-id", listItem.getId());
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131493071);
        setTitle(2131886495);
        // After recreation, any fragment the system restored into that container is removed before
        // the activity goes on.
        if (bundle != null) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment findFragmentById = fragmentManager.findFragmentById(2131296591);
            if (findFragmentById != null) {
                fragmentManager.beginTransaction().remove(findFragmentById).commit();
            }
        }
        getIntent();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The load runs again on every resume, including a return from the sync settings screen.
        new AccountsLoadTask(this).execute(new Void[]{null});
    }
}
