package app.ui.timeline;

import app.calendar.view.SceneRenderer;

/**
 * Size of a day texture: the size in design pixels (scaled*) and the texture's own size, which
 * the GL limit may make smaller; the text scales turn design pixels into texture pixels.
 */
public final class TextureParams {
    public int scaledWidth;
    public int scaledHeight;
    public int textureWidth;
    public int textureHeight;
    public float textScale = 1.0f;
    public float textScaleX = 1.0f;

    /** The power of two at or above size, at most the renderer's texture limit. */
    public static int clampSize(int size, SceneRenderer renderer) {
        int result = 1;
        while (result < size) {
            result <<= 1;
        }
        int max = renderer.maxTextureSize;
        if (max > 0 && result > max) {
            result = max;
        }
        return result;
    }
}
