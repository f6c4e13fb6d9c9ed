package com.ixvoria.goodjob.widget;

import android.content.Context;

import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;

/**
 * A missed call of today, shown by the older widget (WidgetFactory) as a task row: the caller (contact
 * name or number) as title, the number of calls as description, the contact when known.
 */
@Deprecated
public class MissedCallEvent extends TaskEvent {
	private final ContactInfo mCaller;

	public MissedCallEvent(Context context, long startTime, long stopTime, String title, String description,
			ContactInfo contact) {
		super(context, startTime, stopTime, stopTime, title, description, null, 0, false, stopTime - startTime, startTime);
		mCaller = contact;
	}

	@Override
	public ContactInfo getContact() {
		return mCaller;
	}

	/** Calls from the same caller. */
	public boolean equals(MissedCallEvent other) {
		return other != null && getTitle().equals(other.getTitle());
	}
}
