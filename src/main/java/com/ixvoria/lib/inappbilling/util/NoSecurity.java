/*
 * Implements ISecurity by returning true for any data and signature given.
 */
package com.ixvoria.lib.inappbilling.util;

public class NoSecurity implements ISecurity{

	@Override
	public boolean verifyPurchase(String signedData, String signature) {
		return true;
	}

}
