/*
 * Runs a background step that names its thread and sets versionOk, then on completion builds a
 * TaskListsFragment and adds it to the activity's container 2131296591. The fragment gets the
 * activity's mode as its "controller-type" argument, an account when both account extras are
 * present, and the activity as its listener, all before the transaction commits, so they are in
 * place when the fragment starts loading.
 */
package app.tasklists;

import android.accounts.Account;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import com.ixvoria.lib.tasksprovider.ui.TaskListsActivity;

import app.solver.FieldTypes;
import app.ui.BackgroundTask;
import app.worker.TaskRunner;

public final class TaskListsStarter
    extends BackgroundTask {
  /** Activity. */
  public final TaskListsActivity activity;
  /** Set once the background step has run. */
  public boolean versionOk;

  public TaskListsStarter(final TaskListsActivity activity) {
    this.activity = activity;
    runner = new TaskRunner(this);
    versionOk = false;
  }

  @Override
  public final void doInBackground() {
    Thread.currentThread().setName("AsyncTask_TasksListsActivity");
    versionOk = true;
  }

  @Override
  public final void onPostExecute() {
    if(versionOk) {
      final TaskListsActivity activity = this.activity;
      final FragmentManager manager = activity.getFragmentManager();
      // Extract parameters
      final int type = activity.mode;
      TaskListsFragment f =
          new TaskListsFragment();
      Bundle args = new Bundle();
      args.putInt("controller-type", FieldTypes.ordinal(type));
      f.setArguments(args);
      // Extract account from intent
      final String accountName = activity.getIntent().getStringExtra("account-name");
      final String accountType = activity.getIntent().getStringExtra("account-type");
      // The account is set only when both extras exist; otherwise the loader's query has no
      // account filter.
      if(accountName != null && accountType != null) {
        final Account account = new Account(accountName, accountType);
        f.account = account;
      }
      f.listener = activity;
      manager.beginTransaction().add(2131296591, f).commit();
    } else {
      // Reached only if onPostExecute runs without the background step having set versionOk.
      Log.i(TaskListsActivity.tag, "Invalid version");
    }
  }
}
