package app.ui.timeline;

import android.graphics.Bitmap;

import fr.arnaudguyon.smartgl.opengl.Texture;

/**
 * Texture built from an existing bitmap.
 * <p>
 * {@link #a()} and {@link #b()} call the base class only while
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
    public final void a() {
        if (!enabled) {
            super.a();
        }
    }

    @Override
    public final void b() {
        if (!enabled) {
            super.b();
        }
    }
}
