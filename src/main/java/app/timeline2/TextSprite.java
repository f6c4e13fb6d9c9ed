package app.timeline2;

/**
 * A label of the day header (year, date, week): placed at fraction {@link #alignX} across the
 * day and at {@link #anchor} along it, its own width times alignX left of that point.
 */
public final class TextSprite extends RenderTarget {

    public int align;
    public float alignX;

    public final void setAlign(int align, float alignX) {
        this.align = align;
        this.alignX = alignX;
    }

    @Override
    protected final float placeX() {
        return alignX;
    }

    @Override
    protected final float placeY() {
        return anchor;
    }

    @Override
    protected final float alignOffset() {
        return -getWidth() * alignX;
    }
}
