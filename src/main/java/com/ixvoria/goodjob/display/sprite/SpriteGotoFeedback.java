/*
 * Shows a label that grows and fades while centered on screen, then takes itself out of the
 * renderer and frees its textures. Each update advances a scaled timer that drives the alpha, size
 * and position. The sprite ignores input.
 */
package com.ixvoria.goodjob.display.sprite;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

public class SpriteGotoFeedback extends SpriteText {

	/**
	 * Starting size; its aspect ratio keeps the height proportional while the sprite grows.
	 */
	private float mInitialWidth;
	private float mInitialHeight;
	/**
	 * Scaled elapsed time; the animation runs while this stays below 1.2.
	 */
	private float mTimeCount;

	/**
	 * Constructor.
	 * @param parent
	 * @param bitmap
	 * @param text
	 * @param textPaint
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 */
	public SpriteGotoFeedback(ZimeView parent, Bitmap bitmap, String text, Paint textPaint, int width, int height, int x, int y) {
		super(parent, bitmap, text, textPaint, width, height, x, y);
		mInitialWidth = width;
		mInitialHeight = height;
		mTimeCount = 0;
		reCenter();
	}

	
	@Override
	public boolean handlesInput() {
		return false;
	}


	@Override
	public void update(Zime3DFragment fragment, float timeLapse) {
		super.update(fragment, timeLapse);
		// The 1.3 factor makes the animation end after about 0.92 units of timeLapse.
		mTimeCount += timeLapse*1.3f;
		ZimeView zimeView = fragment.getZimeView();
		if(mTimeCount-1.2f < 0) {
			// On change la transparence
			float alpha = 1.2f-mTimeCount;
			if(alpha > 1) {
				alpha = 1;
			}
			int alpha255 = (int) (alpha*255);
			int color = (alpha255 << 24)+0xFFFFFF;
			setTextColor(color);
			// Width reaches about 2.2 times its start just before removal. The sprite is
			// re-centered after the resize because its position depends on its size.
			float newWidth = mInitialWidth*(1+mTimeCount);
			float newHeight = newWidth*(mInitialHeight/mInitialWidth);
			resize((int)newWidth, (int)newHeight);
			reCenter();
			zimeView.refreshRequest();
		} else {
			// On enleve le sprite
			ZimeRenderer renderer = zimeView != null ? zimeView.getRenderer() : null;
			// The resources are released even when no renderer is reachable.
			if(renderer != null) {
				renderer.getRenderObjects(7).remove(this);
			}
			releaseTextures();
			releaseResources();
		}
	}


	/**
	 * Centers horizontally on the screen width and vertically around the height given by
	 * SpriteAddButton, using the current size.
	 */
	private void reCenter() {
		float xPos = (DisplayHelper.sScreenWidth-getWidth())/2.0f;
		float yPos = SpriteAddButton.computeVerticalPosition(DisplayHelper.sScreenHeight)-getHeight()/2.0f;
		setPos(xPos, yPos);
	}
}
