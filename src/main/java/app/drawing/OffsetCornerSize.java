/*
 * Adds a fixed offset to another CornerSizeSource's result and never returns less than zero.
 * Equality compares both the wrapped source and the offset.
 */
package app.drawing;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSizeSource {
    public final CornerSizeSource wrapped;
    public final float offset;

    public OffsetCornerSize(float offset, CornerSizeSource wrapped) {
        // flatten nested offsets into a single one
        while (wrapped instanceof OffsetCornerSize) {
            // For example, offset -2 around offset -3 around a size becomes one wrapper with
            // offset -5, so repeated insets add up instead of nesting.
            offset += ((OffsetCornerSize) wrapped).offset;
            wrapped = ((OffsetCornerSize) wrapped).wrapped;
        }
        this.wrapped = wrapped;
        this.offset = offset;
    }

    @Override // app.drawing.CornerSizeSource
    public final float getCornerSize(RectF rectF) {
        return Math.max(0.0f, wrapped.getCornerSize(rectF) + this.offset);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OffsetCornerSize)) {
            return false;
        }
        OffsetCornerSize offsetCornerSize = (OffsetCornerSize) o;
        if (!wrapped.equals(offsetCornerSize.wrapped) || offset != offsetCornerSize.offset) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Float boxedOffset;
        Object[] values = new Object[2];
        values[0] = wrapped;
        boxedOffset = Float.valueOf(offset);
        values[1] = boxedOffset;
        return Arrays.hashCode(values);
    }
}
