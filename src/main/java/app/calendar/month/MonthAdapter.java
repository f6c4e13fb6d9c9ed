package app.calendar.month;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.graphics.Rect;

import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import calendar.TimeCursor;

import com.ixvoria.zime.R;
import com.ixvoria.zime.month.MonthCellView;

import java.util.Calendar;
import java.util.Vector;

/**
 * Supplies one cell per day for 107 weeks, 749 cells, starting on the first day of the week
 * WEEKS_BEFORE weeks before the selected day, and the events and tasks of those days.
 */
public final class MonthAdapter extends BaseAdapter {

	public static final int WEEKS_BEFORE = 53;
	public static final int WEEKS_AFTER = 54;

	public final Context context;
	public final int columnWidth;
	public final int cellHeight;
	public final CellPainter painter = new CellPainter();
	public int selectedDayId;
	public int firstDayId;

	public MonthAdapter(Context context, int rowCount, int columnWidth, int cellHeight, int textSize, int dayId) {
		this.context = context;
		this.columnWidth = columnWidth;
		this.cellHeight = cellHeight;
		this.selectedDayId = dayId;
		// A cell has rowCount text rows; the day number and event titles use textSize, the week
		// number and the month name four times that.
		painter.cellWidth = rowCount;
		painter.cellHeight = textSize;
		painter.titleTextSize = textSize;
		painter.weekNumberTextSize = textSize * 4;
		painter.monthNameTextSize = textSize * 4;
		rebuild();
	}

	public final Context getContext() {
		return context;
	}

	/**
	 * Recomputes the first day of the grid around selectedDayId and reads the events and tasks
	 * of the shown days.
	 */
	public final void rebuild() {
		TimeCursor cal = ObjectPool.obtain(TimeCursor.class);
		cal.copyFromDayId(selectedDayId);
		// Moves the start to the week's first day; e.g. first day Monday (2) and a Thursday (5)
		// gives -3.
		int offset = cal.getFirstDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK);
		firstDayId = offset + selectedDayId - WEEKS_BEFORE * 7;
		int lastDayId = firstDayId + getCount() - 1;

		cal.copyFromDayId(firstDayId);
		long start = cal.getTimeInMillis();
		cal.copyFromDayId(lastDayId + 1);
		long end = cal.getTimeInMillis();
		ObjectPool.recycle(cal);

		FragmentRegistry registry = FragmentRegistry.getInstance(context);
		Vector events = registry.getHelper().queryEvents(context, start, end);
		registry.getCore().collectTasksInRange(events, firstDayId, lastDayId);
		painter.events = events;
	}

	@Override
	public final int getCount() {
		return (WEEKS_BEFORE + WEEKS_AFTER) * 7;
	}

	@Override
	public final Object getItem(int position) {
		return dayAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * The day id shown at a grid position, or 0 (today) outside the grid.
	 */
	public final int dayAt(int position) {
		if (position < 0 || position >= getCount()) return 0;
		return firstDayId + position;
	}

	public final int getDayIdAt(int position) {
		return dayAt(position);
	}

	/**
	 * The grid position of a day, or -1 when the day is not in the grid.
	 */
	public final int indexOfDay(int dayId) {
		int position = dayId - firstDayId;
		if (position < 0 || position >= getCount()) return -1;
		return position;
	}

	public final int getPositionForDay(int dayId) {
		return indexOfDay(dayId);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.month_cell_layout, null);
		}
		MonthCellView cell = (MonthCellView) v.findViewById(R.id.month_cell_view);
		cell.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, cellHeight));
		if (cell.eventRows == null) {
			// One list per event row; the last text row holds the day number and all-day events.
			cell.eventRows = new Vector();
			for (int i = 0; i < painter.cellWidth - 1; i++) cell.eventRows.add(new Vector());
			cell.cellRect = new Rect();
			cell.textBounds = new Rect();
		}
		cell.style = painter;
		cell.dayOffset = dayAt(position);
		cell.invalidate();

		v.setOnClickListener(new DayCellClickListener(this, position, parent));
		return v;
	}
}
