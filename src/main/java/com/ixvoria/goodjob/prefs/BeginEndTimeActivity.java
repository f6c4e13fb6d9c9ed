/*
 * Lets the user pick a begin and an end time of day on two TimePickers and returns both as result
 * extras. Each time travels as an int under the keys "begin" and "end": setFromPicker encodes hour
 * and minute through DateTimeUtils.timeOfDay, and set decodes it through
 * WorkHours.setCalendarTimeFromDayMillisecond. onCreate applies the launching intent's extras
 * first and the saved state second, so saved values win. The OK menu item packs both pickers into
 * a RESULT_OK Intent, while the home button finishes with no result set.
 */
package com.ixvoria.goodjob.prefs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvoria.display.management.CustomSkinSetter.CssElement;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.goodjob.tasksprovider.utils.DateTimeUtils;
import com.ixvoria.zime.R;

import java.util.Calendar;

public class BeginEndTimeActivity extends Activity {

	/**
	 * Keys shared by the launching intent, the saved-instance bundle and the result intent; TITLE
	 * is only read from the launching intent.
	 */
	final static class Extra {
		final static String BEGIN = "begin";
		final static String END = "end";
		final static String TITLE = "title";
	}

	private TimePicker beginTimePicker;
	private TimePicker endTimePicker;
	/**
	 * Id the menu assigned to the OK item, kept so onOptionsItemSelected can recognise it.
	 */
	private int okId;

	/**
	 * Default for getInt, so a missing key leaves the picker at its current time.
	 */
	private final static int INVALID_TIME = -1;

	/**
	 * Does nothing for a null bundle or an absent key; the 24-hour setting is applied only when a
	 * time is actually loaded.
	 */
	private void set(TimePicker tp, Bundle savedInstanceState, String timeId) {
		
		if (savedInstanceState != null) {
			int timeBegin = savedInstanceState.getInt(timeId, INVALID_TIME);
			if (timeBegin != INVALID_TIME) {
				Calendar calendar = Calendar.getInstance();
				WorkHours.setCalendarTimeFromDayMillisecond(calendar, timeBegin);
				tp.setIs24HourView(DateFormat.is24HourFormat(this));
				tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
			}
		}
	}

	private void saveTo(Bundle outState) {
		setFromPicker(beginTimePicker, outState, Extra.BEGIN);
		setFromPicker(endTimePicker, outState, Extra.END);
	}

	private void loadFrom(Bundle savedInstanceState) {
		set(beginTimePicker, savedInstanceState, Extra.BEGIN);
		set(endTimePicker, savedInstanceState, Extra.END);
	}

	private void setFromPicker(TimePicker picker, Bundle outState,
			String timeId) {
		outState.putInt(timeId, DateTimeUtils.timeOfDay(
				picker.getCurrentHour(), picker.getCurrentMinute()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Writes the pickers before calling super so the bundle carries them;
		// onRestoreInstanceState reapplies them through loadFrom.
		saveTo(outState);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {

		loadFrom(inState);

		super.onRestoreInstanceState(inState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(android.R.string.ok);
		okId = item.getItemId();
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_begin_end_time);

		// Both halves share one included layout, so the title and picker are found inside each
		// container rather than in the whole activity.
		View beginLayout = findViewById(R.id.beginLayout);

		// Title rows take their colours from the skin's debriefing entries.
		TextView beginTitle = (TextView) beginLayout.findViewById(com.bi.perms.R.id.title);
		beginTitle.setBackgroundColor(CssElement.Debriefing_Background
				.getValue());
		beginTitle.setTextColor(CssElement.Debriefing_SmallText_Color.getValue());
		
		View endLayout = findViewById(R.id.endLayout);
		TextView endTitle = (TextView) endLayout.findViewById(com.bi.perms.R.id.title);
		endTitle.setBackgroundColor(CssElement.Debriefing_Background
				.getValue());
		endTitle.setTextColor(CssElement.Debriefing_SmallText_Color.getValue());

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String str = extras.getString(Extra.TITLE);
			if (str != null) {
				actionBar.setTitle(str);
			}
		}

		beginTimePicker = (TimePicker) beginLayout
				.findViewById(R.id.timePicker);
		TextView beginTitleText = (TextView) beginLayout
				.findViewById(com.bi.perms.R.id.title);
		beginTitleText.setText(R.string.workhours_time_begin_title);

		endTimePicker = (TimePicker) endLayout.findViewById(R.id.timePicker);
		TextView endTitleText = (TextView) endLayout.findViewById(com.bi.perms.R.id.title);
		endTitleText.setText(R.string.workhours_time_end_title);

		// Extras may be null and set tolerates that; loading saved state last lets a restored
		// activity keep the user's edits over the caller's initial times.
		loadFrom(extras);
		loadFrom(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		int id = item.getItemId();
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == okId) {
			// Result extras use the same encoding and keys as the saved state, so the caller can
			// read them with the same "begin" and "end" keys.
			Bundle b = new Bundle();
			saveTo(b);
			Intent intent = new Intent();
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
