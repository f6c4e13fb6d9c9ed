/*
 * Runs a background step whose only work is renaming its thread, then on completion puts an
 * AccountsFragment in selection mode, with the activity as its callbacks, into the activity's
 * container 2131296591.
 */
package app.tasklists;

import android.app.FragmentManager;
import android.os.AsyncTask;

import com.ixvoria.lib.tasksprovider.ui.AccountsActivity;
import com.ixvoria.lib.tasksprovider.ui.AccountsFragment;

public final class AccountsLoadTask
    extends AsyncTask<Void, Void, Void> {
  /** Activity. */
  public final AccountsActivity activity;

  public AccountsLoadTask(final AccountsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final Void doInBackground(Void... params) {
    Thread.currentThread().setName("AsyncTask_AccountsActivity");
    return null;
  }

  @Override
  public final void onPostExecute(Void result) {
    super.onPostExecute(result);
    // The accounts are listed by the accounts fragment in the activity's container.
    final FragmentManager manager = activity.getFragmentManager();
    // The add is skipped when the container already holds a fragment, so running the task again
    // does not stack a second list.
    if(manager.findFragmentById(2131296591) == null) {
      final AccountsFragment f = AccountsFragment.newInstance(AccountsFragment.ControllerType.SELECT);
      f.setCallbacks(activity);
      manager.beginTransaction().add(2131296591, f).commit();
    }
  }
}
