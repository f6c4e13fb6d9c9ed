/*
 * Groups Android permission names by feature and checks whether a context holds every permission
 * in a given group. The static initializer joins three of the groups into one array but keeps no
 * reference to the result.
 */
package app.permission;

import app.jobs.ColorResources;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

public abstract class PermissionUtil {

    public static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };
    public static final String[] CONTACTS_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
    };
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] NOTIFICATION_PERMISSIONS = {
            Manifest.permission.POST_NOTIFICATIONS
    };

    static {
        // Concatenates the prompted permission groups; the result is not kept
        String[][] groups = {CALENDAR_PERMISSIONS, CONTACTS_PERMISSIONS, STORAGE_PERMISSIONS};
        int total = 0;
        for (int i = 0; i < groups.length; i++) {
            total += groups[i].length;
        }
        // Arrays.copyOf takes the first group and pads it to the total length, so only the later
        // groups need copying in after it; with groups of 2, 1 and 1 the array has length 4 and
        // the later groups land at offsets 2 and 3.
        String[] all = Arrays.copyOf(groups[0], total);
        int offset = groups[0].length;
        for (int i = 1; i < groups.length; i++) {
            String[] group = groups[i];
            System.arraycopy(group, 0, all, offset, group.length);
            offset += group.length;
        }
    }

    /**
     * Checks each permission through ColorResources and returns false at the first one not
     * granted; an empty array yields true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            int check = ColorResources.checkSelfPermission(context, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
