/*
 * Each run turns one day column into a bitmap and publishes it. The run reads the controller's
 * config and renderer and the entry's scene, sizes a bitmap from TimelineTexture.createParams, and
 * lets the drawer of its kind paint into it, passing this request. Kind 1 swaps the result into
 * the curve. Kind 2 swaps the texts texture, its header sprites and the sprites list into the
 * scene. Any other kind allocates the bitmap but publishes nothing.
 */
package app.ui.timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.calendar.view.CalendarController;
import app.calendar.view.DayViewFragment;
import app.timeline.TimeGridObject;
import app.timeline.TimeRangeCurve;

import calendar.DayColumn;
import calendar.DayColumnRenderer;

import fr.arnaudguyon.smartgl.opengl.Texture;

import java.util.Vector;

/**
 * A render job of the day view's queue, for one day column. Kind 1 draws the day's texture for
 * its time range curve (DayViewTexture); kind 2 draws the day's texts (DayCellRenderer) and hands
 * the text sprites and header to the column's scene. The drawers read the request's fields.
 */
public final class RenderTask implements Runnable {
    public final DayViewFragment fragment;
    public final CalendarController controller;
    public final int kind;
    public final DayColumnRenderer entry;
    public final TimeRangeCurve curve;
    public final DayColumn column;
    /**
     * Whatever the kind 2 drawer adds here becomes the scene's render objects, so one request's
     * list must not be reused by another run.
     */
    public final Vector sprites = new Vector();
    public final int weekDay;
    public final int weekNumber;
    public boolean plain;

    public RenderTask(DayViewFragment fragment, CalendarController controller, int kind, DayColumnRenderer entry, TimeRangeCurve curve) {
        this.fragment = fragment;
        this.controller = controller;
        this.kind = kind;
        this.entry = entry;
        this.curve = curve;
        this.column = entry.column;
        this.weekDay = entry.date.weekDay;
        this.weekNumber = entry.date.get(java.util.Calendar.WEEK_OF_YEAR);
    }

    @Override
    public final void run() {
        TimeGridObject scene = entry.scene;
        // Without a config, a renderer, a scene or a column, nothing is drawn and no bitmap is
        // allocated.
        if (controller.config == null || controller.sceneRenderer() == null || scene == null || column == null) {
            return;
        }
        TextureParams params = TimelineTexture.createParams(controller.config, controller.sceneRenderer());
        Bitmap bitmap = Bitmap.createBitmap(params.textureWidth, params.textureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (kind == 1) {
            DayViewTexture texture = new DayViewTexture(params);
            texture.draw(canvas, this);
            // The bitmap is attached only after drawing, so the texture takes the finished pixels.
            texture.setBitmap(params.textureWidth, params.textureHeight, bitmap);
            Texture old = curve.getTexture();
            // The new texture is set before the old one is released, so the curve never points at
            // a released texture.
            curve.setTexture(texture);
            if (old != null) {
                old.release();
            }
        } else if (kind == 2) {
            DayCellRenderer texts = new DayCellRenderer(params);
            texts.draw(canvas, this);
            texts.setBitmap(params.textureWidth, params.textureHeight, bitmap);
            // The previous render objects are released before this request's sprites take their
            // place.
            scene.releaseRenderObjects();
            scene.renderObjects = sprites;
            scene.texture = texts;
            scene.bottomBar = texts.headerSprites;
        }
    }
}
