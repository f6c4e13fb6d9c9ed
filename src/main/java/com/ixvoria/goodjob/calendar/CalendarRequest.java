/*
 * Runs one calendar query on whatever thread executes it, covering the days from mStartDayId to
 * mStopDayId, and hands the result to the manager. It turns the day range into a millisecond
 * window, queries the Instances provider with the manager's selection, then passes the cursor to
 * CalendarRequestManager.onRequestFinished and closes it. It quietly does nothing when the context
 * is null, calendar permission is missing, or the query fails or returns null.
 */
package com.ixvoria.goodjob.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;

import com.bi.perms.Perms;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Debug.LogType;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.zime.ZimeView;

class CalendarRequest implements Runnable
{
	private CalendarRequest()
	{
	}

	CalendarRequest(final ZimeView view, final CalendarRequestManager calendarManager, final Context context, final int dayId, final int startDayId,
			final int stopDayId, final String reqFields[])
	{
		this();
		mContext = context;
		mDayId = dayId;
		mRequestFields = reqFields;
		mStartDayId = startDayId;
		mStopDayId = stopDayId;
		mCalendarManager = calendarManager;
		mView = view;
	}

	@Override
	public void run()
	{
		if (Debug.isLoggableDebug(LogType.CALENDAR)) {
			Debug.log(LogType.CALENDAR, "CalendarRequest for day " + mDayId + " start on " + mStartDayId + " to " + mStopDayId);
		}

		if (mContext == null)
			return;// invalid ptr => no

		if (!Perms.areCalendarGranted(mContext)) // missing perms => can't read
			return;

		final TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		timeCursor.copyFromDayId(mStartDayId);

		// The window runs from the start of mStartDayId for (stop - start + 1) whole days, minus
		// one minute. For example, with start == stop it covers one day and ends at 23:59, so it
		// does not reach the next day's midnight. The 1L keeps the multiplication in long
		// arithmetic.
		long startMillis = timeCursor.getTimeInMillis();
		long endMillis = startMillis;
		endMillis += (mStopDayId - mStartDayId + 1L) * TimeCursor.MILLISECONDS_PER_DAY;
		endMillis -= TimeCursor.MILLISECONDS_PER_MINUTE; // remove one minute

		// The pooled cursor goes back to the pool here, so it must not be touched after this
		// point; only the two millisecond values are kept.
		Pool.recycleObject(timeCursor);

		if (Debug.isLoggableDebug(LogType.CALENDAR)) {
			String txt = "Sent for day " + mDayId + " start on " + mStartDayId + " to " + mStopDayId;
			txt += "   (" + startMillis + " ; " + endMillis + ")";
			Debug.log(LogType.CALENDAR, txt);
		}

		final ContentResolver cr = mContext.getContentResolver();
		final Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(builder, startMillis);
		ContentUris.appendId(builder, endMillis);
		final Uri uri = builder.build();
		Cursor cursor = null;
		try {
			// An IllegalArgumentException from the provider leaves cursor null, which means no
			// callback is made for this day.
			cursor = cr.query(uri, mRequestFields, mCalendarManager.buildInstancesQuerySelection(), null, null);
		} catch (final IllegalArgumentException e) {
		}

		if (cursor != null) {
			// The cursor is closed as soon as the callback returns, so the manager must read
			// everything it needs before returning.
			mCalendarManager.onRequestFinished(mView, mDayId, cursor, mStartDayId, mStopDayId);
			cursor.close();
		}
	}

	private Context mContext;

	private int mDayId;
	private String[] mRequestFields;
	private int mStartDayId, mStopDayId;
	private CalendarRequestManager mCalendarManager;
	private ZimeView mView;
}
