/*
 * Fills a LinearLayout with one inflated row per CalendarEvent2 taken from a Vector. The row's
 * layout depends on whether the event is all-day. The context field must be set before
 * populateEvents, because it supplies both the inflater and the time formatting. Each row gets a
 * ClickActionListener bound to this populator and its event.
 */
package app.calendar.month;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.ui.ClickActionListener;
import app.pool.ObjectPool;
import calendar.CalendarEvent2;
import calendar.TimeCursor;

import com.ixvoria.zime.R;

import java.util.Vector;

public final class EventListPopulator {
	/**
	 * Must be set before populateEvents is called; if it is null, the getSystemService call
	 * throws.
	 */
	public Context context;

	public void populateEvents(Vector events, LinearLayout listView) {
		int eventCount;
		Context context;
		LayoutInflater inflater;
		int eventIndex;
		TimeCursor startTime;

		// Adds one row per event, last event first.

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = this.context;
		// One pooled cursor serves every timed row and is returned after the loop.
		startTime = ObjectPool.obtain(TimeCursor.class);

		eventCount = events.size();

		// An empty vector adds no rows.
		for (eventIndex = eventCount - 1; eventIndex >= 0; eventIndex--) {
			CalendarEvent2 event = (CalendarEvent2) events.get(eventIndex);
			View eventView;

			if (event.isAllDay()) {
				// Inflating with a null parent means the layout root's XML layout parameters are
				// not applied, so the row takes the LinearLayout's defaults when it is added.
				eventView = (ViewGroup) inflater.inflate(R.layout.event_date_view_holder, null);
				TextView title = (TextView) eventView.findViewById(R.id.text_title);
				title.setText(event.title);
				// All-day rows use the event color as is, while timed rows get a lightened color.
				eventView.setBackgroundColor(event.colorIndex(false));
			}
			else {
				eventView = (ViewGroup) inflater.inflate(R.layout.event_list_item, null);

				startTime.setTimeInMillis(event.startMillis);
				String time = startTime.formatTime(context);
				String duration = TimeCursor.formatDuration(event.duration());

				String title = event.title;
				TextView timeLabel = (TextView) eventView.findViewById(R.id.text_time);
				TextView titleLabel = (TextView) eventView.findViewById(R.id.text_title);
				TextView durationLabel = (TextView) eventView.findViewById(R.id.text_duration);
				timeLabel.setText(time);
				titleLabel.setText(title);
				durationLabel.setText(duration);
				// Because lighten flips a static flag on each call, consecutive timed rows
				// alternate between two shades, and the pattern carries on across calls.
				eventView.setBackgroundColor(CellPainter.lighten(event.colorIndex(false)));
			}

			eventView.setOnClickListener(new ClickActionListener(this, 3, event));
			listView.addView(eventView);
		}

		ObjectPool.recycle(startTime);
	}

}
