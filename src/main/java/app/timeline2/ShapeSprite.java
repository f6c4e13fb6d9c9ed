package app.timeline2;

/**
 * A plain pooled sprite of the day scene, placed at {@link #anchor} along the day, on its left
 * edge.
 */
public final class ShapeSprite extends RenderTarget {

    @Override
    protected final float placeX() {
        return 0.0F;
    }

    @Override
    protected final float placeY() {
        return anchor;
    }
}
