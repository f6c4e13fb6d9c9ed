/*
 * Draws one day of a scrolling month grid and keeps the day's derived date fields and event lists
 * in its public fields. On each onDraw it works out the date fields for dayOffset with a pooled
 * TimeCursor. It then picks the events that cover the day from style.events, splits them into
 * all-day, morning and afternoon lists, and spreads the timed ones over eventRows. Last it paints
 * the background, day number, event bars, week number, month title and borders. The CellPainter in
 * style is shared state: its paints are created on first use and their colors are reset on each
 * draw.
 */
package com.ixvoria.zime.month;

import app.calendar.month.CellPainter;
import app.calendar.month.EventTimeComparator;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.pool.ObjectPool;

import calendar.CalendarEvent2;
import calendar.TimeCursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

/**
 * One day cell of the month grid. Every draw recomputes the date fields from dayOffset and
 * regathers the day's events from style.events, so the public fields hold the values from the last
 * onDraw.
 */
public class MonthCellView extends View {
	
	/**
	 * Set in onDraw when the first cell of this day's week falls on day 1–7 or 15–21 of the month;
	 * the cell then draws its slice of monthTitle.
	 */
	public boolean showMonthName;
	/**
	 * Set on touch down and cleared only from outside, by MonthView.clearSelection; while true the
	 * background and every event bar are painted in the selection blue.
	 */
	public boolean pressed = false;
	/**
	 * Scratch rectangle reused for every event row in onDraw; it is never created here, so the
	 * owner must assign it before the first draw.
	 */
	public Rect cellRect;
	/**
	 * All-day events of the last drawn day; drawMarker reads it, so onDraw fills it before
	 * painting the background.
	 */
	public Vector allDays;
	/**
	 * After onDraw this holds only the timed events, sorted, because the all-day ones are moved
	 * out to allDays.
	 */
	public Vector events;
	/**
	 * One list per timed-event row, at least style.cellWidth - 1 of them; onDraw clears and
	 * refills them on each draw.
	 */
	public Vector eventRows;
	public CellPainter style;
	/**
	 * dayOffset is the input; month, dayOfMonth and maxDaysInMonth are recomputed from it in
	 * onDraw and set the background shade and border widths.
	 */
	public int dayOffset, month, dayOfMonth, maxDaysInMonth;
	/**
	 * Days from the first day of the week to this day, 0 to 6 after wrapping.
	 */
	public int weekdayOffset;
	public int weekOfYear;
	public boolean isFirstDayOfWeek;
	public String monthTitle;

	public MonthCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Vector<CalendarEvent2> getEvents() {
		return events;
	}
	public Vector<CalendarEvent2> getAllDays() {
		return allDays;
	}

