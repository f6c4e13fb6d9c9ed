/*
 * Survey row used as the send-response button, with a centered white title on a header-button
 * background; enabling or disabling it sets the title color and clickability together.
 */
package com.apptentive.android.sdk.module.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.apptentive.android.sdk.R;

public class SurveySendView extends SurveyItemView {

	public SurveySendView(Context context) {
		super(context, null);
		setTitleText(context.getString(R.string.apptentive_survey_send_response));
		titleTextView.setTextColor(Color.WHITE);
		Drawable bd = getResources().getDrawable(R.drawable.apptentive_header_button);
		titleTextView.setBackgroundDrawable(bd);
		titleTextView.setGravity(Gravity.CENTER);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Both branches set the text color and clickability from the same flag, so the look always
		// matches whether the row can be tapped.
		if (enabled) {
			titleTextView.setTextColor(Color.WHITE);
			setClickable(true);
		} else {
			titleTextView.setTextColor(Color.GRAY);
			setClickable(false);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
	}
}
