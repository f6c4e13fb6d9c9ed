/*
 * Contract for sprites that are advanced each frame by the elapsed time.
 */
package com.ixvoria.goodjob.display.sprite;

public interface SpriteAnimInterface {
	
	void update( float timeElapsed );

}
