/*
 * Full-screen date picker used to change the start, beginline or deadline date of a task, or the
 * start or stop date of an event. When the view is created it restores the action, selected date
 * and task flag from the activity's StateKeeper bundle stored under this fragment's name, and
 * getBundle writes the same keys back. On validate, the picked day is merged into the "NewEvent"
 * stored in the EditMoreTask or EditMoreEvent bundle, the event is written back and the activity
 * is told through backFromEditDate with true; cancel and back only report false.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.zime.R;
import com.ixvoria.zime.StateKeeper;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.cards.ZimeFragment;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class EditDateFragment extends ZimeFragment
{
	public static final String SELECTED_DATE = "SELECTED_DATE";
	public static final String IS_TASK = "ISTASK";

	private CalendarPickerView mDatePicker;
	private long mSelectedDate;
	/**
	 * Edit mode read from the bundle; onValidate calls equals on it, so it must be set whenever
	 * validate can be pressed.
	 */
	private String mAction;
	private boolean mIsTask;
	private View mView;

	@Override
	public String getFragmentName()
	{
		return "EditDate";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Specify Layout for this fragment and inject it in current activity fragment
		mView = inflater.inflate(R.layout.edit_date, container, false);

		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Bundle state = getBundle(getActivity());

		if (state != null)
		{
			outState.putAll(state);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The listener swallows clicks on the fragment's background so they do not reach views
		// underneath.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Do nothing! just prevent event passing through
			}
		});

		// This must run before the picker is set up, because mSelectedDate chooses the initial
		// selection.
		restoreStateFromStateKeeper();

		mDatePicker = (CalendarPickerView) mView.findViewById(R.id.datePicker);
		// Avoid out of range date with time square system
		{
			TimeCursor tc = (TimeCursor) Pool.getObject(TimeCursor.class);
			tc.setNow();
			// The window runs 1095 days back from now, and adding 2190 from there ends 1095 days
			// after now, so roughly three years on each side.
			tc.addDays(-1095); // 3 years before
			Date minDate = tc.getTime();
			tc.addDays(2190); // 3 years after

			Date maxDate = tc.getTime();
			tc.setTimeInMillis(mSelectedDate);
			Date currentDate = tc.getTime();

			// If current date is out of range, use today's date
			if (currentDate.after(maxDate) || currentDate.before(minDate))
			{
				tc.setNow();
				currentDate = tc.getTime();
			}

			mDatePicker.init(minDate, maxDate).withSelectedDate(currentDate);
			Pool.recycleObject(tc);
		}

		// validate button
		Button btn = (Button)mView.findViewById(R.id.imageButtonValidate);

		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onValidate();
			}
		});

		// cancel button
		btn = (Button)mView.findViewById(R.id.imageButtonCancel);

		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCancel();
			}
		});
	}

	/**
	 * The keys written here are the ones restoreStateFromStateKeeper reads back, plus the fragment
	 * name under "Fragment".
	 */
	@Override
	public Bundle getBundle(Context ctx)
	{
		Bundle bundle = new Bundle();

		bundle.putString("Fragment", getFragmentName());

		// Now save the content of the current panel, field by field
		bundle.putString("ACTION", mAction);
		bundle.putLong(SELECTED_DATE, mSelectedDate);
		bundle.putBoolean(IS_TASK, mIsTask);

		return bundle;
	}

	private void restoreStateFromStateKeeper()
	{
		ZimeActivity ctx = (ZimeActivity)getActivity();

		if (ctx != null)
		{
			StateKeeper sk = ctx.getStateKeeper();
			Bundle bundle = sk.getBundle(getFragmentName());

			if (bundle != null)
			{
				// retore from bundle
				mSelectedDate = bundle.getLong(SELECTED_DATE);
				mAction = bundle.getString("ACTION");
				mIsTask = bundle.getBoolean(IS_TASK);
			}
		}
	}

	private void onValidate()
	{
		mSelectedDate = mDatePicker.getSelectedDate().getTime();

		ZimeActivity zimeActivity = (ZimeActivity)getActivity();

		if (zimeActivity != null)
		{
			Context ctx = zimeActivity;
			StateKeeper sk = zimeActivity.getStateKeeper();

			if (sk != null)
			{
				// update user input date
				if (mIsTask)
				{
					Bundle bundle = sk.getBundle("EditMoreTask");

					if (bundle != null)
					{
						EventInfo event = BundleHelper.getFromBundle(zimeActivity, bundle, "NewEvent");
						TaskEvent task = (event != null) ? event.getTaskEvent() : null;

						if (task != null)
						{
							if (mAction.equals("EDITSTARTDATE"))
							{
								// The duration is kept: a task from 10:00 to 11:30 on the 3rd,
								// moved to the 5th, becomes 10:00 to 11:30 on the 5th.
								long startTime = keepTimeOfDay(mSelectedDate, task.getStartTime());
								long stopTime = task.getStopTime()- task.getStartTime() + startTime;

								task.updateStartAndStop(ctx, startTime, stopTime);
								// The fixed time is set to the same pair so it agrees with the new
								// start and stop.
								task.setFixedTime(startTime, stopTime);
							}
							else if (mAction.equals("EDITBEGINLINEDATE"))
							{
								task.updateBeginLine(ctx, mSelectedDate);
							}
							else if (mAction.equals("EDITDEADLINEDATE"))
							{
								task.updateDeadline(mSelectedDate);
							}
							else
							{
								// Any action other than the three task actions trips a debug
								// assertion and leaves the task unchanged.
								Debug.assertTrue(false);
							}
						}

						// The event is written back whenever the bundle exists, even when no task
						// was found in it.
						BundleHelper.addToBundle(zimeActivity, bundle, "NewEvent", event);
					}
				}
				else
				{
					Bundle bundle = sk.getBundle("EditMoreEvent");

					if (bundle != null)
					{
						EventInfo event = BundleHelper.getFromBundle(zimeActivity, bundle, "NewEvent");
						long startTime;
						long stopTime;

						if (event != null)
						{
							if (mAction.equals("EDITSTARTDATE"))
							{
								// All-day events take the picked date as their start; timed events
								// keep the old start's time of day on the new date.
								startTime = event.isAllDay() ? mSelectedDate : keepTimeOfDay(mSelectedDate, event.getStartTime());
								stopTime = event.getStopTime() - event.getStartTime() + startTime;
								event.updateStartAndStop(ctx, startTime, stopTime);

								if (event.isTask())
								{
									event.getTaskEvent().setFixedTime(startTime, stopTime);
								}
							}
							else
							{
								// Any action other than EDITSTARTDATE edits the stop date of a
								// plain event.
								startTime = event.getStartTime();

								if (event.isAllDay())
								{
									// Picking the 8th for an all-day event that starts on the 10th
									// gives a start on the 8th and a stop on the 9th, so the event
									// becomes one day long.
									if (mSelectedDate < startTime)  // this manage the case where date is set before the start date.
									{
										startTime = mSelectedDate;
										mSelectedDate += TimeCursor.MILLISECONDS_PER_DAY;
									}
									stopTime = mSelectedDate;
								}
								else
								{
									// The old stop's time of day is kept; if the new stop falls
									// before the start, the start is moved one hour earlier, so a
									// stop picked on the 3rd at 16:00 gives 15:00 to 16:00.
									mSelectedDate = keepTimeOfDay(mSelectedDate, event.getStopTime());
									stopTime = mSelectedDate;

									if (mSelectedDate < startTime) // this manage the case where date is set before the start date.
									{
										startTime = mSelectedDate - TimeCursor.MILLISECONDS_PER_HOUR;
									}
								}

								event.updateStartAndStop(ctx, startTime, stopTime);
							}
						}

						BundleHelper.addToBundle(zimeActivity, bundle, "NewEvent", event);
					}
				}
			}

			// The activity is notified even when no StateKeeper was available, in which case
			// nothing was updated.
			zimeActivity.backFromEditDate(mIsTask, true);
		}
	}

	private void onCancel()
	{
		ZimeActivity ctx = (ZimeActivity)getActivity();

		if (ctx != null)
		{
			ctx.backFromEditDate(mIsTask, false);
		}
	}

	/**
	 * Returns the calendar day taken from day combined with the time of day taken from time, in
	 * the default time zone; for a day of 5 March and a time of 2 March 14:30, it returns 5 March
	 * 14:30.
	 */
	private static long keepTimeOfDay(long day, long time)
	{
		Calendar dayCal = Calendar.getInstance();
		dayCal.setTimeInMillis(day);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH));
		return cal.getTimeInMillis();
	}

	@Override
	public boolean onBackPressed()
	{
		// Back acts like cancel, and returning true reports the press as handled.
		onCancel();

		return true;
	}
}
