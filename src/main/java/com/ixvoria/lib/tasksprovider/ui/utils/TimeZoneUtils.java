/*
 * One shared GMT TimeZone held in a public, non-final static field.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import java.util.TimeZone;

public class TimeZoneUtils {

	public static TimeZone gmt = TimeZone.getTimeZone("GMT");

}
