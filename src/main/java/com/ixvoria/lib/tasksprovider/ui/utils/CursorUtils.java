/*
 * Counts rows that match a selection by querying with a COUNT(*) projection and reading the first
 * column of the first row; the helper always closes the cursor it is given.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class CursorUtils {
	
	public static String[] COUNT_PROJECTION = {"COUNT(*) AS count" };
	
	public static int count(ContentResolver contentResolver, Uri uri, String where, String[] selectionArgs) {
		// Any exception is printed and 0 is returned, so a failed query looks the same as zero
		// matches.
		try {
			return getCountProjectionResultAndClose(contentResolver.query(uri, COUNT_PROJECTION, 
			        where, selectionArgs, null));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int getCountProjectionResultAndClose(Cursor cursor) {
		int count = 0;
		try {
			// A null or empty cursor leaves count at 0.
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

}
