/*
 * Shows a seven-column grid of week rows fed by a MonthAdapter, with its public layout fields
 * written by MonthViewActivity before use. Day ids are turned into adapter positions and back, so
 * the grid can scroll to a day or report the day in the middle of the view.
 */
package com.ixvoria.zime.month;

import app.calendar.month.MonthAdapter;
import app.calendar.month.SelectionScroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MonthView extends GridView {

	public MonthViewActivity activity;

	public int viewMode;

	public int visibleWeeks;

	public MonthAdapter adapter;

	public HorizontalScrollView scrollView;

	public int columnWidth;

	public int cellHeight;

	public int rowCount;

	public int textSize;

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Walks row LinearLayouts for MonthCellView children and clears only the first pressed cell
	 * found, then returns.
	 */
	public static void clearSelection(MonthView view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View weekView = view.getChildAt(i);
			if(!(weekView instanceof LinearLayout))
				continue;
			LinearLayout week = (LinearLayout) weekView;
			for (int j = 0; j < week.getChildCount(); j++) {
				View dayView = week.getChildAt(j);
				if(!(dayView instanceof MonthCellView))
					continue;
				MonthCellView day = (MonthCellView) dayView;
				if(day.pressed) {
					day.pressed = false;
					day.invalidate();
					return;
				}
			}
		}
	}

	public final void scrollToDay(int dayId, int viewMode,
			boolean stopOriginScrolling) {
		this.viewMode = viewMode;
		int position = adapter.getPositionForDay(dayId);

		// Moves back by half the visible weeks so the day lands mid-screen; visibleWeeks 5
		// subtracts 14 positions, two rows.
		position -= 7 * (visibleWeeks / 2);

		// Positions near the start that go negative are not scrolled; otherwise the scroller is
		// posted to run later on the UI thread.
		if (position >= 0) {
			SelectionScroller p = new SelectionScroller(this, position,
					stopOriginScrolling);
			this.post(p);
		}
	}

	/**
	 * Returns the day id half the visible weeks below the first visible position, in the middle
	 * column outside mode 2, or 0 while there is no adapter.
	 */
	public int getMiddleDayId() {
		int dayId = 0;
		if(adapter != null) {
			int fv = getFirstVisiblePosition() + 7 * (visibleWeeks / 2);
			if (viewMode != 2)
				fv += 3;
			dayId = adapter.getDayIdAt(fv);
		}
		return dayId;
	}
}
