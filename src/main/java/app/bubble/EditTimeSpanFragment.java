/*
 * Reaches the edited event through recurrence() for both completion and the date line.
 * onViewCreated sets up title completion from the event's style. bindDateText picks one of two
 * layouts depending on isTimed. The set predicates are true only for non-null timed events, and
 * isAllDayEvent returns isTimed as it stands. Pooled TimeCursor objects are recycled once
 * formatting is done.
 */
package app.bubble;

import app.ui.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoria.zenday.edit.MultiCompleteEditText;

import app.calendar.view.ZimeFragmentState;
import app.completion.Interpolation;
import app.pool.ObjectPool;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.TimeCursor;

import java.util.TimeZone;

/**
 * Edit bubble for a time-span event. When the event is timed, the date text shows start and
 * end day with times. Otherwise it shows the start date and a day count.
 */
public class EditTimeSpanFragment extends BaseEditFragment {

	@Override
	public final void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		MultiCompleteEditText autoCompleteTextView = (MultiCompleteEditText) rootView.findViewById(R.id.title_field);
		CalendarEvent event = ZimeFragmentState.INSTANCE.newEvent.recurrence();
		if(event != null)
			autoCompleteTextView.configure(Interpolation.completionModeFor(event.style.type), true);
		autoCompleteTextView.setListener(new FieldCallback(this, autoCompleteTextView, 0));
	}

	@Override
	public final boolean isEventValid(CalendarEvent2 event) {
		return event != null;
	}

	@Override
	public final boolean isAllDayEvent(CalendarEvent2 event) {
		// Unlike the other predicates, this one does not check for null.
		return event.isTimed();
	}

	@Override
	public final boolean isEventSet(CalendarEvent2 event) {
		return event != null && event.isTimed();
	}

	@Override
	public final boolean isAllDayEventSet(CalendarEvent2 event) {
		return event != null && event.isTimed();
	}

	@Override
	public final String getFragmentTag() {
		return "l";
	}

	@Override
	public final void bindDateText(CalendarEvent2 event, TextView dateText) {
		super.bindDateText(event, dateText);
		if(event.isTimed()) {
			CalendarEvent calendarEvent = event.recurrence();
			Context context = ((BaseActivity) getActivity());
			if(context != null) {
				long startMillis = calendarEvent.startMillis;
				long endMillis = calendarEvent.endMillis;
				TimeCursor tmpTime = ObjectPool.obtain(TimeCursor.class);
				// Start and end are both formatted in the event's zone, reusing one cursor.
				tmpTime.setTimeZone(calendarEvent.getTimeZone());
				tmpTime.setTimeInMillis(startMillis);
				String startDay = tmpTime.formatLabel();
				// The start label and time are read before the cursor is moved to the end, because
				// the same cursor is reused.
				String startTime = tmpTime.formatTime(context);
				tmpTime.setTimeInMillis(endMillis);
				String endDay = tmpTime.formatLabel();
				String endTime = tmpTime.formatTime(context);
				String time = context.getString(R.string.formatDetailDate, startDay, startTime, endDay, endTime);
				// This stays true when there is no zone id, so no id line is appended in that
				// case.
				boolean zoneSame = true;
				String zoneId = calendarEvent.timeZoneId;
				// A null or empty zone id skips the comparison.
				if(zoneId != null && !zoneId.isEmpty()) {
					TimeZone eventTZ = TimeZone.getTimeZone(calendarEvent.timeZoneId);
					zoneSame = TimeZone.getDefault().equals(eventTZ);
				}
				// Show the event's own zone when it differs from the device zone
				if(!zoneSame)
					time += "\n" + calendarEvent.timeZoneId;
				dateText.setText(time);
				ObjectPool.recycle(tmpTime);
			}
		}else {
			CalendarEvent2 event2 = event.recurrence();
			Context context = ((BaseActivity) getActivity());
			if(context != null) {
				TimeCursor tmpTime = ObjectPool.obtain(TimeCursor.class);
				long startMillis = event2.startMillis;
				long endMillis = event2.endMillis;
				tmpTime.setTimeInMillis(startMillis);
				int startDay = tmpTime.dayId;
				tmpTime.setTimeInMillis(endMillis);
				int endDay = tmpTime.dayId;
				ObjectPool.recycle(tmpTime);
				String startDate = TimeCursor.formatDate(startMillis);
				// Day ids are compared rather than millis; a start on day 100 and an end on day
				// 101 count as one day and use the single-day format.
				int dayCount = endDay - startDay;
				if(dayCount == 1)
					dateText.setText(context.getString(R.string.formatDetailDateOneDay, startDate));
				else {
					// The end is moved back 12 hours before formatting. For example, a start on
					// day 100 and an end at the midnight that begins day 103 give a count of 3 and
					// an end date on day 102.
					String endDate = TimeCursor.formatDate(endMillis - TimeCursor.msPerHour * 12L);
					dateText.setText(context.getString(R.string.formatDetailDateMultiDay, startDate, endDate, dayCount));
				}
			}
		}
	}
}
