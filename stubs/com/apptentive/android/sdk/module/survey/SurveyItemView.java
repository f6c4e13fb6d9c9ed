// Stand-in for the Apptentive SDK's SurveyItemView (only the members the app's survey views use): a vertical
// item with a title, showing its question's text when it has one.
package com.apptentive.android.sdk.module.survey;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SurveyItemView extends LinearLayout {
    protected final BaseQuestion question;
    protected TextView titleTextView;

    public SurveyItemView(Context context, BaseQuestion question) {
        super(context);
        this.question = question;
        setOrientation(VERTICAL);
        titleTextView = new TextView(context);
        addView(titleTextView);
        if (question != null) {
            setTitleText(question.getValue());
        }
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
    }
}
