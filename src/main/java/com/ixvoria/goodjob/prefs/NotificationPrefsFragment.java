/*
 * Loads the notification settings screen from XML and offers static getters for each notification
 * switch. The screen and the getters share the default shared preferences through the key
 * constants below.
 */
package com.ixvoria.goodjob.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixvoria.goodjob.edit.PopupPremiumFeature;
import com.ixvoria.zime.R;

public class NotificationPrefsFragment extends PreferenceFragment {

    //Constants
    private static final String NOTIFICATION = "notification_enabled";
    /**
     * Keys of the individual switches, read by the static getters.
     */
    private static final String SOUND = "notification_sound";
    private static final String VIBRATION = "notification_vibration";
    private static final String LIGHT = "notification_lights";
    private static final String TASKS = "notification_tasks";
    private static final String COACH = "notification_coach";

    private boolean mPremium;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPremium = true;
        addPreferencesFromResource(R.xml.prefs_notification);

        // Without premium, the notification preference is forced
        if (!mPremium) {
            forceDisableAll();
        }
        // Runs after the preferences load and sets the hosting activity's title to the
        // notification label.
        getActivity().setTitle(R.string.notification);
    }

    /**
     * Each getter falls back to true, so a switch whose key was never written reads as enabled.
     */
    public static boolean isNotificationEnabled(Context context) {
        return Prefs.getPrefs(context).getBoolean(NOTIFICATION, true);
    }

    public static boolean isVibrationEnabled(Context context) {
        return Prefs.getPrefs(context).getBoolean(VIBRATION, true);
    }

    public static boolean isSoundEnabled(Context context) {
        return Prefs.getPrefs(context).getBoolean(SOUND, true);
    }

    public static boolean isLightEnabled(Context context) {
        return Prefs.getPrefs(context).getBoolean(LIGHT, true);
    }

    public static boolean isTasksEnabled(Context context) {
        return Prefs.getPrefs(context).getBoolean(TASKS, true);
    }

    public static boolean isCoachEnabled(Context context) {
        return Prefs.getPrefs(context).getBoolean(COACH, true);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {

            if (!mPremium) {
                if (preference.getKey().equals(NOTIFICATION)) {
                    forceDisableAll();
                    PopupPremiumFeature popup = new PopupPremiumFeature(getActivity());
                    popup.setTitleResId(R.string.popup_premium_notification_title);
                    popup.setDescriptionResId(R.string.popup_premium_notification);
                    popup.setImageResId(R.drawable.premium_notification_small);
                    popup.show();
                }
            }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void forceDisableAll() {
        CheckBoxPreference notificationPref =  (CheckBoxPreference)findPreference(NOTIFICATION);

        notificationPref.setChecked(false);

        SharedPreferences.Editor editor = Prefs.getPrefs(getActivity()).edit();
        editor.putBoolean(NOTIFICATION, true);
        editor.commit();
    }
}
