/*
 * Draws a three-row date picker: years in the top third, months in the middle third and, when
 * enabled, days of the month in the bottom third. Each row is a strip of values centred on the
 * shared calendar's current field. Dragging a row changes its pixel offset, and each onDraw pass
 * redraws from that offset. Once the offset passes half a column, the calendar steps by one and
 * the offset pulls back by a column. After release, onDraw keeps calling a scroll method with
 * decaying speed until the row settles, then tells the listener. Taps on outer columns jump the
 * field directly, and presses highlight the touched cell.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class QuickDateSelectView extends View implements GestureDetector.OnGestureListener {

	private final int mColorBackground = Color.WHITE;
	private final int mColorSelected = 0xff1f93e9;
	private final int mColorUnselected = Color.BLACK;
	/**
	 * Extra values drawn on each side beyond the visible neighbours, since each row loops 2 + 2 *
	 * n + 1 times. A value of 1 gives five years or months on three columns, and 2 gives seven
	 * days on five columns, so one hidden item waits on each side to slide in while dragging.
	 */
	private final int mNbYearsBefore = 1;
	private final int mNbMonthsBefore = 1;
	private final int mNbDaysBefore = 2;
	private GregorianCalendar mCalendar;
	private Paint mPaint;
	private Paint mSelectPaint;
	private Typeface mTypeface;
	private Rect mRect;
	private Rect mSelectRect;
	private GestureDetector mDetector;
	/**
	 * Last per-move horizontal delta in pixels, positive when the finger moves left. After release
	 * it is the per-frame step that the scroll methods add to the offset.
	 */
	private float mSpeed = 0;
	private float mTouchX;
	/**
	 * Pixel shift of each row, positive when content moves left; the display methods keep it
	 * within about half a column.
	 */
	private float mOffsetYear = 0;
	private int mOffsetMonth = 0;
	private int mOffsetDay = 0;
	private boolean mDisplayDays = true;

	private QuickDateSelectListener mListener;
	/**
	 * Row being dragged. On release it moves to mUntouchLine, the row onDraw keeps animating until
	 * it settles or a new press clears it.
	 */
	private TouchLine mTouchLine = TouchLine.NONE;
	private TouchLine mUntouchLine = TouchLine.NONE;

	private enum TouchLine {
		NONE, YEAR, MONTH, DAY
	}

	public static interface QuickDateSelectListener {
		public void onDateChanged(GregorianCalendar calendar);
	}

	public void setListener(QuickDateSelectListener listener) {
		mListener = listener;
	}

	/**
	 * The view keeps and mutates this same object as the user scrolls or taps, and hands it back
	 * through the listener.
	 */
	public void setCalendar(GregorianCalendar calendar) {
		mCalendar = calendar;
		invalidate();
	}
	
	public void setDisplayDays(boolean displayDays) {
		mDisplayDays = displayDays;
		invalidate();
	}

	public QuickDateSelectView(Context context) {
		super(context);
		init();
	}

	public QuickDateSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuickDateSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mCalendar = new GregorianCalendar();
		mDetector = new GestureDetector(getContext(), this);
		mSelectPaint = new Paint();
		mSelectPaint.setColor(0x771f93e9);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(mColorBackground);

		// Row height is a third of the view, and text size is the smaller of that and a tenth of
		// the width, e.g. 300 high and 1080 wide gives min(100, 108) = 100.
		int xStep = canvas.getHeight() / 3;
		int textSize = (xStep < canvas.getWidth() / 10) ? xStep : canvas.getWidth() / 10; 
		updateAllocations(textSize);

		// The onDown highlight is drawn before the text so the labels sit over it.
		if (mSelectRect != null) {
			canvas.drawRect(mSelectRect, mSelectPaint);
		}

		displayYears(canvas);
		displayMonths(canvas);
		if (mDisplayDays) {
			displayDays(canvas);
		}

		// While a released row has speed, step it and schedule another frame; the scroll method
		// clears mUntouchLine and notifies once the row settles. A release with zero speed
		// notifies at once.
		if (mUntouchLine != TouchLine.NONE) {
			if (mSpeed != 0) {
				switch (mUntouchLine) {
					case YEAR :
						scrollYears();
						break;
					case MONTH :
						scrollMonths();
						break;
					case DAY :
						scrollDays();
						break;
					case NONE :
						break;
				}
				invalidate();
			} else {
				notifyListener();
				mUntouchLine = TouchLine.NONE;
			}
		}
	}

	private void updateAllocations(int textSize) {
		if (mTypeface == null) {
			mTypeface = Typeface.DEFAULT;
		}
		// Paint is built on the first draw, and afterwards only its text size is updated, so the
		// size follows resizes without reallocating.
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setTextSize(textSize);
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xff002244);
		} else if ((int) mPaint.getTextSize() != textSize) {
			mPaint.setTextSize(textSize);
		}
		if (mRect == null) {
			mRect = new Rect();
		}
	}

	private void displayYears(Canvas canvas) {
		// Columns are a third of the width, and drawing starts two columns left of centre at year
		// − 2. With width 900 the five years land at x = −150, 150, 450, 750 and 1050, the current
		// year centred at 450.
		int xStep = canvas.getWidth() / 3;
		int currentYear = mCalendar.get(GregorianCalendar.YEAR);
		int currentX = canvas.getWidth() / 2;
		currentX -= xStep * 2;
		int startYear = currentYear - 1 - mNbYearsBefore;
		currentX -= mOffsetYear;
		int y = canvas.getHeight() / 6;
		int height;
		int width;
		String text;
		int year = startYear;
		for (int i = 0; i < 2 + 2 * mNbYearsBefore + 1; i++) {
			text = "" + year++;
			mPaint.getTextBounds(text, 0, text.length(), mRect);
			width = mRect.right - mRect.left;
			height = mRect.bottom - mRect.top;
			int x = currentX - width / 2 + (-mRect.left);
			// Centres the text's bounds on y, the middle of the top third, by offsetting from the
			// bounds' top edge.
			int textY = y - height / 2 + (- mRect.top);
			if (year - 1 == currentYear) {
				mPaint.setColor(mColorSelected);
			} else {
				mPaint.setColor(mColorUnselected);
			}
			canvas.drawText(text, x, textY, mPaint);
			currentX += xStep;
		}
		// Past half a column the neighbour becomes centred: the calendar steps and the offset
		// drops by one column, so the next frame shows the same picture with new labels. This runs
		// after drawing, so it takes effect on the next frame.
		if (mOffsetYear > xStep / 2) {
			mOffsetYear -= xStep;
			mCalendar.add(GregorianCalendar.YEAR, 1);
		} else if (mOffsetYear < -xStep / 2) {
			mOffsetYear += xStep;
			mCalendar.add(GregorianCalendar.YEAR, -1);
		}
	}

	private void displayMonths(Canvas canvas) {
		int xStep = canvas.getWidth() / 3;
		int currentMonth = mCalendar.get(GregorianCalendar.MONTH);
		int currentX = canvas.getWidth() / 2;
		
		// A copy starting two months back supplies the labels and leaves mCalendar untouched. The
		// month counter is only compared with currentMonth to mark the centre position, so it may
		// run below 0 or past 11.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(mCalendar.getTimeInMillis());
		cal.add(GregorianCalendar.MONTH, - 2);
		
		currentX -= xStep * 2;
		int startMonth = currentMonth - 1 - mNbMonthsBefore;
		currentX -= mOffsetMonth;
		String simpleDateFormat = "MMM";
		Locale locale = Locale.getDefault();
		SimpleDateFormat format = new SimpleDateFormat(simpleDateFormat, locale);
		// Reference text with ascender and descender, so all month names share one baseline
		mPaint.getTextBounds("lp0", 0, 3, mRect);
		int rectHeight = mRect.bottom - mRect.top;
		// Vertical centre of the middle third, taken from the reference bounds rather than each
		// name's own.
		int y = canvas.getHeight() / 2 - rectHeight / 2 + (-mRect.top);
		int width;
		String text;
		int month = startMonth;
		for (int i = 0; i < 2 + 2 * mNbMonthsBefore + 1; i++) {
			text = format.format(new Date(cal.getTimeInMillis()));
			mPaint.getTextBounds(text, 0, text.length(), mRect);
			width = mRect.right - mRect.left;
			int x = currentX - width / 2 + (-mRect.left);
			if (month == currentMonth) {
				mPaint.setColor(mColorSelected);
			} else {
				mPaint.setColor(mColorUnselected);
			}
			canvas.drawText(text, x, y, mPaint);
			currentX += xStep;
			month++;
			cal.add(GregorianCalendar.MONTH, 1);
		}
		if (mOffsetMonth > xStep / 2) {
			mOffsetMonth -= xStep;
			mCalendar.add(GregorianCalendar.MONTH, 1);
		} else if (mOffsetMonth < -xStep / 2) {
			mOffsetMonth += xStep;
			mCalendar.add(GregorianCalendar.MONTH, -1);
		}
	}

	private void displayDays(Canvas canvas) {
		// Days use five columns and seven labels starting three columns left of centre. With width
		// 1000 they fall at −100, 100 … 1100, with the current day at 500.
		int xStep = canvas.getWidth() / 5;
		int currentDay = mCalendar.get(GregorianCalendar.DAY_OF_MONTH);
		int currentX = canvas.getWidth() / 2;
		
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(mCalendar.getTimeInMillis());
		cal.add(GregorianCalendar.DAY_OF_MONTH, - 3);
		
		currentX -= xStep * 3;
		int startDay = currentDay - 1 - mNbDaysBefore;
		currentX -= mOffsetDay;
		int y = canvas.getHeight() * 5 / 6;
		int height;
		int width;
		String text;
		int day = startDay;
		for (int i = 0; i < 2 + 2 * mNbDaysBefore + 1; i++) {
			// Labels come from the stepped copy, so they roll over month ends, as in 30, 31, 1.
			text = "" + cal.get(GregorianCalendar.DATE);
			mPaint.getTextBounds(text, 0, text.length(), mRect);
			width = mRect.right - mRect.left;
			height = mRect.bottom - mRect.top;
			int x = currentX - width / 2 + (-mRect.left);
			int textY = y - height / 2 + (- mRect.top);
			if (day == currentDay) {
				mPaint.setColor(mColorSelected);
			} else {
				mPaint.setColor(mColorUnselected);
			}
			canvas.drawText(text, x, textY, mPaint);
			currentX += xStep;
			day++;
			cal.add(GregorianCalendar.DATE, 1);
		}
		if (mOffsetDay > xStep / 2) {
			mOffsetDay -= xStep;
			mCalendar.add(GregorianCalendar.DATE, 1);
		} else if (mOffsetDay < -xStep / 2) {
			mOffsetDay += xStep;
			mCalendar.add(GregorianCalendar.DATE, -1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first and drives the highlight and taps; its
		// result is ignored and this view always consumes the event.
		mDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN :
				// The row is chosen by thirds of the height. A press in the bottom third while
				// days are hidden leaves mTouchLine as it was.
				if (event.getY() < getHeight() / 3) {
					mTouchLine = TouchLine.YEAR;
				} else if (event.getY() < getHeight() * 2 / 3) {
					mTouchLine = TouchLine.MONTH;
				} else {
					if (mDisplayDays) {
						mTouchLine = TouchLine.DAY;
					}
				}
				// A new press stops any row still coasting from an earlier release.
				mUntouchLine = TouchLine.NONE;
				mSpeed = 0;
				mTouchX = event.getX();
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL :
			case MotionEvent.ACTION_UP :
				// Offsets reset on release, so a partial drag is dropped and the coasting row
				// restarts from centre, with the last move delta as its speed.
				mOffsetYear = 0;
				mOffsetMonth = 0;
				mOffsetDay = 0;
				mUntouchLine = mTouchLine;
				mTouchLine = TouchLine.NONE;
				mSelectRect = null;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE :
				switch (mTouchLine) {
					case YEAR :
						mOffsetYear += mTouchX - event.getX();
						break;
					case MONTH :
						mOffsetMonth += mTouchX - event.getX();
						break;
					case DAY :
						if (mDisplayDays) {
							mOffsetDay += mTouchX - event.getX();
						}
						break;
					case NONE :
						break;
				}
				// Speed is only the last move's delta, so pausing before lifting leaves a small or
				// zero speed.
				mSpeed = mTouchX - event.getX();
				mTouchX = event.getX();
				mSelectRect = null;
				invalidate();
		}

		return true;
	}

	private void scrollYears() {
		// Minimum coasting speed in pixels per frame is width / 200 in integer division, e.g. 5
		// for width 1080. Speed decays by 3% per frame but is clamped to at least this magnitude
		// in its direction. The row stops only once the speed is clamped and the offset is within
		// speedLimit + 0.1 of zero.
		float speedLimit = getWidth() / 200;

		boolean change = false;
		mOffsetYear += mSpeed;

		// Decelerate, but never below the minimum speed
		mSpeed *= 0.97f;
		if (mSpeed > 0) {
			if (mSpeed < speedLimit) {
				mSpeed = speedLimit;
				change = true;
			}
		} else {
			if (mSpeed > -speedLimit) {
				mSpeed = -speedLimit;
				change = true;
			}
		}

		// Stopping snaps the offset to zero and reports the final date.
		if (change && Math.abs(mOffsetYear) <= speedLimit + 0.1f) {
			mUntouchLine = TouchLine.NONE;
			mOffsetYear = 0;
			notifyListener();
		}
	}

	private void scrollMonths() {
		// Same coasting rule as scrollYears, applied to the month offset.
		float speedLimit = getWidth() / 200;

		boolean change = false;
		mOffsetMonth += mSpeed;
		mSpeed *= 0.97f;
		if (mSpeed > 0) {
			if (mSpeed < speedLimit) {
				mSpeed = speedLimit;
				change = true;
			}
		} else {
			if (mSpeed > -speedLimit) {
				mSpeed = -speedLimit;
				change = true;
			}
		}

		if (change && Math.abs(mOffsetMonth) <= speedLimit + 0.1f) {
			mUntouchLine = TouchLine.NONE;
			mOffsetMonth = 0;
			notifyListener();
		}
	}

	private void scrollDays() {
		// Same coasting rule as scrollYears, applied to the day offset.
		float speedLimit = getWidth() / 200;

		boolean change = false;
		mOffsetDay += mSpeed;
		mSpeed *= 0.97f;
		if (mSpeed > 0) {
			if (mSpeed < speedLimit) {
				mSpeed = speedLimit;
				change = true;
			}
		} else {
			if (mSpeed > -speedLimit) {
				mSpeed = -speedLimit;
				change = true;
			}
		}

		if (change && Math.abs(mOffsetDay) <= speedLimit + 0.1f) {
			mUntouchLine = TouchLine.NONE;
			mOffsetDay = 0;
			notifyListener();
		}
	}

	private void notifyListener() {
		// The live calendar object is passed to the listener.
		if (mListener != null) {
			mListener.onDateChanged(mCalendar);
		}
	}

	@Override
	public boolean onDown(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Row index from thirds of the height: 0 for years, 1 for months, 2 for days.
		int type = (int) (3 * y / getHeight());
		int top = 0;
		int bottom = 0;
		int left = 0;
		int right = 0;
		top = type * getHeight() / 3;
		bottom = top + getHeight() / 3;
		if (type == 0 || type == 1 || mDisplayDays) {
			if (type == 0 || type == 1) {
				// Snaps x to its column, e.g. x = 700 on width 900 gives column 2, left 600 and
				// right 900; days use fifths instead of thirds.
				left = (int) (x * 3 / getWidth()) * getWidth() / 3;
				right = left + getWidth() / 3;
			} else {
				left = (int) (x * 5 / getWidth()) * getWidth() / 5;
				right = left + getWidth() / 5;
			}
		} else {
			// The day row gets no highlight while days are hidden.
			return true;
		}
		mSelectRect = new Rect(left, top, right, bottom);
		invalidate();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Dragging and coasting are handled in onTouchEvent, so this only consumes the gesture.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		int type = (int) (3 * y / getHeight());
		if (type == 0) {
			// Column minus the centre column gives the step of −1, 0 or +1 year, so tapping the
			// centre changes nothing.
			int add = (int) (x * 3 / getWidth()) - 1;
			if (add != 0) {
				mCalendar.add(GregorianCalendar.YEAR, add);
				invalidate();
			}
		} else if (type == 1) {
			int add = (int) (x * 3 / getWidth()) - 1;
			if (add != 0) {
				mCalendar.add(GregorianCalendar.MONTH, add);
				invalidate();
			}
		} else {
			if (!mDisplayDays) {
				return true;
			}
			// The five day columns map to steps of −2 to +2 days.
			int add = (int) (x * 5 / getWidth()) - 2;
			if (add != 0) {
				mCalendar.add(GregorianCalendar.DATE, add);
				invalidate();
			}
		}
		return true;
	}
}
