/*
 * Holds one reminder as an event id, a method code and a minute count; only the minute can change
 * after construction, and a package-level accessor exposes a fixed 15-minute default.
 */
package com.ixvoria.goodjob.calendar;

public class Reminder {

	private static final int DEFAULT_DURATION_MINUTES = 15;
	private long mEventId;
	private int mMethod;
	private int mMinute;
	
	private Reminder() {
	}
	
	public Reminder(long eventId, int method, int minute) {
		this();
		mEventId = eventId;
		mMethod = method;
		mMinute = minute;
	}
	
	public long getEventId() {
		return mEventId;
	}
	
	public int getMethod() {
		return mMethod;
	}
	
	public void setMinute(int minute) {
		mMinute = minute;
	}
	
	public int getMinute() {
		return mMinute;
	}
	
	static int getDefaultDurationMinute() {
		return DEFAULT_DURATION_MINUTES;
	}
}
