/*
 * Keeps two small caches, DayInfos objects and ARGB bitmaps, each guarded by locking its own list.
 * DayInfos are reused last-in-first-out and capped at three. Bitmaps are matched on exact width
 * and height, capped at four per size, and bounded overall by an estimated byte budget set by
 * initMemSize. Byte estimates assume four bytes per pixel. Static counters track memory in use,
 * memory held in the cache, and allocation statistics reported by getBitmapDump, and
 * releaseResources empties both caches.
 */
package com.ixvoria.goodjob;

import android.graphics.Bitmap;

import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;

import java.util.ArrayList;

public class Recycler
{
    private static final int MAX_DAYINFO = 3;
    private static final int MAX_BITMAPS = 4;

    private static final ArrayList<DayInfos> mDayInfos = new ArrayList<DayInfos>();
    private static final ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

    /**
     * Estimated bytes held in mBitmaps, beside the estimated bytes handed out by getBitmap and not
     * yet recycled.
     */
    private static long sBitmapRecycledMemoryPrint = 0;
    private static long sBitmapUsedMemoryPrint = 0;
    /**
     * Starting budget of 4,194,304 bytes for cached bitmaps, used until initMemSize replaces it.
     */
    private static long MAX_BITMAP_MEMORY_PRINT = 1024 * 1024 * 4; // see initMemSize()

    // statistics, reset by releaseBitmapResources() and getBitmapDump()
    private static int sBitmapNbAlloc = 0;
    private static int sBitmapNbFreed = 0;
    private static int sBitmapNbStacked = 0;
    private static int sBitmapNbRecycled = 0;

