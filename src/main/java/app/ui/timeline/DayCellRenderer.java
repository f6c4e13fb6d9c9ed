/*
 * Paints one day column's labels into an offscreen canvas texture and, for each label painted,
 * queues a sprite into the request's sprite list that records the label's pixel box in the texture
 * and where it should appear on the timeline. draw clears the texture and then writes a header row
 * (year, date without year, week label). It then writes one row per event placement in
 * column.layouts, and, when the controller's active date is this column's day, a block of hint
 * labels around the active time. A running y value is the state that ties these steps together:
 * each block draws at y and then advances it, so rows stack top to bottom in the order they are
 * painted. Sprites are taken from ObjectPool, and the selected event, active date and action group
 * come from the controller.
 */
package app.ui.timeline;

import app.jobs.ActionGroup;

import app.agenda.ContactAction;

import app.calendar.view.DayViewFragment;
import app.calendar.view.CalendarController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import calendar.DayColumn;
import calendar.EventPlacement;
import calendar.CalendarEvent2;
import calendar.TaskItem;
import calendar.TimeCursor;

import app.bubble.BaseEditFragment;

import app.pool.ObjectPool;

import app.completion.Interpolation;

import app.util.AppUtils;
import app.util.registry.Registry;

import app.theme.ThemeColor;

import app.geometry.ViewConfig;

import app.timeline.DayTextPaint;
import app.timeline.TimeGridFaces;

import app.timeline2.TextSprite;
import app.timeline2.MarkSprite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Texture renderer for one day column; all work happens in draw, which both rasterises text into
 * the bitmap and builds the sprites that map texture regions onto the day's time axis.
 */
public final class DayCellRenderer extends CanvasTexture {
    /**
     * Static map shared by every instance, from a boxed ARGB colour to a PorterDuffColorFilter in
     * SRC_IN mode, so icons tinted in the same colour reuse one filter object; entries are only
     * added here.
     */
    public static final HashMap colorFilterCache = new HashMap();
    /**
     * Holds the three header sprites as topFace (year), overlay (date) and bottomFace (week
     * label); it is replaced with a new TimeGridFaces on every draw that passes the controller
     * checks.
     */
    public TimeGridFaces headerSprites;
    /**
     * Supplies the texture size and the textScale and textScaleX factors used to size text and to
     * convert drawn pixel sizes back to unscaled sprite sizes.
     */
    public final TextureParams config;

    public DayCellRenderer(TextureParams requestView) {
        // The canvas texture is sized from the params' textureWidth and textureHeight.
        super(requestView.textureWidth, requestView.textureHeight, null);
        this.config = requestView;
    }

