/*
 * Draws a single pie slice on its own: a full disc in a fixed colour, the chosen item's slice over
 * it, a central hole and the two edge lines. The colour passed to setItem is used for the canvas,
 * the hole and the lines. setItem does not redraw, so callers invalidate after it.
 */
package com.ixvoria.zime.cards.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieChartItemView extends View
{
	private Paint		mPaint;
	private RectF		mOval;
	private int			mBackgroundColor;
	private PieChartItem mItem;
	private int 		mRadius;
	private int 		mCenterX;
	private int 		mCenterY;

	public PieChartItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public PieChartItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PieChartItemView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		mPaint = new Paint();
		mPaint.setColor(0xFF00FF00);
		mPaint.setAntiAlias(true);

		mOval = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// mBackgroundColor is 0 until setItem runs, and drawing colour 0 leaves the canvas
		// unchanged.
		canvas.drawColor(mBackgroundColor);

		int width = getWidth();
		int height = getHeight();
		// The radius fits the shorter side, so a 300 by 200 view gives 100. The geometry is
		// recomputed on every draw.
		mRadius = width < height ? width / 2 : height / 2;
		mCenterX = width / 2;
		mCenterY = height / 2;

		if (mItem == null)
		{
			mPaint.setColor(0xFFF7F7F7);
			canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
		}
		else
		{
			mPaint.setColor(0xFFF7F7F7);
			canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
			drawItemPart(canvas, mItem);
		}
	}

	public void setItem(PieChartItem item, int backgroundColor)
	{
		mItem = item;
		mBackgroundColor = backgroundColor;
	}

	private void drawItemPart(Canvas canvas, PieChartItem item)
	{
		int eventColor = item.getEventColor();
		int backgroundColor = item.getBackgroundColor();

		float halfBetweenParts = item.getAngleBetweenParts() / 2;
		// Each edge is pushed out by half the gap, and subtracting 90 moves angle 0 from the
		// canvas's three o'clock to twelve o'clock. Adding 360 keeps the sweep positive across the
		// wrap: start 350 and stop 10 give -340, then 20.
		float startAngle = item.getStartAngle() - halfBetweenParts;
		float stopAngle = item.getStopAngle() + halfBetweenParts;
		float drawStartAngle = startAngle - 90;
		float drawStopAngle = stopAngle - 90;
		float sweep = drawStopAngle - drawStartAngle;
		if (sweep < 0)
		{
			sweep += 360;
		}

		// A colour of 0 skips its layer. The 95% arc of the background colour covers the
		// full-radius arc, leaving a rim of the event colour 5% of the radius wide.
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

		int radius = (int)(mRadius * 0.5f);
		mPaint.setColor(mBackgroundColor);
		canvas.drawCircle(mCenterX, mCenterY, radius, mPaint);

		if (halfBetweenParts > 0)
		{
			mPaint.setColor(mBackgroundColor);
			// Line width grows with radius and gap, so radius 100 and half gap 2 give 4 pixels.
			// The paint goes back to fill afterwards because the same Paint draws the circles of
			// the next frame.
			mPaint.setStrokeWidth(mRadius * halfBetweenParts * 0.02f);
			mPaint.setStyle(Paint.Style.STROKE);

			canvas.drawLine((float)(mCenterX + mRadius * 1.1f * Math.cos(drawStartAngle * Math.PI / 180)), (float)(mCenterY + mRadius * 1.1f * Math.sin(drawStartAngle * Math.PI / 180)), mCenterX, mCenterY, mPaint);
			canvas.drawLine((float)(mCenterX + mRadius * 1.1f * Math.cos(drawStopAngle * Math.PI / 180)), (float)(mCenterY + mRadius * 1.1f * Math.sin(drawStopAngle * Math.PI / 180)), mCenterX, mCenterY, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
		}
	}
}
