package com.ixvoria.lib.tasksprovider.ui.utils;

public class StringUtils {

	/**
	 * The object's text, "null" for none.
	 */
	public static String toString(Object object) {
		return String.valueOf(object);
	}
}
