// Stand-in for the SmartGL library: a texture with its size and the bitmap it was built from. No GL upload is done
// (the drawing is empty under the stand-in); the size and bitmap are kept for the code that reads them back.
package fr.arnaudguyon.smartgl.opengl;

import android.graphics.Bitmap;

public class Texture {

    private int mWidth;
    private int mHeight;
    private Bitmap mBitmap;
    private boolean mBound;

    public Texture(Bitmap bitmap) {
        this(bitmap.getWidth(), bitmap.getHeight(), bitmap);
    }

    protected Texture(int width, int height, Bitmap bitmap) {
        setBitmap(width, height, bitmap);
    }

    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }

    /** Takes a new picture for this texture. */
    public void setBitmap(int width, int height, Bitmap bitmap) {
        mWidth = width;
        mHeight = height;
        mBitmap = bitmap;
        mBound = bitmap != null;
    }

    protected void unbindTexture() {
        mBound = false;
    }

    /** Frees the texture: it is no longer bound and drops its bitmap. */
    public void release() {
        mBound = false;
        mBitmap = null;
    }
}
