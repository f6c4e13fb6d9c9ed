/*
 * Supplies a far-view texture that keeps all of its parent's drawing unchanged, so the week-name
 * step adds no height.
 */
package com.ixvoria.goodjob.display.textures;

class SpritesWeekFarTexture extends SpritesFarTexture {

	///////////////////////////
	///Constructors///////////
	/////////////////////////
	
	protected SpritesWeekFarTexture(TextureBuildInfo pInfo, TexturePrecalcInfo pPTextureInfo) {
		
		// Texture size comes from the precalculated info, so it matches the stretch values stored
		// there.
		super(pPTextureInfo.getWidth(), pPTextureInfo.getHeight(), pInfo, pPTextureInfo);
		
	}
}
