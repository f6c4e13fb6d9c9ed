/*
 * Caches two device checks in static Boolean fields, where null means the check has not run yet.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

public class BuildUtils {
	
	static Boolean _isEmulator;

	/**
	 * Compares Build.PRODUCT exactly with sdk_x86 or google_sdk_x86, then checks for the vbox86
	 * prefix; the result is stored, so later calls skip these checks.
	 */
	public static final boolean isEmulator() {
		if (_isEmulator == null) {
			String[] emulatorProducts = new String[] {
					"sdk_x86",
					"google_sdk_x86"
			};
			// Check products
			String product = android.os.Build.PRODUCT;
			for (int i=0; i<emulatorProducts.length; i++) {
				if (emulatorProducts[i].equals(product)) {
					_isEmulator = true;
					break;
				}
			}
			// Check prefix
			if (_isEmulator == null) {
				if (product.startsWith("vbox86")) {
					_isEmulator = true;
				}
			}
			// Nope
			if (_isEmulator == null) {
				_isEmulator = false;
			}
		}
		return _isEmulator;
	}

	static Boolean _isDebugEmulator;

	/**
	 * Always yields false: the nested null checks set the cache to false on the first call.
	 */
	public static final boolean isDebugEmulator() {
		if (_isDebugEmulator == null) {
			if (_isDebugEmulator == null) {
				_isDebugEmulator = false;
			}
		}
		return _isDebugEmulator;
	}

}
