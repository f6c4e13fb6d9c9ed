/*
 * Central access to the app's default shared preferences, with typed getters and setters for
 * launch state, tutorials, overlays, info bubbles, edit hints, version tracking, premium donation
 * and news flags. The default calendar is not kept here but delegated to Config. Writes use
 * commit, which saves synchronously before returning. Enum constant names serve directly as keys
 * for overlays, info bubbles and edit hints, and resetTutorials restores all three groups
 * together. Conditional preferences pack a required state and a value into one string, so a value
 * is returned only while that state still matches.
 */
package com.ixvoria.goodjob.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.ixvoria.goodjob.about.VersionInfo;
import com.ixvoria.goodjob.tasksprovider.Config;

/**
 * Class that holds all the different configuration that should be saved.
 *
 */
public class Prefs {

    public static final String DBG_ALLOW_RUN_WITHOUT_CALENDAR = "dbg_allow_run_without_calendar";

    public static final String ADVICE_TASKS_FOR_WEEK = "Adv_TasksForWeek";
    public static final String ADVICE_TASKS_FOR_DAY = "Adv_TasksForDay";
    public static final String ADVICE_MEETINGS_IN_WEEK = "Adv_MeetingsInWeek";

    // Preference key for the busy calendars
    static final String CALENDARS_BUSY_ACTION = "calendars_busy_action";

    // Preference key for each visible calendars.
    static final String CALENDARS_VISIBLE_ACTION = "calendars_visible_action";

    // Default calendar
    static final String CALENDAR_DEFAULT = "calendar_default";

    private static final String LAST_REVISION_LAUNCHED = "last_revision_launched";

    // Has the fake tasks already been created
    private static final String FAKE_TASKS_CREATED = "fake_tasks_created";

    // Flag used when tutorial overlay has been seen
    private static final String TUTORIALS_SEEN = "tutorials_seen";
    private static final String DISPLAY_WELCOME_SCREEN = "display_welcome_screen";
    // Flag set when the intro tutorial (IntroActivity) has been left
    private static final String INTRO_TUTO_DONE = "intro_tuto_done";

    // If the premium donation option has been activated
    private static final String PREMIUM_DONATION_ACTIVATED = "premium_donation_activated";

    //Flags used for notification to keep track of which news have been read
    private static final String NEWS_NEVER_READ = "news_never_read";

    // Version number
    private static final String VERSION_NUMBER = "version_number";

    /**
     * Overlay enum
     */
    public enum Overlay {
        MAIN_SCREEN,
        CREATE_TASK,
        PRIORITY_VIEW,
        DEBRIEFING
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Long getDefaultCalendar(Context context) {
        return Config.getDefaultCalendar(context);
    }

    public static void setDefaultCalendar(Context context, Long calendar) {
        Config.setDefaultCalendar(context, calendar);
    }

    /**
     * Return true if it is the first time the application is launched
     */
    public static boolean isFirstLaunch(Context context) {
        // A stored revision of 0 and no stored revision both count as a first launch, so
        // forceRevisionNumber(context, 0) makes the next check report a first launch again.
        return getPrefs(context).getLong(LAST_REVISION_LAUNCHED, 0) == 0;
    }

    /**
     * Update the current revision number
     */
    public static void updateRevisionNumber(Context context) {
        // The revision text must parse as a long; otherwise parseLong throws and nothing is
        // written.
        long revisionNumber = Long.parseLong(VersionInfo.getRevisionNumber(context));

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(LAST_REVISION_LAUNCHED, revisionNumber);
        editor.commit();
    }

    /**
     * Update an existing revision number.
     */
    public static void forceRevisionNumber(Context context, long revisionNumber) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(LAST_REVISION_LAUNCHED, revisionNumber);
        editor.commit();
    }

    public static void setTutorialsSeen(Context context, boolean tutorialsSeen) {
        setBooleanInPrefs(context, TUTORIALS_SEEN, tutorialsSeen);
    }

    public static boolean tutorialsSeen(Context context) {
        return getBooleanFromPrefs(context, TUTORIALS_SEEN, false);
    }

