/*
 * Reads the stored "count" setting off the main thread, then warns the user with a dialog when it
 * is low. doInBackground fills slotCount and onPostExecute reads it, so the second must run after
 * the first; any failure leaves slotCount null and no dialog appears.
 */
package app.calendar.view;

import android.content.Context;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import app.tasks.Settings;
import app.ui.BackgroundTask;
import app.ui.BaseActivity;
import app.worker.TaskRunner;

public final class CountSlotsTask extends BackgroundTask {
    public final DayViewFragment fragment;
    /**
     * Stays null when there is no activity or the read throws, which onPostExecute treats as
     * nothing to report.
     */
    public Long slotCount = null;

    public CountSlotsTask(DayViewFragment fragment) {
        this.fragment = fragment;
        this.runner = new TaskRunner(this);
        this.name = "AsyncTask_Zime3DFragment.CountAvailableSlots";
    }

    @Override // app.ui.BackgroundTask
    public final void doInBackground() {
        try {
            Context context = this.fragment.getActivity();
            if (context != null) {
                this.slotCount = Settings.getSettingLong(context.getContentResolver(), "count");
            }
        } catch (Exception e) {
        }
    }

    @Override // app.ui.BackgroundTask
    public final void onPostExecute() {
        Fragment fragment = this.fragment;
        try {
            BaseActivity bActivity = (BaseActivity) fragment.getActivity();
            if (this.slotCount != null) {
                // Example: 0 picks the first title and message pair, 30 the second, and 52 or more
                // shows nothing. Negative values also take the second pair.
                if (this.slotCount.longValue() < 52) {
                    long count = this.slotCount.longValue();
                    AlertDialog.Builder builder = new AlertDialog.Builder(bActivity);
                    if (count == 0) {
                        builder.setTitle(2131886216);
                        builder.setMessage(2131886215);
                    } else {
                        builder.setTitle(2131886210);
                        builder.setMessage(2131886209);
                    }
                    // The button listener does nothing; the dialog closes on its own when the
                    // button is pressed.
                    builder.setPositiveButton(2131886164, new NoOpDialogClickListener(0));
                    builder.create().show();
                }
            }
        } catch (Exception e) {
        }
    }
}
