/*
 * Runs a BackgroundTask's work on an AsyncTask worker thread, then its completion step on the main
 * thread.
 */
package app.worker;

import android.os.AsyncTask;

import app.ui.BackgroundTask;

/**
 * Runs a BackgroundTask as an AsyncTask.
 */
public final class TaskRunner extends AsyncTask<Void, Void, Void> {
    public final BackgroundTask task;

    public TaskRunner(BackgroundTask task) {
        this.task = task;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        // The worker thread is renamed only when the task has a name.
        if (task.name != null) {
            Thread.currentThread().setName(task.name);
        }
        task.doInBackground();
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        task.onPostExecute();
    }
}
