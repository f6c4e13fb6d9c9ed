/*
 * Shows one survey, chosen by id, from the Apptentive survey module, or records that its
 * notification was dismissed. onCreate picks a mode from the intent's action and id extra. onStart
 * either starts a 15 second timer plus a fetch of all surveys, or bumps the per-survey dismissal
 * count, after which onResume closes the activity. The fetch callback and the timer race through
 * mFetched and mTimeOut: whichever finishes first decides between showing the survey and a timeout
 * screen with a quit button. onStop bumps mFetchGeneration so callbacks from an earlier start are
 * ignored.
 */
package com.ixvoria.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.survey.OnAllSurveysFetchedListener;
import com.apptentive.android.sdk.module.survey.OnSurveyFinishedListener;
import com.apptentive.android.sdk.module.survey.SurveyDefinition;
import com.ixvoria.build.BuildConfig;
import com.ixvoria.zime.R;

import java.util.Vector;

public class SurveyActivity extends Activity {
    private boolean mFetched = false;
    private boolean mTimeOut = false;
    /**
     * Intent actions matched in onCreate; each also needs a survey id extra stored under
     * SurveyConfig.CFG_SURVEY_ID.
     */
    static final String ACTION_DISPLAY_SURVEY = "Display_Survey";
    static final String ACTION_CANCEL_NOTIFICATION = "Cancel_Notification";
    private ActivityMode mActivityMode = ActivityMode.UNKNOWN;
    /**
     * Number of dismissals a survey's notification may receive before cancelNotification reports
     * the survey as answered.
     */
    private static final int MAX_NOTIFICATION_CANCELLATION = 3;
    private String mAction = null;
    private String mSurveyId = null;
    /**
     * Milliseconds before an unfinished fetch counts as timed out, that is 15 seconds.
     */
    private static final long TIMEOUT = 15000;
    private Handler mHandler = null;
    /**
     * Each fetch keeps its own copy of this value and compares it in its callback; onStop moves it
     * on, so the copies stop matching.
     */
    private volatile int mFetchGeneration = 0;

