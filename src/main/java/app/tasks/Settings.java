/*
 * Reads single long settings from the provider's settings table through a per-key URI.
 */
package app.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public abstract class Settings {

    public static final Uri contentUri = Uri.parse("content://com.ixvoria.tasks/settings");

    /**
     * Returns the value column only when exactly one row comes back; no cursor, zero rows or
     * several rows give null, and the cursor is closed even on the early return.
     */
    public static Long getSettingLong(ContentResolver cr, String key) {
        Cursor cursor = cr.query(settingUri(key), null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndex("value"));
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    public static Uri settingUri(String key) {
        // For example, key "foo" gives contentUri + "/foo/long".
        return Uri.parse(Settings.contentUri.toString() + "/" + key + "/long");
    }
}
