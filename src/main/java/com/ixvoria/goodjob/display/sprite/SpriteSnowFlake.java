/*
 * Falling flake. Each update advances a phase by velocity × time × 50, sways X by the cosine of
 * that phase and moves Y down by the scale plus random jitter. Past the spawn height it wraps to Y
 * -100 at a new random X.
 */
package com.ixvoria.goodjob.display.sprite;

import fr.arnaudguyon.smartgl.opengl.Sprite;

public class SpriteSnowFlake extends Sprite implements SpriteAnimInterface {
	private final int mScale;
	private final float mVelocity;
	private final int mHeightMax;
	private final int mWidthMax;
	private float mRad;


	public SpriteSnowFlake(int textureId, int flakeWidth, int flakeHeight, int spawnHeight, int screenWidth, int scale) {
		super(flakeWidth, flakeHeight);
		mHeightMax = spawnHeight;
		mWidthMax = screenWidth;
		mScale = scale;
		// Each flake gets its own speed between 0.01 and 0.02, so sway phases drift apart.
		mVelocity = (float) (Math.random() * 0.01 + 0.01);
		setPos(generateX(), generateY());
	}
	
	public void update( float timeElapsed ) {

		mRad += (mVelocity * timeElapsed * 50f);

		float x = computeNextX(timeElapsed);

		float y = computeNextY(timeElapsed);

		if (y > mHeightMax) {

			y = -100f;
			x = generateX();

		}
		setPos(x, y);
	}


	private float computeNextX(float timeElapsed) {
		double cos = Math.cos(mRad);
		return (float) (getPosX() + cos);
	}


	private float computeNextY(float timeElapsed) {
		return (float) ((getPosY() + mScale) + Math.random() * timeElapsed * 50.0);
	}
	
	private float generateX() {
		// X falls between -20 and width + 20, so flakes may start partly off screen.
		return (float) ( Math.random() * (mWidthMax+40)) - 20f;
	}
	
	private float generateY() {
		return (float) (( Math.random() * (mHeightMax+100)));
	}

}
