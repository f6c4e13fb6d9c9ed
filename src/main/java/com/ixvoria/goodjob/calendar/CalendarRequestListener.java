/*
 * Callback contract for receiving a finished day of events and for being told that the calendar
 * provider changed.
 */
package com.ixvoria.goodjob.calendar;

public interface CalendarRequestListener
{
	void calReq_OnRequestFinished(DayEvents day);

	public void calReq_OnProviderChanges();
}