	/**
	 * Builds the day number from the current time moved by dayOffset days, formatted with US
	 * digits and no leading zero, so the 5th gives "5" rather than "05".
	 */
	private String getDayOfMonth() {

		GregorianCalendar day = new GregorianCalendar();
		day.add(Calendar.DAY_OF_YEAR, dayOffset);

		String format = "d"; // day of month without leading zero
		DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		Date date = new Date(day.getTimeInMillis());
		return dateFormat.format(date);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// In the layout editor there is no style or event data, so the cell is filled with a
		// random color made opaque by forcing alpha to FF, and drawing stops.
		if(isInEditMode()) {
			canvas.drawColor(((int) (Math.random() * 0x10000)) | 0xFF000000);
			return;
		}
		
		// This pooled cursor is recycled once the date fields are read; a second one is obtained
		// below for sorting and time-of-day checks.
		TimeCursor cursor = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
		cursor.copyFromDayId(dayOffset);
		int currentDay = cursor.getFirstDayOfWeek();
		int dayOfWeek = cursor.get(Calendar.DAY_OF_WEEK);
		isFirstDayOfWeek = (currentDay == dayOfWeek);
		
		weekOfYear = cursor.get(Calendar.WEEK_OF_YEAR);
		
		month = cursor.get(Calendar.MONTH);
		dayOfMonth = cursor.get(Calendar.DAY_OF_MONTH);
		maxDaysInMonth = cursor.getActualMaximum(Calendar.DAY_OF_MONTH); 
		Locale locale = Locale.getDefault();
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM",	locale);
		monthTitle = monthFormat
				.format(new Date(cursor.getTimeInMillis())).toUpperCase(
						Locale.getDefault())
				+ " " + cursor.get(Calendar.YEAR);

		// Wraps the difference into 0..6; with Monday (2) as first day, a Sunday (1) gives -1,
		// then 6.
		weekdayOffset = dayOfWeek - currentDay;
		if (weekdayOffset < 0)
			weekdayOffset = 7 + weekdayOffset;
		
		// Day of month of the week's first cell; day 10 with weekdayOffset 3 gives 7, which shows
		// the month name, while a week that starts in the previous month gives zero or less and
		// shows none.
		int offset = cursor.get(Calendar.DAY_OF_MONTH) - weekdayOffset;
		
		showMonthName = (offset >= 1 && offset < 8) || (offset >= 15 && offset < 22); 

		ObjectPool.recycle(cursor);

		// collect the events that cover this day
		CellPainter holder = style;
		int dayId = this.dayOffset;
		Vector dayEvents = new Vector();
		// Holds the shared list's lock for the whole scan, so the loop reads it consistently with
		// other code that locks the same list.
		synchronized ((Vector) holder.events) {
			for (int i = 0; i < ((Vector) holder.events).size(); i++) {
				CalendarEvent2 event = (CalendarEvent2) ((Vector) holder.events).get(i);
				int startDay = event.startDay;
				int endDay = event.endDay;
				// An all-day event from day 10 to 12 is kept on days 10 and 11 but not 12; one
				// from day 10 to 10 is kept on day 10.
				if (dayId >= startDay && dayId <= endDay) {
					// an all day event is not shown on its last day unless it lasts a single day
					if (event.isAllDay()) {
						if (startDay == endDay || dayId < endDay)
							dayEvents.add(event);
					} else {
						dayEvents.add(event);
					}
				}
			}
		}
		events = dayEvents;
		cursor = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
		// Rows are cleared before refilling; without this, events from earlier draws would pile
		// up.
		for (int i = 0; i < eventRows.size(); i++) {
			((Vector<CalendarEvent2>) eventRows.get(i)).clear();
		}
		// Sorting before the split keeps each half in time order, so rows fill in that order.
		Collections.sort(events, new EventTimeComparator(cursor));
		allDays = new Vector();
		Vector morningEvents = new Vector();
		Vector afternoonEvents = new Vector();

		for (int i = 0; i < events.size(); i++) {
			CalendarEvent2 event = (CalendarEvent2) events.get(i);
			if (event.isAllDay()) {
				allDays.add(event);
				// Removing at i and stepping i back keeps the next element from being skipped.
				events.remove(i);
				i--;
			} else {
				cursor.setTimeInMillis(event.startMillis);
				// Events whose start has a fraction of day of at most 0.5 count as morning.
				if (cursor.getFractionOfDay() <= 0.5f)
					morningEvents.add(event);
				else
					afternoonEvents.add(event);
			}
		}
		// spread the morning events over the first half of the rows
		int firstHalf = (style.cellWidth - 1) / 2;
		// With style.cellWidth 7, firstHalf is 3; 7 morning events start with a count of 2, and
		// each time the count runs out it is recomputed as remaining events over rows left, giving
		// 2, 2 and 3 in rows 0, 1 and 2. Once j reaches 1, the row takes all that remain. With 2
		// events the count starts at 0, so each event gets its own row.
		int eventInHalfCount = morningEvents.size() / firstHalf;
		CalendarEvent2 event;
		int j = firstHalf;
		int row = 0;
		while (morningEvents.size() > 0) {
			event = (CalendarEvent2) morningEvents.firstElement();
			morningEvents.remove(0);
			((Vector<CalendarEvent2>) eventRows.get(row)).add(event);
			if (--eventInHalfCount <= 0 && j > 1) {
				row++;
				j--;
				eventInHalfCount = morningEvents.size() / j;
			}
		}
		// spread the afternoon events over the second half of the rows
		eventInHalfCount = afternoonEvents.size() / firstHalf;
		j = firstHalf;
		// Afternoon events fill rows firstHalf onward by the same rule.
		row = firstHalf;
		while (afternoonEvents.size() > 0) {
			event = (CalendarEvent2) afternoonEvents.firstElement();
			afternoonEvents.remove(0);
			((Vector<CalendarEvent2>) eventRows.get(row)).add(event);
			if (--eventInHalfCount <= 0 && j > 1) {
				row++;
				j--;
				eventInHalfCount = afternoonEvents.size() / j;
			}
		}

		ObjectPool.recycle(cursor);
		
		// Pressed cells are blue and dayOffset 0 is pink; other months alternate white and grey by
		// even or odd month index. Both special cases inset the marker by 3, matching their
		// thicker frames.
		if(pressed) {
			canvas.drawColor(0xFF68B7F0);
			drawMarker(canvas, 3);
		} else if (this.dayOffset == 0) {
			canvas.drawColor(0xFFFFEEEE);
			drawMarker(canvas, 3);
		} else {
			if (month % 2 == 0)
				canvas.drawColor(Color.WHITE);
			else
				canvas.drawColor(0xFFE0E0E0);
			drawMarker(canvas, 1);
		}
		
		
		//draw the day of the month
		int textBaseLinePos = 0;
		// Created once and stored on the shared style; the text size comes from style.cellHeight.
		if (style.dayPaint == null) {
			style.dayPaint = new Paint();
			style.dayPaint.setColor(Color.BLACK);
			style.dayPaint.setTextSize(style.cellHeight);
			style.dayPaint.setAntiAlias(true);
			style.dayPaint.setFakeBoldText(true);
			style.dayPaint.setTypeface(AppUtils.getCondensedTypeface(getContext()));
		}
		Paint textPaint = style.dayPaint;
		// The day number sits in the bottom row, the same band as the all-day marker, so it turns
		// white whenever that marker is drawn.
		if (allDays.size() > 0)
			textPaint.setColor(Color.WHITE);
		else
			textPaint.setColor(Color.BLACK);
		int textStartPos = style.cellHeight / 3;
		textBaseLinePos = textBaseline(style.cellWidth - 1, textPaint);
		String day = getDayOfMonth();
		textPaint.getTextBounds(day, 0, day.length(), textBounds);
		// Subtracting the left bearing puts the glyph's ink exactly at cellHeight / 3.
		textStartPos += -textBounds.left;
		canvas.drawText(day, textStartPos, textBaseLinePos, textPaint);
		
		// drawing all day events
		int top = style.cellWidth - 1;
		// All-day bars share the bottom row with the day number and start at 1.5 × cellHeight to
		// clear it.
		cellRect.set(3 * style.cellHeight / 2, getHeight() * top
				/ style.cellWidth + 1, getWidth(), getHeight()
				* (top + 1) / style.cellWidth);
		drawEvents(canvas, allDays, top, cellRect);
		
		// draw morning and afternoon events
		for (int i = 0, rowIndex = style.cellWidth - 2; i < style.cellWidth - 1; i++, rowIndex--) {
			Vector rowEvents = (Vector<CalendarEvent2>) eventRows.get(i);
			cellRect.set(1, getHeight() * rowIndex / style.cellWidth + 1, getWidth() - 1,
					getHeight() * (rowIndex + 1) / style.cellWidth);
			drawEvents(canvas, rowEvents, rowIndex, cellRect);
		}
		
		//draw week number
		if(isFirstDayOfWeek) {
			// The week number is centered in the cell with a faint paint whose alpha is 0x17.
			String weekNumberText = "" + weekOfYear;
			if (style.weekNumberPaint == null) {
				style.weekNumberPaint = new Paint();
				style.weekNumberPaint.setColor(0x17000000);
				style.weekNumberPaint.setTextSize(style.weekNumberTextSize);
				style.weekNumberPaint.setAntiAlias(true);
				style.weekNumberPaint.setFakeBoldText(true);
				style.weekNumberPaint.setTypeface(AppUtils.getCondensedTypeface(getContext()));
			}
			Paint fillPaint = style.weekNumberPaint;
			fillPaint.getTextBounds(weekNumberText, 0, weekNumberText.length(), textBounds);
			int x = textBounds.right - textBounds.left;
			int y = textBounds.bottom - textBounds.top;
			x = -textBounds.left + (getWidth() - x) / 2;
			y = -textBounds.top + (getHeight() - y) / 2;
			canvas.drawText(weekNumberText, x, y, fillPaint);
		}
		
		// draw month name
		if (showMonthName) {
			if (style.monthNamePaint == null) {
				style.monthNamePaint = new Paint();
				style.monthNamePaint.setColor(0x17000000);
				style.monthNamePaint.setTextSize(style.monthNameTextSize);
				style.monthNamePaint.setAntiAlias(true);
				style.monthNamePaint.setFakeBoldText(true);
				style.monthNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			Paint todayPaint = style.monthNamePaint;
			todayPaint.getTextBounds(monthTitle, 0, monthTitle.length(), textBounds);
			int x = textBounds.right - textBounds.left;
			int y = textBounds.bottom - textBounds.top;
			// This reduces to -W*(weekdayOffset - 1) + (6W - textWidth) / 2, shifting the title by
			// the cell's place in the week so that each cell draws its own part of one shared
			// title. With W 100, text 200 and weekdayOffset 2, x is -100 + 200 = 100.
			x = (-getWidth() * (weekdayOffset - 1))
					+ (getWidth() * (7 - weekdayOffset) - (-getWidth() * (weekdayOffset - 1)) - x)
					/ 2;
			x = -textBounds.left + x;
			y = -textBounds.top + (getHeight() - y) / 2;
			canvas.drawText(monthTitle, x, y, todayPaint);
		}

		//draw borders
		Paint paint = style.getEventPaint();
		// The dayOffset 0 cell gets a 3-pixel red frame on all four sides.
		if (this.dayOffset == 0) {
			paint.setColor(Color.RED);
			canvas.drawRect(0, 0, getWidth(), 3, paint); // draw
																			// the
																			// top
			canvas.drawRect(0, getHeight() - 3, getWidth(),
					getHeight(), paint); // draw the bottom
			canvas.drawRect(0, 0, 3, getHeight(), paint); // draw the
															// left
			canvas.drawRect(getWidth() - 3, 0, getWidth(),
					getHeight(), paint); // draw the right
		} else {
			paint.setColor(Color.BLACK);
			int top1 = 1, bottom1 = 1, left1 = 1, right1 = 1;
			// Thick 3-pixel edges trace the month's outline: the top of days 1–7, the left of day
			// 1, the bottom of the last seven days and the right of the last day.
			if (dayOfMonth <= 7) {
				if (dayOfMonth == 1) {
					top1 = 3;
					left1 = 3;
				} else {
					top1 = 3;
				}
			} else if (dayOfMonth > maxDaysInMonth - 7) {
				bottom1 = 3;
				if (dayOfMonth == maxDaysInMonth) {
					right1 = 3;
				}
			}
			canvas.drawRect(0, 0, getWidth(), top1, paint); // draw the top
			canvas.drawRect(0, getHeight() - bottom1, getWidth(), getHeight(),
					paint); // draw the bottom
			canvas.drawRect(0, 0, left1, getHeight(), paint); // draw the left
			canvas.drawRect(getWidth() - right1, 0, getWidth(), getHeight(),
					paint); // draw the right
			// Day 8 and day maxDaysInMonth - 7 fill the 3×3 corner where the outline steps between
			// rows.
			if (dayOfMonth == 8) {
				canvas.drawRect(0, 0, 3, 3, paint);
			} else if (dayOfMonth == maxDaysInMonth - 7) {
				canvas.drawRect(getWidth() - 3, getHeight() - 3,
						getWidth(), getHeight(), paint);
			}
		}
	}

	/**
	 * Scratch bounds shared by all text measuring in this class; never created here, so it must be
	 * assigned before drawing.
	 */
	public Rect textBounds;

	/**
	 * Splits rect into equal slices, one per event in list order; width 300 with 3 events gives
	 * 0–100, 100–200 and 200–300, multiplying before dividing so slices meet without gaps. Timed
	 * events get a lightened fill and black text, all-day events their own color and white text.
	 */
	public final void drawEvents(Canvas canvas, Vector<CalendarEvent2> events, int weekIndex,
			Rect rect) {
		int eventHalfWidth = (rect.right - rect.left);
		Paint borderPaint;
		int col = events.size();
		int top = rect.top;
		int bottom = rect.bottom;
		Paint paint = style.getEventPaint();

		if (style.titlePaint == null) {
			style.titlePaint = new Paint();
			style.titlePaint.setColor(Color.BLACK);
			style.titlePaint.setTextSize(style.titleTextSize);
			style.titlePaint.setAntiAlias(true);
			style.titlePaint.setTypeface(AppUtils.getCondensedTypeface(getContext()));
		}
		borderPaint = style.titlePaint;
		int baseline = textBaseline(weekIndex, borderPaint);
		// index always equals i here.
		for (int i = 0, index = 0; i < col; ++i) {
			// each event gets an equal slice of the row
			int left = rect.left + index * eventHalfWidth / col;
			int right = rect.left + (index + 1) * eventHalfWidth / col;
			CalendarEvent2 event = (CalendarEvent2) events.get(i);
			int color = event.colorIndex(false);

			if (event.isAllDay()) {
				borderPaint.setColor(Color.WHITE);
			} else {
				color = CellPainter.lighten(color);
				borderPaint.setColor(Color.BLACK);
			}
			if(pressed)
				paint.setColor(0xFF68B7F0);
			else
				paint.setColor(color);
			canvas.drawRect(left, top, right, bottom, paint);
			if (event.title != null) {
				borderPaint.getTextBounds(event.title, 0, event.title.length(), textBounds);
				left = left - textBounds.left;
				// After removing the left bearing, the title is drawn cellHeight / 4 in from the
				// slice's left edge.
				canvas.drawText(event.title, left + (style.cellHeight / 4), baseline, borderPaint);
			}

			index++;
		}
	}

	/**
	 * Draws a bar one row tall (getHeight / style.cellWidth) along the bottom, inset by border on
	 * the left, right and bottom, in the first all-day event's color or the selection blue;
	 * nothing is drawn when allDays is empty.
	 */
	public final void drawMarker(Canvas canvas, int border){
			int markerWidth;
			int color = 0;
			if (allDays.size() > 0) {
				if(pressed) {
					color = 0xFF68B7F0;
				} else {
					CalendarEvent2 e = (CalendarEvent2) allDays.firstElement();
					color = e.colorIndex(false);
				}
				markerWidth = getHeight() / style.cellWidth;
				Paint paint = style.getEventPaint();
				paint.setColor(color);
				canvas.drawRect(border, getHeight() - markerWidth,
						getWidth() - border , getHeight() - border, paint);
			}
		}

	/**
	 * Centers the ink height of "dp" in band row of cellWidth bands; height 700, cellWidth 7, row
	 * 2 gives band 200–300, and bounds -15..5 give 200 + 40 + 15 = 255.
	 */
	public final int textBaseline(int row, Paint textPaint) {
		int top = getHeight() * row / style.cellWidth;
		int bottom = getHeight() * (row + 1) / style.cellWidth;
		int cellHeight = bottom - top;
		textPaint.getTextBounds("dp", 0, 2, textBounds);
		return top + (cellHeight - (textBounds.bottom - textBounds.top)) / 2 - textBounds.top;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		// Only touch down marks the cell; the event still goes to View for normal handling.
		if(actionCode == MotionEvent.ACTION_DOWN) {
			pressed = true;
			invalidate();
		}
		return super.onTouchEvent(event);
	}
}
