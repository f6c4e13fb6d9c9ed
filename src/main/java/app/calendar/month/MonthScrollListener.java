package app.calendar.month;

import android.widget.AbsListView;

import com.ixvoria.zime.month.MonthView;

import popup.PopupDismissRunnable;
import popup.PopupHolder;

/**
 * kind 0 serves a MonthView; every other kind treats the target as a PopupHolder.
 */
public final class MonthScrollListener implements AbsListView.OnScrollListener {
	public final int kind;
	public final Object target;

	public MonthScrollListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll positions are not used by either kind.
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
			default:
			// Any kind other than 0 falls into the popup branch.
			case 1: {
				PopupHolder holder = (PopupHolder) this.target;
				PopupDismissRunnable dismissCallback = holder.dismissRunnable;
				// State 1 is SCROLL_STATE_TOUCH_SCROLL and input mode 2 is
				// INPUT_METHOD_NOT_NEEDED. A drag closes the popup at once, cancelling any pending
				// delayed close so it doesn't run a second time.
				if (scrollState == 1 && holder.popupWindow.getInputMethodMode() != 2 && holder.popupWindow.getContentView() != null) {
					holder.handler.removeCallbacks(dismissCallback);
					dismissCallback.run();
				}
			} break;

			case 0: {
				MonthView mv = (MonthView) this.target;

				// A finger drag clears the month selection.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					MonthView.clearSelection(mv);
				}
			} break;
		}

	}

}
