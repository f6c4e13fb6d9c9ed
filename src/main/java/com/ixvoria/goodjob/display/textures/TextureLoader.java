/*
 * Loads the images used by the display, first from a file in the skin's private folder and then
 * from a raw resource when the file is absent or can't be decoded. Bitmaps and GL textures for
 * fixed items are cached lazily in their enum constants. Each cache read and fill is synchronized
 * on its constant, and `unloadAll` releases and clears every cache so the next request reloads.
 * Static helpers build special images: a three-slice stretched bottom bar, the user wallpaper with
 * downsampling and EXIF rotation, and thin solid-color textures whose width is a power of two
 * derived from the day texture width.
 */
package com.ixvoria.goodjob.display.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.display.prefs.SkinPrefsFragment;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Recycler;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeRenderer;

import fr.arnaudguyon.smartgl.opengl.Texture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TextureLoader {

    /**
     * Built on first request by `getBottomDateBackgroundTexture` and released by `unloadTextures`;
     * it isn't an enum item, so it is tracked here.
     */
    private SharedTexture mBottomDateBackgroundTexture;
    private Context mContext;

    @SuppressWarnings("unused")
    private TextureLoader() {
        // No access
    }

    /**
     * The context is used by every later load, so it must be valid before `getBitmap` or
     * `getTexture` is called.
     */
    public TextureLoader(Context context) {
        this();
        mContext = context;
    }

    /**
     * After this, every item is null again and the next getter call decodes afresh.
     */
    public void unloadAll() {
        unloadBitmaps();
        unloadTextures();
    }

    /* Bitmaps */

    public Bitmap getBitmap(final BitmapItem item) {
        // Locking on the enum constant makes the check and the load one step, so two threads can't
        // decode the same item twice; different items don't block each other.
        synchronized (item) {
            Bitmap bitmap = item.getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
            // When neither source decodes, null is cached, so a later call tries again.
            return loadBitmap(item);
        }
    }

    private void unloadBitmaps() {
        for (BitmapItem item : BitmapItem.values()) {
            synchronized (item) {
                Bitmap bitmap = item.getBitmap();
                // An already recycled bitmap is skipped rather than recycled again; the slot is
                // cleared either way.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                item.setBitmap(null);
            }
        }
    }

    private Bitmap loadBitmap(BitmapItem item) {
        String filename = item.getFileName();
        Bitmap bitmap = readBitmap(filename, mContext, item.getResourceId(), false);
        item.setBitmap(bitmap);
        return bitmap;
    }

    /**
     * With `forceResource` the skin folder is never consulted; otherwise the skin file wins and
     * the resource is only a fallback.
     */
    private static Bitmap readBitmap(final String filename, final Context context, final int resourceId, final boolean forceResource) {
        if (forceResource) {
            return readBitmapFromResource(context, resourceId);
        }
        Bitmap bitmap = readBitmapFromSDCard(context, filename);
        return (bitmap != null) ? bitmap : readBitmapFromResource(context, resourceId);
    }

    private static Bitmap readBitmapFromSDCard(Context context, String filename) {
        Bitmap bitmap = null;
        String folderName = SkinPrefsFragment.getSkinPrivateFolderName(context);
        if (folderName == null) {
            return null;
        }
        // The file name is appended directly, so the folder name must already end with a path
        // separator.
        String pathName = folderName + filename;
        File file = new File(pathName);
        boolean exist = file.exists();
        if (exist) {
            bitmap = BitmapFactory.decodeFile(pathName);
        }
        return bitmap;
    }

    public static Bitmap readBitmapFromResource(Context context, int resId) {
        Bitmap bitmap = null;
        InputStream imageResource = context.getResources().openRawResource(resId);
        try {
            // An `OutOfMemoryError` during decoding leaves the result null, and the stream is
            // closed in every case.
            bitmap = BitmapFactory.decodeStream(imageResource);
        } catch (java.lang.OutOfMemoryError ex) {
            ex.printStackTrace();
        } finally {
            try {
                imageResource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /* Textures */

    public Texture getTexture(final TextureItem item) {
        synchronized (item) {
            Texture texture = item.getTexture();
            if (texture != null) {
                return texture;
            }
            return loadTexture(item);
        }
    }

    private void unloadTextures() {
        // Release all texture items
        for (TextureItem item : TextureItem.values()) {
            synchronized (item) {
                Texture texture = item.getTexture();
                if (texture != null) {
                    texture.release();
                }
                item.setTexture(null);
            }
        }
        // Release all other textures

        if (mBottomDateBackgroundTexture != null) {
            mBottomDateBackgroundTexture.release();
            mBottomDateBackgroundTexture = null;
        }
    }

    private Texture loadTexture(TextureItem item) {
        Texture texture = null;
        String filename = item.getFileName();
        // Only a successful decode is wrapped and cached; on failure null is returned and nothing
        // is stored, so the next call retries.
        Bitmap bitmap = readBitmap(filename, mContext, item.getResourceId(), false);
        if (bitmap != null) {
            texture = new SharedTexture(bitmap);
            item.setTexture(texture);
        }
        return texture;
    }

    /* Special textures */

    public static Bitmap loadHudBottomBarBitmap(Context context, int width, int height) {
        // The source is cut into thirds by width. The outer pieces keep their source width and the
        // middle piece stretches, while all heights stretch to the target. Example: a 30x20 source
        // and a 200x40 target give left 0–10 to 0–10, middle 10–20 to 10–190, and right 20–30 to
        // 190–200.
        final Bitmap hudView = readBitmapFromResource(context, R.raw.date_bg);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Rect srcRect = new Rect();
        Rect dstRect = new Rect();
        int leftSize = hudView.getWidth() / 3;
        int rightSize = hudView.getWidth() / 3;
        srcRect.set(0, 0, leftSize, hudView.getHeight());
        dstRect.set(0, 0, leftSize, bitmap.getHeight());
        canvas.drawBitmap(hudView, srcRect, dstRect, DisplayHelper.getPaint_Texture());
        srcRect.set(leftSize, 0, leftSize + rightSize, hudView.getHeight());
        int borderRightWidth = leftSize + rightSize;
        dstRect.set(leftSize, 0, bitmap.getWidth() - leftSize, bitmap.getHeight());
        canvas.drawBitmap(hudView, srcRect, dstRect, DisplayHelper.getPaint_Texture());
        srcRect.set(borderRightWidth, 0, hudView.getWidth(), hudView.getHeight());
        dstRect.set(bitmap.getWidth() - leftSize, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(hudView, srcRect, dstRect, DisplayHelper.getPaint_Texture());
        return bitmap;
    }

    /* Special Bitmaps fetching */

    public static Bitmap loadBottomGotoBitmap(Context context, boolean forceResource) {
        // Each of these loaders pairs a skin file name with its raw resource fallback;
        // `forceResource` true always gives the bundled image.
        String filename = "bottom_goto.png";
        return readBitmap(filename, context, R.raw.bottom_goto, forceResource);
    }

    public static Bitmap loadBottomMenuBitmap(Context context, boolean forceResource) {
        String filename = "bottom_menu.png";
        return readBitmap(filename, context, R.raw.bottom_menu, forceResource);
    }

    public static Bitmap loadBottomDebriefBitmap(Context context, boolean forceResource) {
        String filename = "bottom_debrief.png";
        return readBitmap(filename, context, R.raw.bottom_debrief, forceResource);
    }

    public static Bitmap loadHudAddAnchorBitmap(Context context, boolean forceResource) {
        String filename = "hud_add_anchor.png";
        return readBitmap(filename, context, R.raw.hud_add_anchor, forceResource);
    }

    public static Bitmap loadHudAddPlusBitmap(Context context, boolean forceResource) {
        String filename = "hud_add_plus.png";
        return readBitmap(filename, context, R.raw.hud_add_plus, forceResource);
    }

    public static Bitmap loadHudAddSelectorBitmap(Context context, boolean forceResource) {
        String filename = "hud_add_selector.png";
        return readBitmap(filename, context, R.raw.hud_add_selector, forceResource);
    }

    /**
     * Only used as the fallback of `loadUserWallpaper`.
     */
    private static Bitmap loadWallPaperBitmap(Context context, boolean forceResource) {
        String filename = "wallpaper.jpg";
        return readBitmap(filename, context, R.raw.wallpaper, forceResource);
    }

    /**
     * Returns the user's chosen image when it decodes, otherwise the skin or bundled wallpaper, in
     * either case capped to `width` x `height`.
     */
    public static Bitmap loadUserWallpaper(Context context, final int width, final int height) {

        Bitmap bitmap = null;
        final String path = SkinPrefsFragment.getUserWallpaper(context);
        if ((path != null) && !path.isEmpty()) {

            // Decode at a reduced sample size, then apply the EXIF orientation
            try {
                final ExifInterface exif = new ExifInterface(path);
                // A missing width tag defaults to the target width, which gives a sample size of
                // 1.
                final int srcImageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, width);

                // Integer division. For example, a 4000 px image for a 1080 px target gives 3,
                // which the decoder rounds down to a power of two, so 2. A zero `width` throws
                // here, and the catch below falls back to the default wallpaper.
                final int sampleSize = srcImageWidth / width;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotationAngle = 0;
                    // Only the three pure rotations are applied; any other orientation value
                    // leaves the image as decoded.
                    if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                        if(orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
                        else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
                        else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
                        if (rotationAngle != 0) {
                            Matrix matrix = new Matrix();
                            matrix.preRotate(rotationAngle);
                            // The rotated copy is made with filtering, and the unrotated bitmap is
                            // recycled once the copy exists.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap.recycle();
                            bitmap = rotatedBitmap;
                        }
                    }
                }
            } catch (Exception ex) {
                // The `#NAME` placeholder in the message is replaced by the image path; any
                // failure ends with no user bitmap, so the default is loaded below.
                final String error = context.getString(R.string.err_loading_user_wallpaper).replace("#NAME", path);
                if (Debug.isLoggableError(Debug.LogType.LOADSAVE)) {
                    Debug.error(Debug.LogType.LOADSAVE, "ZimeView " + error);
                }
                bitmap = null;
            }
        }
        if (bitmap == null) {
            // With the default skin the bundled wallpaper is forced, so no skin-folder file is
            // read.
            bitmap = loadWallPaperBitmap(context, SkinPrefsFragment.isDefaultSkin(context));
        }
        if (bitmap != null) {
            // A null result means the resize buffer couldn't be obtained; the unresized bitmap is
            // kept then.
            final Bitmap newBitmap = resizeBitmapIfBiggerThan(bitmap, width, height);
            if (newBitmap != null) {
                bitmap = newBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Built once with the color read on the first call; a later color change only shows after
     * `unloadAll` clears it.
     */
    public SharedTexture getBottomDateBackgroundTexture(final ViewLevelManager viewLevelManager, final ZimeRenderer renderer) {
        if (mBottomDateBackgroundTexture != null) {
            return mBottomDateBackgroundTexture;
        }
        final int color = CustomSkinSetter.CssElement.DayNameBackground_Color.getValue();
        mBottomDateBackgroundTexture = buildMonthSmoothedTexture(color, viewLevelManager, renderer);
        return mBottomDateBackgroundTexture;
    }

    public static Texture buildSimpleTexture(int color, ViewLevelManager viewLevelManager, ZimeRenderer renderer) {
        // The width is 80% of the main day texture width, rounded to a power of two by the
        // renderer-aware helper; for example, a 300 px day width gives 240 before rounding. The
        // height is always 8.
        final int dataDayWidth = (int) (viewLevelManager.getTextureMainDayWidth() * 0.8f);
        int simpleTextureWidth = TexturePrecalcInfo.getBiggerPowerOfTwo(dataDayWidth, renderer);
        int simpleTextureHeight = 8;
        Bitmap bitmap = Bitmap.createBitmap(simpleTextureWidth, simpleTextureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        return new SharedTexture(bitmap);
    }

    public static SharedTexture buildMonthSmoothedTexture(int color, ViewLevelManager viewLevelManager, ZimeRenderer renderer) {
        final int dataDayWidth = (int) (viewLevelManager.getTextureMainDayWidth() * 0.8f);
        int simpleTextureWidth = TexturePrecalcInfo.getBiggerPowerOfTwo(dataDayWidth, renderer);
        int simpleTextureHeight = 8;
        Bitmap bitmap = Bitmap.createBitmap(simpleTextureWidth, simpleTextureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Main color and borders
        Rect clipBounds = new Rect(1, 0, bitmap.getWidth() - 1, bitmap.getHeight());
        // The main bar covers every column but the first and the last, leaving those for the
        // borders.
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(clipBounds, paint); // Main bar
        // `SRC` writes the border color as given instead of blending it with what is under it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // Keeps the RGB and sets alpha to 0x5F; for example, 0xFF3366CC becomes 0x5F3366CC.
        paint.setColor((color & 0x00FFFFFF) | 0x5F000000);
        clipBounds.set(0, 0, 1, bitmap.getHeight());
        canvas.drawRect(clipBounds, paint); // Left border
        clipBounds.set(bitmap.getWidth() - 1, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRect(clipBounds, paint); // Right border
        paint.setXfermode(null); // No mode

        return new SharedTexture(bitmap);
    }

    /**
     * Each side is clamped on its own, so the aspect ratio can change: 2000x1000 with a 1080x1920
     * cap becomes 1080x1000. The source is recycled only when a new bitmap is returned, so callers
     * must use the return value and not the argument.
     */
    public static Bitmap resizeBitmapIfBiggerThan(final Bitmap sourceBitmap, final int maxWidth, final int maxHeight) {
        final int w = sourceBitmap.getWidth();
        final int h = sourceBitmap.getHeight();
        int newWidth = w;
        int newHeight = h;
        if (maxWidth < w) {
            newWidth = maxWidth;
        }
        if (maxHeight < h) {
            newHeight = maxHeight;
        }
        if ((newWidth == w) && (newHeight == h)) {
            return sourceBitmap; // No resize needed
        }
        final Bitmap bitmap = resizeBitmap(sourceBitmap, newWidth, newHeight);
        if (bitmap != null) {
            sourceBitmap.recycle();
            return bitmap;
        }
        return sourceBitmap;
    }

    private static Bitmap resizeBitmap(final Bitmap sourceBitmap, final int newWidth, final int newHeight) {
        // When `Recycler` yields no bitmap, nothing is drawn and null goes back to the caller.
        final Bitmap bitmap = Recycler.getBitmap(newWidth, newHeight);
        if (bitmap != null) {
            final Canvas canvas = new Canvas(bitmap);
            final Rect sourceRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            final Rect destRect = new Rect(0, 0, newWidth, newHeight);
            canvas.drawBitmap(sourceBitmap, sourceRect, destRect, DisplayHelper.getPaint_Texture());
        }
        return bitmap;
    }

    /**
     * Enum constants exist once per process, so these texture caches are shared by every
     * `TextureLoader` instance.
     */
    public enum TextureItem {

        DownArrow(R.raw.arrow_down, "arrow_down.png"),
        UpArrow(R.raw.arrow_up, "arrow_up.png"),
        DaySide(R.raw.day_side, "day_side.png");

        /**
         * Read and written only while the loader holds this constant's lock.
         */
        private Texture mTexture = null;
        private final int mResourceId;
        private final String mFileName;

        TextureItem(int resourceId, String filename) {
            mResourceId = resourceId;
            mFileName = filename;
        }

        Texture getTexture() {
            return mTexture;
        }

        void setTexture(Texture texture) {
            mTexture = texture;
        }

        String getFileName() {
            return mFileName;
        }

        int getResourceId() {
            return mResourceId;
        }
    }

    /**
     * `DownArrow` and `UpArrow` use the same files as in `TextureItem` but are cached separately,
     * as bitmaps here and as textures there.
     */
    public enum BitmapItem {

        SliderUp(R.raw.slider_up, "slider_up.png"),
        SliderDown(R.raw.slider_down, "slider_down.png"),
        DeployTaskArrow(R.raw.arrow_deploy, "arrow_deploy.png"),
        ReployTaskArrow(R.raw.arrow_reploy, "arrow_reploy.png"),
        GripMoveTask(R.raw.grip_move_task, "grip_move_task.png"),
        DownArrow(R.raw.arrow_down, "arrow_down.png"),
        UpArrow(R.raw.arrow_up, "arrow_up.png");

        private Bitmap mBitmap = null;
        private final int mResourceId;
        private final String mFileName;

        BitmapItem(int resourceId, String filename) {
            mResourceId = resourceId;
            mFileName = filename;
        }

        Bitmap getBitmap() {
            return mBitmap;
        }

        void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        String getFileName() {
            return mFileName;
        }

        int getResourceId() {
            return mResourceId;
        }
    }

}
