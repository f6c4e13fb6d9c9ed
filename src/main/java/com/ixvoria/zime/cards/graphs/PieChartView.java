/*
 * Draws the whole pie from a PieChartData and maps touches back onto it. onDraw recomputes radius
 * and centre, draws every slice, covers the middle with a hole, rings the selected slices with a
 * thin band, and writes the data's title and subtitle in the hole. clickedOnMiddle and
 * getClickedItem reuse the radius, centre and half gap stored by the last draw. Their answers
 * therefore follow the most recent frame, and before any draw they see zeros.
 */
package com.ixvoria.zime.cards.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoria.goodjob.Debug;

import java.util.Vector;

public class PieChartView extends View
{
	/**
	 * The selection band runs from 45% to 50% of the radius, ending on the rim of the 50% hole.
	 */
	private static final float SELECTION_RADIUS_MIN = 0.45f;
	private static final float SELECTION_RADIUS_MAX = 0.5f;
	
	static final float MIDDLE_RADIUS_RATIO = 0.5f;
	private static final int BACKGROUND_COLOR = 0xffeaeaea; 
	
	private Paint		mPaint;
	private RectF		mOval;
	private PieChartData mData;
	private int			mBackgroundColor;
	private int			mSelectionColor;
	private int 		mRadius;
	private int 		mCenterX;
	private int 		mCenterY;
	private float 		mHalfBetweenParts;

	public PieChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public PieChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PieChartView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		mBackgroundColor = BACKGROUND_COLOR;
		mSelectionColor = 0xffec7404;
		mPaint = new Paint();
		mPaint.setColor(mBackgroundColor);
		mPaint.setAntiAlias(true);

