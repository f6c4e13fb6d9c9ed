/*
 * Compares, reads and subsets Android ContentValues. The equality helpers read one key from both
 * sets with the same typed getter and hand the results to ValueUtils.equals, so a key missing or
 * null in both sets counts as equal. The as-helpers fall back to a default through ValueUtils,
 * getDate turns a stored millisecond count into a Date, and filter copies chosen keys into a new
 * set.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.content.ContentValues;

import java.util.Date;

public class ContentValuesUtils {

	public static boolean stringEquals(ContentValues contentValues1, ContentValues contentValues2, String key) {
		String value1 = contentValues1.getAsString(key);
		String value2 = contentValues2.getAsString(key);
		return ValueUtils.equals(value1, value2);
	}

	public static boolean longEquals(ContentValues contentValues1, ContentValues contentValues2, String key) {
		Long value1 = contentValues1.getAsLong(key);
		Long value2 = contentValues2.getAsLong(key);
		return ValueUtils.equals(value1, value2);
	}

	public static boolean intEquals(ContentValues contentValues1, ContentValues contentValues2, String key) {
		Integer value1 = contentValues1.getAsInteger(key);
		Integer value2 = contentValues2.getAsInteger(key);
		return ValueUtils.equals(value1, value2);
	}

	/**
	 * Returns defaultValue when getAsLong gives null; for example, a missing key with default -1
	 * yields -1.
	 */
	public static long asLong(ContentValues contentValues, String key, long defaultValue) {
		Long value = contentValues.getAsLong(key);
		return ValueUtils.longValue(value, defaultValue);
	}

	public static int asInt(ContentValues contentValues, String key, int defaultValue) {
		Integer value = contentValues.getAsInteger(key);
		return ValueUtils.intValue(value, defaultValue);
	}

	/**
	 * Returns null rather than a Date when the key is missing or null; a stored 0 yields the
	 * epoch.
	 */
	public static Date getDate(ContentValues contentValues, String key) {
		Long value = contentValues.getAsLong(key);
		return value != null ? new Date(value) : null;
	}
	
	/**
	 * Null input returns null, and null keys return the same instance unfiltered. Otherwise only
	 * keys present in the source are copied, so a missing key stays missing while a key holding
	 * null is kept through putNull.
	 */
	public static ContentValues filter(ContentValues contentValues, String[] keys) {
		if(contentValues == null) return null;
		if(keys == null) return contentValues;
		
		ContentValues contentValuesFiltered = new ContentValues();
		
		for(String key : keys) {		
			if (contentValues.containsKey(key)) {
				
				Object value = contentValues.get(key);
				// Each branch re-puts the value with its own type so the copy keeps the stored
				// type; any other type throws.
				if (value == null) {
					contentValuesFiltered.putNull(key);
				} else if (value instanceof String) {
					contentValuesFiltered.put(key, (String) value);
				} else if (value instanceof Long) {
					contentValuesFiltered.put(key, (Long) value);
				} else if (value instanceof Integer) {
					contentValuesFiltered.put(key, (Integer) value);
				} else if (value instanceof Double) {
					contentValuesFiltered.put(key, (Double) value);
				} else if (value instanceof Float) {
					contentValuesFiltered.put(key, (Float) value);
				} else if (value instanceof Short) {
					contentValuesFiltered.put(key, (Short) value);
				} else if (value instanceof Boolean) {
					contentValuesFiltered.put(key, (Boolean) value);
				} else if (value instanceof Byte) {
					contentValuesFiltered.put(key, (Byte) value);
				} else if (value instanceof byte[]) {
					contentValuesFiltered.put(key, (byte[]) value);
				} else {
					throw new RuntimeException("Invalid type for " + value + " type " + value.getClass());
				}	
			}
		}
		
		return contentValuesFiltered;
		
	}

}
