/*
 * Paints textures on an Android Canvas. Construction only fixes the size. createTexture then takes
 * a bitmap of that size from Recycler, lets the subclass draw on it, and passes it to setBitmap.
 */
package com.ixvoria.goodjob.display.textures;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvoria.goodjob.Recycler;

import fr.arnaudguyon.smartgl.opengl.Texture;

abstract class BaseTexture extends Texture {

    /**
     * Subclasses halve a power-of-two dimension when it exceeds the wanted size by more than this
     * ratio.
     */
    static float OVERSAMPLELIMIT = 1.6f;

    protected BaseTexture(int width, int height, TextureBuildInfo textureInfo) {
        this(width, height);
    }

    private BaseTexture(int width, int height) {
        super(width, height, null);
    }

    void createTexture(TextureBuildInfo info) {
        Bitmap bitmap = Recycler.getBitmap(getWidth(), getHeight());
        // With no bitmap from Recycler, nothing is drawn and the texture keeps no pixels.
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            draw(canvas, info);
            setBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap);
        }
    }

    protected abstract void draw(Canvas canvas, TextureBuildInfo info);

}
