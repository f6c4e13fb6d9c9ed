/*
 * Builds and draws the 3D calendar scene on a GL surface, using seven render passes.
 * onSurfaceCreated creates the passes and registers them in index order, and getPass and addObject
 * map the indices 0 to 6 back to them. Each onSurfaceChanged in view mode 1 or 2 rebuilds the
 * scene for the new size: projection, theme colour group, icons, view config, shadow solver,
 * backgrounds, time grid, wallpaper and slot sprites, and it drops every day column. On a real
 * size change it also restores the time, zoom and a pending edit from saved fragment arguments.
 * Drawing and the pass swap share the renderer's lock.
 */
package app.calendar.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.opengl.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import fr.arnaudguyon.smartgl.opengl.RenderObject;
import fr.arnaudguyon.smartgl.opengl.RenderPass;
import fr.arnaudguyon.smartgl.opengl.ShaderTexture;
import fr.arnaudguyon.smartgl.opengl.SmartGLRenderer;
import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Texture;

import app.bubble.EditRequest;
import app.geometry.ViewConfig;
import app.jobs.ActionGroup;
import app.layout.ShadowSolver;
import app.pool.BitmapPool;
import app.pool.ObjectPool;
import app.pool.ThreadUtil;
import app.solver.FieldTypes;
import app.tasklists.CheckedStateHolder;
import app.tasklists.ColumnBinding;
import app.theme.ThemeColor;
import app.timeline.ColorShader;
import app.timeline.TimeGridObject;
import app.timeline2.HostSlotSprite;
import app.timeline2.TimelineSlotSprite;
import app.ui.timeline.ArrowIcon;
import app.util.AppUtils;
import calendar.CalendarEvent2;
import calendar.DayColumnRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public final class SceneRenderer extends SmartGLRenderer {
    /**
     * Holds the state this renderer rebuilds on each surface change: config, shadow solver, day
     * columns, sprites and current date. It must be set before a surface change in mode 1 or 2,
     * since that path reads it without a null check.
     */
    public CalendarController controller;
    public RenderPass backgroundPass; // index 0
    public RenderPass mainPass;       // index 1
    public RenderPass overlayPass;    // index 2
    public RenderPass blendPass;      // index 3
    public RenderPass bubblePass;     // index 4
    public RenderPass textPass;       // index 5
    public RenderPass effectPass;     // index 6
    /**
     * Largest texture edge to use, taken from the GL limit and capped at 2048. For example, a
     * device reporting 4096 stores 2048, while one reporting 1024 keeps 1024.
     */
    public int maxTextureSize;
    /**
     * Only modes 1 and 2 rebuild the scene on a surface change. Drawing happens only when
     * FieldTypes.ordinal of this value returns 1.
     */
    public int viewMode;

    /**
     * Recomputes the projection for the current surface size by calling setupProjection.
     */
    public final void c() {
        setupProjection();
    }

    /**
     * Appends the object to the chosen pass, so it is drawn with that pass's shader. An index
     * outside 0 to 6 lands in the main pass.
     */
    public final void addObject(int pass, RenderObject obj) {
        getPass(pass).getRenderObjects().add(obj);
    }

    /**
     * Maps indices 0 to 6 to the pass fields, in the same order onSurfaceCreated registers them;
     * any other index returns mainPass. Every result is null until onSurfaceCreated has run.
     */
    public final RenderPass getPass(int pass) {
        switch (pass) {
            case 0:
                return this.backgroundPass;
            case 1:
                return this.mainPass;
            case 2:
                return this.overlayPass;
            case 3:
                return this.blendPass;
            case 4:
                return this.bubblePass;
            case 5:
                return this.textPass;
            case 6:
                return this.effectPass;
            default:
                if (ThreadUtil.UNSET != 0) {
                    return this.mainPass;
                }
                return this.mainPass;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Overwrites the library's 3D projection matrix in place. It sets a perspective frustum with
     * near 0.1 and far 100, then applies a rotation and a translation to place the camera.
     */
    public final void setupProjection() {
        float[] mProjMatrix = getProjection3DMatrix();
        // tangent of a 14 degree half field of view
        float tanHalfFov = (float) Math.tan(0.24434609527920614);
        float n = 0.1f;
        // t is the half extent at the near plane: tan of the angle is about 0.249, and multiplied
        // by 0.1 it gives about 0.0249.
        float t = (tanHalfFov) * n;
        // Aspect ratio of width over height; for example, 1080x1920 gives 0.5625.
        float ratio = ((float) getWidth()) / ((float) getHeight());
        float l = (-t) / ratio;
        float r = t / ratio;
        float b = -t;
        // frustumM takes left, right, bottom, top in that order, so the horizontal half extent is
        // t and the vertical one is t divided by the ratio. At 0.5625 that is about ±0.0249 by
        // ±0.0443.
        Matrix.frustumM(mProjMatrix, 0, b, t, l, r, n, 100.0f);
        // The rotation by 80 degrees about X comes before the translation. The two matrix calls do
        // not commute, so swapping them gives a different camera pose.
        Matrix.rotateM(mProjMatrix, 0, 80.0f, 1, 0, 0);
        Matrix.translateM(mProjMatrix, 0, 0.0f, -4.67f, 0.83f);
    }

    @Override
    public final void onDrawFrame(GL10 style) {
        // Holds the same lock as the setRenderPasses call, so a frame never runs while the pass
        // list is being replaced. Frames where the ordinal is not 1 draw nothing and skip the
        // ActionGroup frame callback.
        synchronized (this) {
            if (FieldTypes.ordinal(this.viewMode) == 1) {
                super.onDrawFrame(style);
                ActionGroup.getInstance().onFrameDrawn();
            }
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 style, int mWidth, int mHeight) {
        super.onSurfaceChanged(style, mWidth, mHeight);
        // Modes other than 1 and 2 only get the base class's resize handling. The whole rebuild
        // below is skipped for them.
        if ((this.viewMode == 1) || (this.viewMode == 2)) {
            int[] maxSize = new int[1];
            // GL_MAX_TEXTURE_SIZE
            style.glGetIntegerv(3379, maxSize, 0);
            int maxTextureSize = maxSize[0];
            this.maxTextureSize = maxTextureSize;
            if (maxTextureSize > 2048) {
                this.maxTextureSize = 2048;
            }
            // The projection is redone after the base call has taken the new size, so its aspect
            // ratio matches this surface.
            setupProjection();
            // The shared design size is set before the config and sprites are built.
            // UpdateRunnable later reads designHeight to pick the screen's vertical middle.
            AppUtils.designWidth = mWidth;
            AppUtils.designHeight = mHeight;
            CalendarController controller = this.controller;
            Context context = controller.glView.getContext();
            // Returns before any rebuild when the renderer, the host or the context is missing. In
            // that case reloadCss is still set, so the colour reload waits for the next call.
            if (controller.sceneRenderer() == null || controller.host == null || context == null) {
                return;
            }
            int maxTargets = (int) ((Runtime.getRuntime().maxMemory() / 6) / 1);
            int free = (mWidth * mHeight) * 10;
            if (maxTargets < free) {
                free = maxTargets;
            }
            // The flag is read and cleared together, so one request rebuilds the colour group
            // once.
            boolean reloadCSS = controller.reloadCss;
            controller.reloadCss = false;
            // Takes ThemeColor ordinals 40 to 55. The enum must have at least 56 values, or
            // values()[i3 + 40] throws.
            if (reloadCSS) {
                // the 16 theme colours starting at ordinal 40
                int i = 16;

                AppUtils.loadCssSkin(context, true);
                Context ctx = controller.glView.getContext();
                // A new group replaces the one on CheckedStateHolder, holding the 16 colours both
                // as an ordered list and by colour index. If two colours shared an index, the
                // SparseArray would keep only the later one while the list kept both.
                ActionGroup colorGroup = new ActionGroup(28, false);
                colorGroup.items = new ArrayList(16);
                colorGroup.itemsByIndex = new SparseArray(16);
                ThemeColor[] colors = new ThemeColor[i];
                int i3 = 0;
                while (i3 < i) {
                    colors[i3] = ThemeColor.values()[i3 + 40];
                    i3++;
                }
                i3 = 0;
                while (i3 < i) {
                    ThemeColor entry = colors[i3];
                    String colorName = ctx.getString(entry.resId);
                    int colorIndex = entry.index;
                    int defaultColor = entry.defaultColor;
                    // Each binding starts from the colour's default value and its localized name,
                    // whatever colour was stored before.
                    ColumnBinding holder = new ColumnBinding();
                    holder.name = colorName;
                    // itemsByIndex is keyed by the colour index.
                    holder.color = defaultColor;
                    holder.colorIndex = colorIndex;
                    ((ArrayList) colorGroup.items).add(holder);
                    ((SparseArray) colorGroup.itemsByIndex).put(colorIndex, holder);
                    i3++;
                }
                CheckedStateHolder stateHolder = CheckedStateHolder.getInstance();
                stateHolder.colorGroup = colorGroup;
            }
            ActionGroup iconGroup = controller.actionGroup;
            iconGroup.getClass();
            // Each arrow icon bitmap is recycled and detached while holding that icon's lock.
            // Bitmaps that are absent or already recycled are only detached.
            ArrowIcon[] icons = ArrowIcon.values();
            for (ArrowIcon icon : icons) {
                synchronized (icon) {
                    Bitmap gen = icon.bitmap;
                    if ((gen != null) && !gen.isRecycled()) {
                        gen.recycle();
                    }
                    icon.bitmap = null;
                }
            }
            iconGroup.reset();
            ViewConfig prevConfig = controller.config;
            // True when the width is unchanged and the height did not grow. For example, 1080x1920
            // shrinking to 1080x1200 counts as the same view, but turning to 1920x1080 does not.
            // This flag decides whether saved state is restored at the end.
            boolean mIsSameView = (prevConfig != null) && ((prevConfig.baseWidth * 1.0f) == mWidth) && ((prevConfig.baseHeight * 1.0f) >= mHeight);
            // Drops the cached paints in AppUtils. The wallpaper scaling below fetches its paint
            // again through getAntiAliasPaint after this reset.
            AppUtils.edgePaint = null;
            AppUtils.antiAliasPaint = null;
            AppUtils.dividerPaint = null;
            AppUtils.tintPaint = null;
            boolean wide = controller.compact;
            context.getResources().getDisplayMetrics();
            // The new config is stored before the shadow solver, the backgrounds and the time grid
            // are built, because each of them is given it.
            ViewConfig cfg = new ViewConfig(context, wide, mWidth, mHeight);
            controller.config = cfg;
            controller.shadowSolver = new ShadowSolver(
                    mWidth,
                    mHeight,
                    controller.sceneRenderer(),
                    cfg
            );
            // Both backgrounds use the default main and past background colours from ThemeColor,
            // not the bindings built above.
            controller.sunTexture = ActionGroup.createBackground(ThemeColor.Texture_Main_Background_Color.defaultColor, controller.config, controller.sceneRenderer());
            controller.moonRenderer = ActionGroup.createBackground(ThemeColor.Texture_Main_Background_Past_Color.defaultColor, controller.config, controller.sceneRenderer());
            // The old time grid is taken out of pass 1 and released before the new one is added,
            // so pass 1 never holds two grids.
            TimeGridObject oldTemplate = controller.templateScene;
            if (oldTemplate != null) {
                controller.sceneRenderer().getPass(1).getRenderObjects().remove(oldTemplate);
                oldTemplate.releaseResources();
            }
            controller.templateScene = new TimeGridObject();
            controller.templateScene.buildFaces(controller.config);
            controller.sceneRenderer().addObject(1, controller.templateScene);
            Context wallpaperContext = controller.glView.getContext();
            // The wallpaper is looked for at skin/wallpaper.jpg under the first external files
            // directory. With no directory, or a null entry, filePath stays null and the bundled
            // wallpaper is used.
            File externalDir[] = wallpaperContext.getExternalFilesDirs(null);
            File file = ((externalDir.length > 0) ? externalDir[0] : null);
            Bitmap wallpaper;
            String filePath = ((file != null) ? file.getAbsolutePath() : null);
            if (filePath != null) {
                filePath = (filePath + "/skin/wallpaper.jpg");
            }
            try {
                if ((filePath != null) && new File(filePath).exists()) {
                    ExifInterface exif = new ExifInterface(filePath);
                    // The EXIF width sets the decode sample size. A missing or non-numeric tag
                    // counts as the surface width, which gives a sample size of 1.
                    String exifTag = exif.getAttribute("ImageWidth");
                    int imageWidth;
                    if (exifTag != null) {
                        try {
                            imageWidth = Integer.parseInt(exifTag);
                        } catch (NumberFormatException ignored) {
                            imageWidth = mWidth;
                        }
                    } else {
                        imageWidth = mWidth;
                    }
                    // This is integer division: a 4000-pixel image on a 1080-wide surface gives 3,
                    // while an image narrower than the surface gives 0, which BitmapFactory
                    // decodes at full size. A zero width throws here, and the catch below falls
                    // back.
                    int sampleSize = imageWidth / mWidth;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    wallpaper = BitmapFactory.decodeFile(filePath, options);
                    if (wallpaper != null) {
                        // A missing or unreadable orientation tag counts as 1, meaning no
                        // rotation.
                        String exifTag1 = exif.getAttribute("Orientation");
                        int orientation;
                        if (exifTag1 != null) {
                            try {
                                orientation = Integer.parseInt(exifTag1);
                            } catch (NumberFormatException ignored) {
                                orientation = 1;
                            }
                        } else {
                            orientation = 1;
                        }
                        if (orientation != 1) {
                            // EXIF orientations 6, 3 and 8 are rotations by 90, 180 and 270 degrees
                            float rotation = orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0;
                            // Orientation values other than 3, 6 and 8, such as the mirrored ones,
                            // leave the bitmap as it was decoded.
                            if (rotation != 0.0f) {
                                android.graphics.Matrix mat = new android.graphics.Matrix();
                                mat.preRotate(rotation);
                                Bitmap rotated = Bitmap.createBitmap(wallpaper, 0, 0,
                                        wallpaper.getWidth(), wallpaper.getHeight(), mat, true);
                                // The decoded bitmap is recycled at once, and only the rotated
                                // copy is kept.
                                wallpaper.recycle();
                                wallpaper = rotated;
                            }
                        }
                    }
                } else {
                    wallpaper = null;
                }
            } catch (Exception ex) {
                wallpaperContext.getString(R.string.NoWallPaper, filePath);
                wallpaper = null;
            }
            if (wallpaper == null)
            {
                // The last argument is true when the skin_default preference is missing or equals
                // the localized Default string.
                wallpaper = ActionGroup.loadBitmap("wallpaper.jpg", wallpaperContext,
                        R.drawable.wallpaper_abstract,PreferenceManager.getDefaultSharedPreferences(wallpaperContext).getString("skin_default",
                                wallpaperContext.getString(R.string.Default))
                                .equals(wallpaperContext.getString(
                                        R.string.Default)));

            }

            Bitmap result = null;
            if (wallpaper != null) {
                int finalWidth = wallpaper.getWidth();
                int finalHeight = wallpaper.getHeight();
                // Each axis takes the smaller of the surface and bitmap size, so the image is only
                // ever shrunk, and the two axes are handled separately. A 1200x2000 bitmap on
                // 1080x1920 becomes 1080x1920, while an 800x2000 one becomes 800x1920 and loses
                // its aspect ratio.
                int targetWidth = (mWidth < finalWidth) ? mWidth : finalWidth;
                int targetHeight = (mHeight < finalHeight) ? mHeight : finalHeight;
                if ((finalWidth != targetWidth) || (finalHeight != targetHeight)) {
                    Bitmap scaled = BitmapPool.getBitmap(targetWidth, targetHeight);
                    if (scaled != null) {
                        Canvas canvas = new Canvas(scaled);
                        int sourceWidth = wallpaper.getWidth();
                        int sourceHeight = wallpaper.getHeight();
                        Rect sourceRect = new Rect(0, 0, sourceWidth, sourceHeight);
                        Rect targetRect = new Rect(0, 0, targetWidth, targetHeight);
                        Paint aaPaint = AppUtils.getAntiAliasPaint();
                        canvas.drawBitmap(wallpaper, sourceRect, targetRect, aaPaint);
                    }
                    // If the pool gives no bitmap, the unscaled wallpaper is kept and not
                    // recycled.
                    if (scaled != null) {
                        wallpaper.recycle();
                        result = scaled;
                    } else {
                        result = wallpaper;
                    }
                } else {
                    result = wallpaper;
                }
            }

            if (result != null) {
                wallpaper = result;
            }
            if (wallpaper != null) {
                // Pass 0 is emptied before the sprite is added, so only one background remains,
                // sized to the whole surface. With no bitmap at all, pass 0 keeps whatever it held
                // before.
                Texture tex = new Texture(wallpaper);
                Sprite backgroundSprite = new Sprite(mWidth, mHeight);
                backgroundSprite.getFace().setTexture(tex);
                Vector<RenderObject> contents = controller.sceneRenderer().getPass(0).getRenderObjects();
                contents.clear();
                contents.add(backgroundSprite);
            }

            // Pass 6 is the one pass drawn with the colour shader. It is emptied and refilled with
            // the two slot sprites.
            Vector<RenderObject> pool = controller.sceneRenderer().getPass(6).getRenderObjects();
            pool.clear();
            float widthF = mWidth;
            // Both slot sprites are squares 12% of the width wide, for example 129 pixels on a
            // 1080-wide surface.
            int forefingerWidth = (int) (0.12f * widthF);
            Resources resources = context.getResources();

            // One decoded icon bitmap is shared by both slot sprites.
            Bitmap photoIcon = BitmapFactory.decodeResource(
                    resources,
                    R.drawable.add_time_view
            );
            controller.hostSlot = new HostSlotSprite(
                    controller.host,
                    controller,
                    photoIcon,
                    forefingerWidth,
                    forefingerWidth
            );
            controller.hostSlot.resetUVs();
            pool.add(controller.hostSlot);
            // The host slot sits at a tenth of the width and half the height, for example (108,
            // 960) on 1080x1920.
            controller.hostSlot.setPos(mWidth / 10, mHeight / 2);

            controller.timelineSlot = new TimelineSlotSprite(
                    controller.host,
                    controller,
                    photoIcon,
                    forefingerWidth,
                    forefingerWidth
            );
            controller.timelineSlot.resetUVs();
            pool.add(controller.timelineSlot);
            // The timeline slot sits at 80% of the width, for example (864, 960) on 1080x1920.
            controller.timelineSlot.setPos(widthF * 0.8F, mHeight * 0.5F);
            BitmapPool.clearAll();
            ObjectPool.clearPool();
            // Every column's scene, top and bottom bars, textures and references are released and
            // then the list is emptied. No column built for the old size survives this rebuild.
            Vector<DayColumnRenderer> columns = controller.entries;
            for(int i2 = 0; i2 < columns.size(); i2++) {
                DayColumnRenderer column = columns.get(i2);
                TimeGridObject sceneBack = column.scene;
                if (sceneBack != null) {
                    sceneBack.releaseResources();
                    RenderObject bar = sceneBack.topBar;
                    if (bar != null) {
                        bar.releaseResources();
                        sceneBack.topBar = null;
                    }

                    sceneBack.releaseTextures();
                    bar = sceneBack.bottomBar;
                    if (bar != null) {
                        bar.releaseResources();
                        sceneBack.bottomBar = null;
                    }

                    column.scene = null;
                }

                column.column = null;
                TimeGridObject sceneFore = column.scene;
                if (sceneFore != null) {
                    sceneFore.releaseResources();
                    column.scene = null;
                }

                if (column.date != null) {
                    column.date = null;
                }
            }

            columns.clear();
            // Saved state is applied only when the size really changed and a host exists. A
            // narrowed-height surface of the same width leaves the date and zoom alone.
            if (!mIsSameView && (controller.host != null)) {
                Bundle fromServer = ZimeFragmentState.INSTANCE.fragmentArgs.getBundle("3DView");
                if (fromServer != null) {
                    // The saved time defaults to the current date. It is removed once applied, so
                    // a later resize uses it again only if it is saved again.
                    long timeCursor = fromServer.getLong("TimeCursor",
                            controller.currentDate.getTimeInMillis());
                    controller.currentDate.setTimeInMillis(timeCursor);
                    fromServer.remove("TimeCursor");
                    // The zoom falls back to a default that depends on the wide flag. It stays in
                    // the bundle, so it is applied again on each real resize.
                    float zoom = fromServer.getFloat("Zoom", controller.config.wide ? 0.726F :
                            0.65218693F);
                    ViewConfig config = controller.config;
                    if (config != null) {
                        config.setZoom(zoom);
                    }

                    String mode = fromServer.getString("EditMode");
                    if (mode != null) {
                        Context editContext = controller.glView.getContext();
                        // Only Mode_EditBubble is handled. A JSON parse error in NewEvent is
                        // logged and leaves no pending action.
                        if (mode.equals("Mode_EditBubble")) {
                            String newEvent = fromServer.getString("NewEvent");
                            CalendarEvent2 item;
                            if (newEvent != null) {
                                try {
                                    item = AppUtils.jsonToItem(editContext, new JSONObject(newEvent));
                                } catch (JSONException ex) {
                                    Log.e("g", "Can't transform string into json");
                                    item = null;
                                }
                            } else {
                                item = null;
                            }
                            if (item != null) {
                                // Tasks and events get different edit mode strings. The request is
                                // only stored on the controller here, not carried out.
                                String editMode = item.isTask() ? "EDITBUBBLE_TASK" : "EDITBUBBLE_EVENT";
                                EditRequest action = new EditRequest(
                                        item.getId(),
                                        item.startMillis,
                                        item.endMillis,
                                        editMode
                                );
                                controller.pendingAction = action;
                            }
                        }
                    }
                } else {
                    // With no saved bundle, the controller resets its current date instead.
                    controller.resetCurrentDate();
                }
            }

        }
    }

    @Override
    public final void onSurfaceCreated(GL10 style, EGLConfig eglConfig) {
        // Each new GL context gets a fresh set of passes and shaders, which replace the previous
        // ones.
        super.onSurfaceCreated(style, eglConfig);
        // One texture shader is shared by six passes; only effectPass uses the colour shader.
        ShaderTexture shaderTexture = new ShaderTexture();
        ColorShader colorShader = new ColorShader();
        this.backgroundPass = new RenderPass();
        this.backgroundPass.setShader(shaderTexture);
        this.mainPass = new RenderPass(true, true);
        this.mainPass.setShader(shaderTexture);
        this.overlayPass = new RenderPass();
        this.overlayPass.setShader(shaderTexture);
        this.blendPass = new RenderPass();
        this.blendPass.setShader(shaderTexture);
        this.bubblePass = new RenderPass();
        this.bubblePass.setShader(shaderTexture);
        this.textPass = new RenderPass();
        this.textPass.setShader(shaderTexture);
        this.effectPass = new RenderPass();
        this.effectPass.setShader(colorShader);
        // The list order must match the indices getPass maps, since addObject callers use those
        // indices.
        Vector<RenderPass> list = new Vector<>();
        list.add(this.backgroundPass);
        list.add(this.mainPass);
        list.add(this.overlayPass);
        list.add(this.blendPass);
        list.add(this.bubblePass);
        list.add(this.textPass);
        list.add(this.effectPass);
        // The swap happens under the renderer's lock, the same one onDrawFrame holds.
        synchronized (this) {
            setRenderPasses(list);
        }
    }
}
