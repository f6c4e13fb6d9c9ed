// Stand-in for the Apptentive SDK's survey module (only the members the app calls). It stands for the survey
// service: it holds the survey definitions published to it (published(...)), hands them to a fetch on the
// main thread, and shows the current survey as a simple dialog of its questions, Send or Cancel.
package com.apptentive.android.sdk.module.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.apptentive.android.sdk.R;

import java.util.Vector;

public class SurveyModule {
    private final Vector<SurveyDefinition> mPublished = new Vector<>();
    private SurveyDefinition mCurrentSurvey;

    /** The service's side: makes a survey available to the next fetches. */
    public synchronized void publish(SurveyDefinition survey) {
        mPublished.add(survey);
    }

    public void fetchAllSurveys(final OnAllSurveysFetchedListener listener) {
        final Vector<SurveyDefinition> surveys;
        synchronized (this) {
            surveys = new Vector<>(mPublished);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAllSurveysFetched(true, surveys);
            }
        });
    }

    public void setCurrentSurvey(SurveyDefinition survey) {
        mCurrentSurvey = survey;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public void show(Activity activity, final OnSurveyFinishedListener listener) {
        if (mCurrentSurvey == null) {
            return;
        }
        StringBuilder questions = new StringBuilder();
        for (BaseQuestion question : mCurrentSurvey.getQuestions()) {
            questions.append(question.getValue()).append('\n');
        }
        new AlertDialog.Builder(activity)
                .setTitle(mCurrentSurvey.getName())
                .setMessage(questions.toString().trim())
                .setPositiveButton(activity.getString(R.string.apptentive_survey_send_response), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onSurveyFinished(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onSurveyFinished(false);
                    }
                })
                .show();
    }
}
