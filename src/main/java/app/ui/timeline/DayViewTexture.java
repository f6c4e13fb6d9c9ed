/*
 * Paints one day column of the day view into a texture canvas, bottom-up, so day fraction 0 sits
 * at the bottom edge and 1 at the top. draw takes the controller, its view config and its icon
 * group from the RenderTask. It then layers the background and borders, then hatching over the
 * parts of the day not covered by the points from ViewHelper, then hour lines, a grip accent and
 * slider icons. After those come event rectangles with the focused one last, the current-time
 * line, hour labels and the active-date cursor. Later layers paint over earlier ones, so the order
 * of these steps decides what stays visible.
 */
package app.ui.timeline;

import app.util.AppUtils;
import app.calendar.view.CalendarController;
import app.geometry.ViewConfig;
import app.jobs.ActionGroup;
import app.layout.Vector2;
import app.pool.ObjectPool;
import app.theme.ThemeColor;
import app.timeline.DayTextPaint;
import app.ui.BaseActivity;
import app.ui.ViewHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.DateFormat;

import androidx.fragment.app.Fragment;

import calendar.CalendarEvent2;
import calendar.DayColumn;
import calendar.EventPlacement;
import calendar.TimeCursor;

import java.util.ArrayList;
import java.util.Vector;

public final class DayViewTexture extends CanvasTexture {

    /**
     * Holds the size and text scale factors; the texture is created at its width and height, and
     * draw reads textScale and textScaleX from it for the hour labels.
     */
    public final TextureParams params;

    public DayViewTexture(TextureParams params) {
        super(params.textureWidth, params.textureHeight, null);
        this.params = params;
    }

