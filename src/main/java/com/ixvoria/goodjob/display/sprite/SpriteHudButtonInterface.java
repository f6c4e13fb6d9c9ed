package com.ixvoria.goodjob.display.sprite;

import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

/**
 * A returned state of 0 or more is passed to drawSprite.
 */
public interface SpriteHudButtonInterface {
	
	// Listener should return the next state to draw, 
	// or -1, if there is no state change needed
	public int onSpriteTouched( SpriteHudButton pressdButton, TouchHelperEvent event, float relCenterX, float relCenterY );

}
