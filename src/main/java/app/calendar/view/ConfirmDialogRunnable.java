package app.calendar.view;

import android.app.AlertDialog;
import android.content.Context;

public final class ConfirmDialogRunnable implements Runnable {
    public final CalendarController controller;
    public final Context context;
    public final long startTime;
    public final long endTime;

    public ConfirmDialogRunnable(CalendarController homeFgMethod, Context activity, long j, long j2) {
        this.controller = homeFgMethod;
        this.context = activity;
        this.startTime = j;
        this.endTime = j2;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this.context);
        {
            // The new start and end times only reach EditConfirmListener here, so both listeners
            // must be built with the same controller this runnable holds.
            builder.setMessage(R.string.AreYouGoingToModifyAllRepeatedEvents).setTitle(R.string.ModifyEvent).setPositiveButton(R.string.Yes, new EditConfirmListener(this.controller, this.context, this.startTime, this.endTime)).setNegativeButton(R.string.No, new DialogClickListener(0, this.controller));
            builder.create().show();
        }
    }
}