    public static void setIntroTutoDone(Context context, boolean done) {
        setBooleanInPrefs(context, INTRO_TUTO_DONE, done);
    }

    public static boolean displayWelcomeScreen(Context context) {
        // The counter starts at 0 and each setDisplayWelcomeScreen call adds one, so this returns
        // true for 0, 1 and 2 and false from the third call on.
        return getIntFromPrefs(context, DISPLAY_WELCOME_SCREEN, 0) < 3;
    }

    public static void setDisplayWelcomeScreen(Context context) {
        int i = getIntFromPrefs(context, DISPLAY_WELCOME_SCREEN, 0);
        setIntInPrefs(context, DISPLAY_WELCOME_SCREEN, ++i);
    }

    /**
     * Store whether the overlay of the given screen has been displayed.
     * The overlay name is used as the preference key.
     */
    public static void setOverlayDisplayed(Context context, Overlay overlay, boolean displayed) {
        // Overlay, InfoBubble and EditMoreInfo all use name() as a key in the same store, so their
        // constants must not share a name with each other or with the string keys above.
        setBooleanInPrefs(context, overlay.name(), displayed);
    }


    /**
     * Reset all screens not seens for the overlay
     */
    private static void resetAllOverlays(Context context) {
        // Overlays go back to false, the same value an unset key reads as through
        // setOverlayDisplayed's boolean store.
        for (Overlay overlay : Overlay.values()) {
            setOverlayDisplayed(context, overlay, false);
        }
    }

    public static boolean fakeTasksAlreadyCreated(Context context) {
        return getBooleanFromPrefs(context, FAKE_TASKS_CREATED, false);
    }

    public static void setFakeTasksAlreadyCreated(Context context, boolean created) {
        setBooleanInPrefs(context, FAKE_TASKS_CREATED, created);
    }


    /**
     * Enum of all cards handling an info bubble
     *
     */
    public enum InfoBubble {
        CARD_PLAN_INFO_BUBBLE,
        CARD_DEBRIEF_INFO_BUBBLE,
        CARD_VIEW_INFO_BUBBLE,
        CARD_EDIT_INFO_BUBBLE,
        CARD_PRIORITIES_INFO_BUBBLE
    }

    /**
     * Return the stored display flag of the info bubble (true by default)
     */
    public static boolean getCardBubbleDisplayed(Context context, InfoBubble bubble) {
        // Defaults to true, so a bubble reads as displayed until false is stored for it.
        return getPrefs(context).getBoolean(bubble.name(), true);
    }

    /**
     * Update the display flag of the info bubble
     */
    public static void setCardBubbleDisplayed(Context context, InfoBubble bubble, boolean displayed) {
        setBooleanInPrefs(context, bubble.name(), displayed);
    }

    /**
     * Reset all info bubbles
     */
    private static void resetAllCardBubbles(Context context) {
        for (InfoBubble bubble : InfoBubble.values()) {
            setCardBubbleDisplayed(context, bubble, true);
        }
    }

    public enum EditMoreInfo {
        INFO_ACTION,
        INFO_BEGIN,
        INFO_DEAD,
        INFO_FIXED,
        INFO_TASKLIST,
        INFO_REPEAT,
        INFO_FREQUENCY,
        INFO_BASED_ON,
        INFO_SCHEDULE
    }

    public static boolean getEditMoreInfoVisible(Context context, EditMoreInfo info) {
        // Edit hints also default to visible when never stored.
        return getBooleanFromPrefs(context, info.name(), true);
    }

    public static void setEditMoreInfoVisible(Context context, EditMoreInfo info, boolean visible) {
        setBooleanInPrefs(context, info.name(), visible);
    }

    private static void resetAllEditMoreInfo(Context context) {
        for (EditMoreInfo info : EditMoreInfo.values()) {
            setEditMoreInfoVisible(context, info, true);
        }
    }

