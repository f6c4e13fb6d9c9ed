package app.schedule;

import M.Q_2;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TextView;

import app.parcel.r_2;
import app.parcel.t_2;

import java.util.WeakHashMap;

/**
 * Kind 0 starts a drag from a card handle. Any other kind clears focus from two text views.
 */
public final class TouchAction implements android.view.View.OnTouchListener {
	public final int kind;
	public final Object first, second;

	public TouchAction(Object o1, int i, Object o2) { this.kind = i; this.first = o1; this.second = o2; }

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		switch(this.kind)
		{
			case 0:
				EventAdapter adapter = (EventAdapter) this.first;
				EventViewHolder viewHolder = (EventViewHolder) this.second;

				// Start dragging the card by its handle
				TouchHelperHolder helper = adapter.ownerTouch.adapters.get(adapter);
				// No drag starts for an adapter without a registered helper.
				if (helper != null) {
					t_2 touchHelper = helper.touchHelper;
					View recyclerView = touchHelper.r;
					WeakHashMap viewCompatMap = Q_2.a;
					if ((r_2.a(196611, recyclerView.getLayoutDirection()) & 0xff0000) != 0) {
						if (viewHolder.a.getParent() != touchHelper.r) {
							Log.e("ItemTouchHelper",
									"Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
						} else {
							// Replaces the velocity tracker and zeroes h and i before calling
							// r(viewHolder, 2).
							VelocityTracker tracker = touchHelper.t;
							if (tracker != null) tracker.recycle();
							touchHelper.t = VelocityTracker.obtain();
							touchHelper.i = 0.0F;
							touchHelper.h = 0.0F;
							touchHelper.r(viewHolder, 2);
						}
					} else {
						Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
					}
				}

			break;
			default:
				if (((TextView)this.first).hasFocus()) ((TextView)this.first).clearFocus();
				if (((TextView)this.second).hasFocus()) ((TextView)this.second).clearFocus();
		}
        // Returning false leaves the event unconsumed for other handlers.
        return false;
	}
}
