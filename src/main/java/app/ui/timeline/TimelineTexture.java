/*
 * Paints a compact timeline bar for one day column and works out the texture sizes for it.
 * createParams scales reference sizes by the view config, clamps them with TextureParams.clampSize
 * and halves any side that comes out too large. It then stores the sizes and text scale factors.
 * draw fills the background, hatches the right half unless the request is plain, adds a grip
 * accent when events are visible, and draws the timed events with their heights squeezed through
 * curve. Last, it marks the focused event with a bar across the title area.
 */
package app.ui.timeline;

import app.util.AppUtils;
import app.calendar.view.CalendarController;
import app.calendar.view.SceneRenderer;
import app.geometry.ViewConfig;
import app.jobs.ActionGroup;
import app.theme.ThemeColor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import calendar.CalendarEvent2;
import calendar.DayColumn;
import calendar.EventPlacement;

import java.util.ArrayList;

/**
 * Canvas rendering for timeline-style day bar textures.
 */
public final class TimelineTexture extends CanvasTexture {

    /**
     * Piecewise linear mapping of {@code t}:
     * <ol>
     * <li>{@code 0..0.375 -> 0..0.25}</li>
     * <li>{@code 0.375..0.75 -> 0.25..0.85}</li>
     * <li>{@code 0.75..1 -> 0.85..1.0}</li>
     * </ol>
     */
    public static float curve(float t) {
        // The middle band of the day, 0.375 to 0.75, gets 60% of the output: t=0.5 gives
        // 0.25+0.6*(0.125/0.375)=0.45, and t=0.9 gives 1-0.15*(0.1/0.25)=0.94. The pieces meet at
        // 0.25 and 0.85, so the mapping is continuous and increasing.
        float r;
        if (t <= 0.375f) {
            r = t / 0.375f;
            r = 0.25f * r;
        } else if (t <= 0.75f) {
            r = (t - 0.375f) / 0.375f;
            r = 0.25f + 0.60f * r;
        } else {
            r = (1.0f - t) / 0.25f;
            // 0.14999998 is the float value of 1.0-0.85, the height of the last piece.
            r = 1.0f - 0.14999998f * r;
        }
        return r;
    }

    public TimelineTexture(int width, int height, Bitmap bitmap) {
        super(width, height, bitmap);
    }

    // -------------------------------------------------------------------------
    //  Parameter calculator
    // -------------------------------------------------------------------------

    /**
     * Compute texture pixel dimensions. A side is halved when its clamped
     * size exceeds the scaled size by more than the overdraw ratio.
     */
    public static TextureParams createParams(ViewConfig config, SceneRenderer renderer) {

        TextureParams params = new TextureParams();

        final float kTexWidthRef = 240.0f;
        final float kTexHeightRef = 60.0f;
        final float kMaxOverdraw = 1.6f;

        int scaledWidth = config.scaleX(kTexWidthRef);
        // Height scales with baseHeight relative to 800: baseHeight 1600 gives 120.
        int scaledHeight = (int) (kTexHeightRef * config.baseHeight / 800.0f);

        params.scaledWidth = scaledWidth;
        params.scaledHeight = scaledHeight;

        // Compute size with platform clamps first, then cap by overdraw ratio.
        int texWidth = TextureParams.clampSize(scaledWidth, renderer);
        int texHeight = TextureParams.clampSize(scaledHeight, renderer);
        // A ratio above 1.6 halves that side: if 300 were clamped to 512, 512/300 is about 1.71,
        // so the width becomes 256. The ratios are not recomputed after halving.
        float ratioX = (float) texWidth / (float) scaledWidth;
        float ratioY = (float) texHeight / (float) scaledHeight;
        if (ratioX > kMaxOverdraw) {
            texWidth /= 2;
        }
        if (ratioY > kMaxOverdraw) {
            texHeight /= 2;
        }

        params.textureWidth = texWidth;
        params.textureHeight = texHeight;
        // textScale is the final height ratio and textScaleX is the width ratio divided by it. So
        // text sized by textScale still follows the texture's horizontal scale; for example,
        // 256/300 over 120/120 gives about 0.85.
        params.textScaleX = (float) texWidth / (float) scaledWidth / ((float) texHeight / (float) scaledHeight);
        params.textScale = (float) texHeight / (float) scaledHeight;

        return params;
    }

    // -------------------------------------------------------------------------
    //  Canvas rendering
    // -------------------------------------------------------------------------

