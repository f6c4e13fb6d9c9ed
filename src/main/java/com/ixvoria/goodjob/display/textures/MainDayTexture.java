/*
 * Day-level texture that draws through the parent's three-argument draw with true. Its size comes
 * from the view level manager's wanted day dimensions, and it works out text stretch factors for
 * that size.
 */
package com.ixvoria.goodjob.display.textures;

import android.graphics.Canvas;

import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeRenderer;

class MainDayTexture extends MainNearTexture  {

	MainDayTexture(TextureBuildInfo textureInfo, TexturePrecalcInfo precalcInfo) {
		super(precalcInfo.getWidth(), precalcInfo.getHeight(), textureInfo, precalcInfo);
	}

    @Override
    protected void draw(Canvas canvas, TextureBuildInfo textureInfo) {
        super.draw(canvas, textureInfo, true);
    }


    static TexturePrecalcInfo precalcTextureInfo(ViewLevelManager viewLevelManager, ZimeRenderer renderer) {
		int wantedWidth = viewLevelManager.getTextureMainDayWidth();
		int wantedHeight = viewLevelManager.getTextureMainDayHeight();
		TexturePrecalcInfo info = new TexturePrecalcInfo();
		info.setWantedSize(wantedWidth, wantedHeight);

		int width = TexturePrecalcInfo.getBiggerPowerOfTwo(wantedWidth, renderer);
		int height = TexturePrecalcInfo.getBiggerPowerOfTwo(wantedHeight, renderer);
		
		// Each axis is halved when the power-of-two size overshoots the wanted one by more than
		// OVERSAMPLELIMIT. For example, wanted 300 with width 512 gives 1.71, above 1.6, so 256 is
		// used.
		int bestWidth = (((float)width / wantedWidth) > OVERSAMPLELIMIT) ? (width / 2) : width;
		int bestHeight = (((float)height / wantedHeight) > OVERSAMPLELIMIT) ? (height / 2) : height;
		info.setSize(bestWidth, bestHeight);
		
		float stretchW = ((float)info.getWidth() / info.getWantedWidth());
		float stretchH = ((float)info.getHeight() / info.getWantedHeight());
		// For example, 256x128 for a wanted 300x100 gives stretchW 0.853 and stretchH 1.28, so the
		// ratio passed is about 0.667.
		info.setTextStretch(stretchW / stretchH, stretchH);
		return info;
	}
}
