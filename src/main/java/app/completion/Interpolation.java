package app.completion;

import com.ixvoria.R;

/**
 * Small helpers shared by the editors, the widgets and the day view: linear blends, string joins
 * and the names and resources of the action types (1 none, 2 phone call, 3 video call, 4 email,
 * 5 text, 6 chat, 7 meet).
 */
public final class Interpolation {
    static final String[] TYPE_NAMES = { "TYPE_NONE", "TYPE_PHONE_CALL", "TYPE_VIDEO_CALL", "TYPE_EMAIL",
            "TYPE_TEXT", "TYPE_CHAT", "TYPE_MEET" };
    static final String[] APP_NAMES = { "APP_DEFAULT", "APP_SKYPE", "APP_HANGOUTS" };
    static final String[] KEYS = { "none", "phone_call", "video_call", "email", "text", "chat", "meet" };

    /** (a - b) * t + c: with c = b, the blend from b (t = 0) to a (t = 1). */
    public static float lerp(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }

    public static String join(String a, Object b) {
        return a + b;
    }

    /** The stored name of an action type, e.g. 2 gives "TYPE_PHONE_CALL". */
    public static String typeName(int type) {
        return TYPE_NAMES[type - 1];
    }

    /** The stored name of an action's app (1..3). */
    public static String appName(int app) {
        return APP_NAMES[app - 1];
    }

    /** The key of an action type, e.g. 1 gives "none". */
    public static String keyFor(int type) {
        return KEYS[type - 1];
    }

    /** The suggestion titles of an action type. */
    public static int getStringArrayId(int type) {
        switch (type) {
            case 1: return R.array.suggestions_none;
            case 2: return R.array.suggestions_phone_call;
            case 3: return R.array.suggestions_video_call;
            case 4: return R.array.suggestions_email;
            case 5: return R.array.suggestions_text;
            case 6: return R.array.suggestions_chat;
            case 7: return R.array.suggestions_meet;
            default: return 0;
        }
    }

    /**
     * The completion mode (MultiCompleteEditText.configure) of a field for an item of action
     * type: contacts with their phone numbers (2) for phone call and text, with their emails (3)
     * for email, with their postal addresses (4) for meet, else contact names alone (1).
     */
    public static int completionModeFor(int type) {
        switch (type) {
            case 2:
            case 5:
                return 2;
            case 4:
                return 3;
            case 7:
                return 4;
            default:
                return 1;
        }
    }

    /** The icon of an action type. */
    public static int iconFor(int type) {
        switch (type) {
            case 2: return R.drawable.ic_action_type_phone_call;
            case 3: return R.drawable.ic_action_type_video_call;
            case 4: return R.drawable.ic_action_type_email;
            case 5: return R.drawable.ic_action_type_text;
            case 6: return R.drawable.ic_action_type_chat;
            case 7: return R.drawable.ic_action_type_meet;
            default: return R.drawable.ic_action_type_none;
        }
    }

    /**
     * The mood (1..6) of a picker row, kept in the low three bits of the item's flags; any other
     * value there counts as 1, no mood.
     */
    public static int getMood(int flags) {
        int mood = flags & 7;
        return mood >= 1 && mood <= 6 ? mood : 1;
    }

    /**
     * The debriefing status a task gets from the bubble's decline dialog: 2 (late) once a reason
     * (its index in the dialog) is picked, 0 (none) without one.
     */
    public static int completionFor(int choice) {
        return choice < 0 ? 0 : 2;
    }

    /** A widget's list mode: "PAST" gives 1, anything else (e.g. "FUTURE") 2. */
    public static int modeOf(String mode) {
        return "PAST".equals(mode) ? 1 : 2;
    }

    /** The day columns the month view shows: 7 in month mode (1), 3 in day mode (2). */
    public static int getSpan(int viewMode) {
        return viewMode == 1 ? 7 : 3;
    }
}
