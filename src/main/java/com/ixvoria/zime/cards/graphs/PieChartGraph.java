/*
 * Builds the week pie chart for a card off the UI thread, then wires up its touch handling. The
 * constructor fixes three instants once: now, the Monday that starts the current week, and the
 * Monday after it. The first data generation and every later one use these same bounds.
 * doInBackground produces the data and finds the chart view, and onPostExecute, which AsyncTask
 * runs on the UI thread afterwards, hands the data to the view and installs the listener. A tap in
 * the chart's hole regenerates the data, and a tap on a slice fills the caption and the
 * single-slice view.
 */
package com.ixvoria.zime.cards.graphs;

import android.animation.Animator;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

import java.util.Calendar;

public class PieChartGraph extends AsyncTask<Void, Void, Void>
{
	private PieChartView mPieChartView;
	private PieChartData mPieChartData;
	private final View mView;
	private final Activity mActivity;
	private final long mNow;
	private final long mMonday;
	private final long mNextMonday;

	public PieChartGraph(Activity activity, View card)
	{
		mView = card;
		mActivity = activity;

		// The cursor is borrowed from a shared pool and goes back through recycleObject once the
		// three instants are read, so it must not be used after that call.
		TimeCursor time = (TimeCursor) Pool.getObject(TimeCursor.class);
		time.setNow();
		mNow = time.getTimeInMillis();

		time.copyFromDayId(0);
		time.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		time.setHour(0, 0, 0, 0);

		// might be next monday: we want last monday so substract a week. Now that we have last monday, we simply add 7 days for nextMonday.
		long monday = time.getTimeInMillis();
		// Equality counts too: when now is exactly midnight on the Monday found, that Monday is
		// still pushed back a week.
		if (monday >= mNow)
		{
			time.addDays(-7);
			monday = time.getTimeInMillis();
		}
		mMonday = monday;
		// Computed from the possibly adjusted cursor, so mNextMonday is seven calendar days after
		// mMonday.
		time.addDays(7);
		mNextMonday = time.getTimeInMillis();
		Pool.recycleObject(time);
	}

	@Override
	protected Void doInBackground(Void... args)
	{
		// Runs on the worker thread; both fields set here are read only in onPostExecute and the
		// touch listener.
		mPieChartData = PieChartData.generateData(mView.getContext(), PieChartData.PieDisplayType.BUSY_PERCENT, mMonday, mNow, mNextMonday);
		mPieChartView = (PieChartView)mView.findViewById(R.id.coachGraphView);
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		mPieChartView.setPieChartData(mPieChartData);
		mPieChartView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				int action = (event.getAction() & MotionEvent.ACTION_MASK);

				float x = event.getX();
				float y = event.getY();

				// Only the finger lift acts, but every event returns true so the view keeps
				// receiving the gesture through ACTION_UP.
				if (action == MotionEvent.ACTION_UP)
				{
					if (mPieChartView.clickedOnMiddle(x, y))
					{
						// generateNextTypeData is called on the same instance the view was given,
						// and the view is then only invalidated, not handed a new object.
						mPieChartData.generateNextTypeData(mView.getContext(), mMonday, mNow, mNextMonday);
						mPieChartView.invalidate();
					}
					else
					{
						PieChartItem clickedItem = mPieChartView.getClickedItem(x, y);
						PieChartItemView pieChartItemView =(PieChartItemView) mView.findViewById(R.id.pieChartItemView);

						if (clickedItem != null)
						{
							String listName = clickedItem.getListName(mView.getContext());
							int busyMinutes = clickedItem.getBusyMinutes();
							// Integer division: 90 busy minutes give hours 1, while 45 give hours
							// 0 and switch to the minute wording. Percent truncates the fraction,
							// so 0.256 shows as 25.
							int hours = busyMinutes / 60;
							int percent = (int) (clickedItem.getBusyPercent() * 100);
							PieChartItem.PieItemType type = clickedItem.getType();
							// Stays empty for any type not matched below, and an empty detail
							// hides the detail line in updateCaption.
							String detail = "";
							if (type == PieChartItem.PieItemType.EVENT || type == PieChartItem.PieItemType.TASK)
							{
								if (hours == 0 && busyMinutes > 0)
								{
									detail = String.format(mView.getContext().getString(R.string.piechart_usexpercentminute), busyMinutes, percent);
								}
								else
								{
									detail = String.format(mView.getContext().getString(R.string.piechart_usexpercenthour), hours, percent);
								}
							}
							else if (type == PieChartItem.PieItemType.PASTTIME)
							{
								detail = String.format(mView.getContext().getString(R.string.piechart_elapsed_representsxpercenthour), hours, percent);
							}
							else if (type == PieChartItem.PieItemType.FREETIME)
							{
								detail = String.format(mView.getContext().getString(R.string.piechart_available_representsxpercenthour), hours, percent);
							}

							updateCaption(listName, detail);

							// -1 is the ARGB int 0xFFFFFFFF, so the item view clears to opaque
							// white; setItem does not redraw, hence the invalidate.
							pieChartItemView.setItem(clickedItem, -1);
							pieChartItemView.invalidate();
						}
					}
				}

				return true;
			}
		});

		super.onPostExecute(result);
	}

	private void updateCaption(final String titleText, final String detailText)
	{
		// The caption is looked up in the activity, not in the card view.
		LinearLayout caption = (LinearLayout)mActivity.findViewById(R.id.pieChartCaption);

		final TextView title = (TextView) caption.findViewById(R.id.pieChartTitleTextView);
		final TextView details = (TextView) caption.findViewById(R.id.pieChartDetailTextView);

		if (title != null && details != null)
		{
			if (!titleText.equals(title.getText()) ||
				!detailText.equals(details.getText()))
			{	
				// Each text fades out over 50 ms, its text is swapped when that fade ends, and it
				// then fades in over 75 ms. The listener is cleared on the fade-in so its end does
				// not run the swap again.
				title.animate().alpha(0).setDuration(50).setListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{

					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						title.setText(titleText);
						title.animate().alpha(1).setDuration(75).setListener(null);
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{

					}
				});
				details.animate().alpha(0).setDuration(50).setListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{

					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						// An empty detail collapses the line and leaves its alpha at 0; the
						// fade-in in the other branch restores it the next time a detail is shown.
						if (detailText == null || detailText.isEmpty())
						{
							details.setVisibility(View.GONE);
							details.setText("");
						}
						else
						{
							details.setVisibility(View.VISIBLE);
							details.setText(detailText);

							details.animate().alpha(1).setDuration(75).setListener(null);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{

					}
				});
			}
		}
	}
}