    /**
     * request.column must be non-null because it is dereferenced without a check. If any of the
     * other five dependencies is null, nothing is drawn and the canvas keeps its prior content.
     */
    @Override
    public final void draw(Canvas canvas, RenderTask request) {
        CalendarController controller = request.controller;
        DayColumn dayColumn = request.column;
        Fragment fragment = request.fragment;

        ViewConfig config = (controller != null) ? controller.config : null;
        BaseActivity activity = (fragment != null) ? (BaseActivity) fragment.getActivity() : null;
        ActionGroup iconLoader = (controller != null) ? controller.actionGroup : null;

        if ((activity == null) || (controller == null) || (fragment == null)
                || (config == null) || (iconLoader == null)) {
            return;
        }

        int dayId = dayColumn.dayStart;

        // Unanchored columns get the past background colour; the same test picks the past hatching
        // colour below.
        int defaultColor = dayColumn.isUnanchored()
                ? ThemeColor.Texture_Main_Background_Past_Color.defaultColor
                : ThemeColor.Texture_Main_Background_Color.defaultColor;

        Rect src = new Rect();
        Rect dst = new Rect();
        Paint paint = new Paint();

        // background
        paint.setColor(defaultColor);
        PorterDuffXfermode xfermode_src = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        // SRC mode replaces destination pixels, alpha included, so the background overwrites what
        // the canvas held instead of blending with it. The rectangle spans x 1 to width-1, leaving
        // one pixel column at each edge for the borders.
        paint.setXfermode(xfermode_src);
        dst.set(1, 0, getWidth() - 1, getHeight());
        canvas.drawRect(dst, paint);

        // left and right borders
        paint.setColor(0x5f000000 | (0x00ffffff & defaultColor));
        // The borders keep the background's RGB but force alpha to 0x5f; with SRC still set they
        // replace the pixels rather than blend.
        dst.set(0, 0, 1, getHeight());
        canvas.drawRect(dst, paint);

        dst.set(getWidth() - 1, 0, getWidth(), getHeight());
        canvas.drawRect(dst, paint);

        // Clearing the transfer mode makes every later draw blend normally.
        paint.setXfermode(null);

        // hatching background
        int segments = (int) (1.0f * getHeight());
        boolean isInPast = dayColumn.isUnanchored();
        ThemeColor hatchingColor = ThemeColor.Hatching_Day;
        if (isInPast) {
            paint.setColor(AppUtils.toPastColor(hatchingColor.defaultColor));
        } else {
            paint.setColor(hatchingColor.defaultColor);
        }
        // setAlpha after setColor replaces whatever alpha the chosen hatching colour carried.
        paint.setAlpha(ThemeColor.Hatching_Alpha.defaultColor);

        float hatchingMinLimit = config.hourWidth;
        float viewWidth = getWidth();
        // Hatching spans horizontally from hourWidth to 1-gripWidth of the width, between the hour
        // labels and the grip column.
        dst.left = (int) (hatchingMinLimit * viewWidth);
        dst.right = (int) ((1.0f - config.gripWidth) * viewWidth);

        // Hatching: the ranges of this day and the previous one are cut out of the whole day
        int weekDay = request.weekDay;
        Vector<Vector2> hatching_trailHalo = new Vector<>(8);
        Vector<Vector2> hatching_nowCapsule = new Vector<>(4);
        // Weekdays wrap, so for weekDay 1 the previous day is 7.
        int previousDay = (weekDay == 1 ? 7 : weekDay - 1);
        ViewHelper.addEventPoints(activity, weekDay, hatching_trailHalo, 0f);
        // The previous day's points go into the same list with offset -1f, so ranges from both
        // days are cut from this day.
        ViewHelper.addEventPoints(activity, previousDay, hatching_trailHalo, -1f);

        // hatching_nowCapsule holds the still-free ranges as (horizontal = start, vertical = end)
        // fractions of the day; it starts as the whole day [0,1].
        hatching_nowCapsule.add(new Vector2(0f, 1f)); // Entire day

        for (int i_0 = 0; i_0 < hatching_trailHalo.size(); ++i_0) {
            Vector2 highlightPoint = hatching_trailHalo.get(i_0);
            float lo = highlightPoint.horizontal;
            float hi = highlightPoint.vertical;

            // Ranges wholly outside [0,1] are skipped and the rest are clipped to it, so a cut of
            // (-0.2, 0.3) becomes (0, 0.3).
            if (hi <= 0) {
                continue;
            } else if (lo > 1) {
                continue;
            }
            if (lo < 0) {
                lo = 0;
            }
            if (hi > 1) {
                hi = 1;
            }

            for (int i_1 = 0; i_1 < hatching_nowCapsule.size(); ++i_1) {
                Vector2 element = hatching_nowCapsule.get(i_1);
                float low = element.horizontal;
                float high = element.vertical;

                // A free range that does not overlap the cut is left unchanged.
                if (hi <= low) {
                    continue;
                }
                if (lo >= high) {
                    continue;
                }

                // A cut that starts at or before the free start either trims the front or removes
                // the whole free range.
                if (lo <= low) {
                    // Example: free [0,1] and cut [0,0.4] leave [0.4,1]; cut [0,1] removes the
                    // range, and i_1 steps back so the next element is not skipped.
                    if (hi < high) {
                        element.horizontal = hi;
                        element.vertical = high;
                    } else {
                        hatching_nowCapsule.remove(i_1);
                        --i_1;
                    }
                } else if (lo > low) {
                    // A cut starting inside the free range trims its end, or splits it if the cut
                    // also ends inside: free [0,1] and cut [0.3,0.5] become [0,0.3] plus an
                    // appended [0.5,1]. The appended range is reached later in this loop but
                    // skipped, since the cut's hi equals its start.
                    if (hi >= high) {
                        element.horizontal = low;
                        element.vertical = lo;
                    } else {
                        hatching_nowCapsule.add(new Vector2(hi, high));
                        element.horizontal = low;
                        element.vertical = lo;
                    }
                } else {
                    // range starting before the free range is not expected
                }
            }
        }

        // draw the remaining ranges
        for (int i_0 = 0; i_0 < hatching_nowCapsule.size(); ++i_0) {
            Vector2 range = hatching_nowCapsule.get(i_0);
            float lo = range.horizontal;
            float hi = range.vertical;
            // Fractions map bottom-up: with height 240 and range [0.25,0.5], bottomY is 239, top
            // is 239-120=119 and bottom is 239-60=179.
            int bottomY = getHeight() - 1;
            float height = getHeight();
            dst.top = bottomY - (int) (hi * height);
            dst.bottom = bottomY - (int) (lo * height);
            canvas.drawRect(dst, paint);
        }

        // hours lines
        float lineWidth = getWidth();
        // Hour lines start at 90% of hourWidth, a little left of the hatching, and stop one pixel
        // before the grip column.
        float lineLeft = config.hourWidth * lineWidth * 0.9f;
        float lineEnd = (1.0f - config.gripWidth) * lineWidth;
        float fullHeight = segments;
        // step is one hour of column height, so lines fall at 1/24, 2/24 and so on of the height,
        // leaving out the bottom edge.
        float step = fullHeight / 24.0f;
        for (float offsetY = step; offsetY < fullHeight; offsetY += step) {
            // Each line is minScale() thick, centred on offsetY with a half-pixel shift.
            float yStart = offsetY - config.minScale() / 2.0f + 0.5f;
            float lineRight = lineEnd - 1.0f;
            float yEnd = config.minScale() + yStart;
            // The shared AppUtils.linePaint is built on first use; its colour is set on every
            // iteration, not only when it is created.
            if (AppUtils.linePaint == null) {
                AppUtils.linePaint = new Paint();
                AppUtils.linePaint.setTextSize(20.0f);
                AppUtils.linePaint.setTypeface(Typeface.DEFAULT);
                AppUtils.linePaint.setAntiAlias(true);
                AppUtils.linePaint.setStyle(Paint.Style.FILL);
            }
            AppUtils.linePaint.setColor(ThemeColor.BackgroundLines_Color.defaultColor);
            canvas.drawRect(lineLeft, yStart, lineRight, yEnd, AppUtils.linePaint);
        }

        // Days with visible events get an accent over the right-most gripWidth fraction, then a
        // one-pixel right border with the accent's RGB at alpha 0x5f, written in SRC mode.
        if (dayColumn.visibleEvents.size() > 0) {
            float maxWidth = getWidth() * config.gripWidth;
            dst.set(getWidth() - ((int) maxWidth) - 1, 0, getWidth() - 1, getHeight());
            int defaultColor2 = ThemeColor.AllDayBgColor.defaultColor;
            Paint paint2 = new Paint();
            paint2.setColor(defaultColor2);
            canvas.drawRect(dst, paint2);

            dst.set(getWidth() - 1, 0, getWidth(), getHeight());
            paint2.setColor(0x5f000000 | (0x00ffffff & defaultColor2));
            paint2.setXfermode(xfermode_src);
            canvas.drawRect(dst, paint2);
            paint2.setXfermode(null);
        }

        // slider buttons
        dst.left = (int) ((1.0f - config.gripWidth) * getWidth());
        dst.right = getWidth();
        Bitmap buttonIconBitmap = iconLoader.getIcon(ArrowIcon.SliderUp);
        if (buttonIconBitmap != null && !buttonIconBitmap.isRecycled()) {
            src.set(0, 0, buttonIconBitmap.getWidth(), buttonIconBitmap.getHeight());
            // Each slider icon is stretched to the grip column's width and to 0.041666668 of the
            // height, which is 1/24 or one hour step. The up icon's top sits at 0.29166666 of the
            // height and the down icon's at half. Missing or recycled bitmaps are skipped.
            dst.top = (int) (getHeight() * 0.29166666f);
            dst.bottom = (int) (getHeight() * 0.041666668f + dst.top);
            canvas.drawBitmap(buttonIconBitmap, src, dst, AppUtils.getAntiAliasPaint());
        }
        buttonIconBitmap = iconLoader.getIcon(ArrowIcon.SliderDown);
        if (buttonIconBitmap != null && !buttonIconBitmap.isRecycled()) {
            src.set(0, 0, buttonIconBitmap.getWidth(), buttonIconBitmap.getHeight());
            dst.top = (int) (getHeight() * 0.5f);
            dst.bottom = (int) (getHeight() * 0.041666668f + dst.top);
            canvas.drawBitmap(buttonIconBitmap, src, dst, AppUtils.getAntiAliasPaint());
        }

        // events
        boolean curTaskset = controller.hasEvent();
        // Null when the controller has no event; then nothing is deferred and no layout is drawn
        // as selected.
        CalendarEvent2 focusedEvent = curTaskset ? controller.currentEvent() : null;
        {
            // Find and defer the focused event so it is drawn last
            ArrayList<EventPlacement> layouts = dayColumn.layouts;
            ArrayList<EventPlacement> vector = new ArrayList<>();
            EventPlacement deferred = null;
            for (int i = 0; i < layouts.size(); ++i) {
                EventPlacement layout = layouts.get(i);
                // A layout holding the very same event object as the focused one is held back and
                // appended at the end, so the focused event paints over any events it overlaps.
                if (focusedEvent != layout.event) {
                    vector.add(layout);
                } else {
                    deferred = layout;
                }
            }
            if (deferred != null) {
                vector.add(deferred);
            }

            Paint paint2 = new Paint();
            src.left = 0;
            src.top = 0;
            CalendarEvent2 event;
            for (int i = 0, size = vector.size(); i < size; ++i) {
                EventPlacement layout = vector.get(i);
                event = layout.event;
                boolean selected = curTaskset && event.matches(focusedEvent);
                int colorX = android.support.v4.media.session.a_2.N(controller.glView.getContext(), event, selected);
                // computeOffset and computeWidth return fractions of the texture width; the second
                // is used as the right edge, not as a width.
                float depth = layout.computeOffset(selected, config);
                float left = getWidth() * depth;
                float right = layout.computeWidth(selected, config) * getWidth();
                // Start and end fractions are flipped so later times sit higher, and the top edge
                // is moved down one pixel.
                float taskStart = fullHeight - (layout.startFraction() * fullHeight);
                float taskEnd = fullHeight - (layout.endFraction() * fullHeight);
                dst.left = (int) left;
                dst.right = (int) right;
                dst.top = (int) (taskEnd) + 1;
                dst.bottom = (int) (taskStart);
                paint2.setColor(colorX);
                canvas.drawRect(dst, paint2);

                // All-day events get a strip 2% of the width wide at their left edge, in the
                // recurrence colour, drawn over the block.
                if (event.isAllDay()) {
                    // Draw a color rectangle
                    float rectLeft = dst.left;
                    dst.right = (int) (getWidth() * 0.02f + rectLeft);
                    paint2.setColor(event.recurrence().getColorValue(false));
                    canvas.drawRect(dst, paint2);
                }
            }
        }

        // NOW line
        TimeCursor now = ObjectPool.obtain(TimeCursor.class);
        now.setToNow();
        if (dayId == now.dayId) {
            // The current fraction of the day is flipped like the events, and the line is
            // minScale() thick, centred on that time across the full width.
            float nowTop = (1.0f - now.getFractionOfDay()) * getHeight() - config.minScale() / 2.0f;
            float nowRight = getWidth();
            float nowBottom = config.minScale() + nowTop;
            // nowLinePaint's colour is set only when the paint is created.
            if (AppUtils.nowLinePaint == null) {
                AppUtils.nowLinePaint = new Paint();
                AppUtils.nowLinePaint.setColor(ThemeColor.NowLine_Color.defaultColor);
            }
            canvas.drawRect(0.0f, nowTop, nowRight, nowBottom, AppUtils.nowLinePaint);
        }
        ObjectPool.recycle(now);

        // Hours labels
        boolean is24 = DateFormat.is24HourFormat(activity);
        float scaleX = params.textScaleX;
        float sizeScale = params.textScale;
        // The size is truncated to whole pixels before scaling: hoursSize 30 and baseHeight 1600
        // give 60, then times textScale. The am/pm text uses 75% of it.
        float text_size = (int) (config.hoursSize * config.baseHeight / 800.0f) * sizeScale;
        DayTextPaint hour = new DayTextPaint();
        hour.configure(ThemeColor.BackgroundHours_Color.defaultColor, AppUtils.getCondensedTypeface(activity), text_size);
        hour.setTextScaleX(scaleX);
        DayTextPaint am = new DayTextPaint();
        am.configure(ThemeColor.BackgroundMinutes_Color.defaultColor, AppUtils.getCondensedTypeface(activity), text_size * 0.75f);
        am.setTextScaleX(scaleX);
        String ampm = "00";
        hour.getTextBounds("00", 0, 2, src);
        float xOffset = config.hoursXOffset * getWidth();
        // The suffix starts 1.2 widths of "00" right of xOffset, so it clears a two-digit hour.
        float ampmOffset = (src.right - src.left) * 1.2f + xOffset;
        // Labels count down from 23 as offsetY moves down the canvas, matching the bottom-up time
        // axis.
        int i = 23;
        for (float offsetY = step; offsetY < fullHeight; offsetY += step, --i) {
            String text;
            if (is24) {
                text = (i < 10) ? "0" + i : "" + i;
            } else {
                // In 12-hour mode hour 0 shows 12am, 12 shows 12pm and 13 shows 01pm; in 24-hour
                // mode ampm stays "00" and is drawn as the minutes.
                int ihour = i % 12;
                if (ihour == 0) {
                    ihour = 12;
                }
                text = (ihour < 10) ? "0" + ihour : "" + ihour;
                ampm = (i < 12) ? "am" : "pm";
            }
            canvas.drawText(text, xOffset, offsetY, hour);
            canvas.drawText(ampm, ampmOffset, offsetY, am);
            // The reset lets the next label in 24-hour mode still show "00".
            ampm = "00";
        }

        // Time cursor
        TimeCursor ghostTime = controller.activeDate;
        // The active date is drawn only on its own day, as a bar one step tall whose bottom edge
        // is at its time, running from hourWidth to the grip column.
        if ((ghostTime != null) && (iconLoader != null) && (ghostTime.dayId == dayId)) {
            float left = config.hourWidth;
            float dragStep = config.gripWidth;
            float bottom = fullHeight - ghostTime.getFractionOfDay() * fullHeight;
            float cursorWidth = getWidth();
            int dragOriginX = (int) (left * cursorWidth);
            dst.set(dragOriginX,
                    (int) (bottom - step + 1.0f),
                    (int) ((1.0f - left - dragStep) * cursorWidth) + dragOriginX,
                    (int) (bottom));
            Paint paintDrag = new Paint();
            paintDrag.setColor(0xff57b3d5);
            canvas.drawRect(dst, paintDrag);
        }
    }
}
