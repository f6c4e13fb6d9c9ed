package app.ui.timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import fr.arnaudguyon.smartgl.opengl.Texture;

/**
 * Base class for procedural textures rendered via {@link Canvas}.
 */
public abstract class CanvasTexture extends Texture {

    /**
     * The bitmap may be null here; DayViewTexture passes null for it.
     */
    public CanvasTexture(int width, int height, Bitmap bitmap) {
        super(width, height, bitmap);
    }

    /**
     * Draw into the given canvas.
     */
    public abstract void draw(Canvas canvas, RenderTask request);
}
