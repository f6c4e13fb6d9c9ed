// Stand-in for the Apptentive SDK's entry point (only the members the app calls): the survey service can't be
// had on this machine, so its survey module is the local stand-in (module.survey.SurveyModule).
package com.apptentive.android.sdk;

import android.app.Activity;

import com.apptentive.android.sdk.module.survey.SurveyModule;

public class Apptentive {
    private static final SurveyModule sSurveyModule = new SurveyModule();
    private static int sStarted;

    public static synchronized void onStart(Activity activity) {
        sStarted++;
    }

    public static synchronized void onStop(Activity activity) {
        sStarted--;
    }

    public static SurveyModule getSurveyModule() {
        return sSurveyModule;
    }
}
