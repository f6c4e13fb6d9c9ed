/*
 * Supplies the month grid's shared drawing settings: text heights derived from one date size,
 * lazily built Paint objects, and the MonthReq loaded for the requested day range. The constructor
 * records the sizes and runs the read at once, so a helper is ready for lookups as soon as it
 * exists. Each paint getter builds its Paint on the first call and returns that same instance
 * afterwards. A static lightColor tints a color toward white with a factor that alternates on each
 * call.
 */
package com.ixvoria.zime.month;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixvoria.display.management.DisplayHelper;

public class MonthCellHelper {

	private int mNbLinesPerCell;
	private Paint mDatePaint;
	private Paint mEventPaint;
	private Paint mBackgroundPaint;
	private Paint mWeekNumberPaint;
	private Paint mMonthNamePaint;
	private Paint mNextMonthPaint;
	private int mDateTextHeight;
	private int mEventTextHeight;
	private int mWeekNumberTextHeight;
	private int mMonthNameTextHeight;
	private int mNextMonthPaintHeight;
	private MonthReq mReq;

	private static final int MONTHCOLOR = 0x17000000;
	private static final int NEXTMONTHCOLOR = 0XFF7F7F7F;
	/**
	 * Static, so the alternation is shared by every caller in every helper, not kept per cell or
	 * per instance.
	 */
	private static boolean sSwitch = false;

	private MonthCellHelper() {

	}

	/**
	 * dateSize also sets the event text height; week number and month name text are four times
	 * larger and next-month text twice as large, so dateSize 12 gives 48 and 24.
	 */
	MonthCellHelper(Context ctx, int firstDay, int lastDay, int nbLines, int dateSize) {
		this();
		mNbLinesPerCell = nbLines;
		mDateTextHeight = dateSize;
		mEventTextHeight = dateSize;
		mWeekNumberTextHeight = dateSize * 4;
		mMonthNameTextHeight = dateSize * 4;
		mNextMonthPaintHeight = dateSize * 2;

		// read the data we need for this period
		mReq = new MonthReq();
		// The read runs directly inside the constructor with the given first and last day ids, so
		// building a helper costs a full calendar and tasks query.
		mReq.requestRead(ctx, firstDay, lastDay);
	}

	int getDateTextHeight() {
		return mDateTextHeight;
	}

	int getNbLines() {
		return mNbLinesPerCell;
	}

	Paint getDatePaint(Context ctx) {
		// Created on the first call and cached, so later calls return the same Paint and any
		// change made to it is seen by every user of this helper.
		if (mDatePaint == null) {
			mDatePaint = new Paint();
			mDatePaint.setColor(Color.BLACK);
			mDatePaint.setTextSize(mDateTextHeight);
			mDatePaint.setAntiAlias(true);
			mDatePaint.setFakeBoldText(true);
			Typeface face = DisplayHelper.getRobotoCondensed(ctx);
			mDatePaint.setTypeface(face);
		}
		return mDatePaint;
	}

	Paint getEventPaint(Context ctx) {
		if (mEventPaint == null) {
			mEventPaint = new Paint();
			mEventPaint.setColor(Color.BLACK);
			mEventPaint.setTextSize(mEventTextHeight);
			mEventPaint.setAntiAlias(true);
			Typeface face = DisplayHelper.getRobotoCondensed(ctx);
			mEventPaint.setTypeface(face);
		}
		return mEventPaint;
	}

	Paint getBackgroundPaint(Context ctx) {
		if (mBackgroundPaint == null) {
			mBackgroundPaint = new Paint();
			mBackgroundPaint.setColor(Color.GREEN);
		}
		return mBackgroundPaint;
	}

	Paint getWeekNumberPaint(Context ctx) {
		if (mWeekNumberPaint == null) {
			mWeekNumberPaint = new Paint();
			mWeekNumberPaint.setColor(MONTHCOLOR);
			mWeekNumberPaint.setTextSize(mWeekNumberTextHeight);
			mWeekNumberPaint.setAntiAlias(true);
			mWeekNumberPaint.setFakeBoldText(true);
			Typeface face = DisplayHelper.getRobotoCondensed(ctx);
			mWeekNumberPaint.setTypeface(face);
		}
		return mWeekNumberPaint;
	}

	Paint getMonthNamePaint(Context ctx) {
		if (mMonthNamePaint == null) {
			mMonthNamePaint = new Paint();
			mMonthNamePaint.setColor(MONTHCOLOR);
			mMonthNamePaint.setTextSize(mMonthNameTextHeight);
			mMonthNamePaint.setAntiAlias(true);
			mMonthNamePaint.setFakeBoldText(true);
			Typeface face = Typeface.DEFAULT_BOLD;
			mMonthNamePaint.setTypeface(face);
		}
		return mMonthNamePaint;
	}

	Paint getNextMonthPaint(Context ctx) {
		if (mNextMonthPaint == null) {
			mNextMonthPaint = new Paint();
			mNextMonthPaint.setColor(NEXTMONTHCOLOR);
			mNextMonthPaint.setTextSize(mNextMonthPaintHeight);
			mNextMonthPaint.setAntiAlias(true);
			Typeface face = DisplayHelper.getRobotoCondensed(ctx);
			mNextMonthPaint.setTypeface(face);
		}
		return mNextMonthPaint;
	}

	MonthReq getMonthReq() {
		return mReq;
	}

	// mixes the color with white, alternating between two factors on each
	// call, and keeps the original alpha
	public static int lightColor(int color) {
		float mixFactor;
		// Flipping before the test means the first call uses 0.28, the second 0.22, the third 0.28
		// again, and so on.
		sSwitch = !sSwitch;
		if (sSwitch)
			mixFactor = 0.28F;
		else
			mixFactor = 0.22F;

		// The alpha is saved before mixing and put back afterwards, so only the RGB channels move
		// toward white; for example 0x80FF0000 keeps its 0x80 alpha whatever mixColor does to that
		// byte.
		final int alpha = color & 0xff000000;
		color = DisplayHelper.mixColor(color, 0xffffffff, mixFactor);
		color = color & 0x00ffffff;
		color = alpha | color;
		return color;
	}

}