    @Override
    public final void draw(Canvas canvas, RenderTask request) {
        // The background is painted before the null checks, so it appears even when config or the
        // icon group is missing; request.column must be non-null.
        canvas.drawColor(request.column.isUnanchored()
                ? ThemeColor.Texture_Main_Background_Past_Color.defaultColor
                : ThemeColor.Texture_Main_Background_Color.defaultColor);

        Rect src = new Rect();
        Rect dst = new Rect();
        Paint paint = new Paint();
        PorterDuffXfermode xfermode_src = new PorterDuffXfermode(PorterDuff.Mode.SRC);

        CalendarController controller = request.controller;
        ViewConfig config = (controller != null) ? controller.config : null;
        ActionGroup iconLoader = (controller != null) ? controller.actionGroup : null;

        if ((config == null) || (iconLoader == null)) {
            return;
        }

        DayColumn dayColumn = request.column;
        boolean curTaskset = controller.hasEvent();
        View glView = controller.glView;
        CalendarEvent2 currentEvent = curTaskset ? controller.currentEvent() : null;

        if (controller.actionGroup != null) {
            int textureWidth = getWidth();
            int halfWidth = (int) (textureWidth * 0.5f);
            // Plain requests skip the hatching on the right half.
            if (!request.plain) {
                // hatching over the right half
                dst.set(halfWidth, 0, textureWidth, getHeight());
                Paint paint2 = new Paint();
                boolean isInPast = dayColumn.isUnanchored();
                ThemeColor hatchingColor = ThemeColor.Hatching_TimeLine;
                if (isInPast) {
                    paint2.setColor(AppUtils.toPastColor(hatchingColor.defaultColor));
                } else {
                    paint2.setColor(hatchingColor.defaultColor);
                }
                // setAlpha after setColor replaces the alpha of the chosen hatching colour.
                paint2.setAlpha(ThemeColor.Hatching_Alpha.defaultColor);
                canvas.drawRect(dst, paint2);
            }

            // The accent and its SRC-mode right border match the grip column of the day view.
            if (dayColumn.visibleEvents.size() > 0) {
                // Render an accent on the right-most part
                float maxWidth = getWidth() * config.gripWidth;
                dst.set(getWidth() - ((int) maxWidth) - 1, 0, getWidth() - 1, getHeight());
                int defaultColor2 = ThemeColor.AllDayBgColor.defaultColor;
                Paint paint2 = new Paint();
                paint2.setColor(defaultColor2);
                canvas.drawRect(dst, paint2);

                // right border
                dst.set(getWidth() - 1, 0, getWidth(), getHeight());
                paint2.setColor(0x5f000000 | (0x00ffffff & defaultColor2));
                paint2.setXfermode(xfermode_src);
                canvas.drawRect(dst, paint2);
                paint2.setXfermode(null);
            }

            // Events other than all-day ones and the current one
            ArrayList<EventPlacement> layouts = dayColumn.layouts;
            src.left = 0;
            src.top = 0;
            int size = layouts.size();
            Paint paint2 = new Paint();
            for (int i = 0; i < size; ++i) {
                EventPlacement layout = layouts.get(i);
                CalendarEvent2 event = layout.event;
                // All-day events and the event matching the current one are skipped; the current
                // one is drawn below as a highlight bar instead.
                if (!event.isAllDay() && !event.matches(currentEvent)) {
                    paint2.setColor(android.support.v4.media.session.a_2.N(glView.getContext(), event, false));
                    float left = layout.computeOffset(false, config) * getWidth();
                    float right = layout.computeWidth(false, config) * getWidth();
                    // Fractions pass through curve and are flipped, so a start fraction of 0.5
                    // lands 0.45 of the height above the bottom.
                    float taskStart = getHeight() - (curve(layout.startFraction()) * getHeight());
                    float taskEnd = getHeight() - (curve(layout.endFraction()) * getHeight());
                    dst.left = (int) left;
                    dst.right = (int) right;
                    dst.top = (int) (taskEnd);
                    dst.bottom = (int) (taskStart);
                    canvas.drawRect(dst, paint2);
                }
            }
        }

        // Selected event highlighting
        CalendarEvent2 focusedEvent = controller.hasEvent() ? controller.currentEvent() : null;
        // The bar is drawn only when the focused event has a placement in this column; tasks take
        // their colour from asTask(), other events from their recurrence.
        if ((focusedEvent != null) && (dayColumn.findPlacement(focusedEvent) != null)) {
            paint.setColor(focusedEvent.isTask()
                    ? focusedEvent.asTask().getColor(glView.getContext())
                    : focusedEvent.recurrence().getColorValue(false));

            float left = config.titleLeft;
            float width = getWidth();
            float height = getHeight();
            // The highlight spans titleLeft to titleRight horizontally and the middle half of the
            // height.
            dst.set((int) (left * width), (int) (0.25f * height),
                    (int) (config.titleRight * width), (int) (height * 0.75f));
            canvas.drawRect(dst, paint);
        }
    }
}
