package com.ixvoria.lib.tasksprovider.ui.utils;

public class StringUtils {

	/**
	 * The object's text, "null" for none.
	 */
	public static String toString(Object object) {
		return String.valueOf(object);
	}

	/**
	 * The text, or null when it is null or empty.
	 */
	public static String nonEmpty(String text) {
		return null == text || text.isEmpty() ? null : text;
	}

	/**
	 * The parts' texts one after the other, the separator between each two.
	 */
	public static String join(Iterable<?> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object part : parts) {
			if (!first) sb.append(separator);
			sb.append(part);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * The text, or "" when it is null.
	 */
	public static String nonNull(String text) {
		return null == text ? "" : text;
	}
}
