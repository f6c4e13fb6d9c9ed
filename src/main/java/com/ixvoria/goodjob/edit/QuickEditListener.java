/*
 * Callbacks QuickEdit sends when its bubble appears and is dismissed.
 */
package com.ixvoria.goodjob.edit;

import com.ixvoria.goodjob.calendar.EventInfo;

public interface QuickEditListener {
	
	public void onQuickEditDisplayed(EventInfo eventInfo);
	
	public void onQuickEditDismissed();
	
}
