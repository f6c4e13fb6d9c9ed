/*
 * Preference screen with two help actions: sending feedback by e-mail and sending device logs.
 * Clicks on those two preferences are matched by key and routed to sendFeedback or sendLogs. Each
 * builds an Intent whose text begins with getApplicationInfo's summary of app version, Android
 * build, device and installed plugins; the log path asks for the fuller summary. Any exception
 * from starting either activity is caught and ignored.
 */
package com.ixvoria.goodjob.prefs;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixvoria.lib.tasksprovider.ui.utils.Constants;
import com.ixvoria.logcollector.SendLogActivity;
import com.ixvoria.zime.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DontLikeZimeFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_dont_like_zime);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Keys are compared with string resources, so each preference key in the XML has to equal
        // the text of those resources; returning true marks the click as handled.
        if (preference.getKey().equals(getString(R.string.setting_send_feedback_title))) {
            sendFeedback();
            return true;
        } else if (preference.getKey().equals(getString(R.string.setting_send_logs_title))) {
            sendLogs();
            return true;
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

    private void sendFeedback() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
                + getString(R.string.send_feedback_email)));

        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback_subject));
        i.putExtra(Intent.EXTRA_TEXT,
                getApplicationInfo(false) + "\n\n" + getString(R.string.send_feedback_msg));
        try {
            startActivity(Intent.createChooser(i, getString(R.string.send_feedback_choose_client)));
        } catch (Exception ex) {
        }
    }

    private void sendLogs() {
        Intent i = new Intent(getActivity(), SendLogActivity.class);

        // Extras give the log activity its format, recipient, subject and message text.
        i.putExtra("com.xtralogic.logcollector.intent.extra.FORMAT", "time");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.send_logs_email) });
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_logs_subject));

        i.putExtra(Intent.EXTRA_TEXT,
                getApplicationInfo(true) + "\n\n" + getString(R.string.send_logs_msg));

        try {
            startActivity(i);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the summary in order: app line, optional build time, Android and device lines, then
     * one line per installed plugin. With fullInfo it also adds the build time and extra build
     * fields (codename, incremental, device, product, hardware). If the package lookup fails, the
     * app line stays empty and the text begins with a newline.
     */
    private String getApplicationInfo(boolean fullInfo) {
        String info = "";
        PackageManager pm = getActivity().getPackageManager();

        try {
            String pkgName = getActivity().getApplication().getPackageName();
            PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);

            info = String.format(Locale.getDefault(), "ZenDay %s build %d",
                    pInfo.versionName, pInfo.versionCode);

            if (fullInfo) {
                ApplicationInfo ai;
                try {
                    ai = getActivity().getPackageManager().getApplicationInfo(pkgName, 0);
                    ZipFile zf = new ZipFile(ai.sourceDir);
                    ZipEntry ze = zf.getEntry("classes.dex");
                    // The time stored for the classes.dex entry inside the installed APK is used
                    // as the build time, formatted with the default date-time format; any
                    // exception here leaves the line without a date.
                    long time = ze.getTime();
                    String dateTime = SimpleDateFormat.getInstance().format((new Date(time)));
                    info = String.format("%s - %s", info, dateTime);
                    zf.close();
                } catch (Exception e) {
                    // No op.
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (fullInfo) {
            info += "\nAndroid " + Build.VERSION.RELEASE + " SDK " + Build.VERSION.SDK_INT
                    + " (" + Build.VERSION.CODENAME + " | " + Build.VERSION.INCREMENTAL + ")";
            info += "\n" + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + " | "
                    + Build.PRODUCT + " | " + Build.HARDWARE + ")";
        } else {
            info += "\nAndroid " + Build.VERSION.RELEASE + " SDK " + Build.VERSION.SDK_INT;
            info += "\n" + Build.MANUFACTURER + " " + Build.MODEL;
        }

        // Each plugin line appears only when getPluginInfo finds that package installed.
        String gtasksInfo = getPluginInfo(Constants.GTASKS_ADAPTER_PACKAGE_NAME);
        if (gtasksInfo != null) {
            info += "\nGoogle Tasks for ZenDay " + gtasksInfo;
        }

        String eztasksInfo = getPluginInfo(Constants.EZ_WORKFLOW_ADAPTER_PACKAGE_NAME);
        if (eztasksInfo != null) {
            info += "\nEZ Workflow for ZenDay " + eztasksInfo;

        }

        return info;
    }

    /**
     * Returns "versionName versionCode" for an installed package, or null when the package manager
     * does not know it.
     */
    private String getPluginInfo(String packageName) {
        String info = null;
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            info = pInfo.versionName + " " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        return info;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells the framework not to save any change reported to this listener.
        return false;
    }
}
