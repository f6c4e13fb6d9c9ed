/*
 * Store-selection flags fixed in code; getStoreName checks them in order and returns the display
 * string of the first store whose flag is true.
 */
package com.ixvoria.lib.tasksprovider.ui.target;

import android.content.Context;

import com.ixvoria.lib.tasksprovider.ui.R;

public class BuildTarget {
	public static boolean isGooglePlayStore() {
		return true;
	}

	public static boolean isSamsungApps() {
		return false;
	}

	public static boolean isAmazonStore() {
		return false;
	}

	public static String getStoreName(Context context) {
        if (isGooglePlayStore()) {
            return context.getString(R.string.google_play);
        }
        if (isSamsungApps()) {
            return context.getString(R.string.samsung_apps);
        }
        if (isAmazonStore()) {
            return context.getString(R.string.amazon_store);
        }
        // Reached only when every flag is false; it falls back to the same resource string as the
        // first branch.
        return context.getString(R.string.google_play);
	}
}
