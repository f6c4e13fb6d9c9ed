package android.support.v4.media.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.ixvoria.zime.R;
import com.ixvoria.zime.SplashActivity;

import java.text.Normalizer;
import java.util.Vector;

import app.calendar.ui.DialogClickListener;
import calendar.AccountInfo;
import calendar.CalendarEvent2;
import calendar.CalendarInfo;
import calendar.CalendarRequestManager;
import ui.OnboardingCallback;

/**
 * Static helpers shared by the start chain, the timeline and the notifications.
 */
public class a_2 {

    /**
     * The gate before the main screen: answers true at once when a calendar can take events,
     * else asks the user to add an account (answer false after opening the account settings) or
     * to quit (answer false).
     */
    public static void j(Activity activity, OnboardingCallback callback) {
        Vector calendars = CalendarRequestManager.loadCalendars(activity);
        for (int i = 0; i < calendars.size(); i++) {
            if (((CalendarInfo) calendars.get(i)).accessLevel >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) {
                callback.onAnswered(true);
                return;
            }
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.gate_no_calendar)
                .setPositiveButton(R.string.gate_add_account, new DialogClickListener(activity, 1, callback))
                .setNegativeButton(R.string.gate_quit, new app.completion.DialogClickListener(1, callback))
                .setCancelable(false)
                .show();
    }

    /**
     * Records this launch: stores the running version code as "last_revision_launched", the value
     * the splash screen compares with the revision that needs the onboarding.
     */
    public static void l0(Activity activity) {
        long revision;
        try {
            revision = PackageInfoCompat.getLongVersionCode(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putLong("last_revision_launched", revision);
        editor.apply();
    }

    /** The intent that opens the app. */
    public static Intent z(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    /** Resolves a theme attribute; null when the theme does not set it. */
    public static TypedValue m0(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value;
        }
        return null;
    }

    /** Lower case without combining marks (NFD, then \p{M} removed), so "Zoë" gives "zoe". */
    public static String i0(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /** The primary calendar, or null when there is none (or no calendar permission). */
    public static AccountInfo r0(Context context) {
        Vector calendars = CalendarRequestManager.loadCalendars(context);
        for (int i = 0; i < calendars.size(); i++) {
            CalendarInfo calendar = (CalendarInfo) calendars.get(i);
            if (calendar.isPrimary(context)) {
                return calendar;
            }
        }
        return null;
    }

    /**
     * Hides the soft keyboard of the activity the context stands for, before an editor opens (the
     * editor shows it again when it needs it). Without a focused view nothing is hidden.
     */
    public static void A0(Context context) {
        View view = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The colour an event is drawn with on the timeline, its edit colour when selected. */
    public static int N(Context context, CalendarEvent2 event, boolean selected) {
        return event.colorIndex(selected);
    }
}
