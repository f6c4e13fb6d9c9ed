/*
 * Button with three drawn states: 0 normal, 1 pressed (selection colour added) and 2 disabled
 * (darkened). A touch goes to the registered listener, whose non-negative return picks the state
 * to draw; without a listener, a touch draws 1 and a release draws 0. While disabled, every touch
 * draws 2. Each state bitmap is built by the base class's drawing machinery.
 */
package com.ixvoria.goodjob.display.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Recycler;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

public class SpriteHudButton extends SpriteHud {

	/**
	 * Gates both the listener call and the default handling in onTouch.
	 */
	private boolean mEnable;
	private SpriteHudButtonInterface mListener;
	
	public SpriteHudButton(ZimeView view, Bitmap modelBitmap, int spriteWidth, int spriteHeight) {
		super(view, modelBitmap, spriteWidth, spriteHeight);
		
		mEnable = true;
	}

	public void registerSpriteListener(SpriteHudButtonInterface listener) {
		mListener = listener;
	}
	
	public final void setEnable(boolean newState) {
		// Redraws only when the value changes, so repeated calls don't start new builds.
		if (newState != mEnable) {
			mEnable = newState;
			if (mEnable) {
				drawSprite(0);
			} else {
				drawSprite(2);
			}
		}
	}
	
	public final boolean isEnable() {
		return mEnable;
	}
	
	@Override
	protected Bitmap buildBitmapForState(int state) {
		int modelWidth = mModelBitmap.getWidth();
		int modelHeight = mModelBitmap.getHeight();
		Bitmap bitmap = Recycler.getBitmap(modelWidth, modelHeight);
        
        // create canvas to draw on
        Canvas canvas = new Canvas(bitmap);
        
        // Erase
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		
		// Draw unselected
		Rect sourceRect = new Rect( 0, 0, modelWidth, modelHeight );
    	canvas.drawBitmap(mModelBitmap, sourceRect, sourceRect, DisplayHelper.getPaint_Texture());

		// Additional filter for pressed (1) or disabled (2) state
		if (state == 1) {
			// Additive blending brightens every pixel by the selection colour.
			canvas.drawColor(CustomSkinSetter.CssElement.SelectionBackgroundColor.getValue(), PorterDuff.Mode.ADD);
			
		} else if (state == 2) {
			// Multiplying by this grey scales each colour channel to about a quarter and leaves
			// alpha unchanged.
			canvas.drawColor(0xff404040, PorterDuff.Mode.MULTIPLY);
		}
		
		return bitmap;
	}
	
	@Override
	public boolean onTouch(TouchHelperEvent event, float frameTimeSeconds, Sprite worldSprite) {
		float containedX = event.getX(0);
		float containedY = event.getY(0);

        // Example: posX 100, width 200 and a touch at x 150 give 0.25; touches outside the sprite
        // give values beyond 0 to 1.
        float relPressCenterX = (containedX - getPosX()) / getWidth();	// Value between 0 and 1, where 0 is left and 1 is right
        float relPressCenterY = (containedY - getPosY()) / getHeight();	// Value between 0 and 1, where 0 is top and 1 is bottom
		
        if (mListener != null && mEnable) {		// If there is an external listener to this, then it decides the next state
        	int suggestedState = mListener.onSpriteTouched( this, event, relPressCenterX, relPressCenterY );
        	// A return of -1 from the listener leaves the drawn state as it is.
        	if (suggestedState >= 0) {
	        	drawSprite(suggestedState);	
        	}
        } else if (mEnable) {	// If no listener, then it behaves in a default manner
			TouchHelperEvent.TouchEventType action = event.getType();
			switch (action) {
				case SINGLETOUCH:
					drawSprite(1);
					break;
				case SINGLEUNTOUCH:
					drawSprite(0);
					break;
				default:
					break;
			}
			
		} else {
	    	drawSprite(2);		// Suggest disabled state
		}
		return true;
	}

	// -------------------------------------------------------------------------
	// Removal
	// -------------------------------------------------------------------------
	
	@Override
	public void releaseResources() {
		super.releaseResources();
		
		// Dropping the listener stops later touches from reaching it.
		mListener = null;
	}

	@Override
	public boolean handlesInput() {
		// Always true here; SpriteAddButton narrows this to its activated flag.
		return true;
	}

}
