package com.ixvoria.lib.tasksprovider.ui.thread;

import app.ui.BackgroundTask;
import app.worker.TaskRunner;

/**
 * A job run off the main thread: doInBackground on a worker thread named after the job, then
 * onPostExecute on the main thread. Runs on the same runner as app.ui.BackgroundTask.
 */
public abstract class BgTask {
    private final String mName;

    public BgTask() {
        this(null);
    }

    public BgTask(String name) {
        mName = name;
    }

    protected abstract void doInBackground();

    protected void onPostExecute() {
    }

    public void execute() {
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void doInBackground() {
                BgTask.this.doInBackground();
            }

            @Override
            public void onPostExecute() {
                BgTask.this.onPostExecute();
            }
        };
        task.name = mName;
        new TaskRunner(task).execute();
    }
}
