/*
 * Checks whether two dates lie within millis of each other, bounds included.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import java.util.Date;

public class DateUtils {

	public static boolean dateNear(Date date1, Date date2, long millis) {
		return Math.abs(date1.getTime() - date2.getTime()) <= millis;
	}

}
