/*
 * Static wrappers that pass colour lookups and runtime permission checks and requests straight to
 * the AndroidX ContextCompat and ActivityCompat helpers, so callers make one call on every API
 * level.
 */
package app.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Version-safe access to colours and runtime permissions, through ContextCompat and
 * ActivityCompat.
 */
public abstract class ColorResources {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as ContextCompat does.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    /**
     * The user's answer arrives later in the activity's onRequestPermissionsResult with the same
     * requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
