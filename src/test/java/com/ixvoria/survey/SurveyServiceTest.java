/*
 * Robolectric tests of SurveyService. publish serves a survey config from a local cloud server and
 * points the service's config-URL setting at it. runService starts the service once and polls the
 * main looper for its notification, and each test checks which survey it names. The first test
 * also opens the notification in SurveyActivity, answers the dialog and expects the next survey to
 * rank first. The second launches the main screen three times to meet a launch-count condition.
 * The server is started inside publish and stopped after each test, so every test must call
 * publish.
 */
package com.ixvoria.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.survey.SurveyDefinition;
import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.stubs.cloud.CloudServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SurveyServiceTest {

    private static final String CONFIG = "/survey/survey_config.json";
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudServerStub server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds one survey entry with an id, a priority, an English notification title and subtitle,
     * and a conditions array. The subtitle "Tell us about " + id is what the tests read back as
     * the notification text.
     */
    private static JSONObject survey(String id, int prio, JSONArray conditions) throws Exception {
        return new JSONObject().put("Id", id).put("Prio", prio)
                .put("NotifTitles", new JSONObject().put("eng", "A minute for us?"))
                .put("NotifSubtitles", new JSONObject().put("eng", "Tell us about " + id))
                .put("Conditions", new JSONObject().put("ConditionsArray", conditions));
    }

    /** Serves these surveys as the config the setting names. */
    private void publish(JSONArray surveys) throws Exception {
        server = CloudServerStub.start();
        server.publish(CONFIG, new JSONObject().put("ConfigVersion", 1).put("AppTentiveVersion", 1).put("Surveys", surveys).toString());
        // commit writes the setting synchronously, so it is in place before the service starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SurveyService.PREFS_CONFIG_URL, server.urlOf(CONFIG)).commit();
    }

    /** Runs the service once, as the receiver starts it, and waits for its notification (null if none came). */
    private Notification runService() throws InterruptedException {
        // Starts the service with flags 0 and start id 1.
        Robolectric.buildService(SurveyService.class).create().startCommand(0, 1);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = null;
        // Polls up to 200 rounds with a 20 ms sleep each, about 4 seconds in all, idling the main
        // looper every round so that work posted from another thread can deliver. It stops at the
        // first notification found under that id and stays null if none arrives.
        for (int i = 0; i < 200 && notification == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(manager).getNotification(1193046);
            Thread.sleep(20);
        }
        return notification;
    }

    @Test
    public void fetchedConfigNotifiesTheBestSurveyWhichTheUserAnswers() throws Exception {
        // The test expects "week". "later" has Prio 2 and no conditions, and "week" has Prio 1
        // with an inactivity window of 0 to 5 days. "broken" names an unknown condition, and
        // "veterans" needs 5 or more launches in a week, with none made. "week" winning over
        // "later" means a lower Prio ranks first among the surveys that qualify.
        JSONArray surveys = new JSONArray()
                .put(survey("later", 2, new JSONArray()))
                .put(survey("week", 1, new JSONArray().put(new JSONObject().put("Name", "InactiveForP1ToP2Days").put("P1", "0").put("P2", "5"))))
                .put(survey("broken", 0, new JSONArray().put(new JSONObject().put("Name", "NoSuchCondition").put("P1", "0").put("P2", "1"))))
                .put(survey("veterans", 0, new JSONArray().put(new JSONObject().put("Name", "LaunchBetweenP1andP2TimeInAWeek").put("P1", "5").put("P2", "99"))));
        publish(surveys);
        // The survey module gets a definition for "week", with one question, before the service
        // runs.
        Apptentive.getSurveyModule().publish(new SurveyDefinition(new JSONObject().put("id", "week").put("name", "Your week")
                .put("questions", new JSONArray().put(new JSONObject().put("id", "q1").put("value", "What would help you most?")))));

        Notification notification = runService();
        assertNotNull(notification);
        assertEquals("Tell us about week", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last of the intents saved in the content PendingIntent is used to build
        // SurveyActivity.
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, opened[opened.length - 1]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals("later", SurveyService.getBestSurveyId(context));
    }

    @Test
    public void launchesOfTheMainScreenAreCountedForTheSurveyOfRegularUsers() throws Exception {
        // The calendar, contacts and tasks providers are registered before the main screen is
        // launched.
        StubProviders.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // A single survey that needs between P1 = 3 and P2 = 99 launches in a week.
        publish(new JSONArray().put(survey("regulars", 0, new JSONArray().put(new JSONObject()
                .put("Name", "LaunchBetweenP1andP2TimeInAWeek").put("P1", "3").put("P2", "99")))));

        // Three launches reach the lower bound of 3, so the condition holds and this survey is
        // notified.
        for (int launch = 0; launch < 3; launch++) {
            Robolectric.buildActivity(ZenDayActivity.class, ZenDayActivity.createIntent(context)).setup();
        }

        Notification notification = runService();
        assertNotNull(notification);
        assertEquals("Tell us about regulars", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
