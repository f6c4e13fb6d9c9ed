package com.ixvoria.zime.googlecalendar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns a Google Calendar web "add event" link (action=TEMPLATE, text, dates=start/end, details,
 * location) into the calendar's insert intent.
 */
public class ZimeGoogleCalendar {

	/** Null when the link holds no event template or its dates can't be read. */
	public static Intent getCalendarIntentFromUri(Uri uri, Context context) {
		if (!"TEMPLATE".equals(uri.getQueryParameter("action"))) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		String dates = uri.getQueryParameter("dates");
		if (dates != null) {
			String[] startEnd = dates.split("/");
			try {
				boolean allDay = (startEnd[0].length() == 8);
				intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(startEnd[0]));
				if (startEnd.length > 1) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(startEnd[1]));
				}
			} catch (DateException e) {
				return null;
			}
		}
		putIfSet(intent, CalendarContract.Events.TITLE, uri.getQueryParameter("text"));
		putIfSet(intent, CalendarContract.Events.DESCRIPTION, uri.getQueryParameter("details"));
		putIfSet(intent, CalendarContract.Events.EVENT_LOCATION, uri.getQueryParameter("location"));
		return intent;
	}

	private static void putIfSet(Intent intent, String key, String value) {
		if (value != null) {
			intent.putExtra(key, value);
		}
	}

	/**
	 * Dates as the links write them: 20131208 (a day), 20131208T103000 (local time) or
	 * 20131208T103000Z (UTC).
	 */
	static long parseDate(String text) throws DateException {
		String pattern;
		boolean utc = text.endsWith("Z");
		if (text.length() == 8) {
			pattern = "yyyyMMdd";
			utc = true;		// all-day events are stored at UTC midnight
		} else if (text.length() == 15 || (utc && text.length() == 16)) {
			pattern = "yyyyMMdd'T'HHmmss";
		} else {
			throw new DateException("Bad date: " + text);
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		if (utc) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		try {
			Date date = format.parse(utc && text.length() == 16 ? text.substring(0, 15) : text);
			return date.getTime();
		} catch (ParseException e) {
			throw new DateException("Bad date: " + text);
		}
	}
}
