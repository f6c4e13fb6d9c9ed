/*
 * Drives NotificationCenter under Robolectric as Android would. A boot broadcast must schedule
 * five alarms, among them a weekly Friday 18:00 one. That alarm's intent, handed back to the
 * receiver, must post a single notification that opens the debriefing screen. A second case
 * switches notifications off in the default preferences and expects the boot to schedule nothing.
 */
package com.ixvoria.zime.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** The notification receiver as Android drives it: a boot re-arms the alarms, the weekend alarm posts the debriefing. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Test
    public void bootArmsAlarmsAndWeekendAlarmOpensDebriefing() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers permission checks as denied until they are granted, so notification
        // and calendar access are granted before the receiver runs.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // Made-up work hours with a harmless mistake: not JSON, so the default schedule is used.
        app.getSharedPreferences("com.ixvoria.tasksprovider", Context.MODE_PRIVATE).edit()
                .putString("work_hours", "9-13,14-18").commit();

        new NotificationCenter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Robolectric only records alarms and never fires them, so each one is found here and its
        // intent is handed to onReceive by hand below.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // morning, weekend, week start, watcher, midnight
        assertEquals(5, alarms.size());
        ShadowAlarmManager.ScheduledAlarm weekend = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Each alarm's PendingIntent keeps the intent it would send, and its action tells the
            // weekend alarm apart from the others.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (NotificationCenter.NOTIFICATION_TIME_WEEKEND.equals(fired.getAction())) weekend = alarm;
        }
        assertNotNull(weekend);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(weekend.getTriggerAtMs());
        // The first run is the coming Friday at 18:00, never one already past, as the next
        // assertion checks.
        assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(weekend.getTriggerAtMs() > System.currentTimeMillis());
        // Repeats weekly: 7 × 86,400,000 ms = 604,800,000 ms between Friday runs.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, weekend.getIntervalMs());

        // The alarm goes off: the debriefing notification is posted on the app's channel.
        new NotificationCenter().onReceive(app, shadowOf(weekend.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("ZendayChannel", notification.getChannelId());
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        Intent[] intents = tap.getSavedIntents();
        // The tap may open several intents as a back stack; only the last, the one on top, has to
        // name the debriefing screen.
        assertEquals("debriefing", intents[intents.length - 1].getStringExtra("screen"));
    }

    @Test
    public void notificationsSwitchedOffArmNothing() {
        // Robolectric gives each test a fresh application, so the first test's alarms and granted
        // permissions do not carry over here.
        Application app = RuntimeEnvironment.getApplication();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_enabled", false).commit();

        new NotificationCenter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }
}
