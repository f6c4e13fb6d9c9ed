/*
 * Radial picker with three pie slices, for all-day, task and event, around a central dead zone. It
 * is its own touch listener, so touch geometry maps to states 0-3, and the base class draws the
 * chosen state with that slice brightened. On finger release, the drawn state is taken as the
 * choice. A release on state 0 is ignored the first time after activation. Any later release, or
 * one on a slice, hides the selector, re-activates the add button and, for a slice, asks the view
 * to create an event of that type. close hides the picker without creating anything.
 */
package com.ixvoria.goodjob.display.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

public class SpriteSelector extends SpriteHudButton implements SpriteHudButtonInterface {

	// State definitions
	private final static int STATE_NONE = 0;
	/**
	 * These values are returned by onSpriteTouched and passed on to buildBitmapForState.
	 */
	private final static int STATE_ALLDAY = 1;
	private final static int STATE_TASK = 2;
	private final static int STATE_EVENT = 3;
	
	// Internal constants for drawing
	private final static float SMALLER = 0.92f;
	/**
	 * Start angle in degrees, measured clockwise from 3 o'clock: event covers 75-145 (below), task
	 * 145-215 (left) and all-day 215-285 (above).
	 */
	private final static float ANGLE_EVENT = 75f;
	
	private final static float CENTER_X = 0.5f;
	private final static float CENTER_Y = 0.5f;
	
	private int mStateSelected;
	private final SpriteAddButton mSpriteToActivateWhenDone;
	/**
	 * Counts releases since the last activate.
	 */
	private int mNbUntouch;

	/**
	 * 
	 * @param view
	 * @param modelBitmap
	 * @param width			Width of destination
	 * @param height		Height of destination
	 * @param spriteAddButton
	 */
	public SpriteSelector(ZimeView view, Bitmap modelBitmap, int width, int height, SpriteAddButton spriteAddButton) {
		super(view, modelBitmap, width, height);
		registerSpriteListener(this);
		
		mSpriteToActivateWhenDone = spriteAddButton;
	}

	@Override
	// Draw sprite with an added emphasis on of the sections
	protected Bitmap buildBitmapForState( int state )
	{
		// Starts from state 0, so no pressed or disabled filter is applied; the slice highlight is
		// then added on top.
		Bitmap result = super.buildBitmapForState(0);		// Always based on non-selected composition
		
		float w = result.getWidth();
		float h = result.getHeight();
		
        // create canvas to draw on
        Canvas canvas = new Canvas(result);
		
    	// Draw ADD on the offset selected
		Paint paint = new Paint();
		paint.setColor(CustomSkinSetter.CssElement.SelectionBackgroundColor.getValue());
		paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.ADD) );
	    
		float destW = SMALLER * w;
		float destH = SMALLER * h;
		// The arc is drawn in a centred square 92% of the bitmap's size.
		RectF areaAsCircle = new RectF(CENTER_X * w - destW/2, CENTER_Y * h - destH/2, CENTER_X * w + destW/2, CENTER_Y * h + destH/2);
		// State 0 and unknown states add no highlight.
		switch (state) {
			case STATE_ALLDAY:
				float allDaySlice = 70;
				float allDayAngle = ANGLE_EVENT + (allDaySlice * 2);
				canvas.drawArc(areaAsCircle, allDayAngle, allDaySlice, true, paint);
				break;
			case STATE_TASK:
				float taskSlice = 70;
				float taskAngle = ANGLE_EVENT + (taskSlice);
				canvas.drawArc(areaAsCircle, taskAngle, taskSlice, true, paint);
				break;
			case STATE_EVENT:
				float eventSlice = 70;
				float eventAngle = ANGLE_EVENT;
				canvas.drawArc(areaAsCircle, eventAngle, eventSlice, true, paint);
				break;
		}

		return result;
	}

	
	public void activate() {
		// Resetting the count makes the first release on the centre be ignored again.
		mNbUntouch = 0;
		setVisible(true);
		drawSprite(0);
	}
	
	private void deactivate() {
		// The add button is re-activated before the event is created, so an exception there still
		// leaves the UI usable.
		setVisible(false);
		mSpriteToActivateWhenDone.activate();
		EventInfo.EventType eventType = null;
		switch (mStateSelected) {
			case STATE_ALLDAY:
				eventType = EventInfo.EventType.ALLDAY;
				break;
			case STATE_NONE:
				break;
			case STATE_TASK:
				eventType = EventInfo.EventType.TASK;
				break;
			case STATE_EVENT:
			// Unknown states fall through to EVENT; only STATE_NONE creates nothing.
			default:
				eventType = EventInfo.EventType.EVENT;
				break;
		}
		if (eventType != null) {
			try {
				mView.createNewEvent(0, DisplayHelper.sScreenHeight / 2, eventType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	public void close() {
		mStateSelected = STATE_NONE;
		setVisible(false);
		mSpriteToActivateWhenDone.activate();
	}

	@Override
	public int onSpriteTouched(SpriteHudButton pressedButton, TouchHelperEvent event, float relCenterX, float relCenterY) {
		// If FINGER IS RELEASED -> DESTROY(exit) AND SELECT CLOSEST CHOICE
        float touchRad = 1f;
        float offsetX = 1f;
        float offsetY = 1f;
        TouchHelperEvent.TouchEventType action = event.getType();
        switch (action) {
	        case SINGLEUNTOUCH:
	        	// Takes the state last applied as the texture, not the one still being built.
	        	mStateSelected = getCurrentState();
				mNbUntouch++;
				// Example: the first release on the centre returns -1 and keeps the picker open; a
				// second release, or any release on a slice, closes it and redraws state 0.
				if (mNbUntouch > 1 || mStateSelected != 0) {
					deactivate();
					return 0;
				} else {
					return -1;
				}
	        case SINGLEMOVE:
	        case SINGLETOUCH:
				// Squared distance from the centre: 0.25 is a radius of 0.5 (the sprite's edge)
				// and 0.0225 is a radius of 0.15 (the dead zone).
				touchRad = (relCenterX - CENTER_X) * (relCenterX - CENTER_X) + (relCenterY - CENTER_Y) * (relCenterY - CENTER_Y);
				if (touchRad <= 0.25) {
					if (touchRad <= 0.0225f) {
						// Selected the center, leave it all normal
						return 0;
					}
					offsetX = (CENTER_X - relCenterX);
					offsetY = (CENTER_Y - relCenterY);
					// Above the centre: relative (0.4, 0.2) gives 0.3 × 1.46 > 0.1, so all-day;
					// (0.2, 0.4) gives 0.146 < 0.3, so task. Any touch right of the centre picks
					// all-day.
					if (offsetY > 0) {
						if ((offsetY * 1.46f) > offsetX) {
							return 1;
						} else {
							return 2;
						}
					} else {
						// Below the centre, the same test with slope 1.387 splits event from task;
						// any touch right of the centre picks event.
						if ((-offsetY * 1.387f) > offsetX) {
							return 3;
						} else {
							return 2;
						}
					}
				} else {
					// Outside the circle, back to normal
					return 0;
				}
	        default:
	        	// Not correct type of action, just ignore it
	        	break;
        }
		// -1 keeps the currently drawn state.
		return -1;
	}

}
