/*
 * Null-aware equality, plus unboxing that falls back to a default.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

public class ValueUtils {

	/**
	 * Two nulls are equal; otherwise both values must have exactly the same class, so Integer 1
	 * and Long 1 compare unequal.
	 */
	public static boolean equals(Object value1, Object value2) {
		if (value1 == null) {
			return value2 == null;
		}
		if (value2 != null) {
			Class<?> valueClass1 = value1.getClass();
			Class<?> valueClass2 = value2.getClass();
			if (valueClass1 == valueClass2) {
				return value1.equals(value2);
			}
		}
		return false;
	}
	
	public static long longValue(Long value, long defaultValue) {
		return value != null ? value : defaultValue;
	}
	
	public static int intValue(Integer value, int defaultValue) {
		return value != null ? value : defaultValue;
	}
	
}
