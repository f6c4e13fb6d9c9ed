/*
 * Counts calendar provider rows whose VISIBLE column is above zero, passing the query and the
 * counting to CursorUtils.count.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.content.ContentResolver;

public class CalendarUtils {
	
	public static int countVisibleCalendars(ContentResolver cr) {
		// Query visible calendars
		return CursorUtils.count(
				cr, 
				android.provider.CalendarContract.Calendars.CONTENT_URI, 
				android.provider.CalendarContract.Calendars.VISIBLE + " > 0", null);
	}

}
