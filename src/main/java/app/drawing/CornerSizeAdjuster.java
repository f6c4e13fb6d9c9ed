/*
 * Shrinks a corner size by the configured drawable's inset by wrapping it in an OffsetCornerSize
 * with the negated inset; ColorCategory sizes are returned unchanged.
 */
package app.drawing;

public final class CornerSizeAdjuster {
    public final InsetShapeDrawable config;

    public CornerSizeAdjuster(InsetShapeDrawable insetShapeDrawable) {
        this.config = insetShapeDrawable;
    }

    public CornerSizeSource adjustCornerSize(CornerSizeSource cornerSize) {
        if (cornerSize instanceof ColorCategory) {
            return cornerSize;
        }
        return new OffsetCornerSize(-config.getInset(), cornerSize);
    }
}
