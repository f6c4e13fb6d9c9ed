/*
 * Button sprite whose bitmap for each state is the parent's bitmap with a text string drawn
 * centered on it, then shifted by fixed texture offsets.
 */
package com.ixvoria.goodjob.display.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixvoria.zime.ZimeView;

public class SpriteText extends SpriteHudButton
{
	private Paint mTextPaint;
	private final int mTextureOffsetX;
	private final int mTextureOffsetY;
	private String mText;
	
	public SpriteText(ZimeView pView, Bitmap pBitmap, String pText, Paint pTextPaint, int pWidth, int pHeight, int pTextureOffsetX, int pTextureOffsetY)
	{
		super(pView, pBitmap, pWidth, pHeight);
		this.mTextureOffsetX = pTextureOffsetX;
		this.mTextureOffsetY = pTextureOffsetY;
		
		this.mText = pText;
		this.mTextPaint = pTextPaint;
	}

	@Override
	protected Bitmap buildBitmapForState(int pButtonState) 
	{
		final Bitmap lBitmap = super.buildBitmapForState(pButtonState);
		final Canvas lCanvas = new Canvas(lBitmap);

		final int lTextureWidth = lBitmap.getWidth();
		final int lTextureHeight = lBitmap.getHeight();
		
		final Rect lTextBounds = new Rect();
		mTextPaint.getTextBounds(mText, 0, mText.length(), lTextBounds);
		
		// getTextBounds is relative to the drawing origin, so subtracting left/top lines up the
		// glyph box, and adding half the spare space centers it. With texture width 100 and bounds
		// 2..42, the result is offset X − 2 + 30.
		final int lOffsetX = mTextureOffsetX - lTextBounds.left + (lTextureWidth - (lTextBounds.right - lTextBounds.left)) / 2;
		final int lOffsetY = mTextureOffsetY - lTextBounds.top + (lTextureHeight - (lTextBounds.bottom - lTextBounds.top)) / 2;
		
		final String lText = mText;
		lCanvas.drawText(lText, lOffsetX, lOffsetY, mTextPaint);
		
		return lBitmap;
	}
	
	@Override
	public void releaseResources() 
	{
		super.releaseResources();
		// buildBitmapForState reads both fields, so it must not run after this.
		mText = null;
		mTextPaint = null;
	}
}