    private enum ActivityMode {
        SHOW_SURVEY,
        CANCEL_NOTIFICATION,
        UNKNOWN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            mSurveyId = intent.getStringExtra(SurveyConfig.CFG_SURVEY_ID);
            // Only this mode inflates the layout, which the view lookups in displayTimeOut depend
            // on. An intent with neither valid action and id clears both fields and stays UNKNOWN.
            if ((mAction != null) && mAction.equals(SurveyActivity.ACTION_DISPLAY_SURVEY) && (mSurveyId != null)) {
                setContentView(R.layout.survey_activity_layout);
                mActivityMode = ActivityMode.SHOW_SURVEY;
            }
            else if ((mAction != null) && mAction.equals(SurveyActivity.ACTION_CANCEL_NOTIFICATION) && (mSurveyId != null)) {
                mActivityMode = ActivityMode.CANCEL_NOTIFICATION;
            }
            else {
                mAction = null;
                mSurveyId = null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mActivityMode == ActivityMode.SHOW_SURVEY) {
            Apptentive.onStart(this);
            startTimeOut();
            fetchSurveys(mSurveyId);
        }
        else if (mActivityMode == ActivityMode.CANCEL_NOTIFICATION) {
            cancelNotification(mSurveyId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every mode except SHOW_SURVEY closes here, so a cancel-notification launch does its work
        // in onStart and never shows a screen.
        if (mActivityMode != ActivityMode.SHOW_SURVEY) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        if (mActivityMode == ActivityMode.SHOW_SURVEY) {
            // Results and timeouts from this start are dropped; onStart begins a new fetch.
            ++mFetchGeneration;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            Apptentive.onStop(this);
        }

        super.onStop();
    }

    /**
     * The callback quits if onStop has since bumped the generation, marks the fetch done, and
     * stops if the timeout already fired. The id match ignores case, so survey_20150326a matches
     * Survey_20150326A. Once a matched survey finishes, the activity closes, reporting an answer
     * only if the survey was completed. An unsuccessful fetch, an empty result or no match shows
     * the timeout screen instead.
     */
    private void fetchSurveys(String id) {
        final String idToShow = id;
        final int generation = mFetchGeneration;

        // Context handed to the survey module from inside the callbacks
        final Activity activity = this;

        if (activity != null) {
            Apptentive.getSurveyModule().fetchAllSurveys(
                new OnAllSurveysFetchedListener() {
                    @Override
                    public void onAllSurveysFetched(boolean successful, Vector<SurveyDefinition> result) {
                        if (generation != mFetchGeneration) {
                            return;
                        }
                        mFetched = true;
                        if (mTimeOut) {
                            return;
                        }

                        boolean found = false;

                        // Find the desired survey from the set fetched.
                        if (successful && result != null && result.size() > 0) {
                            for (int i = 0; i < result.size(); ++i) {
                                SurveyDefinition currentSurvey = result.get(i);
                                if (currentSurvey.getId().compareToIgnoreCase(idToShow) == 0) {
                                    found = true;
                                    Apptentive.getSurveyModule().setCurrentSurvey(currentSurvey);
                                    Apptentive.getSurveyModule().show(activity,
                                        new OnSurveyFinishedListener() {
                                            @Override
                                            public void onSurveyFinished(boolean completed) {
                                                if (completed) {
                                                    SurveyService.notifySurveyAnswered(activity, idToShow);
                                                }
                                                finish();
                                            }
                                        });
                                    break;
                                }
                            }
                        }

                        if (!found) {
                            mTimeOut = true;
                            displayTimeOut();
                        }
                    }
                }
            );
        }
    }

    /**
     * Offline devices get the timeout screen at once and no timer; the fetch still starts, but its
     * callback then stops at the mTimeOut check. Otherwise a Handler on the calling thread runs
     * the check after TIMEOUT. In debug builds it also shows an example survey built from the id
     * before the timeout screen.
     */
    private void startTimeOut() {
        if (!isOnline()) {
            mTimeOut = true;
            displayTimeOut();
            return;
        }

        mHandler = new Handler();
        mHandler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    if (!mFetched) {
                        if (BuildConfig.DEBUG) {
                            // Something went wrong
                            SurveyDefinition currentSurvey = SurveyDefinition.createExample(mSurveyId);
                            Apptentive.getSurveyModule().setCurrentSurvey(currentSurvey);
                            Apptentive.getSurveyModule().show(SurveyActivity.this);
                        }
                        mTimeOut = true;
                        displayTimeOut();
                    }
                }
            },
            TIMEOUT
        );
    }

    /**
     * Goes through runOnUiThread so both the fetch callback and the timer can call it. It hides
     * the progress views, shows the timeout layout, and makes the quit button finish the activity.
     */
    private void displayTimeOut() {
        runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);
                    TextView textView = (TextView) findViewById(R.id.fetchingTextView);
                    textView.setVisibility(View.GONE);
                    LinearLayout timeOutLayout = (LinearLayout) findViewById(R.id.timeOutLayout);
                    timeOutLayout.setVisibility(View.VISIBLE);

                    // Quit button action
                    Button quitButton = (Button) findViewById(R.id.quitButton);
                    quitButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }
                    );
                }
            }
        );
    }

    /**
     * True only for an active network that is available and either connected or still connecting.
     */
    private final boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the incremented per-survey count before testing it. The third dismissal (count 2
     * becomes 3, reaching MAX_NOTIFICATION_CANCELLATION) and any later one therefore call
     * notifySurveyAnswered.
     */
    private void cancelNotification(String surveyId) {
        int count = SurveyService.getNotificationCancelCount(this, surveyId);
        ++count;
        SurveyService.setNotificationCancelCount(this, surveyId, count);

        if (count >= MAX_NOTIFICATION_CANCELLATION) {
            SurveyService.notifySurveyAnswered(this, surveyId);
        }
    }
}
