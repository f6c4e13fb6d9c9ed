/*
 * Feeds a grid with one cell per day, covering 107 weeks aligned to the week start around a
 * centered day. reload works out the first day id from the center and its weekday, builds a
 * MonthCellHelper that reads events for that span, and fills the cell list row by row. Navigation
 * methods shift the center by fixed day counts, rebuild everything and then notify the view.
 * getView binds each cell view to the shared helper and its day id and opens a day preview on
 * click.
 */
package com.ixvoria.zime.month;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

import java.util.Calendar;
import java.util.Vector;

public class MonthViewAdapter extends ArrayAdapter<MonthCellInfo> {

	public static final int WEEKS_BEFORE = 53;
	public static final int WEEKS_AFTER = 54;

	private final int mCellWidth;
	private final int mCellHeight;
	private final int mNbLinesPerCell;
	private final int mTextSize;

	private MonthCellHelper mHelper;
	private Vector<MonthCellInfo> mInfos;
	private int mCenteredOnDay;

	public MonthViewAdapter(Context context, int textViewResourceId,
			int nbLinesPerCell, int cellWidth, int cellHeight,
			int textSize, int startDayId) {
		super(context, textViewResourceId);

		mCellWidth = cellWidth;
		mCellHeight = cellHeight;
		mCenteredOnDay = startDayId;
		mNbLinesPerCell = nbLinesPerCell;
		mTextSize = textSize;

		reload();
	}

	private void reload() {
		// we create the helper that will contain all the information about
		// events, colors and so.
		TimeCursor cal = (TimeCursor) Pool.getObject(TimeCursor.class);

		cal.copyFromDayId(mCenteredOnDay);
		// For example, with Monday (2) as first day and a Thursday (5) as center, offset is -3,
		// moving back to that week's Monday.
		int offset = cal.getFirstDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK);
		Pool.recycleObject(cal);

		mHelper = new MonthCellHelper(getContext(),
				offset + mCenteredOnDay - WEEKS_BEFORE * 7, offset
						+ mCenteredOnDay + WEEKS_AFTER * 7 + 7, mNbLinesPerCell,
				mTextSize);

		// generate the right overall list of days.
		mInfos = new Vector<MonthCellInfo>();

		// Same first id as passed to the helper: 53 weeks (371 days) before the aligned center
		// week, giving 107 rows of 7, so 749 cells.
		int dayID = offset + mCenteredOnDay - WEEKS_BEFORE * 7;

		// Each outer pass adds one row of seven consecutive ids, so the list stays contiguous and
		// ascending.
		for (int y = 0; y < WEEKS_BEFORE + WEEKS_AFTER; y++) {
			for (int x = 0; x < 7; x++) {
				MonthCellInfo info = new MonthCellInfo(dayID + x);
				mInfos.add(info);
			}
			dayID += 7;
		}
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public MonthCellInfo getItem(int position) {
		if (position < 0 || position >= mInfos.size()) {
			// out of range positions fall back to the first cell
			return mInfos.firstElement();
		}
		return mInfos.get(position);
	}

	@Override
	public int getPosition(MonthCellInfo item) {
		final int day = item.getDayId();
		// Linear scan by day id; a day not in the grid gives 0, the same as the first cell.
		for (int i = 0; i < mInfos.size(); i++) {
			if (mInfos.get(i).getDayId() == day)
				return i;
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A freshly inflated view draws anyway, so only a recycled view needs an explicit
		// invalidate after init gives it a new day.
		boolean reused = true;
		View v = convertView;
		if (v == null) {
			reused = false;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.month_cell_layout, null);
		}

		// get the info for this view
		final MonthCellInfo info = getItem(position);

		// put our view in the layout
		MonthCellView view = (MonthCellView) v.findViewById(R.id.monthCellView);
		// Resize the monthCellView programmatically, to correspond to
		// new screen dpi and density.
		view.setLayoutParams(new LinearLayout.LayoutParams(mCellWidth,
				mCellHeight));
		// Captured as a final so the listener set below opens the day this binding shows.
		final int dayId = info.getDayId();
		view.init(mHelper, dayId);
		
		if (reused) { 
			view.invalidate();
		}

		// manage the layout click
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close the panel here
				onClickedOnDay(v, dayId);
				((MonthView) parent).closeNavigationPanel();
			}
		});

		return v;
	}

	// moves by 30 days
	public void loadPreviousMonth() {
		// Steps by a fixed 30 days rather than a calendar month; each step rebuilds the cells and
		// rereads events through a new helper.
		mCenteredOnDay -= 30;
		reload();
		notifyDataSetChanged();
	}

	public void loadNextMonth() {
		mCenteredOnDay += 30;
		reload();
		notifyDataSetChanged();
	}

	public void loadPreviousYear() {
		// Steps by a fixed 365 days, with the same full rebuild as the month steps.
		mCenteredOnDay -= 365;
		reload();
		notifyDataSetChanged();
	}

	public void loadNextYear() {
		mCenteredOnDay += 365;
		reload();
		notifyDataSetChanged();
	}
	
	public void centerOnDayId(int dayId) {
		mCenteredOnDay = dayId;
		reload();
		notifyDataSetChanged();
	}

	public void reloadToNow() {
		mCenteredOnDay = 0; //will display today
		reload();
		notifyDataSetChanged();
	}

	private void onClickedOnDay(View v, int dayId) {
		MonthCellView view = (MonthCellView) v
				.findViewById(R.id.monthCellView);
		// The tapped cell is unselected before its event lists are read.
		if (view != null)
			view.unselect();

		getContext();

		if (view != null) {
			Vector<EventInfo> events = view.getEvents();
			Vector<EventInfo> alldays = view.getAllDays();
			// The preview appears only when the cell has both lists; its constructor shows the
			// dialog itself, so no reference is kept.
			if (events != null && alldays != null) {
				new MonthDayPreview(getContext(), dayId, events, alldays);
			}
		}
	}


	/**
	 * Returns the cell index holding dayId, or -1 when it lies outside the grid.
	 */
	public int getCellIndexForDayId(final int dayId) {
		final int firstDayId = mInfos.firstElement().getDayId();
		final int lastDayId = mInfos.lastElement().getDayId();

		// Ids beyond either end return -1, so the loop only runs for ids inside the grid.
		if (firstDayId > dayId || lastDayId < dayId) {
			return -1;
		} else {
			// Linear search; the ascending contiguous order from reload means a match exists for
			// every id inside the range.
			for (int i = 0; i < mInfos.size(); i++) {
				if (mInfos.get(i).getDayId() == dayId) {
					return i;
				}
			}
		}

		return -1;
	}

	public int getDayIdAtIndex(int index) {
		if (mInfos != null && index >= 0 && index < mInfos.size()) {
			return mInfos.get(index).getDayId();
		} else {
			// Gives 0 for an index outside the list, the same id reloadToNow centers on.
			return 0;
		}
	}
}