		mOval = new RectF();
	}

	public void setPieChartData(PieChartData data)
	{
		mData = data;
		invalidate();
	}

	public int getBackgroundColor()
	{
		return mBackgroundColor;
	}

	public int getSelectionColor()
	{
		return mSelectionColor;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawColor(mBackgroundColor);

		int width = getWidth();
		int height = getHeight();
		mRadius = width < height ? width / 2 : height / 2;
		mCenterX = width / 2;
		mCenterY = height / 2;

		if (mData != null)
		{
			// The order matters: the hole drawn at the end of drawItems covers the inner part of
			// every slice and separator, and the band and text are then painted over it.
			drawItems(canvas, mData.getItems());
			drawSelection(canvas);
			drawMiddleText(canvas, mData.getMiddleInfoTitle(), mData.getMiddleInfoSubtitle());

		}
		else
		{
			mPaint.setColor(0xffe8e8e8);
			canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
		}
	}

	private void drawItems(Canvas canvas, Vector<PieChartItem> items)
	{
		for(int i = 0; i < items.size(); ++i)
		{
			PieChartItem item = items.get(i);
			drawItemPart(canvas, item);
		}

		int radius = (int)(mRadius * MIDDLE_RADIUS_RATIO);
		mPaint.setColor(mBackgroundColor);
		canvas.drawCircle(mCenterX, mCenterY, radius, mPaint);
	}

	private void drawSelection(Canvas canvas)
	{
		PieChartData.PieDisplayType type = mData.getDisplayType();

		// The sentinels, with start above stop, mean nothing has been found yet. The first
		// selected item in list order sets both bounds, widened by a full gap, and later ones can
		// only push the stop further. With no match, start stays above stop and nothing is drawn.
		float selStartAngle = 1000;
		float selStopAngle = -1000;
		for(PieChartItem item : mData.getItems())
		{
			if (isSelected(item, type))
			{
				float startAngle = item.getStartAngle() - item.getAngleBetweenParts();
				float stopAngle = item.getStopAngle() + item.getAngleBetweenParts();
				if (selStartAngle > selStopAngle)
				{
					selStartAngle = startAngle;
					selStopAngle = stopAngle;
				}
				else if (stopAngle > selStopAngle)
				{
					selStopAngle = stopAngle;
				}
			}
		}
		
		if (selStopAngle > selStartAngle)
		{
			float drawStartAngle = selStartAngle - 90;
			float drawStopAngle = selStopAngle - 90;
			float sweep = drawStopAngle - drawStartAngle;
			if (sweep < 0)
			{
				sweep += 360;
			}
			
			// An arc at 50% radius, then a 45% disc in the background colour, leaves only the band
			// between them.
			int radius = (int)(mRadius * SELECTION_RADIUS_MAX);
			mOval.set(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius);
			mPaint.setColor(mSelectionColor);

			canvas.drawArc(mOval, drawStartAngle, sweep, true, mPaint);
			
			radius = (int)(mRadius * SELECTION_RADIUS_MIN);
			mPaint.setColor(mBackgroundColor);
			canvas.drawCircle(mCenterX, mCenterY, radius, mPaint);
		}
	}

	private boolean isSelected(PieChartItem item, PieChartData.PieDisplayType type)
	{
		PieChartItem.PieItemType itemType = item.getType();

		switch (type)
		{
		// The busy display selects event and task slices; both available displays select free-time
		// slices.
		case BUSY_PERCENT:
			return (itemType == PieChartItem.PieItemType.EVENT || itemType == PieChartItem.PieItemType.TASK);

		case AVAILABLE_PERCENT:
			//$FALL-THROUGH$
		case AVAILABLE_HOURS:
			return itemType == PieChartItem.PieItemType.FREETIME;
			
		default:
			Debug.assertTrue(false);
			break;
		}

		return false;
	}

	private void drawItemPart(Canvas canvas, PieChartItem item)
	{
		int eventColor = item.getEventColor();
		int backgroundColor = item.getBackgroundColor();

		// The half gap comes from the data, not the item, and is kept in a field because
		// getClickedItem passes it on.
		mHalfBetweenParts = mData.getAngleBetweenParts() / 2;
		float startAngle = item.getStartAngle() - mHalfBetweenParts;
		float stopAngle = item.getStopAngle() + mHalfBetweenParts;
		float drawStartAngle = startAngle - 90;
		float drawStopAngle = stopAngle - 90;
		float sweep = drawStopAngle - drawStartAngle;
		if (sweep < 0)
		{
			sweep += 360;
		}

		if (eventColor != 0)
		{
			int radius = mRadius;
			mOval.set(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius);
			mPaint.setColor(eventColor);

			canvas.drawArc(mOval, drawStartAngle, sweep, true, mPaint);
		}

		if (backgroundColor != 0)
		{
			int radius = (int)(mRadius * 0.95f);
			mOval.set(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius);
			mPaint.setColor(backgroundColor);

			canvas.drawArc(mOval, drawStartAngle, sweep, true, mPaint);
		}

		if (mHalfBetweenParts > 0)
		{
			mPaint.setColor(mBackgroundColor);
			mPaint.setStrokeWidth(mRadius * mHalfBetweenParts * 0.02f);
			mPaint.setStyle(Paint.Style.STROKE);

			canvas.drawLine((float)(mCenterX + mRadius * 1.1f * Math.cos(drawStartAngle * Math.PI / 180)), (float)(mCenterY + mRadius * 1.1f * Math.sin(drawStartAngle * Math.PI / 180)), mCenterX, mCenterY, mPaint);
			canvas.drawLine((float)(mCenterX + mRadius * 1.1f * Math.cos(drawStopAngle * Math.PI / 180)), (float)(mCenterY + mRadius * 1.1f * Math.sin(drawStopAngle * Math.PI / 180)), mCenterX, mCenterY, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
		}
	}

	private void drawMiddleText(Canvas canvas, String title, String subtitle)
	{
		mPaint.setColor(mSelectionColor);
		mPaint.setTextSize(mRadius * 0.38f);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		Rect bounds = new Rect();
		// Title and subtitle must be non-null because their lengths are read. Subtracting
		// bounds.left cancels the glyph's left offset so the measured text is centred.
		mPaint.getTextBounds(title, 0, title.length(), bounds);
		int width = bounds.right - bounds.left;
		int x = -bounds.left;
		x += (canvas.getWidth() - width) / 2;
		mPaint.getTextBounds("0", 0, 1, bounds);
		int height = bounds.bottom - bounds.top;
		// Vertical placement uses the height of a "0" glyph: with top -30 and bottom 0 on a
		// 200-high canvas, y = 100 - 19.5 + 30 = 110.5, cast to 110.
		int y = (int)(canvas.getHeight() / 2 - height * 0.65f - bounds.top);
		canvas.drawText(title, x, y, mPaint);
		// Height plus top equals the glyph's bottom, so y moves down to the title's lowest point.
		y += height + bounds.top; // Update previous anyway

		mPaint.setTextSize(mRadius * 0.15f);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.getTextBounds(subtitle, 0, subtitle.length(), bounds);
		width = bounds.right - bounds.left;
		x = -bounds.left;
		x += (canvas.getWidth() - width) / 2;
		height = bounds.bottom - bounds.top;
		// A quarter of the subtitle's height is left as a gap, and subtracting its top gives the
		// baseline.
		y += height/4 - bounds.top;
		canvas.drawText(subtitle, x, y, mPaint);
	}

	public boolean clickedOnMiddle(float x, float y)
	{
		float dx = x - mCenterX;
		float dy = y - mCenterY;

		float radius = mRadius * MIDDLE_RADIUS_RATIO;
		// Comparing squared distances avoids a square root.
		return (dx * dx + dy * dy) < (radius * radius);
	}

	public PieChartItem getClickedItem(float x, float y)
	{
		float dx = x - mCenterX;
		float dy = y - mCenterY;
		
		float innerRadius = mRadius * MIDDLE_RADIUS_RATIO;
		float distanceSquare = (dx * dx + dy * dy);
		if (distanceSquare < (innerRadius * innerRadius)) // We are clicking in the center.
		{
			return null;
		}

		
		float outerRadius = mRadius;
		if (distanceSquare > (outerRadius * outerRadius)) // We are not clicking in the disk.
		{
			return null;
		}

		float distance = (float) Math.sqrt(distanceSquare);
		float cosAngle = dx / distance;

		// Since screen y grows downward, a tap straight right gives 0, straight up gives 90 and
		// straight down gives -90. rawAngle therefore runs from -180 to 180, counter-clockwise
		// from three o'clock.
		double angle = 0;
		if ((dy / distance) > 0) // Need to invert Y axis since we use normal trigonometric circle.
		{
			angle = - Math.acos(cosAngle);
		}
		else
		{
			angle = Math.acos(cosAngle);
		}

		float rawAngle = (float) (angle * (180 / Math.PI)); // Convert Radians to Degrees.
		
		return mData.getBestItemForAngle(rawAngle, mHalfBetweenParts);
	}
}
