/*
 * Handles a tap on a month cell. It first clears the cell's pressed highlight. If the cell has
 * both a timed and an all-day event list, it opens a dialog headed with the day's date. The dialog
 * lists the day's events through an EventListPopulator and offers two CreateEventClickListener
 * buttons. Both buttons share one populator, whose context is the adapter's, and one time range.
 * That range is one hour long and starts at the work start hour of the tapped day.
 */
package app.calendar.month;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pool.ObjectPool;
import calendar.TimeCursor;
import com.ixvoria.zime.R;
import com.ixvoria.zime.month.MonthCellView;
import com.ixvoria.zime.month.MonthView;
import com.ixvoria.zime.month.MonthViewActivity;

import java.util.Calendar;
import java.util.Vector;

public final class DayCellClickListener implements View.OnClickListener {
	public final MonthAdapter adapter;
	public final int position;
	public final ViewGroup parent;

	public DayCellClickListener(MonthAdapter adapter, int position, ViewGroup parent) {
		this.adapter = adapter;
		this.position = position;
		this.parent = parent;
	}

	@Override
	public final void onClick(View view) {
		// The tapped view is the row container; the cell view is looked up inside it and may be
		// missing.
		MonthCellView cellView = (MonthCellView) view.findViewById(R.id.month_cell_view);

		if (cellView != null && cellView.pressed) {
			// Clearing the flag and invalidating removes the highlight drawn while the cell was
			// held down.
			cellView.pressed = false;
			cellView.invalidate();
		}

		if (cellView != null) {
			Vector timed = cellView.getEvents();
			Vector allDay = cellView.getAllDays();

			// The dialog needs both lists to be non-null, but empty lists still open it, with no
			// rows.
			if (timed != null && allDay != null) {
		        Context context = this.adapter.getContext();
                EventListPopulator manager = new EventListPopulator();
                manager.context = context;

                Dialog dialog = new Dialog(context);
                // Window features must be requested before setContentView, which Android enforces
                // by throwing otherwise.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.date_events_window);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(true);

                TextView header = (TextView)dialog.findViewById(R.id.date_header);

                TimeCursor calendar = ObjectPool.obtain(TimeCursor.class);
                // The adapter maps the list position to a day id, which sets the cursor's date.
                calendar.copyFromDayId(adapter.dayAt(position));
                header.setText(TimeCursor.formatDateNoYear(calendar.getTimeInMillis()));

                LinearLayout list = (LinearLayout)dialog.findViewById(R.id.events_list);
                // Timed events are added first and all-day events after them; within each list the
                // populator adds rows from last to first.
                manager.populateEvents(timed, list);
                manager.populateEvents(allDay, list);

                // With a work start hour of 9, beginTime is 9:00 on the tapped day and endTime is
                // 10:00.
                calendar.setTimeOfDay(calendar.getWorkStartHour(), 0);
                long beginTime = calendar.getTimeInMillis();
                calendar.add(Calendar.HOUR, 1);
                long endTime = calendar.getTimeInMillis();

                Button taskButton = (Button) dialog.findViewById(R.id.create_task_event_button);
                CreateEventClickListener taskListener = new CreateEventClickListener(manager, beginTime, endTime, dialog, 0);
                taskButton.setOnClickListener(taskListener);

                Button eventButton = (Button) dialog.findViewById(R.id.create_event_button);
                CreateEventClickListener eventListener = new CreateEventClickListener(manager, beginTime, endTime, dialog, 1);
                eventButton.setOnClickListener(eventListener);

                // The cursor is returned only after both times are read; the listeners keep plain
                // longs, not the cursor.
                ObjectPool.recycle(calendar);

                dialog.setCancelable(true);
                dialog.show();
			}
		}

		MonthViewActivity monthActivity = ((MonthView) parent).activity;
	}
}
