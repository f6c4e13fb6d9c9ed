/*
 * Chooses between newer and older platform calls by Build.VERSION.SDK_INT for building
 * notifications, setting view backgrounds and naming weekdays. Weekday methods take a Calendar day
 * constant, 1 for Sunday through 7 for Saturday. From API 17 they format names with
 * SimpleDateFormat, and below that with DateUtils.getDayOfWeekString.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.app.Notification;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CompatUtils {

	public static Notification notificationBuild(Notification.Builder builder) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return builder.build();
		} else {
			return builder.getNotification();
		}
	}

	static SimpleDateFormat dayOfWeekMediumStringFormat;
	static SimpleDateFormat dayOfWeekLongStringFormat;


	public static String getDayOfWeekLongString(int day) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return newGetDayOfWeekLongString(day);
		} else {
			return oldGetDayOfWeekLongString(day);
		}
	}

	public static String getDayOfWeekMediumString(int day) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return newGetDayOfWeekMediumString(day);
		} else {
			return oldGetDayOfWeekMediumString(day);
		}
	}

	public static String oldGetDayOfWeekMediumString(int day) {
		return android.text.format.DateUtils.getDayOfWeekString(day, android.text.format.DateUtils.LENGTH_MEDIUM);
	}

	public static String oldGetDayOfWeekLongString(int day) {
		return android.text.format.DateUtils.getDayOfWeekString(day, android.text.format.DateUtils.LENGTH_LONG);
	}

	public static String newGetDayOfWeekString(SimpleDateFormat dateFormat, int day) {
		// Starts from the current time and moves to the requested weekday within the same week, so
		// only the weekday matters; for Calendar.MONDAY, "EEEE" gives Monday in an English locale.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_WEEK, day);
		return dateFormat.format(new java.util.Date(calendar.getTimeInMillis()));
	}

	public static String newGetDayOfWeekString(String format, int day) {
		return newGetDayOfWeekString(new SimpleDateFormat(format, Locale.getDefault()), day);
	}

	public static String newGetDayOfWeekMediumString(int day) {
		// Builds a new SimpleDateFormat on every call, unlike the long form.
		return newGetDayOfWeekString("EEE", day);
	}

	public static String newGetDayOfWeekLongString(int day) {
		// Created once and then reused, so its locale is the default locale at the time of the
		// first call.
		if (dayOfWeekLongStringFormat == null) {
			dayOfWeekLongStringFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
		}
		return newGetDayOfWeekString(dayOfWeekLongStringFormat, day);
	}

	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
			view.setBackground(drawable);
			
		} else {

			view.setBackgroundDrawable(drawable);
			
		}
	}

}