    @Override
    public final void draw(Canvas canvas, RenderTask request) {
        TextureParams config = this.config;
        CalendarController controller = request.controller;
        DayColumn column = request.column;
        Vector view = request.sprites;
        if (controller != null && controller.config != null) {
            ViewConfig viewConfig = controller.config;
            if (viewConfig != null) {
                if (controller.glView.getContext() != null) {
                    // Colour 0 with SRC mode writes fully transparent pixels instead of blending
                    // with them, which wipes the whole texture.
                    canvas.drawColor(0, PorterDuff.Mode.SRC);
                    // Pixel row where the next block of text starts; every block below draws at y
                    // and then moves it down.
                    int y = 0;
                    int dayId = column.dayStart;
                    Rect rect = new Rect();
                    headerSprites = new TimeGridFaces(0);
                    // Pooled cursor set to the column's first day, used for the year and date text
                    // and returned to the pool once the header is done.
                    TimeCursor cursor = ObjectPool.obtain(TimeCursor.class);
                    cursor.copyFromDayId(dayId);
                    Context context = null;
                    if (controller != null) {
                        context = controller.glView.getContext();
                    }

                    if (context != null) {
                        // Header line: year, date and week number
                        Typeface typeface = AppUtils.getCondensedTypeface(context);
                        int headerFont2 = ThemeColor.DayNameDate_Color.defaultColor;
                        int headerColor1 = ThemeColor.DayNameYearWeek_Color.defaultColor;
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(headerColor1);
                        paint.setTypeface(typeface);
                        // Header text is 85% of the scaled title size, further multiplied by the
                        // texture's textScale.
                        paint.setTextSize(viewConfig.scaleX(viewConfig.titleSize * 0.85F) * config.textScale);
                        paint.setTextScaleX(config.textScaleX);
                        paint.setFakeBoldText(false);
                        // The year is turned into a decimal string by appending the int to an
                        // empty builder.
                        String labelText = (new StringBuilder()).append("").append(cursor.get(Calendar.YEAR)).toString();
                        // getTextBounds gives the ink box relative to the baseline origin, so
                        // rect.top is negative for glyphs above the baseline.
                        paint.getTextBounds(labelText, 0, labelText.length(), rect);
                        int w = rect.right - rect.left;
                        y = rect.bottom - rect.top;
                        int ytop = 0 - rect.top;
                        int spacing = -(rect.left);
                        // Drawing at (-rect.left, -rect.top) puts the ink's top-left corner at
                        // pixel (0,0); for bounds left 2, top -30, bottom 8 the text is drawn at
                        // (-2, 30), fills rows 0 to 38, and y becomes 38.
                        canvas.drawText(labelText, spacing, ytop, paint);
                        TextSprite headerSprite = ObjectPool.obtain(TextSprite.class);
                        headerSprite.slot = 1;
                        headerSprite.mode = 2;
                        headerSprite.scale = 1.0F;
                        headerSprite.setOffset(0.0F, -getHeight());
                        // Sprite size is the drawn size with the scales divided out: a 120 px
                        // wide, 40 px tall ink box with textScaleX 1.5 and textScale 2 gives a 40
                        // by 20 sprite.
                        headerSprite.setSize((int) (w * (1.0F / config.textScaleX / config.textScale)), (int) (y * (1.0F / config.textScale)));
                        int left = spacing + rect.left;
                        // spacing + rect.left is always 0, so the recorded text rectangle starts
                        // at column 0 and covers exactly the year's ink.
                        headerSprite.setTextRect(left, left + w, ytop + rect.top, ytop + rect.bottom);
                        // All three header sprites use align mode 5, with values 0.03, 0.5 and
                        // 0.97 for the year, date and week label.
                        headerSprite.setAlign(5, 0.03F);
                        view.add(headerSprite);
                        headerSprites.topFace = headerSprite;
                        // Keeps the header height non-negative if the year's bounds came back
                        // empty.
                        if (y <= 0) {
                            y = 0;
                        }

                        paint.setColor(headerFont2);
                        paint.setFakeBoldText(true);
                        labelText = TimeCursor.formatDateNoYear(cursor.getTimeInMillis());
                        paint.getTextBounds(labelText, 0, labelText.length(), rect);
                        int w1 = rect.right - rect.left;
                        int h1 = rect.bottom - rect.top;
                        int ytop1 = 0 - rect.top;
                        // Moves the date right by the year's ink width plus a 2 px gap, then
                        // subtracts the date's own rect.left so its ink begins at w + 2 + spacing
                        // rather than at the glyph origin.
                        int dateX = w + 2 + spacing + -(rect.left);
                        canvas.drawText(labelText, dateX, ytop1, paint);
                        headerSprite = ObjectPool.obtain(TextSprite.class);
                        headerSprite.slot = 2;
                        headerSprite.mode = 2;
                        headerSprite.scale = 1.2F;
                        headerSprite.setOffset(0.0F, -getHeight());
                        headerSprite.setSize((int) (w1 * (1.0F / config.textScaleX / config.textScale)), (int) (h1 * (1.0F / config.textScale)));
                        left = dateX + rect.left;
                        headerSprite.setTextRect(left, left + w1, ytop1 + rect.top, ytop1 + rect.bottom);
                        headerSprite.setAlign(5, 0.5F);
                        view.add(headerSprite);
                        headerSprites.overlay = headerSprite;
                        // The header row height is the tallest of the three labels, checked after
                        // each one is measured.
                        if (h1 > y) {
                            y = h1;
                        }
                        // The week label starts 2 px after dateX plus the date's width, in the
                        // same row.
                        int weekX = w1 + 2 + dateX;
                        paint.setColor(headerColor1);
                        paint.setFakeBoldText(false);
                        // Despite its name, headerColor holds the week text: TimeCursor.weekLabel,
                        // a space and the request's week number.
                        String headerColor = TimeCursor.weekLabel + " " + request.weekNumber;
                        paint.getTextBounds(headerColor, 0, headerColor.length(), rect);
                        int w2 = rect.right - rect.left;
                        int h2 = rect.bottom - rect.top;
                        int yTop = 0 - rect.top;
                        int midX = weekX + -(rect.left);
                        canvas.drawText(headerColor, midX, yTop, paint);
                        TextSprite headerSprite2 = ObjectPool.obtain(TextSprite.class);
                        headerSprite2.slot = 3;
                        headerSprite2.mode = 2;
                        headerSprite2.scale = 1.0F;
                        headerSprite2.setOffset(0.0F, -getHeight());
                        headerSprite2.setSize((int) (w2 * (1.0F / config.textScaleX / config.textScale)), (int) (h2 * (1.0F / config.textScale)));
                        int headerColor0 = midX + rect.left;
                        headerSprite2.setTextRect(headerColor0, headerColor0 + w2, yTop + rect.top, yTop + rect.bottom);
                        headerSprite2.setAlign(5, 0.97F);
                        view.add(headerSprite2);
                        headerSprites.bottomFace = headerSprite2;
                        if (h2 > y) {
                            y = h2;
                        }
                        // Leaves a 2 px gap between the header row and the first event row.
                        y += 2;
                        ObjectPool.recycle(cursor);
                    }

                    column.isUnanchored();
                    ArrayList layouts = column.layouts;
                    // The placement count is read once; rows are drawn in list order, so a
                    // placement's position in layouts decides its row.
                    int n = layouts.size();
                    ActionGroup group = null;
                    if (controller != null) {
                        group = controller.actionGroup;
                    }
                    DayViewFragment viewFragment = request.fragment;
                    // Event rows are drawn only when the request carries a fragment whose host
                    // context is non-null and the controller has an action group.
                    if (viewFragment != null) {
                        Context hostContext = viewFragment.getHostContext();
                        if (group != null && hostContext != null) {
                            BaseEditFragment detailFragment = viewFragment.detailFragment;
                            CalendarEvent2 selectedEvent;
                            if (controller.hasEvent()) {
                                selectedEvent = controller.currentEvent();
                            } else {
                                selectedEvent = null;
                            }
                            boolean eventSet;
                            // eventSet is true only when a detail fragment exists and reports the
                            // selected event as set; it is used only to add a duration to a
                            // selected task's time label.
                            if (detailFragment != null) {
                                eventSet = detailFragment.isEventSet(selectedEvent);
                            } else {
                                eventSet = false;
                            }
                            int dayId1 = column.dayStart;
                            EventPlacement selectedPlacement;
                            // Linear search for the first placement whose event matches the
                            // selected event; selectedPlacement stays null when nothing is
                            // selected or no placement here matches.
                            if (selectedEvent != null) {
                                int i = 0;

                                while (true) {
                                    if (i >= layouts.size()) {
                                        selectedPlacement = null;
                                        break;
                                    }

                                    EventPlacement candidate = (EventPlacement) layouts.get(i);
                                    if (selectedEvent.matches(candidate.event)) {
                                        selectedPlacement = candidate;
                                        break;
                                    }

                                    ++i;
                                }
                            } else {
                                selectedPlacement = null;
                            }

                            TimeCursor selectedCursor = controller.activeDate;
                            // The active date is kept only when it falls on this column's day, so
                            // the time-slot skip below applies to one day only.
                            if (selectedCursor != null && selectedCursor.dayId != dayId1) {
                                selectedCursor = null;
                            }

                            // These paints are created once per draw and reconfigured by
                            // drawEventTitle for every row, while xOffset is a one-slot array
                            // reset per row.
                            DayTextPaint selTextPaint = new DayTextPaint();
                            DayTextPaint textPaint = new DayTextPaint();
                            float[] xOffset = new float[1];
                            Paint iconPaint = new Paint();
                            iconPaint.setAntiAlias(true);

                            for (int index = 0; index < n; ++index) {
                                EventPlacement placement = (EventPlacement) layouts.get(index);
                                CalendarEvent2 event = placement.event;
                                boolean isTask = event.isTask();
                                boolean isAllDay = event.isAllDay();
                                boolean selected;
                                if (selectedEvent != null && event.matches(selectedEvent)) {
                                    selected = true;
                                } else {
                                    selected = false;
                                }

                                // A row is drawn when it is the selected event, when no selected
                                // placement exists here, or when it does not overlap the selected
                                // placement; rows overlapping the selection are left out.
                                if (selected || selectedPlacement == null || !placement.overlaps(selectedPlacement)) {
                                    if (selectedCursor != null) {
                                        // Offsets the active fraction by 0.020833334 before
                                        // comparing; with an active fraction of 0.5 the comparison
                                        // point is about 0.5208.
                                        float cursorMid = selectedCursor.getFractionOfDay() + 0.020833334F;
                                        float visibleEnd = placement.visibleEndFraction();
                                        // Skip events hidden behind the active time slot
                                        if (Math.abs(cursorMid - (EventPlacement.dayFraction(placement.event.startMillis, placement.startTime) + visibleEnd) / 2.0F) <= 0.03125F) {
                                            continue;
                                        }
                                    }

                                    TaskItem task = event.asTask();
                                    int offset = placement.column;
                                    int span = placement.span;
                                    int groupSize = placement.groupSize;
                                    boolean isShort;
                                    // A placement shorter than 0.03125 of the day fraction counts
                                    // as short; one from 0.40 to 0.42 spans 0.02 and is short.
                                    if (placement.endFraction() - placement.startFraction() < 0.03125F) {
                                        isShort = true;
                                    } else {
                                        isShort = false;
                                    }

                                    boolean narrow;
                                    // A row is wide only when not short and either selected or
                                    // filling its whole group (column 0 with span equal to
                                    // groupSize); column 0, span 2, groupSize 2 and length 0.1
                                    // gives a wide row.
                                    if (!isShort && (selected || offset == 0 && span == groupSize)) {
                                        narrow = false;
                                    } else {
                                        narrow = true;
                                    }

                                    // textPaint is always configured with the false flag and
                                    // serves both narrow titles and the due label; wide rows use
                                    // selTextPaint with the true flag, except for all-day events.
                                    textPaint.drawEventTitle(hostContext, false, event.type, config.textScaleX, config.textScale, viewConfig);
                                    DayTextPaint tp = textPaint;
                                    DayTextPaint titlePaint;
                                    if (narrow) {
                                        titlePaint = textPaint;
                                    } else {
                                        if (isAllDay) {
                                            selTextPaint.drawEventTitle(hostContext, false, event.type, config.textScaleX, config.textScale, viewConfig);
                                        } else {
                                            selTextPaint.drawEventTitle(hostContext, true, event.type, config.textScaleX, config.textScale, viewConfig);
                                        }

                                        titlePaint = selTextPaint;
                                    }

                                    // xOffset stays 0 unless a due label is drawn, in which case
                                    // it holds that label's width fraction, later taken off the
                                    // title sprite's right edge.
                                    xOffset[0] = 0.0F;
                                    // The due label is built only for tasks with a nonzero due
                                    // time; isTask is tested first, so task is read only for
                                    // tasks.
                                    if (isTask && task.dateDue != 0L) {
                                        // Remaining-time label with urgency arrow for tasks with a due date
                                        int savedColor = tp.getColor();
                                        Context dueContext = controller.glView.getContext();
                                        TaskItem taskInfo = placement.event.asTask();
                                        int urgency = taskInfo.lateOffset;
                                        // lateOffset 3 picks the late colour, 2 the urgent colour
                                        // and any other value the normal colour; 3 also chooses
                                        // the other arrow icon below.
                                        if (urgency == 3) {
                                            tp.setColor(ThemeColor.TaskBgColor_Late.defaultColor);
                                        } else if (urgency == 2) {
                                            tp.setColor(ThemeColor.TaskBgColor_Urgent.defaultColor);
                                        } else {
                                            tp.setColor(ThemeColor.TaskBgColor_Normal.defaultColor);
                                        }

                                        int taskDay = taskInfo.startDay;
                                        long createdAt = taskInfo.startMillis;
                                        long lateAt = taskInfo.dateDue;
                                        TimeCursor lateCursor = ObjectPool.obtain(TimeCursor.class);
                                        lateCursor.setTimeInMillis(lateAt);
                                        int lateDay = lateCursor.dayId;
                                        ObjectPool.recycle(lateCursor);
                                        // The day difference compares the due time's day id with
                                        // the task's startDay, not with this column's day.
                                        int dayDiff = lateDay - taskDay;
                                        String remainMessage;
                                        // A nonzero day difference is shown as that number
                                        // followed by a string resource; otherwise the gap between
                                        // startMillis and dateDue is shown in hours or, below one
                                        // whole hour, in minutes.
                                        if (Math.abs(dayDiff) > 0) {
                                            remainMessage = dayDiff + dueContext.getString(2131886188);
                                        } else {
                                            long elapsed = lateAt - createdAt;
                                            long hours = elapsed / TimeCursor.msPerHour;
                                            if (Math.abs(hours) > 0L) {
                                                remainMessage = hours + dueContext.getString(2131886189);
                                            } else {
                                                // Long division truncates toward zero, so 1,800,000
                                                // ms of elapsed time gives 30, and a negative gap
                                                // gives a negative count.
                                                remainMessage = elapsed / 60000L + dueContext.getString(2131886190);
                                            }
                                        }

                                        float startFraction = placement.startFraction();
                                        float endFraction = placement.endFraction();
                                        tp.getTextBounds(remainMessage, 0, remainMessage.length(), rect);
                                        int remainWidth = rect.right - rect.left;
                                        int remainHeight = rect.bottom - rect.top;
                                        // The due label's width as a fraction of the texture
                                        // width: 64 px in a 512 px texture gives 0.125, and
                                        // xOffset becomes 0.135.
                                        float remainFraction = (float) remainWidth / getWidth();
                                        int yBase = y - rect.top;
                                        canvas.drawText(remainMessage, -rect.left, yBase, tp);
                                        // The arrow box is as tall as the label and as wide as
                                        // that height times textScaleX, placed after a gap of half
                                        // the label height.
                                        int iconWidth = (int) (remainHeight * config.textScaleX);
                                        int pad = remainHeight / 2;

                                        Bitmap arrow = controller.actionGroup.getIcon(taskInfo.lateOffset == 3 ? ArrowIcon.ReployTaskArrow : ArrowIcon.DeployTaskArrow);
                                        // The arrow is drawn only when the bitmap exists and has
                                        // not been recycled: its box is first filled with the
                                        // label colour, then the arrow is drawn in MULTIPLY mode
                                        // so its colours are multiplied onto that fill.
                                        if (arrow != null && !arrow.isRecycled()) {
                                            Rect arrowSrc = new Rect(0, 0, arrow.getWidth(), arrow.getHeight());
                                            Rect arrowDst = new Rect(remainWidth + pad, y, remainWidth + pad + iconWidth, y + remainHeight);
                                            Paint arrowPaint = new Paint();
                                            arrowPaint.setColor(tp.getColor());
                                            canvas.drawRect(arrowDst, arrowPaint);
                                            arrowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                                            canvas.drawBitmap(arrow, arrowSrc, arrowDst, arrowPaint);
                                        }

                                        MarkSprite remainSprite = ObjectPool.obtain(MarkSprite.class);
                                        remainSprite.anchor = 2;
                                        remainSprite.setSize(10, 10);
                                        remainSprite.setOffset(-10.0F, -10.0F);
                                        remainSprite.slot = 3;
                                        remainSprite.mode = 2;
                                        remainSprite.scale = 1.0F;
                                        // The due sprite's time range is centred on the
                                        // placement's midpoint; for a short placement from 0.40 to
                                        // 0.42 it runs from about 0.3996 through 0.41 to 0.4204,
                                        // and longer placements use twice that half-width.
                                        float midFraction = (startFraction + endFraction) / 2.0F;
                                        if (isShort) {
                                            remainSprite.setTimeRange(midFraction - 0.010416667F, midFraction, midFraction + 0.010416667F);
                                        } else {
                                            remainSprite.setTimeRange(midFraction - 0.020833334F, midFraction, midFraction + 0.020833334F);
                                        }

                                        // The sprite's right edge is the placement's computed
                                        // width minus viewConfig.taskTimeRight, with the left edge
                                        // at 0.
                                        float widthFraction = placement.computeWidth(selected, viewConfig) - viewConfig.taskTimeRight;
                                        remainSprite.startX = 0.0F;
                                        remainSprite.endX = widthFraction;
                                        remainSprite.textLeft = 0;
                                        // The texture box covers the text, the gap and the arrow,
                                        // so the sprite shows all three together.
                                        remainSprite.textRight = remainWidth + pad + iconWidth;
                                        remainSprite.textTop = yBase + rect.top;
                                        remainSprite.textBottom = yBase + rect.bottom;
                                        remainSprite.config = config;
                                        view.add(remainSprite);
                                        xOffset[0] = remainFraction + 0.01F;
                                        // The due label takes a row of its own, so y moves down by
                                        // its height plus 1 before the title row is drawn.
                                        y = remainHeight + 1 + y;
                                        tp.setColor(savedColor);
                                    }

                                    String timeLabel;
                                    // All-day events get no time label; a selected event shows
                                    // start-end, with " (duration)" added when it is a task shown
                                    // in the detail fragment; others show only the start time.
                                    if (isAllDay) {
                                        timeLabel = null;
                                    } else if (selected) {
                                        if (event.isTask() && eventSet) {
                                            String duration = TimeCursor.formatDuration(event.asTask().duration);
                                            String range = TimeCursor.formatTimeMillis(event.startMillis, hostContext) + "-" + TimeCursor.formatTimeMillis(event.endMillis, hostContext);
                                            timeLabel = range + " (" + duration + ")";
                                        } else {
                                            timeLabel = TimeCursor.formatTimeMillis(event.startMillis, hostContext) + "-" + TimeCursor.formatTimeMillis(event.endMillis, hostContext);
                                        }
                                    } else {
                                        timeLabel = TimeCursor.formatTimeMillis(event.startMillis, hostContext);
                                    }

                                    String title = event.title;
                                    ContactAction style = event.getStyle();
                                    int styleType = style.type;

                                    Bitmap icon;
                                    // Style type 1 means no icon and no prefix stripping, so the
                                    // title is left as is.
                                    if (styleType != 1) {
                                        Registry registry = Registry.INSTANCE;
                                        // Icon bitmaps are cached in Registry.INSTANCE.bitmaps by
                                        // resource id; on a miss or a recycled entry, a vector
                                        // drawable is rasterised to ARGB_8888 at its intrinsic
                                        // size, any other drawable is decoded, and the result is
                                        // stored back.
                                        int iconRes = Interpolation.iconFor(styleType);
                                        HashMap bitmaps = registry.bitmaps;
                                        icon = (Bitmap) bitmaps.get(iconRes);
                                        if (icon == null || icon.isRecycled()) {
                                            Drawable drawable = hostContext.getResources().getDrawable(iconRes);
                                            if (drawable instanceof VectorDrawable) {
                                                VectorDrawable vDraw = (VectorDrawable) drawable;
                                                icon = Bitmap.createBitmap(vDraw.getIntrinsicWidth(), vDraw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                                Canvas sCanvas = new Canvas(icon);
                                                vDraw.setBounds(0, 0, sCanvas.getWidth(), sCanvas.getHeight());
                                                vDraw.draw(sCanvas);
                                            } else {
                                                icon = BitmapFactory.decodeResource(hostContext.getResources(), iconRes);
                                            }

                                            bitmaps.put(iconRes, icon);
                                        }

                                        int prefixRes = Interpolation.getStringArrayId(style.type);
                                        String[] prefixes;
                                        // A prefix array id of 0 gives an empty array, so the
                                        // stripping loop below does nothing.
                                        if (prefixRes != 0) {
                                            prefixes = hostContext.getResources().getStringArray(prefixRes);
                                        } else {
                                            prefixes = new String[0];
                                        }

                                        // Strip a known type prefix from the title, since the icon shows it
                                        int prefixCount = prefixes.length;
                                        // Only the first matching prefix is removed, by the
                                        // prefix's own length; both strings pass through a_2.i0
                                        // before the startsWith check.
                                        for (int k = 0; k < prefixCount; k++) {
                                            String prefix = prefixes[k];
                                            if (android.support.v4.media.session.a_2.i0(title)
                                                    .startsWith(android.support.v4.media.session.a_2.i0(prefix))) {
                                                title = title.substring(prefix.length());
                                                break;
                                            }
                                        }
                                    } else {
                                        icon = null;
                                    }

                                    // Measuring "0p" in front of the title makes the bounds
                                    // include a digit and a descender whatever letters the title
                                    // has, so every row gets a consistent height; a null title
                                    // gives "0pnull" here and is not drawn below.
                                    String measureText = "0p" + title;
                                    titlePaint.getTextBounds(measureText, 0, measureText.length(), rect);
                                    int top = rect.top;
                                    int lineHeight = rect.bottom - rect.top;
                                    // Integer halving comes before the scale: a 25 px line gives
                                    // 12, and with textScaleX 1.5 the gap becomes 18 px.
                                    int pad = (int) ((lineHeight / 2) * config.textScaleX);
                                    float x;
                                    if (timeLabel != null) {
                                        titlePaint.getTextBounds(timeLabel, 0, timeLabel.length(), rect);
                                        int left = rect.left;
                                        float labelWidth = rect.right - left;
                                        // The baseline goes at y - top so the ink's top sits on
                                        // row y, sharing the title's top from the "0p"
                                        // measurement.
                                        canvas.drawText(timeLabel, 0.0F - left, (y - top), titlePaint);
                                        x = labelWidth + pad + 0.0F;
                                    } else {
                                        x = 0.0F;
                                    }

                                    if (icon != null) {
                                        float iconLine = lineHeight;
                                        // The icon is a line high, raised by 5% of that height,
                                        // and keeps its aspect ratio stretched by textScaleX: a 48
                                        // by 32 bitmap on a 20 px line with textScaleX 1 is drawn
                                        // 30 px wide.
                                        int iconTop = (int) (y - iconLine * 0.05F);
                                        float aspect = (float) icon.getWidth() / icon.getHeight();
                                        int iconWidth = (int) (iconLine * config.textScaleX * aspect);
                                        // Both insets multiply by 0.0F and evaluate to 0, so the
                                        // whole bitmap is used as the source.
                                        int insetX = (int) (icon.getWidth() * 0.0F / 2.0F);
                                        int insetY = (int) (icon.getHeight() * 0.0F / 2.0F);
                                        Rect iconSrc = new Rect(insetX, insetY, icon.getWidth() - insetX, icon.getHeight() - insetY);
                                        float iconW = iconWidth;
                                        Rect iconDst = new Rect((int) x, iconTop, (int) (x + iconW), iconTop + lineHeight);
                                        int color = titlePaint.getColor();
                                        Integer colorKey = color;
                                        // SRC_IN keeps the icon's alpha and replaces its colours
                                        // with the title colour, so the icon takes on the same
                                        // tint as the text beside it.
                                        ColorFilter filter = (ColorFilter) colorFilterCache.get(colorKey);
                                        if (filter == null) {
                                            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                                            colorFilterCache.put(color, filter);
                                        }

                                        Paint filterPaint = AppUtils.getAntiAliasPaint();
                                        filterPaint.setColorFilter(filter);
                                        canvas.drawBitmap(icon, iconSrc, iconDst, filterPaint);
                                        // The title starts after the icon plus a tenth of the
                                        // icon's width.
                                        x += iconW * 1.1F;
                                    }

                                    if (title != null) {
                                        titlePaint.getTextBounds(title, 0, title.length(), rect);
                                        int left = rect.left;
                                        float titleWidth = rect.right - left;
                                        canvas.drawText(title, x - left, (y - top), titlePaint);
                                        x += titleWidth + pad;
                                    }

                                    // start and range come from the placement's computed offset
                                    // and width; with offset 0.2 and width 0.8 the range is 0.6,
                                    // and a titleRight of 0.9 gives endX 0.74.
                                    float start = placement.computeOffset(selected, viewConfig);
                                    float range = placement.computeWidth(selected, viewConfig) - start;
                                    float endX;
                                    float startX;
                                    if (event.isTask()) {
                                        // Tasks use taskTitleLeft and taskTitleRight as fractions
                                        // of the range, and a task with a due date loses a further
                                        // 0.05 at the right.
                                        endX = viewConfig.taskTitleRight * range + start;
                                        if (task.dateDue > 0L) {
                                            endX -= 0.05F;
                                        }

                                        startX = viewConfig.taskTitleLeft * range + start;
                                    } else {
                                        endX = viewConfig.titleRight * range + start;
                                        // Non-task events put their right edge at titleRight of
                                        // the range and their left edge at a fixed inset from
                                        // start: 0.045 for all-day events, otherwise titleLeft.
                                        startX = start + (event.isAllDay() ? 0.045F : viewConfig.titleLeft);
                                    }

                                    // Taking the due label's width fraction off the right edge
                                    // keeps the title sprite from overlapping the due sprite's
                                    // area.
                                    float endLimit = endX - xOffset[0];
                                    MarkSprite titleSprite = ObjectPool.obtain(MarkSprite.class);
                                    titleSprite.anchor = 2;
                                    titleSprite.setSize(10, 10);
                                    titleSprite.setOffset(-10.0F, -10.0F);
                                    titleSprite.slot = 1;
                                    titleSprite.mode = 2;
                                    float scale;
                                    // Narrow rows get a 1.1 sprite scale and wide rows 1.3.
                                    if (narrow) {
                                        scale = 1.1F;
                                    } else {
                                        scale = 1.3F;
                                    }

                                    titleSprite.scale = scale;
                                    float startFraction = placement.startFraction();
                                    float endFraction = placement.endFraction();
                                    // Unlike the due sprite, the title sprite covers the
                                    // placement's whole time span, with its midpoint in the
                                    // middle.
                                    titleSprite.setTimeRange(startFraction, (startFraction + endFraction) / 2.0F, endFraction);
                                    // The right edge is capped at 1.0, the full width.
                                    float min = Math.min(endLimit, 1.0F);
                                    titleSprite.startX = startX;
                                    titleSprite.endX = min;
                                    titleSprite.textLeft = 0;
                                    // textRight is the final x, so the sprite's texture box covers
                                    // the time label, icon, title and trailing gap on this row.
                                    titleSprite.textRight = (int) x;
                                    titleSprite.textTop = y;
                                    titleSprite.textBottom = y + lineHeight;
                                    titleSprite.config = config;
                                    view.add(titleSprite);
                                    // Each title row advances y by its line height plus 1, so the
                                    // next placement's text starts below.
                                    y = lineHeight + 1 + y;
                                }
                            }
                        }
                    }

                    if (controller != null) {
                        Context activeContext = controller.glView.getContext();
                        TimeCursor activeDate = controller.activeDate;
                        ActionGroup actions = controller.actionGroup;
                        // The hints are drawn only when the active date is on this column's day
                        // and the controller has an action group; they go below the last row
                        // drawn.
                        if (activeDate != null && actions != null && activeDate.dayId == column.dayStart) {
                            // "+ new" hints around the active time slot
                            float activeTime = activeDate.getFractionOfDay();
                            DayTextPaint timePaint2 = new DayTextPaint();
                            float scaleX = config.textScaleX;
                            float textScale = config.textScale;
                            float slotSize = viewConfig.scaleX(viewConfig.emptySlotSize * 0.85F);
                            timePaint2.configure(-1, Typeface.DEFAULT_BOLD, textScale * slotSize);
                            timePaint2.setTextScaleX(scaleX);
                            float hourWidth = viewConfig.hourWidth;
                            float dragStep = viewConfig.gripWidth;
                            // Horizontal bands: with hourWidth 0.15 and gripWidth 0.05, rightEdge
                            // is 0.95 and mid is 0.55, so the first hint spans 0.2 to 0.5, the
                            // time spans 0.15 to 0.95, and the second hint spans 0.6 to 0.9.
                            float rightEdge = 1.0F - dragStep;
                            String addText = "+ " + activeContext.getString(2131886207);
                            timePaint2.getTextBounds(addText, 0, addText.length(), rect);
                            int addWidth = rect.right - rect.left;
                            float mid = (hourWidth + rightEdge) / 2.0F;
                            int addTop = y - rect.top;
                            int addHeight = rect.bottom - rect.top;
                            canvas.drawText(addText, -rect.left, addTop, timePaint2);
                            MarkSprite addSprite = ObjectPool.obtain(MarkSprite.class);
                            addSprite.anchor = 2;
                            addSprite.setSize(10, 10);
                            addSprite.setOffset(-10.0F, -10.0F);
                            addSprite.slot = 1;
                            addSprite.mode = 2;
                            addSprite.scale = 1.3F;
                            // All three hint sprites share one time range: an active fraction of
                            // 0.5 gives 0.5, about 0.5208 and about 0.5417.
                            float midTime = activeTime + 0.020833334F;
                            float endTime = activeTime + 0.041666668F;
                            addSprite.setTimeRange(activeTime, midTime, endTime);
                            addSprite.startX = hourWidth + 0.05F;
                            addSprite.endX = mid - 0.05F;
                            addSprite.textLeft = 0;
                            addSprite.textRight = addWidth;
                            addSprite.textTop = addTop + rect.top;
                            addSprite.textBottom = addTop + rect.bottom;
                            addSprite.config = config;
                            view.add(addSprite);

                            String timeText = activeDate.formatTime(activeContext);
                            timePaint2.getTextBounds(timeText, 0, timeText.length(), rect);
                            int timeHeight = rect.bottom - rect.top;
                            // The time text is drawn in the same row as the first hint, starting
                            // at that hint's width, and its sprite records that offset as
                            // textLeft.
                            canvas.drawText(timeText, (addWidth - rect.left), (y - rect.top), timePaint2);
                            MarkSprite timeSprite = ObjectPool.obtain(MarkSprite.class);
                            timeSprite.anchor = 2;
                            timeSprite.setSize(10, 10);
                            timeSprite.setOffset(-10.0F, -10.0F);
                            timeSprite.slot = 2;
                            timeSprite.mode = 2;
                            timeSprite.scale = 1.3F;
                            timeSprite.setTimeRange(activeTime, midTime, endTime);
                            timeSprite.startX = hourWidth;
                            timeSprite.endX = rightEdge;
                            timeSprite.textLeft = addWidth;
                            timeSprite.textRight = rect.right - rect.left + addWidth;
                            timeSprite.textTop = y;
                            timeSprite.textBottom = y + timeHeight;
                            timeSprite.config = config;
                            view.add(timeSprite);
                            // The row height is the taller of the two labels plus 1: a 20 px time
                            // and a 22 px hint give 23, so the second hint starts 23 px below y.
                            if (timeHeight > addHeight) {
                                timeHeight++;
                            } else {
                                timeHeight = addHeight + 1;
                            }
                            int nextY = y + timeHeight;

                            String addText2 = "+ " + activeContext.getString(2131886208);
                            timePaint2.getTextBounds(addText2, 0, addText2.length(), rect);
                            // The second hint's width gets 1 px added and is then truncated to
                            // int, giving a texture box slightly wider than the measured ink.
                            int addWidth2 = (int) (rect.right - rect.left + 0.0F + 1.0F);
                            int addTop2 = nextY - rect.top;
                            canvas.drawText(addText2, -rect.left + 0.0F, addTop2, timePaint2);
                            MarkSprite addSprite2 = ObjectPool.obtain(MarkSprite.class);
                            addSprite2.anchor = 2;
                            addSprite2.setSize(10, 10);
                            addSprite2.setOffset(-10.0F, -10.0F);
                            addSprite2.slot = 3;
                            addSprite2.mode = 2;
                            addSprite2.scale = 1.3F;
                            addSprite2.setTimeRange(activeTime, midTime, endTime);
                            addSprite2.startX = mid + 0.05F;
                            addSprite2.endX = 0.95F - dragStep;
                            addSprite2.textLeft = 0;
                            addSprite2.textRight = addWidth2;
                            addSprite2.textTop = rect.top + addTop2;
                            addSprite2.textBottom = addTop2 + rect.bottom;
                            addSprite2.config = config;
                            view.add(addSprite2);
                        }
                    }
                }
            }
        }
    }
}
