/*
 * Scroll listener for the month list. Only kind 0 acts: it clears the MonthView's selection when
 * the user starts dragging, and onScroll does nothing.
 */
package app.calendar.month;

import android.widget.AbsListView;

import com.ixvoria.zime.month.MonthView;

/**
 * kind 0 serves a MonthView.
 */
public final class MonthScrollListener implements AbsListView.OnScrollListener {
	public final int kind;
	/**
	 * Cast to MonthView only in kind 0; other kinds never read it.
	 */
	public final Object target;

	public MonthScrollListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		switch (this.kind) {
			case 0: {
				// scrolling itself needs no handling
			} break;

			default:
				break;
		}

	}

	private void ignoreScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView listview, int scrollState) {
		switch (this.kind) {
			case 0: {
				MonthView mv = (MonthView) this.target;

				// This state begins a finger drag; flings and idle states leave the selection
				// alone.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					MonthView.clearSelection(mv);
				}
			} break;
		}

	}

}
