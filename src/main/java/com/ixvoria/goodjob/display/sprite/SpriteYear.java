/*
 * Shows, as a texture, the year of the date at the vertical middle of the screen, and is visible
 * only when built for landscape. update picks that date each call; when the year changes, it
 * stores the new year, resets the fade and starts a thread. That thread's run() draws the year
 * into a bitmap and hands it over through a volatile field. A later update turns the bitmap into
 * the sprite's texture and, three seconds after it was drawn, lowers a fade value toward zero
 * while requesting redraws.
 */
package com.ixvoria.goodjob.display.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.helpers.PickingData;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.OpenGLRenderer;
import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Texture;

import java.util.Calendar;
import java.util.Vector;

public class SpriteYear extends Sprite implements Runnable {
	private final ZimeView mView;

	// Year Display
	private final Paint mPaint;
	private final Rect mBounds;
	
	/**
	 * Written by update and read by the drawing thread; it starts at 0, so the first year found
	 * always triggers a build.
	 */
	private volatile int mMiddleYear;
	private long mDateComputeTexture;

	// Fade out
	private final static long TIME_BEFORE_FADE = 3000;
	/**
	 * The fade value drops by 0.3 per second, going from 1 to 0 in about 3.3 s.
	 */
	private final static float FADE_SPEED_PER_SECOND = 0.3f;
	private boolean mShouldFade;
	private float mFadeValue;

	private final Rect mRect;
	
	// In-background texture computing
	private volatile Bitmap mBitmapBuilt;

	public SpriteYear(final Context pContext, final ZimeView pView, final int pId, final int pWidth, final int pHeight, final boolean pIsLandscape) {
		super(pWidth, pHeight);
		this.mView = pView;
		
		this.mFadeValue = 1.0f;

		// prepare member, do not allocate later
		this.mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setTypeface(DisplayHelper.getRobotoCondensed(pContext));
		mPaint.setTextSize(pHeight);
		mPaint.setAntiAlias(true);
		this.mBounds = new Rect();
		this.mRect = new Rect();

		boolean lVisible = pIsLandscape;
		this.setVisible(lVisible);
	}

	public void update(final OpenGLRenderer pOpenGLRenderer, final float pSecondsPerFrame) 
	{
		final ZimeRenderer pRenderer = (ZimeRenderer)pOpenGLRenderer;
		
		final Vector<DayInfos> lDayInfos = mView.getDayInfos();
		final int lMiddleYear;
		final TimeCursor lMiddleTimeCursor = (TimeCursor)Pool.getObject(TimeCursor.class);
		final PickingData lPickingData = mView.getPickingData();
		final float lMiddleY = DisplayHelper.sScreenHeight / 2;
		// False when picking data is missing or no date lies under the middle line; the shown year
		// then stays unchanged.
		final boolean lFound = (
			lPickingData != null && 
			lPickingData.findTimeCursorAtY_Continuous(pRenderer, lDayInfos, lMiddleY, lMiddleTimeCursor, null)
			);
		if(lFound) 
		{
			lMiddleYear = lMiddleTimeCursor.get(Calendar.YEAR);
			if(lMiddleYear != this.mMiddleYear) 
			{
				// erase pending bitmap before recompute
				this.mBitmapBuilt = null;
			
				// recompute texture
				lMiddleTimeCursor.setNow();
				this.computeNewTexture(lMiddleTimeCursor.get(Calendar.YEAR), lMiddleYear);	
			}
		}
		
		// The cursor goes back to the pool on every path and must not be used after this.
		Pool.recycleObject(lMiddleTimeCursor);
		
		// did the texture was computed ?
		if(this.mBitmapBuilt != null) {
			final Texture lTexture = new Texture(this.mBitmapBuilt);
			final Texture lPreviousTexture = this.getFace().getTexture();
			if(lPreviousTexture != null) {
				// The old texture is released before being replaced, so each swap frees the
				// previous one.
				lPreviousTexture.release();
			}
			this.getFace().setTexture(lTexture);
			// free memory
			this.mBitmapBuilt = null;
			// Nulling the bitmap stops a second upload on the next call, and the fade countdown
			// starts now.
			this.mShouldFade = true;
			
			
			final ZimeView lView = pRenderer.getView();
			if(lView != null)
			{
				lView.refreshRequest();
			}
		}

		// check if should fade the year
		if(this.mShouldFade && this.mFadeValue > 0) {
			final ZimeView lView = pRenderer.getView();
			if(lView != null)
			{
				lView.refreshRequest();
			}
			
			long lCurrentTime = SystemClock.uptimeMillis();
			// Positive once 3000 ms have passed since run() drew the bitmap; at 60 frames per
			// second the value then drops by 0.005 per frame.
			long lDelta = lCurrentTime - (this.mDateComputeTexture + TIME_BEFORE_FADE);
			if (lDelta > 0) {
				this.mFadeValue -= (pSecondsPerFrame * FADE_SPEED_PER_SECOND);
				this.updateTextColor();
			}
		}

	}

	// ------------------------------------------------------------------------------------------------//

	private void computeNewTexture(final int pCurrentYear, final int pMiddleYear) {

		// Set before the thread starts so that run() draws this year.
		this.mMiddleYear = pMiddleYear;
		// reset vars before compute
		this.mShouldFade = false;
		this.mFadeValue = 1.0f;
		this.updateTextColor();
		
		// Update in a thread
		final Thread lThread = new Thread(this);
		lThread.setName("SpriteYear");
		lThread.start();
	}

	private void updateTextColor() {
		
		// Keeps mFadeValue within 0..1 after a large frame step.
		if (this.mFadeValue < 0f) {
			this.mFadeValue = 0f;
		} else if (this.mFadeValue > 1.0f) {
			this.mFadeValue = 1.0f;
		}
	}

	// ------------------------------------------------------------------------------------------------//

	public synchronized void run() {
		
		// Generate texture
		final Bitmap lBitmap = Bitmap.createBitmap((int) this.getWidth(), (int) this.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas lCanvas = new Canvas(lBitmap);
		// clear bitmap
		lCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		
		// Read once so the check at the end can tell whether update asked for another year in the
		// meantime.
		final int lYear = this.mMiddleYear;
		final String lYearFormated = String.valueOf(lYear);

		// display string near the top-left corner of the bitmap
		float lPosX = DisplayHelper.independantWidth(10);
		float lPosY = DisplayHelper.independantHeight(8);

		mPaint.getTextBounds(lYearFormated, 0, lYearFormated.length(), mBounds);
		// drawText places text on its baseline, so subtracting the bounds' left and top puts the
		// glyphs' top-left corner at (lPosX, lPosY).
		lCanvas.drawText(lYearFormated, lPosX - mBounds.left, lPosY - mBounds.top, mPaint);
		
		// Start time for the three-second delay before fading.
		this.mDateComputeTexture = SystemClock.uptimeMillis();

		// hand over new bitmap to update, unless a newer year was requested meanwhile
		if (lYear == this.mMiddleYear) {
			this.mBitmapBuilt = lBitmap;
		}
	}
}
