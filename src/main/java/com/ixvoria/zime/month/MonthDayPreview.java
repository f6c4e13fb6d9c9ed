/*
 * Shows a dialog for one day of the month grid, listing the given timed and all-day entries and
 * offering buttons to create a task or an event. The constructor stores its inputs and displays
 * the popup immediately, so creating an instance is enough to show it. Every button and entry
 * click starts ZimeActivity with an action string, an event id and begin and end times, then
 * dismisses the dialog and finishes the host when it is a MonthViewActivity. Pooled TimeCursor
 * objects are borrowed for date math and handed back before each method ends.
 */
package com.ixvoria.zime.month;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.util.Calendar;
import java.util.Vector;

public class MonthDayPreview {

	private Context mContext;
	private int mDayId;
	private Vector<EventInfo> mEvents;
	private Vector<EventInfo> mAllDays;
	private Dialog mPopup;

	private MonthDayPreview() {

	}

	public MonthDayPreview(Context ctx, int dayId,
			Vector<EventInfo> events, Vector<EventInfo> alldays) {
		this();
		mContext = ctx;
		mDayId = dayId;
		mEvents = events;
		mAllDays = alldays;

		displayPopup();
	}

	private void displayPopup() {
		final long morningStartTime;
		final long morningStopTime;

		// normal look
		final Dialog popup = new Dialog(mContext);
		// Kept in a field so the per-entry click listeners built in addEventsToView can dismiss
		// the dialog.
		mPopup = popup;
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.month_daypreview_layout);
		popup.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setCancelable(true);

		// write the proper name for that cell
		TextView tv = (TextView) popup.findViewById(R.id.dayNameView);
		TimeCursor cal = (TimeCursor) Pool
				.getObject(TimeCursor.class);
		cal.copyFromDayId(mDayId);

		String dateString = TimeCursor.getBottomDate(cal.getTimeInMillis());

		tv.setText(dateString);

		// add the lines in the instance popup
		LinearLayout layout = (LinearLayout) popup
				.findViewById(R.id.eventsView);
		// Timed events are added before all-day entries.
		addEventsToView(mEvents, layout);
		addEventsToView(mAllDays, layout);

		// generate a morning starttime and endtime for this day
		cal.setHour(cal.getWorkHourStart(), 0, 0, 0);
		morningStartTime = cal.getTimeInMillis();
		cal.add(Calendar.HOUR, 1);
		morningStopTime = cal.getTimeInMillis();

		// set up the add task button
		Button addTaskButton = (Button) popup.findViewById(R.id.addTaskbutton);
		addTaskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// click to add a task

				Intent intent = new Intent(mContext, ZimeActivity.class);
				// NEW_TASK lets the launch work when the context is not an Activity; CLEAR_TOP
				// clears any activities above an existing ZimeActivity in its task.
				intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
						| android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setType("plain/text");
				intent.setAction("CREATEEDIT_TASK");
				intent.putExtra("key_event_id", (long) -1);
				intent.putExtra("beginTime", morningStartTime);
				intent.putExtra("endTime", morningStopTime);
				intent.putExtra("ForcePortrait", true);
				mContext.startActivity(intent);

				popup.dismiss();
				// Closes the month screen as well when it hosts this popup.
				if (mContext instanceof MonthViewActivity) {
					((MonthViewActivity) mContext).finish();
				}
			}
		});

		// set up the add event button
		Button addEventButton = (Button) popup
				.findViewById(R.id.addEventbutton);
		addEventButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// click to add an event

				Intent intent = new Intent(mContext, ZimeActivity.class);
				intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
						| android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setType("plain/text");
				intent.setAction("CREATEEDIT_EVENT");
				intent.putExtra("key_event_id", (long) -1);
				intent.putExtra("beginTime", morningStartTime);
				intent.putExtra("endTime", morningStopTime);
				intent.putExtra("ForcePortrait", true);
				mContext.startActivity(intent);

				popup.dismiss();
				if (mContext instanceof MonthViewActivity) {
					((MonthViewActivity) mContext).finish();
				}
			}
		});

		// The listeners use only the two times copied into finals above, not the cursor, so it can
		// go back to the pool before the dialog is shown.
		Pool.recycleObject(cal);
		
		popup.setCancelable(true);
		popup.show();
	}

	private void addEventsToView(Vector<EventInfo> vector,
			LinearLayout layout) {
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		
		// Walks the vector from its last element to its first, so entries appear in the reverse of
		// the vector's order.
		for (int i = vector.size() - 1; i >= 0; i--) {
			final EventInfo event = vector.get(i);
			ViewGroup cell;

			if (event.isAllDay()) {
				cell = (ViewGroup) vi.inflate(
						R.layout.month_daypreview_alldaycell, null);
				((TextView) cell.findViewById(R.id.titleTextView))
						.setText(event.getTitle());
				// All-day cells use the event color unchanged, while timed cells get a lightened
				// tint.
				cell.setBackgroundColor(event.getColor(false));
			} else {
				String time;
				String duration;
				String titleText;

				cell = (ViewGroup) vi.inflate(R.layout.month_daypreview_cell,
						null);
				// The one pooled cursor is reset from each event's start before its time is
				// formatted.
				cursor.copyFrom(event.getStartTime());
				time = cursor.getAdaptativeTime(mContext);
				duration = TimeCursor.getAdaptativeDuration(event.getEventDuration());
				titleText = event.getTitle();

				TextView timeTextView = (TextView) cell
						.findViewById(R.id.timeTextView);
				TextView titleTextView = (TextView) cell
						.findViewById(R.id.titleTextView);
				TextView durationTextView = (TextView) cell
						.findViewById(R.id.durationTextView);

				timeTextView.setText(time);
				titleTextView.setText(titleText);
				durationTextView.setText(duration);

				// lightColor alternates its mix factor on each call, so consecutive timed cells
				// get slightly different shades.
				cell.setBackgroundColor(MonthCellHelper.lightColor(event
						.getColor(false)));
			}

			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ZimeActivity.class);
					intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
							| android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setType("plain/text");

					// Tasks and events open different quick-edit actions, both carrying the item's
					// unique id and its start and stop times.
					if (event.isTask()) {
						intent.setAction("QUICKEDIT_TASK");
					} else {
						intent.setAction("QUICKEDIT_EVENT");
					}
					intent.putExtra("key_event_id", event.getUniqueId());
					intent.putExtra("beginTime", event.getStartTime());
					intent.putExtra("endTime", event.getStopTime());
					intent.putExtra("ForcePortrait", true);
					mContext.startActivity(intent);

					mPopup.dismiss();

					if (mContext instanceof MonthViewActivity) {
						((MonthViewActivity) mContext).finish();
					}
				}
			});

			layout.addView(cell);
		}
		
		// Returned only after the loop, since every timed entry reuses it.
		Pool.recycleObject(cursor);
	}
}
