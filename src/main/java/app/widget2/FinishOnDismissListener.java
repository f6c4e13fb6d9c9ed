/*
 * Finishes the widget click activity whenever its dialog is dismissed, by any means.
 */
package app.widget2;

import android.content.DialogInterface;

import com.ixvoria.goodjob.widget.WidgetOnClickActivity;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
	public final WidgetOnClickActivity activity;

	public FinishOnDismissListener(WidgetOnClickActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
