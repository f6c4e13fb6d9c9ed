/*
 * Touch listener chosen by kind: kind 0 on a card's handle starts an ItemTouchHelper drag for that
 * card, using the helper the fragment mapped to the adapter. Any other kind clears focus from two
 * text views. It returns false in every case, so the touch still reaches other handlers.
 */
package app.schedule;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
				// Null once onDestroyView has cleared the map; the touch is then ignored.
				if (helper != null) {
					helper.touchHelper.startDrag(viewHolder);
				}

			break;
			default:
				if (((TextView)this.first).hasFocus()) ((TextView)this.first).clearFocus();
				if (((TextView)this.second).hasFocus()) ((TextView)this.second).clearFocus();
		}
        return false;
	}
}
