/*
 * A constant corner size, clamped to fit the rectangle each time it is read, and compared and
 * hashed by its size.
 */
package app.drawing;

import android.graphics.RectF;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSizeSource {
    public final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    @Override // app.drawing.CornerSizeSource
    public final float getCornerSize(RectF rectF) {
        float maxSize = Math.min(rectF.width() / 2.0f, rectF.height() / 2.0f);
        float currentSize = size;
        return currentSize < 0.0f ? 0.0f : currentSize > maxSize ? maxSize : currentSize;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FixedCornerSize)) {
            return false;
        }
        FixedCornerSize fixedCornerSize = (FixedCornerSize) o;
        if (size != fixedCornerSize.size) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(size)});
    }
}
