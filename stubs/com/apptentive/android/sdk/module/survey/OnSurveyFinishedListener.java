// Stand-in for the Apptentive SDK's OnSurveyFinishedListener: told whether the user sent the survey.
package com.apptentive.android.sdk.module.survey;

public interface OnSurveyFinishedListener {
    void onSurveyFinished(boolean completed);
}
