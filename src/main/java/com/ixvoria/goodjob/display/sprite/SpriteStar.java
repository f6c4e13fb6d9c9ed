/*
 * Star sprite that stays at zero size until 20 seconds of frame time have passed, then pulses
 * once. During the pulse its size grows to twice the initial size and shrinks back, staying
 * centered on a point derived from pPosition.
 */
package com.ixvoria.goodjob.display.sprite;

import android.graphics.Bitmap;

import com.ixvoria.zime.ZimeView;

public class SpriteStar extends SpriteHud implements SpriteAnimInterface
{
	private final int mInitialWidth;
	private final int mInitialHeight;
	
	private int mWidthScaled;
	private int mHeightScaled;
	
	private final int mInitialPosX;
	private final int mInitialPosY;
	
	private int mPosXScaled;
	private int mPosYScaled;
	
	private float mScale;
	private float mRad;
	/**
	 * Multiplied by 50 in update, this advances mRad by 1 radian per second, so a pulse from -π/2
	 * to 3π/2 lasts about 6.3 s.
	 */
	private final float mVelocity = 0.02f;
	private float mElapsed;
	private boolean mStart;

	public SpriteStar(ZimeView pView, Bitmap pBitmap, int pWidth, int pHeight, int pPosition) {
		super(pView, pBitmap, pWidth, pHeight);
		
		this.mInitialWidth = pWidth;
		this.mInitialHeight = pHeight;
		
		this.mInitialPosX = (int) Math.floor(pPosition * 125);	
		this.mInitialPosY = (int) Math.floor(pPosition * 262);	
		
		this.setPos(mInitialPosX, mInitialPosY);
		this.resize(0, 0);
		
		this.mElapsed = 0;
		this.mStart = false;
	}

	@Override
	public void update(float pSecondsPerFrame) 
	{
		mElapsed += pSecondsPerFrame;
		
		if(mElapsed > 20.0f)
		{
			mStart = true;
			mElapsed = 0;
			mRad = -((float) Math.PI/2);
		}
		
		if(mStart)
		{
			mScale = (float) (Math.sin(mRad += mVelocity * pSecondsPerFrame * 50.0f) + 1.0);
			
			mWidthScaled = (int) Math.floor(mInitialWidth * mScale);
			mHeightScaled = (int) Math.floor(mInitialHeight * mScale);
			
			// Shifting by half the scaled size keeps the star centered: width 40 at scale 1.5
			// gives 60, drawn 30 left of the initial X.
			mPosXScaled = (int) (mInitialPosX - Math.floor(mWidthScaled / 2));
			mPosYScaled = (int) (mInitialPosY - Math.floor(mHeightScaled / 2));
			
			this.resize(mWidthScaled, mHeightScaled);
			this.setPos(mPosXScaled, mPosYScaled);
			
			if(mElapsed > 2.0f && mScale <= 0.01)
				mStart = false;
		}
	}

}
