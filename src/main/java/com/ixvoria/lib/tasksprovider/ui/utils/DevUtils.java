/*
 * Both warning methods are deprecated and have empty bodies, so calls do nothing.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

public class DevUtils {

	@Deprecated
	public static void warning() {
	}

	@Deprecated
	public static void warning(String msg) {
	}

}
