package com.ixvoria.goodjob.debriefing;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ixvoria.display.management.CustomSkinSetter;

/**
 * This seekbar allows the user to choose between late, not rated and on time.
 * It changes its color according to the choice made.
 * 
 */
public class DebriefSeekBar extends SeekBar {

	private final int ONTIME_COLOR = CustomSkinSetter.CssElement.Debriefing_OnTime_Color.getValue();
	private final int LATE_COLOR = CustomSkinSetter.CssElement.Debriefing_Late_Color.getValue();
	private final int NOTRATED_COLOR = CustomSkinSetter.CssElement.Debriefing_NotRated_Color.getValue();

	private DebriefStatusSetListener mDebriefStatusSetListener;
	private int mDebriefStatus;

	public DebriefSeekBar(Context context) {
		super(context);
		initialize();
	}

	public DebriefSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public DebriefSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	protected void initialize() {
		// 0: not rated
		setDebriefStatus(0);
		update(false);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				update(true);
				if (mDebriefStatusSetListener != null)
					mDebriefStatusSetListener.onDebriefStatusSet(mDebriefStatus);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				update(false);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				update(false);
			}
		});
	}

	protected void update(boolean done) {
		Drawable drawable = getProgressDrawable();
		int progress = this.getProgress();
		int max = this.getMax();
		if (progress < max / 4) {
			if (done)
				setLate();
			mDebriefStatus = 2;
			drawable.setColorFilter(LATE_COLOR, PorterDuff.Mode.MULTIPLY);
		}
		else {
			if (progress < max * 3 / 4) {
				if (done)
					setNone();
				mDebriefStatus = 0;
				drawable.setColorFilter(NOTRATED_COLOR, PorterDuff.Mode.MULTIPLY);
			}
			else {
				if (done)
					setOnTime();
				mDebriefStatus = 1;
				drawable.setColorFilter(ONTIME_COLOR, PorterDuff.Mode.MULTIPLY);
			}
		}

	}

	/**
	 * Sets a listener to be notified when the debrief status is set.
	 */
	public void setDebriefStatusSetListener(
			DebriefStatusSetListener debriefStatusSetListener) {
		this.mDebriefStatusSetListener = debriefStatusSetListener;
	}

	/**
	 * Sets the debrief status and moves the seekbar to the matching position.
	 * 
	 * @param debriefStatus
	 *            Debriefing status to set (0: not rated, 1: on time, 2: late)
	 */
	public void setDebriefStatus(int debriefStatus) {
		mDebriefStatus = debriefStatus;
		switch (mDebriefStatus) {
		case 2:
			setLate();
			break;
		case 0:
			setNone();
			break;
		default:
			setOnTime();
			break;
		}
	}

	/**
	 * Returns the current debrief status
	 * 
	 * @return mDebriefStatus
	 */
	public int getDebriefStatus() {
		return mDebriefStatus;
	}

	public void reset() {
		setDebriefStatus(0);
	}

	private void setLate() {
		setProgress(0);
	}

	private void setNone() {
		setProgress(getMax() / 2);
	}

	private void setOnTime() {
		setProgress(getMax());
	}

}
