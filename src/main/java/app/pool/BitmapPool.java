/*
 * Keeps a shared list of free bitmaps that are handed out only on an exact size match, and a list
 * of DayColumnRenderer targets whose scenes are released before every pooled bitmap is recycled.
 * getBitmap takes from freeBitmaps under its lock and falls back to a new ARGB_8888 bitmap.
 * clearAll empties targets and then calls recycleAll.
 */
package app.pool;

import android.graphics.Bitmap;

import calendar.DayColumnRenderer;

import java.util.ArrayList;

public abstract class BitmapPool {
    public static final ArrayList targets = new ArrayList();
    public static final ArrayList freeBitmaps = new ArrayList();

    /**
     * Removes each size match it meets; a match that is already recycled is dropped and the index
     * is stepped back so the element shifted into its slot is still checked. Without a live match
     * it allocates a new bitmap, and returns null if that allocation runs out of memory.
     */
    public static Bitmap getBitmap(final int width, final int height) {
        //是否有可用的
        synchronized (freeBitmaps) {
            for (int x = 0; x < freeBitmaps.size(); x++) {
                final Bitmap img = (Bitmap) freeBitmaps.get(x);

                if (img.getWidth() != width || img.getHeight() != height) {
                    continue;
                }

                final Bitmap res = (Bitmap) freeBitmaps.get(x);

                final int savedSize = res.getWidth() * res.getHeight();

                freeBitmaps.remove(x);

                if (!res.isRecycled()) {
                    return res;
                } else {
                    --x;
                }
            }
        }
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recycles every pooled bitmap, then clears the list so that it holds no recycled bitmaps
     * afterwards.
     */
    public static void recycleAll() {
        synchronized (freeBitmaps) {
            for (int x = 0, sx = freeBitmaps.size(); x < sx; x++) {
                Bitmap res = (Bitmap) freeBitmaps.get(x);
                res.recycle();
            }
            freeBitmaps.clear();
        }
    }

    /**
     * Every entry in targets is cast to DayColumnRenderer, so the list must hold only those. The
     * targets lock is released before recycleAll takes the freeBitmaps lock, so this method never
     * holds both locks at once.
     */
    public static void clearAll() {
        //释放targets
        synchronized (targets) {
            // free drawers
            for (int x = 0, sx = targets.size(); x < sx; x++) {
                DayColumnRenderer drawer = (DayColumnRenderer) targets.get(x);

                if (drawer.scene != null) {
                    drawer.scene.onRecycle();
                    drawer.scene = null;
                }
                if (drawer.date != null) {
                    drawer.date = null;
                }
            }
            targets.clear();
        }
        recycleAll();
    }
}
