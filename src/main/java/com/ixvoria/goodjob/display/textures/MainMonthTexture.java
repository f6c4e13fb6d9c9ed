/*
 * Month texture whose sizing and drawing all come from MainFarTexture.
 */
package com.ixvoria.goodjob.display.textures;

class MainMonthTexture extends MainFarTexture {


	MainMonthTexture(TextureBuildInfo textureInfo, TexturePrecalcInfo precalcInfo) {
		super(textureInfo, precalcInfo);
	}



}
