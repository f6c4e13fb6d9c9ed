/*
 * Lazily reads the app's package name, version name, version code and APK build time into static
 * caches on the first getter call, then derives an expiration time for beta builds. Each getter
 * checks its own sentinel value (null or -1) and calls readAll, which refills all the fields at
 * once. isExpired compares the derived expiration with the current clock and treats 0 as never
 * expiring.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppVersionInfo {

	private static String sVersionName;
	private static String sPackageName;
	private static int sRevisionNumber = -1;
	private static long sExpirationDate = -1;
	private static long sBuildDate;
	private static final long EXPIRATION_DAYS = 60;

	private static String sUnknown = "Unknown";

	public static String getVersionName(Context context) {
		if (sVersionName == null) {
			readAll(context);
		}
		return sVersionName;
	}

	public static String getPackageName(Context context) {
		if (sPackageName == null) {
			readAll(context);
		}
		return sPackageName;
	}

	public static int getRevisionNumber(Context context) {
		if (sRevisionNumber == -1) {
			readAll(context);
		}
		return sRevisionNumber;
	}

	public static long getExpirationDate(Context context) {
		if (sExpirationDate == -1) {
			readAll(context);
		}
		return sExpirationDate;
	}

	private static void readAll(Context context) {
		sVersionName = sUnknown;
		sRevisionNumber = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo((sPackageName = context.getPackageName()), 0);
			sVersionName = info.versionName;
			sRevisionNumber = info.versionCode;
			
			// Change a "." just before the last character to "-"
			if (sVersionName != null && sVersionName.length() > 2) {
				// Example: "1.2.3" has length 5, so ix is 3, and the '.' at that index turns it
				// into "1.2-3".
				int ix = sVersionName.length() - 2;
				if (sVersionName.charAt(ix) == '.') {
					sVersionName = sVersionName.substring(0, ix) + "-" + sVersionName.substring(ix+1);
				}
			}
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(sPackageName, 0);
				// The modification time of classes.dex inside the APK serves as the build time; on
				// any failure sBuildDate keeps its previous value, which is 0 at first.
				ZipFile zf = new ZipFile(ai.sourceDir);		
				ZipEntry ze = zf.getEntry("classes.dex");		
				sBuildDate = ze.getTime();
				zf.close();
			} catch (Exception e) {}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Check if this package is beta testing
		if (sVersionName != null && sVersionName.endsWith("b")) {
			// Expiration = X days after build date (ze.getTime())
			sExpirationDate = sBuildDate + (EXPIRATION_DAYS * 24 * 60 * 60 * 1000);
		} else {
			// Not beta testing
			sExpirationDate = 0;
		}
	}

	/**
	 * A version name ending in b expires 60 days after the build time, which is 5,184,000,000 ms,
	 * computed in long arithmetic through EXPIRATION_DAYS; all other versions get 0 and never
	 * expire.
	 */
	public static boolean isExpired(Context context) {
		long expirationDate = getExpirationDate(context);
		return (expirationDate != 0 && System.currentTimeMillis() > expirationDate);
	}
}
