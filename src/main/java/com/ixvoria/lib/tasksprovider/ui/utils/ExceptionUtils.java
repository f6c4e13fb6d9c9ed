/*
 * Throws an unchecked RuntimeException carrying the given message.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

public class ExceptionUtils {

	public static void throwRuntimeException(String message) {
		throw new RuntimeException(message);
	}

}
