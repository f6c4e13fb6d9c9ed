/*
 * Declares one check on signed purchase data and its signature, returning acceptance.
 */
package com.ixvoria.lib.inappbilling.util;

public interface ISecurity {
	public boolean verifyPurchase(final String signedData, final String signature);
}
