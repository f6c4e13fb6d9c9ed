package app.ui.timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The small arrows drawn into the day textures. The icon group keeps each one's bitmap in
 * bitmap (guarded by the icon itself) and drops them when the surface changes.
 */
public enum ArrowIcon {
    UpArrow(true), DownArrow(false), SliderUp(true), SliderDown(false), DeployTaskArrow(false), ReployTaskArrow(true);

    public Bitmap bitmap;
    public final boolean up;

    ArrowIcon(boolean up) {
        this.up = up;
    }

    /** Draws the arrow, a white triangle on a clear square of the given size. */
    public final Bitmap draw(int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        if (up) {
            path.moveTo(size / 2f, 0);
            path.lineTo(size, size);
            path.lineTo(0, size);
        } else {
            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size / 2f, size);
        }
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        new Canvas(result).drawPath(path, paint);
        return result;
    }
}
