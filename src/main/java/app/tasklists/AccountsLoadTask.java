package app.tasklists;

import android.os.AsyncTask;

public final class AccountsLoadTask
    extends AsyncTask<Void, Void, Void> {
  @Override
  public final Void doInBackground(Void... params) {
    // AsyncTask threads are pooled and reused, so this name stays on the thread for later tasks.
    Thread.currentThread().setName("AsyncTask_AccountsActivity");
    return null;
  }

  @Override
  public final void onPostExecute(Void result) {
    super.onPostExecute(result);
  }
}
