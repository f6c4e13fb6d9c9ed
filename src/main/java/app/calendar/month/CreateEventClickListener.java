/*
 * Handles the two create buttons in the day dialog by starting ZenDayActivity for a new item over
 * a fixed time range. Mode 0 sends the action CREATEEDIT_TASK and any other mode sends
 * CREATEEDIT_EVENT. Both branches then dismiss the dialog and finish the context when it is a
 * MonthViewActivity.
 */
package app.calendar.month;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zime.month.MonthViewActivity;

public final class CreateEventClickListener implements View.OnClickListener {
	public final int mode;
	public final EventListPopulator owner;
	public final long beginTime;
	public final long endTime;
	public final Dialog dialog;

	/**
	 * beginTime and endTime are epoch milliseconds; DayCellClickListener passes a one-hour slot,
	 * and the owner supplies the context used to start the activity.
	 */
	public CreateEventClickListener(EventListPopulator owner, long beginTime, long endTime, Dialog dialog, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {

		switch (mode) {
			case 0: {
				Context context = owner.context;
				Intent localIntent = ZenDayActivity.createIntent(context);
				localIntent.setType("plain/text");
				localIntent.setAction("CREATEEDIT_TASK");
				// The id is put as a long, so the receiver has to read it with a long getter to
				// get -1 back.
				localIntent.putExtra("key_event_id", -1L);
				// The start and end times go out as long extras under the names the receiving
				// activity reads.
				localIntent.putExtra("beginTime", this.beginTime);
				localIntent.putExtra("endTime", this.endTime);
				context.startActivity(localIntent);

				// The dialog is dismissed before the activity finishes, so its window is not left
				// attached to a finishing activity.
				this.dialog.dismiss();

				if (context instanceof MonthViewActivity) {
					((MonthViewActivity) context).finish();
				}
			} break;

			// Any mode other than 0 takes this branch, which differs from mode 0 only in the
			// action string.
			default: {
				Context context = owner.context;
				Intent localIntent = ZenDayActivity.createIntent(context);
				localIntent.setType("plain/text");
				localIntent.setAction("CREATEEDIT_EVENT");
				localIntent.putExtra("key_event_id", -1L);
				localIntent.putExtra("beginTime", this.beginTime);
				localIntent.putExtra("endTime", this.endTime);
				context.startActivity(localIntent);

				this.dialog.dismiss();

				if (context instanceof MonthViewActivity) {
					((MonthViewActivity) context).finish();
				}
			} break;
		}

	}
}
