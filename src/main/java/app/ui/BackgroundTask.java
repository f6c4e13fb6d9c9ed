package app.ui;

import app.worker.TaskRunner;

/**
 * A job run off the main thread by its runner: doInBackground on a worker thread, then
 * onPostExecute on the main thread. The runner's thread takes the job's name.
 */
public abstract class BackgroundTask {
    public TaskRunner runner;
    public String name;

    public abstract void doInBackground();

    public void onPostExecute() {
    }

    /** Told by a BroadcastHandler (action 1) that what the job reads has changed. */
    public void onChange() {
    }
}
