/*
 * HUD button that always draws state 0, whatever state it is asked for, and takes input only while
 * activated; it starts activated.
 */
package com.ixvoria.goodjob.display.sprite;

import android.graphics.Bitmap;

import com.ixvoria.zime.ZimeView;

public class SpriteAddButton extends SpriteHudButton {
	
	private boolean mActivated;

	public SpriteAddButton(ZimeView view, Bitmap modelBitmap, int spriteWidth, int spriteHeight) {
		super(view, modelBitmap, spriteWidth, spriteHeight);
		mActivated = true;
	}
	
	public void activate() {
		mActivated = true;
	}
	
	public void deactivate() {
		mActivated = false;
	}

	@Override
	public boolean handlesInput() {
		return mActivated;
	}
	
	@Override
	public void drawSprite(int newState) {
		super.drawSprite(0);
	}

	public static float computeVerticalPosition(float h) {
		// Returns a fixed fraction of h; for example, 1270 gives 280.
		float val = h * 0.22047244f;
		
		return val;
	}
}
