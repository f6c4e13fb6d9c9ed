package com.ixvoria.goodjob.display.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Recycler;
import com.ixvoria.goodjob.display.ShaderTextureColor;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Texture;

/**
 * Sprite whose texture is built on a worker thread for an integer state, where -1 means none. Only
 * one build runs at a time, and requests made meanwhile collapse into a single pending state.
 */
public class SpriteHud extends Sprite implements Runnable, ShaderTextureColor.ShaderTextureColorInterface {
	protected ZimeView mView;
	
	/**
	 * RGBA for the shader, opaque white by default. The same array is returned each time, so
	 * setTextColor changes apply on the next draw.
	 */
	private final float[] mTextColor = new float[] {
		1f, 1f, 1f, 1f
	};
	

	private int mCurrentState;
	private int mStateBeingDrawn;
	private int mNextStateToDraw;
	private volatile Bitmap mBitmapBuilt;
	private final Object mBuildLock = new Object();
	protected Bitmap mModelBitmap;		// The bitmap that serves as basis for building drawings
	
	// -------------------------------------------------------------------------
	// Startup
	// -------------------------------------------------------------------------
	
	public SpriteHud(ZimeView view, Bitmap modelBitmap, int spriteWidth, int spriteHeight) {
		super(spriteWidth, spriteHeight);
		
		mView = view;
		mCurrentState = -1;
		mStateBeingDrawn = -1;
		mNextStateToDraw = -1;
		mBitmapBuilt = null;
		mModelBitmap = modelBitmap;

	}
	
	protected int getCurrentState() {
		return mCurrentState;
	}

	// -------------------------------------------------------------------------
	// Drawing
	// -------------------------------------------------------------------------
	


	@Override
	public float[] getShaderColor() {
		return mTextColor;
	}
	
	public void setTextColor( int argb ) {
		// Example: 0x80FF0000 gives r 1, g 0, b 0, a ≈ 0.502.
		final float a = (float)((argb >> 24) & 0xff) / 255f;
		final float r = (float)((argb >> 16) & 0xff) / 255f;
		final float g = (float)((argb >> 8) & 0xff) / 255f;
		final float b = (float)((argb >> 0) & 0xff) / 255f;
		mTextColor[0] = r;
		mTextColor[1] = g;
		mTextColor[2] = b;
		mTextColor[3] = a;
	}
	
	public void drawSprite(int newState) {
		// Shares the lock with update(), which clears mStateBeingDrawn and starts pending builds.
		synchronized (this) {
			// Usually, we'll be busy drawing when asked something new
			if (mStateBeingDrawn != -1) {
				// Only the latest request is kept; earlier pending ones are dropped.
				mNextStateToDraw = newState;	// This one will be handled when this one is done
			} else if (newState != mCurrentState) {			// If it is equal, don't bother!
				mStateBeingDrawn = newState;			// Write it down to remember what is being built
				mNextStateToDraw = -1;					// And deactivate possible pending requests
				Thread bm = new Thread(this);			// Call for thread to build bitmap
				bm.setName("SpriteHud.drawSprite");
				bm.start();
			}
		}
	}
	
	/**
	 * Runs on the worker thread. update() picks up the result on a later frame.
	 */
	public void run() {
		synchronized (mBuildLock) {
			if (mModelBitmap != null) {
				mBitmapBuilt = buildBitmapForState(mStateBeingDrawn);
			}
		}
	}
	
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
		
		return bitmap;
	}
		
	// Uses a freshly built bitmap as texture and starts building any pending state
	public void update(Zime3DFragment renderer, float frameTime) {
		// Actions related with implementation:
		if (mBitmapBuilt != null) {
	        Texture texture = new Texture(mBitmapBuilt);	// Prepare texture for drawing
	        
			// Releases the previous texture so each state change holds only one.
			Texture oldTexture = getFace().getTexture();
			if (oldTexture != null) {
				oldTexture.release();
			}
			
			// Replace bitmap
			getFace().setTexture(texture);
			mBitmapBuilt = null;
			
		
			synchronized (this) {
			    // Set current state to specific
				mCurrentState = mStateBeingDrawn;
				mStateBeingDrawn = -1;
				
				// Was there a request for another state in between? If so, put it to work soon
				if (mNextStateToDraw != -1) {			// Is there a pending request
					// A pending request equal to the state just applied is dropped instead of
					// rebuilt.
					if (mNextStateToDraw != mCurrentState) {
						mStateBeingDrawn = mNextStateToDraw;			// Write it down to remember what is being built
						mNextStateToDraw = -1;					// Deactivate now
						Thread bm = new Thread(this);			// Call for thread to build bitmap
						bm.setName("SpriteHud.update");
						bm.start();
					} else {
						mNextStateToDraw = -1;			// Context has returned to current
					}
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	// Removal
	// -------------------------------------------------------------------------
	
	@Override
	public void releaseResources() {
		super.releaseResources();
		
		// After this, buildBitmapForState must not run, since it reads mModelBitmap.
		synchronized (mBuildLock) {
			mModelBitmap = null;
	        mBitmapBuilt = null;
		}
	}

}