    /**
     * Reset the Tutorial overlays, info bubbles and edit info visibility.
     */
    static void resetTutorials(Context context) {
        // Each group returns to its unset value: overlays false, bubbles and edit hints true.
        resetAllOverlays(context);
        resetAllCardBubbles(context);
        resetAllEditMoreInfo(context);
    }

    private static void setIntInPrefs(Context context, String prefsKey, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(prefsKey, value);
        editor.commit();
    }

    private static int getIntFromPrefs(Context context, String prefsKey, int defaultValue) {
        return getPrefs(context).getInt(prefsKey, defaultValue);
    }

    private static void setBooleanInPrefs(Context context, String prefsKey, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(prefsKey, value);
        editor.commit();
    }

    private static boolean getBooleanFromPrefs(Context context, String prefsKey, boolean defaultValue) {
        return getPrefs(context).getBoolean(prefsKey, defaultValue);
    }

    /**
     * Reports whether the installed versionName differs from the one stored by the previous call,
     * and stores the current one as a side effect. Example: stored A and installed B give true and
     * store B, so an immediate second call gives false. On a fresh install the stored value is
     * "undefined", so the first call returns true.
     */
    public static boolean isNewVersion(Context context) {
        String currentVersionNumber;
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            currentVersionNumber = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            currentVersionNumber = "NotFound";
        }

        SharedPreferences prefs = getPrefs(context);
        // Read before registerNewVersion overwrites it; reversing the order would make every call
        // return false.
        String versionNumber = prefs.getString(VERSION_NUMBER, "undefined");

        // When the package lookup fails nothing is stored, and because "NotFound" is never saved
        // the method returns true.
        if (!currentVersionNumber.equals("NotFound")) {
            registerNewVersion(context, currentVersionNumber);
        }

        return !currentVersionNumber.equals(versionNumber);
    }

    private static void registerNewVersion(Context context, String versionNumber) {
        SharedPreferences sharedPref = getPrefs(context);
        sharedPref.edit().putString(VERSION_NUMBER, versionNumber).commit();
    }

    /**
     * Stores "requiredState,value" under the key; e.g. state 42 and value 7 give "42,7".
     */
    public static void writeConditionalPref(Context context, String key, String requiredState, String value) {
        String str = String.format("%s,%s", requiredState, value);
        getPrefs(context).edit().putString(key, str).commit();
    }

    public static void writeConditionalLongPref(Context context, String key, long requiredState, long value) {
        writeConditionalPref(context, key, String.valueOf(requiredState), String.valueOf(value));
    }

    public static String readConditionalPref(Context context, String key, String requiredState) {
        SharedPreferences prefs = getPrefs(context);

        String str = prefs.getString(key, null);
        if (str==null || str.isEmpty()) {
            return null;
        }

        // A limit of 2 splits only at the first comma, so the value may contain commas but the
        // required state must not. Example: "42,7" read with state 42 yields "7"; with state 43,
        // or a string without a comma, it yields null.
        String[] parts = str.split(",", 2);
        if (parts.length <= 1 || !parts[0].equals(requiredState))  {
            return null;
        }

        return parts[1];
    }

    public static Long readConditionalLongPref(Context context, String key, long requiredState) {
        String str = readConditionalPref(context, key, String.valueOf(requiredState));

        // Long.valueOf throws NumberFormatException if the stored value part is not a number.
        return (str!=null) ? Long.valueOf(str) : null;
    }

    public static void updatePremiumDonation(Context context, boolean activated) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PREMIUM_DONATION_ACTIVATED, activated);
        editor.commit();
    }

    public static boolean getPremiumDonation(Context context) {
        return getPrefs(context).getBoolean(PREMIUM_DONATION_ACTIVATED, false);
    }

    //Notification system

    public static boolean newsNeverRead(Context context) {
        // Defaults to true, so news counts as unread until setNewsRead stores false.
        return getPrefs(context).getBoolean(NEWS_NEVER_READ, true);
    }

    public static void setNewsRead(Context context) {
        getPrefs(context).edit().putBoolean(NEWS_NEVER_READ, false).commit();
    }
}
