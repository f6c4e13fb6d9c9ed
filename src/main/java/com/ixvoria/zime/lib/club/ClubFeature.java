/*
 * Feature flags that ClubHelper.isFeatureAvailable checks against the current club user.
 */
package com.ixvoria.zime.lib.club;

public enum ClubFeature {
	TASKCENTER,
	COACH,
	AUTOREPEAT,
	NOTIFICATIONS,
	
	MENU_PREMIUM,
	
	// Vue Mois
	MONTHVIEW_FULL,
}
