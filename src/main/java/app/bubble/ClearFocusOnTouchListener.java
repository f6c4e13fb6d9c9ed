/*
 * On any touch of the view it is attached to, takes focus away from whichever of the title, start,
 * end and note fields holds it.
 */
package app.bubble;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class ClearFocusOnTouchListener implements View.OnTouchListener {

	public final TextView titleView;

	public final TextView startView;

	public final TextView endView;

	public final TextView noteView;

	public ClearFocusOnTouchListener(TextView titleView, TextView startView, TextView endView, TextView noteView) {
		this.titleView = titleView;
		this.startView = startView;
		this.endView = endView;
		this.noteView = noteView;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		View titleViewView = titleView;
		if(titleViewView.hasFocus())
			titleViewView.clearFocus();
		View startViewView = startView;
		if(startViewView.hasFocus())
			startViewView.clearFocus();
		View endViewView = endView;
		if(endViewView.hasFocus())
			endViewView.clearFocus();
		View noteViewView = noteView;
		if(noteViewView.hasFocus())
			noteViewView.clearFocus();
		// Returning false leaves the touch unconsumed, so the view still gets its normal touch
		// handling after focus is cleared.
		return false;
	}
}
