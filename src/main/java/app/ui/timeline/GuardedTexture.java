package app.ui.timeline;

import android.graphics.Bitmap;

import fr.arnaudguyon.smartgl.opengl.Texture;

/**
 * Texture built from an existing bitmap.
 * <p>
 * {@link #release()} and {@link #unbindTexture()} call the base class only while
 * {@link #enabled} is false; it is always set to true.
 */
public final class GuardedTexture extends Texture {

    public final boolean enabled;

    public GuardedTexture(Bitmap bitmap) {
        // A null bitmap throws a NullPointerException here, because its width and height are read
        // to size the texture.
        super(bitmap.getWidth(), bitmap.getHeight(), bitmap);
        this.enabled = true;
    }

    @Override
    public final void release() {
        if (!enabled) {
            super.release();
        }
    }

    @Override
    public final void unbindTexture() {
        if (!enabled) {
            super.unbindTexture();
        }
    }
}