    public static void releaseResources()
    {
        if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY))
        {
            Debug.log(Debug.LogType.ACTIVITY, "Recycler.releaseResources");
        }

        releaseDayInfosResources();
        releaseBitmapResources();
    }

    //----------------------
    // DayInfos
    //----------------------

    public static DayInfos getDayInfos(ViewLevelManager.LevelName level)
    {
        synchronized (mDayInfos)
        {
            int size = mDayInfos.size();

            // The last element is taken so that removing it does not shift the list.
            if (size - 1 >= 0)
            {
                DayInfos infos = mDayInfos.get(size - 1);
                // Both reuse hooks run before the object is returned: the no-argument one and the
                // one that applies the requested level.
                infos.onReused();
                infos.onReused(level);

                mDayInfos.remove(size - 1);

                return infos;
            }

            // With the cache empty, a fresh instance is built for the level, still inside the
            // lock.
            return new DayInfos(level);
        }
    }

    public static void recycle(DayInfos infos)
    {
        // onReleased runs before the capacity check, so it applies even when the cache already
        // holds three and the object is not kept.
        infos.onReleased();

        synchronized (mDayInfos)
        {
            if (mDayInfos.size() < MAX_DAYINFO)
            {
                mDayInfos.add(infos);
            }
        }
    }

    private static void releaseDayInfosResources()
    {
        synchronized (mDayInfos)
        {
            int size = mDayInfos.size();
            for (int i = 0; i < size; i++)
            {
                // Each cached object frees its own resources before the list is cleared; objects
                // currently handed out are not touched.
                mDayInfos.get(i).releaseResources();
            }
            mDayInfos.clear();
        }
    }

    //----------------------
    // Bitmap
    //----------------------

    public static void initMemSize(int width, int height)
    {
        // The budget is the smaller of one sixth of the VM heap ceiling and ten bytes per screen
        // pixel. For 480x800 that is 3,840,000 bytes, which wins unless the heap ceiling is below
        // 23,040,000 bytes.
        MAX_BITMAP_MEMORY_PRINT = Math.min((int) (Runtime.getRuntime().maxMemory() / 6), width
                * height * 10);
    }

    public static Bitmap getBitmap(int width, int height)
    {
        // Counted as in use up front, at four bytes per pixel, whether the bitmap comes from the
        // cache or is newly created.
        sBitmapUsedMemoryPrint += width * height * 4;

        synchronized (mBitmaps)
        {
            // test if already exists
            for (int i = 0; i < mBitmaps.size(); i++)
            {
                Bitmap bmp = mBitmaps.get(i);
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();

                // Only an exact width and height match is reused; there is no closest-size
                // fallback.
                if (bmpWidth == width && bmpHeight == height)
                {
                    Bitmap b = mBitmaps.get(i);

                    long mem = b.getWidth() * b.getHeight() * 4;
                    // Once it leaves the cache, its bytes no longer count against the cache
                    // budget.
                    sBitmapRecycledMemoryPrint -= mem;

                    mBitmaps.remove(i);

                    sBitmapNbRecycled++;

                    // A cached bitmap that has already been recycled cannot be handed out, so it
                    // is dropped and the search goes on.
                    if (!b.isRecycled())
                    {
                        return b;
                    }
                    else
                    {
                        if (Debug.isLoggableWarning(Debug.LogType.ACTIVITY))
                        {
                            Debug.warn(Debug.LogType.ACTIVITY, "w:" + width + ", h:" + height);
                        }
                        // the entry was removed, check the same index again
                        i--;
                    }
                }
            }
        }
        // Counted as an allocation before creation is attempted, so a failed attempt also
        // increments it.
        sBitmapNbAlloc++;
        try
        {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        // Running out of memory is reported as a null result rather than an error, so callers must
        // check for null.
        return null;
    }

    public static void recycle(Bitmap bitmap)
    {
        // Four bytes per pixel, matching the estimate added in getBitmap.
        long mem = bitmap.getWidth() * bitmap.getHeight() * 4;
        sBitmapUsedMemoryPrint -= mem;

        synchronized (mBitmaps)
        {
            // count stored bitmaps of the same size
            int count = 0;
            for (int i = 0; i < mBitmaps.size(); i++)
            {
                Bitmap b = mBitmaps.get(i);
                if (bitmap.getWidth() == b.getWidth() && bitmap.getHeight() == b.getHeight())
                {
                    count++;
                }
            }

            // A size already cached four times is recycled at once instead of being stored.
            if (count < MAX_BITMAPS)
            {
                // The oldest entries are evicted from the front until the newcomer fits. With a
                // 3,840,000-byte budget, 3,000,000 bytes cached and a 1,536,000-byte bitmap
                // arriving, one 1,536,000-byte eviction brings the total to 3,000,000 and the loop
                // stops. An empty list also ends the loop, so a bitmap larger than the whole
                // budget is still cached.
                while (mBitmaps.size() > 0 && (sBitmapRecycledMemoryPrint + mem) > MAX_BITMAP_MEMORY_PRINT)
                {
                    Bitmap b = mBitmaps.remove(0);
                    long bmp_mem = b.getWidth() * b.getHeight() * 4;
                    b.recycle();
                    // Each eviction counts both as recycled and as freed in the statistics.
                    sBitmapNbRecycled++;
                    sBitmapNbFreed++;

                    sBitmapRecycledMemoryPrint -= bmp_mem;
                }

                mBitmaps.add(bitmap);
                sBitmapRecycledMemoryPrint += mem;

                sBitmapNbStacked++;
            }
            else
            {
                bitmap.recycle();
                sBitmapNbFreed++;
            }
        }
    }

    private static void releaseBitmapResources()
    {
        synchronized (mBitmaps)
        {
            int nb_bmp = mBitmaps.size();
            for (int i = 0; i < nb_bmp; i++)
            {
                Bitmap bmp = mBitmaps.get(i);
                // Cached bitmaps give back their pixel memory through Bitmap.recycle. Both byte
                // counters are then zeroed, including the in-use one.
                bmp.recycle();
            }
            mBitmaps.clear();

            sBitmapUsedMemoryPrint = 0;
            sBitmapRecycledMemoryPrint = 0;

            sBitmapNbRecycled = 0;
            sBitmapNbFreed = 0;
            sBitmapNbStacked = 0;
        }
    }

    public static String getBitmapDump()
    {
        long mem = 0;

        synchronized (mBitmaps)
        {
            String result = "Bitmaps in Recycler :";

            // list the bitmaps in memory
            int nb_bmp = mBitmaps.size();
            for (int i = 0; i < nb_bmp; i++)
            {
                Bitmap b = mBitmaps.get(i);

                // Starts a new indented line every four entries, at indexes 0, 4, 8 and so on.
                if ((i & 3) == 0)
                { // i %4
                    result = result + "\n  " + b.getWidth() + "x" + b.getHeight();
                }
                else
                {
                    result = result + ",  " + b.getWidth() + "x" + b.getHeight();
                }

                mem += b.getWidth() * b.getHeight() * 4;
            }

            // Sizes are reported in whole KB, truncated by integer division.
            result += "\nTotal: " + mBitmaps.size() + " bitmaps for " + (mem / 1024) + " KB\n";
            result += "Alloc:" + sBitmapNbAlloc + ", Freed:" + sBitmapNbFreed + ", Stacked:"
                    + sBitmapNbStacked + ", Recycled:" + sBitmapNbRecycled + "\n";
            result += "Bitmaps in use : " + (sBitmapUsedMemoryPrint / 1024) + " KB\n";

            // The statistics are reset after reading, so each dump reports activity since the
            // counters were last reset.
            sBitmapNbAlloc = 0;
            sBitmapNbFreed = 0;
            sBitmapNbStacked = 0;
            sBitmapNbRecycled = 0;

            return result;
        }
    }
}
