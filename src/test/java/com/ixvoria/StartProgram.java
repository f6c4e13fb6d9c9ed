/*
 * Drives the app through a start-up as a user would and prints each screen, for reading rather
 * than asserting. start registers the content providers, grants permissions, seeds a calendar and
 * tasks, and starts a local cloud server whose address goes into a system property. It then
 * launches SplashActivity twice. Each launch hands every screen to follow, which advances the
 * clock, presses the screen's forward button and returns the next activity built from the intent
 * the screen started. print and printViews dump each screen's visible view tree to standard
 * output.
 */
package com.ixvoria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tasks.Tasks;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.stubs.cloud.CloudServerStub;
import com.ixvoria.zendaycloud.CloudConstants;
import com.ixvoria.zime.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The start command (see README): launches SplashActivity as the launcher does, with the
 * permissions a user grants, follows each screen it opens (pressing its forward button where the
 * screen waits for one), prints what each shows, then launches the app a second time.
 * Run with {@code mvn -B test -Dtest=StartProgram}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Providers are registered before seed runs, because seed inserts through the content
        // resolver into the calendar and tasks authorities.
        StubProviders.install(app);
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // Granted up front, so permission checks during the launch already pass and no permission
        // request interrupts the chain of screens.
        shadowApp.grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.GET_ACCOUNTS);
        seed(app);
        // the cloud server's stand-in on this machine, named by the setting the sign-in reads
        CloudServerStub cloud = CloudServerStub.start();
        // Cleared again after both launches, so later code in the same JVM does not see this
        // server's address.
        System.setProperty(CloudConstants.SERVER_URL_SETTING, cloud.getRootUrl());
        // Both launches share the application, providers, seeded rows and server, so the second
        // launch starts from whatever state the first left.
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("==== launch " + launch);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashActivity.class);
            Activity shown = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            // At most 12 screens per launch. The loop ends early when follow returns null (dialog,
            // no forward button, finished or no new screen) or when the main screen is reached,
            // which is printed but not followed.
            for (int step = 0; step < 12 && shown != null; step++) {
                print(shown);
                if (shown instanceof ZenDayActivity) {
                    break;
                }
                shown = follow(shown, shadowApp);
            }
        }
        cloud.stop();
        System.clearProperty(CloudConstants.SERVER_URL_SETTING);
    }

    /** A writable calendar (the main screen's gate needs one). */
    public static long addCalendar(Context context) {
        // One primary calendar row. Its id is parsed from the URI the insert returns, and seed
        // attaches every event to it.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.example");
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(CalendarContract.Calendars.IS_PRIMARY, 1);
        return ContentUris.parseId(context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values));
    }

    /** Made-up data for the day view: today's events and tasks, one task without a title (read as ""). */
    static void seed(Context context) {
        long calendarId = addCalendar(context);
        // Local midnight today in epoch millis. For example, event {"Dentist", 16, 17} starts at
        // today + 16 × 3,600,000 = today + 57,600,000 ms.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long hour = 3600000L;
        // Each row is {title, start hour, end hour}; the int literals are boxed as Integer, which
        // the casts below rely on.
        Object[][] events = {{"Team meeting", 9, 10}, {"Lunch with Ana", 12, 13}, {"Dentist", 16, 17}};
        for (Object[] event : events) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, (String) event[0]);
            values.put(CalendarContract.Events.DTSTART, today + (Integer) event[1] * hour);
            values.put(CalendarContract.Events.DTEND, today + (Integer) event[2] * hour);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, ZoneId.systemDefault().getId());
            context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        }
        for (String title : new String[] {"Write the report", "Call the bank", null}) {
            ContentValues values = new ContentValues();
            // For the null title the column is left out entirely rather than put as null.
            if (title != null) {
                values.put("title", title);
            }
            values.put("duration", hour);
            // Every task lasts one hour and is due at 18:00 today.
            values.put("dateDue", today + 18 * hour);
            context.getContentResolver().insert(Tasks.contentUri, values);
        }
    }

    /** Waits as a user would (the splash's 2 s), presses the screen's forward button if it stays. */
    static Activity follow(Activity shown, ShadowApplication shadowApp) throws Exception {
        // Up to six rounds; a screen that keeps accepting presses without starting another screen
        // is abandoned after the sixth.
        for (int press = 0; press < 6; press++) {
            // Advancing the main looper's clock by 2 s runs delayed posts such as the splash timer
            // before checking for a started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowApp.getNextStartedActivity();
            // getNextStartedActivity removes the intent from the queue. Only an explicit component
            // can be built here; it is created through resume and returned to start's loop.
            if (next != null && next.getComponent() != null) {
                System.out.println("-> " + shown.getClass().getSimpleName() + " starts " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                return Robolectric.buildActivity(type, next).setup().get();
            }
            if (next != null) {
                System.out.println("-> " + shown.getClass().getSimpleName() + " starts " + next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog may return a dialog from an earlier screen, so only a showing one
            // counts. Its contents are printed and the chain stops, since no one answers it.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog:");
                printViews(dialog.getWindow().getDecorView(), "     ");
                return null;
            }
            // The first of the two id names that exists on this screen is taken as its forward
            // button.
            View forward = find(shown, "continue_button", "on_boarding_next");
            if (forward == null || shown.isFinishing()) {
                System.out.println("-> " + shown.getClass().getSimpleName() + (shown.isFinishing() ? " finished" : " waits"));
                return null;
            }
            System.out.println("   press " + shown.getResources().getResourceEntryName(forward.getId()));
            forward.performClick();
            // The screen is reprinted after the press to show what changed. The next round then
            // idles and looks for an activity the press started.
            if (!shown.isFinishing()) {
                print(shown);
            }
        }
        return null;
    }

    static View find(Activity activity, String... names) {
        for (String name : names) {
            // getIdentifier returns 0 for an unknown name, and that case is mapped to null instead
            // of being looked up.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static void print(Activity activity) {
        // Idling first lets posted layout and updates land, so the printed tree matches what the
        // screen would show.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[" + activity.getClass().getName() + "]");
        printViews(activity.getWindow().getDecorView(), "   ");
    }

    static void printViews(View view, String indent) {
        // Skips a hidden view, or a laid-out view (width > 0) with no on-screen area, together
        // with its whole subtree. A view not yet laid out is still printed.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String name = null;
        // Ids whose top byte is zero are not resource ids, so no entry name is looked up for them;
        // the catch covers ids that still fail the lookup.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 != 0) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = null;
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // && binds tighter than ||. A line is printed for a named view other than the window's
        // root containers, or for any non-empty text. For example, an unnamed TextView showing
        // "Work" prints as TextView "Work". Children are visited either way.
        if (name != null && !name.startsWith("action_bar_root") && !name.equals("content") || text != null && text.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + (name != null ? " #" + name : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Indent grows by one space per level of depth.
                printViews(group.getChildAt(i), indent + " ");
            }
        }
    }
}
