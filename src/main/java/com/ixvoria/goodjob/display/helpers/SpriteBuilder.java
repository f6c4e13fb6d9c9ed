package com.ixvoria.goodjob.display.helpers;

import fr.arnaudguyon.smartgl.opengl.ColorList;
import fr.arnaudguyon.smartgl.opengl.Sprite;

/**
 * 
 * Helper class to fill in some sprites properties
 */
public class SpriteBuilder {

	/**
	 * Update the colors displayed by the sprites
	 * 
	 * @param sprite
	 * @param topLeft
	 * @param topRight
	 * @param bottomLeft
	 * @param bottomRight
	 */
	public static void createColorList(Sprite sprite, int topLeft, int topRight, int bottomLeft, int bottomRight) {

		// Vertices take colors bottom row first, left to right, which is not the order of the
		// parameters.
		ColorList colorList = new ColorList();
		int size = 4;
		colorList.init(size);

		colorList.add(red(bottomLeft), green(bottomLeft), blue(bottomLeft), alpha(bottomLeft));
		colorList.add(red(bottomRight), green(bottomRight), blue(bottomRight), alpha(bottomRight));
		colorList.add(red(topLeft), green(topLeft), blue(topLeft), alpha(topLeft));
		colorList.add(red(topRight), green(topRight), blue(topRight), alpha(topRight));

		colorList.finalizeBuffer();

		sprite.getFace().setColorList(colorList);
	}

	private static float red(int color) {
		// Colors are packed ARGB ints; each channel byte is scaled to 0..1, e.g. 0x80FF0000 gives
		// red 1.0 and alpha 128/255, about 0.502.
		return ((color >> 16) & 0xFF) / 255.0f;
	}

	private static float green(int color) {
		return ((color >> 8) & 0xFF) / 255.0f;
	}

	private static float blue(int color) {
		return ((color >> 0) & 0xFF) / 255.0f;
	}

	private static float alpha(int color) {
		// The mask removes the sign bits that >> copies in when alpha is 0x80 or more.
		return ((color >> 24) & 0xFF) / 255.0f;
	}
}
