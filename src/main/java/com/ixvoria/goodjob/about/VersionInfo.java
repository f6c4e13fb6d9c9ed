/*
 * Caches the app's version name, version code and build time in static fields. A getter calls
 * readAll when it finds its own field still at its initial value, and readAll fills the fields
 * from the PackageManager and from the installed APK. The build time is the time stamp of the
 * classes.dex entry, and an expiration time is that value plus a fixed number of days.
 */
package com.ixvoria.goodjob.about;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvoria.goodjob.calendar.TimeCursor;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VersionInfo {
    private static final long EXPIRATION_DAYS = 60;

    private static int sRevisionNumber = 0;
    private static long sBuildDate = 0;
    private static String sVersionName = null;
    private static long sExpirationDate = 0;
    private final static String sUnknown = "Unknown";

    public static String getVersionName(Context c) {
        if (VersionInfo.sVersionName == null) {
            VersionInfo.readAll(c);
        }
        return sVersionName;
    }

    public static String getRevisionNumber(Context c) {
        // A version code of 0, whether unset or actually read as 0, makes every call run readAll
        // again.
        if (VersionInfo.sRevisionNumber == 0) {
            VersionInfo.readAll(c);
        }
        return "" + sRevisionNumber;
    }

    public static String getBuildDateTime(Context c) {
        // If the APK entry could not be read, the field stays 0, so readAll runs on each call and
        // a time of 0 is formatted.
        if (VersionInfo.sBuildDate == 0) {
            VersionInfo.readAll(c);
        }
        return TimeCursor.getLongDate(sBuildDate) + " " + TimeCursor.getAdaptativeTime(sBuildDate, c);
    }

    /**
     * Returns 0 until readAll has run once, because only readAll assigns this field.
     */
    public static long getExpirationDate() {
        return sExpirationDate;
    }

    private static void readAll(Context c) {
        // These defaults are set before the lookup, so a missing package yields "Unknown" and 0
        // instead of values from an earlier read.
        VersionInfo.sVersionName = sUnknown;
        VersionInfo.sRevisionNumber = 0;
        final PackageManager pm = c.getPackageManager();
        try {
            final String packageName = c.getPackageName();
            final PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            VersionInfo.sVersionName = pInfo.versionName;
            VersionInfo.sRevisionNumber = pInfo.versionCode;
            try {
                // The build date is taken from the timestamp of classes.dex inside the APK
                final ApplicationInfo appInfo = c.getPackageManager().getApplicationInfo(packageName, 0);
                // Any failure in opening the APK or finding the entry, including a null entry, is
                // swallowed by the inner catch and leaves the build date unchanged.
                final ZipFile zf = new ZipFile(appInfo.sourceDir);
                final ZipEntry ze = zf.getEntry("classes.dex");
                VersionInfo.sBuildDate = ze.getTime();
                zf.close();
            } catch (final Exception e1) {
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This runs even when the lookups failed, so with no build date the expiration is 60 days
        // after time 0.
        VersionInfo.sExpirationDate = VersionInfo.sBuildDate + EXPIRATION_DAYS * TimeCursor.MILLISECONDS_PER_DAY;
    }

    /**
     * Returns null, which makes AboutActivity hide its expiration line; the numeric expiration is
     * exposed only through the overload that takes no arguments.
     */
    static String getExpirationDate(Context c) {
        return null;
    }

}
