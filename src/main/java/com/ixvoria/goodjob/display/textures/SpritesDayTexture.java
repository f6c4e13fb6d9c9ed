/*
 * Renders one calendar day's labels as text onto a single Canvas-backed texture: the year, date
 * and week name, each event or task title, the deployed task's deadline or startline time, and the
 * empty-slot prompts. For each drawn strip it also registers a pooled sprite whose mapping
 * rectangle points at that strip. precalcTextureInfo must run first: it sizes the texture from
 * font metrics and the event count, fits each side to a power of two, and derives the X and Y text
 * stretch factors that every later paint applies. draw then calls the drawing helpers in a fixed
 * order, stacking their output from the top. Each helper takes the current vertical pen position
 * and returns it advanced past what it drew. The bottom-date sprites are also kept in a field that
 * getAndResetDayBottomDate hands out once.
 */
package com.ixvoria.goodjob.display.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.DayBottomDate;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.Painter;
import com.ixvoria.goodjob.display.TaskLine;
import com.ixvoria.goodjob.display.sprite.Sprite3D;
import com.ixvoria.goodjob.display.sprite.Sprite3DFace;
import com.ixvoria.goodjob.display.sprite.Sprite3DScrollable;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.edit.Edit3D_BaseFragment;
import com.ixvoria.zime.R;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Texture;

import java.util.Calendar;
import java.util.Vector;

/**
 * Width and height passed to the superclass constructor are the precomputed texture size; getWidth
 * and getHeight used below are inherited, since this class does not define them.
 */
class SpritesDayTexture extends BaseTexture {

    /**
     * Holds the year, date and week sprites made by the latest drawBottomDate call. It is null
     * before the first draw and again after getAndResetDayBottomDate takes it.
     */
    private DayBottomDate mDayBottomDate;

    /**
     * Size and stretch factors from precalcTextureInfo. Every text paint here scales its size by
     * the Y stretch and its text scale by the X stretch, and sprite sizes divide those factors
     * back out.
     */
    private final TexturePrecalcInfo mTextureInfo;

    /**
     * Transfers ownership of the holder: a second call before the next draw returns null, so only
     * one caller receives the sprites.
     */
    public DayBottomDate getAndResetDayBottomDate() {
        DayBottomDate dayBottomDate = mDayBottomDate;
        mDayBottomDate = null;
        return dayBottomDate;
    }

    /**
     * The precalc info must come from precalcTextureInfo for the same build info. Its size becomes
     * the canvas size, and its stretch factors drive all text drawn here.
     */
    protected SpritesDayTexture(TextureBuildInfo textureBuildInfo, TexturePrecalcInfo textureInfo) {
        super(textureInfo.getWidth(), textureInfo.getHeight(), textureBuildInfo);
        mTextureInfo = textureInfo;
    }

    // ====================================================================
    // ====================================================================
    // ==================== precalcTextureInfo
    // ====================================================================
    // ====================================================================

    static TexturePrecalcInfo precalcTextureInfo(TextureBuildInfo textureBuildInfo, ViewLevelManager viewLevelManager, ZimeRenderer renderer) {
        // Budgets height before any drawing happens. It allows five font-metric lines for the date
        // row, one metric line and one pixel per raw event, and a further four pixels. Example:
        // metrics height 20 and 3 events give text height 5*20+3*20=160 and margin 3*1+4=7, so the
        // wanted height is 167.
        TexturePrecalcInfo texturePrecalcInfo = new TexturePrecalcInfo();

        Painter eventPainter = new Painter();
        // Stretch arguments of 1 and 1 configure the unstretched title font, so the metrics below
        // give the natural line height in pixels.
        eventPainter.useEventTitleModel(textureBuildInfo.getView().getContext(), true, EventInfo.EventType.EVENT, 1, 1, viewLevelManager);
        Paint.FontMetricsInt fontMetrics = eventPainter.getFontMetricsInt();
        // Font metrics top is negative above the baseline, so bottom minus top is the full line
        // box height.
        int metricsHeight = (fontMetrics.bottom - fontMetrics.top);
        texturePrecalcInfo.setFontMetricsHeight(metricsHeight);

        // Four plus one metric lines, i.e. five line heights, are reserved for the date row
        // regardless of its actual text height.
        int bottomDateLineHeight = metricsHeight * 4 + metricsHeight * 1;
        int eventVMarginHeight = 1;

        Vector<EventInfo> rawEvents = textureBuildInfo.getDayEvents().getRawEvents();
        // A null raw event list counts as zero events, leaving only the date row and the fixed
        // 4-pixel margin.
        int eventCount = rawEvents != null ? rawEvents.size() : 0;

        int wantedTextVMargin = eventCount * eventVMarginHeight + 4;
        int wantedTextHeight = bottomDateLineHeight + (eventCount * metricsHeight);
        float objectMainWidth = viewLevelManager.getObjectMainWidth();
        // Texture width is based on the view width in pixels; the multiplier is a ratio of a value
        // to itself.
        int wantedWidth = (int) (viewLevelManager.getViewWidth() * (objectMainWidth / objectMainWidth));
        int wantedHeight = wantedTextHeight + wantedTextVMargin;
        texturePrecalcInfo.setWantedSize(wantedWidth, wantedHeight);

        // Each side is handed to the renderer's power-of-two helper separately, so width and
        // height may land on different powers.
        int bestWidth = TexturePrecalcInfo.getBiggerPowerOfTwo(wantedWidth, renderer);
        int bestHeight = TexturePrecalcInfo.getBiggerPowerOfTwo(wantedHeight, renderer);

        float widthFactor = (float) bestWidth / wantedWidth;
        float heightFactor = (float) bestHeight / wantedHeight;

        // A side whose power-of-two size exceeds the wanted size by more than OVERSAMPLELIMIT
        // times is halved. The texture can then end up smaller than wanted, and text is squeezed
        // rather than stretched. Example: wanted 520 becomes 1024, a factor of about 1.97; if that
        // is above the limit, the width drops to 512.
        if (widthFactor > OVERSAMPLELIMIT)      // limit oversample factor
        {
            bestWidth /= 2;
        }

        if (heightFactor > OVERSAMPLELIMIT) {
            bestHeight /= 2;
        }

        // This final size is what the constructor later passes to BaseTexture as the canvas size.
        texturePrecalcInfo.setSize(bestWidth, bestHeight);

        // The Y stretch leaves out the fixed pixel margin, because the one-pixel gaps between
        // lines are added unscaled during drawing.
        float wantedTextAnimHeight = texturePrecalcInfo.getWantedHeight() - wantedTextVMargin;
        float textAnimHeight = texturePrecalcInfo.getHeight() - wantedTextVMargin;
        float eventsStretchX = (float) texturePrecalcInfo.getWidth() / texturePrecalcInfo.getWantedWidth();
        float eventsStretchY = textAnimHeight / wantedTextAnimHeight;
        // The stored X stretch is divided by the Y stretch because scaling the text size by Y
        // already widens glyphs by Y. Text scale X only has to supply the remaining horizontal
        // ratio. Example: wanted 600 by 167 and final 512 by 256 give X 0.853 and Y (256-7)/160 =
        // 1.556, so the stored X is about 0.548.
        texturePrecalcInfo.setTextStretch(eventsStretchX / eventsStretchY, eventsStretchY);
        return texturePrecalcInfo;
    }

    // ====================================================================
    // ====================================================================
    // ==================== draw
    // ====================================================================
    // ====================================================================

    @Override
    protected void draw(Canvas canvas, TextureBuildInfo textureBuildInfo) {

        // When this flag is set, draw returns before clearing, so the canvas is left as is and no
        // sprites are added.
        if (mTextureInfo.getTaskPriorities()) {
            return;
        }

        // A missing view, renderer, level manager or context also ends drawing before the clear,
        // so no sprites are created for this texture.
        ZimeView view = textureBuildInfo.getView();
        if (view == null) {
            return;
        }
        ZimeRenderer renderer = view.getRenderer();
        if (renderer == null) {
            return;
        }

        ViewLevelManager viewLevelManager = view.getViewLevelManager();
        if (viewLevelManager == null) {
            return;
        }

        Context context = view.getContext();
        if (context == null) {
            return;
        }

        // SRC mode replaces every pixel with transparent instead of blending, so no earlier
        // content stays under the new text.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

        Vector<Sprite3D> spritesList = textureBuildInfo.getSpritesToBind();

        // Shared vertical pen. Each helper draws at positionY and returns the next free row, so
        // the call order below fixes the top-to-bottom layout of the texture.
        int positionY = 0;

        int currentDayId = textureBuildInfo.getDayEvents().getDayId();
        // Day ids compare as ordered integers, so days before today count as past. This flag goes
        // only to the deadline and startline helpers; the title helper asks DayEvents for its own
        // flag.
        boolean isPastDay = (currentDayId < TimeCursor.getTodayDayId());

        // One Rect is shared by every measurement in the helpers; each getTextBounds call
        // overwrites it before it is read.
        Rect bounds = new Rect();
        positionY = drawBottomDate(canvas, positionY, textureBuildInfo, bounds, spritesList, viewLevelManager, currentDayId);
        positionY = drawEventTitles(canvas, positionY, textureBuildInfo, bounds, spritesList, viewLevelManager);
        positionY = drawDeployedDeadlineHour(canvas, positionY, textureBuildInfo, bounds, isPastDay, viewLevelManager, context);
        positionY = drawDeployedStartlineHour(canvas, positionY, textureBuildInfo, bounds, isPastDay, viewLevelManager, context);
        positionY = drawEmptySlot(canvas, positionY, textureBuildInfo, bounds, spritesList, viewLevelManager);
    }

    // ====================================================================

    private int drawBottomDate(Canvas canvas, int positionY, TextureBuildInfo textureBuildInfo, Rect bounds, Vector<Sprite3D> spritesList, ViewLevelManager viewLevelManager, int dayId) {
        // A new holder replaces the previous one on every draw, even when this method returns
        // early below and leaves the holder without sprites.
        mDayBottomDate = new DayBottomDate(5);

        // Pooled cursor set to this day and used to read both its year and its date; it is
        // recycled at the end of the normal path.
        TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        timeCursor.copyFromDayId(dayId);
        ZimeView view = textureBuildInfo.getView();
        Context context = view != null ? view.getContext() : null;
        if (context == null) {
            return positionY;
        }

        int year = timeCursor.get(Calendar.YEAR);

        Typeface csRoboto = DisplayHelper.getRobotoCondensed(context);

        int dayNameDateColor = CustomSkinSetter.CssElement.DayNameDate_Color.getValue();
        int dayNameYearWeekColor = CustomSkinSetter.CssElement.DayNameYearWeek_Color.getValue();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dayNameYearWeekColor);
        paint.setTypeface(csRoboto);
        // Text size uses the Y stretch and text scale uses the stored X stretch, so the labels
        // fill the texture in the same proportion as the event lines.
        float paintTextSize = viewLevelManager.getEventTitleSize() * mTextureInfo.getStretchY();
        paint.setTextSize(paintTextSize);
        paint.setTextScaleX(mTextureInfo.getStretchX());
        paint.setFakeBoldText(false);

        // Left edge for the next label. The date and week labels each start 2 pixels to the right
        // of the previous label's right ink edge.
        float yearOffsetPX = 0;

        // YEAR (left part of frame)
        String yearString = "" + year;
        // Text bounds are relative to the drawing origin, with top negative. Subtracting top puts
        // the ink top exactly at positionY, and subtracting left puts the first ink column at x 0.
        // Example: bounds top -14 at positionY 0 gives a baseline of 14.
        paint.getTextBounds(yearString, 0, yearString.length(), bounds);
        int boundsHMargin = 0;
        int textHeight = bounds.bottom - bounds.top;
        int lineYBase = positionY - bounds.top;
        float lineWidth = bounds.right - bounds.left;
        int lineXBase = boundsHMargin + (-bounds.left);

        canvas.drawText(yearString, lineXBase, lineYBase, paint);

        Sprite3DFace yearFaceSprite = (Sprite3DFace) Pool.getObject(Sprite3DFace.class);
        yearFaceSprite.setCentering(Sprite3D.HorizontalAlignment.LEFT, Sprite3D.VerticalAlignment.MIDDLE);
        yearFaceSprite.setExtraParams(dayNameYearWeekColor, 0, viewLevelManager.getZoomWeekYearNameDay(), false);
        yearFaceSprite.setPos(0, -getHeight());
        // Resizing divides the drawn size by both stretch factors to recover natural size. Width
        // divides by both because drawn width is natural width times Y stretch times stored X
        // stretch. Example: natural width 40 with Y 1.5 and stored X 0.6 is drawn 36 pixels wide
        // and resized back to 40.
        yearFaceSprite.resize((int) (lineWidth * (1.0f / mTextureInfo.getStretchX() / mTextureInfo.getStretchY())), (int) (textHeight * (1.0f / mTextureInfo.getStretchY())));
        // Mapping rectangle is the ink box just drawn: left is bounds.left plus lineXBase, which
        // is 0 for the year, and top is bounds.top plus the baseline, which is positionY.
        yearFaceSprite.setMappingRef(bounds.left + lineXBase, bounds.left + lineXBase + bounds.right - bounds.left, bounds.top + lineYBase, lineYBase + bounds.bottom);
        // The three labels differ in alignment, color, zoom getter and this third init argument:
        // 0.03 for the year, 0.5 for the date and 0.97 for the week.
        yearFaceSprite.init(6, DayFaceMain.class, 0.03f, 0.5f, 0, 0);
        textureBuildInfo.getSpritesToBind().add(yearFaceSprite);
        mDayBottomDate.setYearSprite(yearFaceSprite);

        // Row height becomes the tallest of the three labels, updated after each one.
        int dayBottomDateHeight = Math.max(textHeight, 0);
        yearOffsetPX = lineXBase + lineWidth + 2;

        // DATE (center)
        paint.setColor(dayNameDateColor);
        paint.setFakeBoldText(true);
        // Date text comes from the cursor's time in milliseconds, drawn bold in the date color
        // between the year and the week.
        String bottomDate = TimeCursor.getBottomDate(timeCursor.getTimeInMillis());
        paint.getTextBounds(bottomDate, 0, bottomDate.length(), bounds);
        textHeight = bounds.bottom - bounds.top;
        lineWidth = bounds.right - bounds.left;
        lineYBase = positionY - bounds.top;
        // Example: a year ink box from 0 to 40 makes yearOffsetPX 42, and the date is shifted by
        // its own negative left bearing so its ink starts at 42.
        lineXBase = (int) (yearOffsetPX + (-bounds.left));

        canvas.drawText(bottomDate, lineXBase, lineYBase, paint);

        Sprite3DFace dateFaceSprite = (Sprite3DFace) Pool.getObject(Sprite3DFace.class);
        dateFaceSprite.setCentering(Sprite3D.HorizontalAlignment.CENTER, Sprite3D.VerticalAlignment.MIDDLE);
        dateFaceSprite.setExtraParams(dayNameDateColor, 0, viewLevelManager.getZoomDayNameDay(), false);
        dateFaceSprite.setPos(0, -getHeight());
        dateFaceSprite.resize((int) (lineWidth * (1.0f / mTextureInfo.getStretchX() / mTextureInfo.getStretchY())), (int) (textHeight * (1.0f / mTextureInfo.getStretchY())));
        dateFaceSprite.setMappingRef(bounds.left + lineXBase, bounds.left + lineXBase + bounds.right - bounds.left, bounds.top + lineYBase, lineYBase + bounds.bottom);
        dateFaceSprite.init(6, DayFaceMain.class, 0.5f, 0.5f, 0, 0);
        textureBuildInfo.getSpritesToBind().add(dateFaceSprite);
        mDayBottomDate.setDateSprite(dateFaceSprite);

        // Keeps the larger of the date height and the year height so far.
        dayBottomDateHeight = (textHeight > dayBottomDateHeight) ? textHeight : dayBottomDateHeight;
        yearOffsetPX = lineXBase + lineWidth + 2;

        // WEEK (right part of frame)
        paint.setColor(dayNameYearWeekColor);
        paint.setFakeBoldText(false);

        // Week text is supplied by the build info rather than computed from the cursor, and goes
        // right of the date.
        String weekDayName = textureBuildInfo.getWeekDate();
        paint.getTextBounds(weekDayName, 0, weekDayName.length(), bounds);
        textHeight = bounds.bottom - bounds.top;
        lineWidth = bounds.right - bounds.left;
        lineYBase = positionY - bounds.top;
        lineXBase = (int) (yearOffsetPX + (-bounds.left));

        canvas.drawText(weekDayName, lineXBase, lineYBase, paint);

        Sprite3DFace weekFaceSprite = (Sprite3DFace) Pool.getObject(Sprite3DFace.class);
        weekFaceSprite.setCentering(Sprite3D.HorizontalAlignment.RIGHT, Sprite3D.VerticalAlignment.MIDDLE);
        weekFaceSprite.setExtraParams(dayNameYearWeekColor, 0, viewLevelManager.getZoomWeekYearNameDay(), false);
        weekFaceSprite.setPos(0, -getHeight());
        weekFaceSprite.resize((int) (lineWidth * (1.0f / mTextureInfo.getStretchX() / mTextureInfo.getStretchY())), (int) (textHeight * (1.0f / mTextureInfo.getStretchY())));
        weekFaceSprite.setMappingRef(bounds.left + lineXBase, lineXBase + bounds.left + bounds.right - bounds.left, bounds.top + lineYBase, lineYBase + bounds.bottom);
        weekFaceSprite.init(6, DayFaceMain.class, 0.97f, 0.5f, 0, 0);
        textureBuildInfo.getSpritesToBind().add(weekFaceSprite);
        mDayBottomDate.setWeekSprite(weekFaceSprite);

        dayBottomDateHeight = (textHeight > dayBottomDateHeight) ? textHeight : dayBottomDateHeight;

        // Two-pixel gap below the date row before the first event line.
        dayBottomDateHeight += 2;

        positionY += dayBottomDateHeight;

        // The cursor returns to the pool only here; sprites taken from the pool stay owned by the
        // sprite list and the holder.
        Pool.recycleObject(timeCursor);

        return positionY;
    }

    // ====================================================================

    private int drawEventTitles(Canvas canvas, int positionY, TextureBuildInfo textureBuildInfo, Rect bounds, Vector<Sprite3D> spritesList, ViewLevelManager viewLevelManager) {
        // Draws one text line per EventForDay and gives each drawn line a scrollable sprite whose
        // time offsets and horizontal limits place it along the day. Floating tasks with a
        // deadline get an extra time-left line above their title. Events concurrent with the
        // edited one, and events near the empty slot, are skipped. Lines come from
        // getEventsForDay, while precalcTextureInfo counted getRawEvents.
        DayEvents dayEvents = textureBuildInfo.getDayEvents();
        boolean isPastDay = dayEvents.isPastDay();
        Vector<EventForDay> eventsForDay = dayEvents.getEventsForDay();
        int eventCount = eventsForDay.size();
        ZimeView view = textureBuildInfo.getView();
        TextureLoader textureLoader = view != null ? view.getTextureLoader() : null;
        Zime3DFragment fragment = textureBuildInfo.getFragment();
        if (fragment == null || viewLevelManager == null) {
            return positionY;
        }
        Context context = fragment.getActivity();
        if (textureLoader == null || context == null) {
            return positionY;
        }

        Edit3D_BaseFragment editFragment = fragment.getEdit3DFragment();
        // editedEventInfo is null unless the view is editing, which makes self and isConcurrent
        // false for every event in the loop.
        boolean editing = view.isEditing();
        EventInfo editedEventInfo = editing ? view.getEditedEvent() : null;
        boolean canModifyStartline = false;
        boolean canModifyDeadline = false;
        boolean canModifyStopTime = false;

        // Without an edit fragment all three flags stay false, so oversized below is true and the
        // edited event shows a start-stop range.
        if (editFragment != null) {
            canModifyStartline = editFragment.canChangeStartline(editedEventInfo);
            canModifyDeadline = editFragment.canChangeDeadline(editedEventInfo);
            canModifyStopTime = editFragment.canChangeStopTime(editedEventInfo);
        }

        int currentDayId = dayEvents.getDayId();
        // EventForDay of the edited event, needed for the concurrency test; null when the edited
        // event is not on this day.
        EventForDay editedEventForDay = (editedEventInfo != null) ? findEventForDay(eventsForDay, editedEventInfo) : null;
        TimeCursor emptySlot = view.getEmptySlot();
        // An empty slot on another day is ignored, so no event is skipped for it here.
        if (emptySlot != null && emptySlot.getDayId() != currentDayId) {
            emptySlot = null;
        }

        TaskLine taskLine = view.getTaskLine();
        TaskEvent deployedTaskEvent = taskLine.getDeployableTask();

        // one hour ranges (within the day) covered by the deployed task's deadline or startline label
        long taskDeadlineBegin = 0;
        long taskDeadlineEnd = 0;
        long taskStartlineBegin = 0;
        long taskStartlineEnd = 0;
        // At most one range is filled. The startline range is used when deploying without
        // deadline-and-deploy state, and the deadline range otherwise. A time-within-day of zero
        // leaves begin equal to end, which the per-event tests treat as no range.
        if (taskLine.isDeployState() && taskLine.getDeployedEventForDay() != null) {
            if (!taskLine.isDeadlineAndDeployState()) {
                taskStartlineBegin = TimeCursor.getTimeWithinDay(deployedTaskEvent.getBeginLineTime());
                if (taskStartlineBegin != 0) {
                    taskStartlineEnd = TimeCursor.MILLISECONDS_PER_HOUR + taskStartlineBegin;
                }
            } else {
                taskDeadlineBegin = TimeCursor.getTimeWithinDay(deployedTaskEvent.getDeadlineTime());
                if (taskDeadlineBegin != 0) {
                    taskDeadlineEnd = TimeCursor.MILLISECONDS_PER_HOUR + taskDeadlineBegin;
                }
            }
        }

        Painter eventPainter = new Painter();
        Painter smallEventPainter = new Painter();
        // One-element array used as an out parameter: drawDeployedTimeLeft writes the fraction of
        // texture width its label takes, and that fraction is later subtracted from the title's
        // right limit.
        float[] spaceOccupiedPN = new float[1];

        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);

        for (int index = 0; index < eventCount; ++index) {
            EventForDay eventForDay = eventsForDay.get(index);
            EventInfo eventInfo = eventForDay.getEventInfo();
            boolean isTask = eventInfo.isTask();
            boolean isAllDay = eventInfo.isAllDay();
            TaskEvent taskEvent = eventInfo.getTaskEvent();
            // Matching uses equals rather than identity, so an equal copy of the edited event also
            // counts as self.
            boolean self = (editedEventInfo != null && eventInfo != null) && eventInfo.equals(editedEventInfo);
            boolean isConcurrent = !self && (editedEventForDay != null && eventForDay != null) && eventForDay.isConcurrentWith(editedEventForDay);
            boolean isReplaced = false;
            // An event whose midpoint lies within 0.03125 of the slot position plus 0.020833334 is
            // left to the empty-slot labels. Example: slot at 0.5 gives 0.5208; an event from 0.5
            // to 0.55 has midpoint 0.525, a difference of 0.004, so it is skipped.
            if (emptySlot != null) {
                float relativeCursorTime = 0.020833334f;
                float rawBarPosition = emptySlot.getPercentOfDay() + relativeCursorTime;
                float wantedTextPixel = eventForDay.getStopPercent();
                float wantedPixel = eventForDay.getStartPercent();
                isReplaced = Math.abs(rawBarPosition - (wantedTextPixel + wantedPixel) / 2) <= 0.03125f;
            }
            // Skipped events draw nothing and do not advance positionY, so they leave no gap in
            // the texture.
            if (isConcurrent || isReplaced) {
                continue;
            }

            // Right-edge cap for the title, 1.0 by default. It drops to the deployed deadline or
            // startline label's left edge minus one hour width when this event's rounded start
            // falls inside that label's range on that label's day. The smaller of the two caps
            // wins.
            float timepieceDeadline = 1.0f;
            long intervalTime = eventForDay.getRoundedStartTimeWithinDay();
            if (taskDeadlineBegin != taskDeadlineEnd && currentDayId == deployedTaskEvent.getDeadlineDayId() && intervalTime >= taskDeadlineBegin && intervalTime < taskDeadlineEnd) {
                timepieceDeadline = Math.min(1.0f, viewLevelManager.getTaskDeadlineLeft() - viewLevelManager.getHourWidth());
            }

            if (taskStartlineBegin != taskStartlineEnd && currentDayId == deployedTaskEvent.getBeginLineDayId() && intervalTime >= taskStartlineBegin && intervalTime < taskStartlineEnd) {
                timepieceDeadline = Math.min(timepieceDeadline, viewLevelManager.getTaskStartlineLeft() - viewLevelManager.getHourWidth());
            }

            CalendarEvent calendarEvent = eventInfo.getCalendarEvent();
            int rowNumber = eventForDay.getRowNumber();
            int rowWidth = eventForDay.getRowWidth();
            int totalRows = eventForDay.getTotalRows();
            // Short events, and events sharing rows (not row 0 or not spanning all rows) other
            // than the edited one, use the small painter and small zoom.
            boolean shortEvent = (eventForDay.getRoundedStopTime() - eventForDay.getRoundedStartTime()) < 0.03125f;
            boolean useSmallTextSize = shortEvent || (!self && (rowNumber != 0 || rowWidth != totalRows));

            // The small painter is reconfigured for each event because the event type can change;
            // the large painter's second argument is false only for all-day events.
            smallEventPainter.useEventTitleModel(context, false, eventInfo.getType(), mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), viewLevelManager);

            Painter taskTextPainter;
            if (useSmallTextSize) {
                taskTextPainter = smallEventPainter;
            } else {
                if (isAllDay) {
                    eventPainter.useEventTitleModel(context, false, eventInfo.getType(), mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), viewLevelManager);
                } else {
                    eventPainter.useEventTitleModel(context, true, eventInfo.getType(), mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), viewLevelManager);
                }
                taskTextPainter = eventPainter;
            }

            // Reset for every event, so a previous task's label width does not shrink this title.
            spaceOccupiedPN[0] = 0;
            // The time-left line advances positionY, so the title below starts on the next line of
            // the texture.
            if (isTask && taskEvent.isFloating() && taskEvent.getDeadlineTime() != 0) {
                positionY = drawDeployedTimeLeft(canvas, positionY, textureBuildInfo, eventForDay, bounds, isPastDay, shortEvent, smallEventPainter, spaceOccupiedPN, viewLevelManager, self);
            }

            String eventTitle = eventInfo.getTitle();
            // A null or empty title is replaced by a localized placeholder.
            if (eventTitle == null || eventTitle.length() == 0) {
                eventTitle = context.getString(R.string.edit3d_no_title);
            }

            // Tasks and all-day events get a colored dot before the text, while plain events start
            // at x 0.
            boolean dayDivided = (isTask || isAllDay);
            boolean oversized = !canModifyStartline && !canModifyDeadline;
            String taskDuration;
            // Time prefix: none for all-day events. The edited event gets a start-stop range when
            // neither its startline nor its deadline can change, plus the task duration in
            // parentheses if it is a task whose stop time can change. Everything else shows the
            // start time alone. Example: start "9:00" and stop "10:30" give "9:00-10:30".
            if (!isAllDay) {
                if (self && oversized) {
                    if (eventInfo.isTask() && canModifyStopTime) {
                        String durationText = TimeCursor.getAdaptativeDuration(eventInfo.getTaskEvent().getTaskDuration());
                        String startTime = TimeCursor.getAdaptativeTime(eventInfo.getStartTime(), context);
                        String stopTime = TimeCursor.getAdaptativeTime(eventInfo.getStopTime(), context);
                        taskDuration = startTime + "-" + stopTime;
                        taskDuration = taskDuration + " (" + durationText + ")";
                    } else {
                        String startTime = TimeCursor.getAdaptativeTime(eventInfo.getStartTime(), context);
                        String stopTime = TimeCursor.getAdaptativeTime(eventInfo.getStopTime(), context);
                        taskDuration = startTime + "-" + stopTime;
                    }
                } else {
                    taskDuration = TimeCursor.getAdaptativeTime(eventInfo.getStartTime(), context);
                }
            } else {
                taskDuration = null;
            }

            Bitmap bitmap2 = null;
            String eventName = eventTitle;
            // For a task with an action, the action bitmap is drawn before the name, and the
            // matched action keyword is cut from the front of the name.
            if (isTask) {
                ActionInfo actionInfo = taskEvent.getAction();
                if (actionInfo != null) {
                    bitmap2 = actionInfo.getBitmap();
                    eventName = getTextWithoutAction(actionInfo, eventName);
                }
            }

            // Measuring with "0p" in front makes the height include a digit's top and a descender.
            // Every title line is then as tall as the tallest glyphs, whatever letters the title
            // itself has.
            String charsequence1 = "0p" + eventName;
            taskTextPainter.getTextBounds(charsequence1, 0, charsequence1.length(), bounds);
            int h = bounds.bottom - bounds.top;
            // n is the ink top of that measurement; drawing every part at positionY minus n puts
            // all parts of the line on one baseline, with the tallest glyph touching positionY.
            int n = bounds.top;
            // Half the line height, using integer division. calw stretches it horizontally and
            // serves as the gap between the dot, time, icon and name.
            float textHeight = (h / 2);
            int calw = (int) (mTextureInfo.getStretchX() * textHeight);
            float originX;
            if (!dayDivided) {       // is event
                originX = 0.0f;
            } else {
                int iconColor;
                if (isTask) {
                    iconColor = taskEvent.getIconColor(context);
                } else {
                    iconColor = calendarEvent.getCalendarColor(self);
                }
                paint2.setColor(iconColor);

                // Dot diameter is half the line height, centered vertically. Example: h 24 gives
                // radius 6 and top positionY+6, so the dot is 12 pixels tall and 12 times the X
                // stretch wide.
                float ovalRadius = h * 0.25f;
                float ovalRadiusX = mTextureInfo.getStretchX() * ovalRadius;
                float ovalTop = positionY + (textHeight - ovalRadius);
                float ovalWidth = ovalRadiusX * 2.0f;
                RectF oval = new RectF(0.0f, ovalTop, ovalWidth + 0.0f, ovalRadius * 2.0f + ovalTop);
                canvas.drawOval(oval, paint2);
                // Text after the dot starts one gap to its right.
                originX = ovalWidth + calw + 0.0f;
            }

            if (taskDuration != null) {
                taskTextPainter.getTextBounds(taskDuration, 0, taskDuration.length(), bounds);
                float textX = originX - bounds.left;
                float textWidth = bounds.right - bounds.left;
                canvas.drawText(taskDuration, textX, positionY - n, taskTextPainter);
                originX += textWidth + calw;
            }
            if (bitmap2 != null) {
                // Icon is 80% of line height and starts 10% down, so it is vertically centered;
                // the returned width includes padding.
                originX += drawActionIcon(canvas, bitmap2, originX, positionY + h * 1 / 10, h * 8 / 10);
            }
            if (eventName != null) {
                taskTextPainter.getTextBounds(eventName, 0, eventName.length(), bounds);
                float textX = originX - bounds.left;
                float textWidth = bounds.right - bounds.left;
                canvas.drawText(eventName, textX, positionY - n, taskTextPainter);
                originX += textWidth + calw;
            }

            // Horizontal limits in day fractions. For tasks both ends scale with the event width,
            // for events only the right end does, and deployable or fixed tasks lose a further
            // 0.05 on the right.
            float left = eventForDay.getLeftDayPercent(self, viewLevelManager);
            float right = eventForDay.getRightDayPercent(self, viewLevelManager);
            float width = right - left;
            float alignRight;
            float alignLeft;

            if (eventInfo.isTask()) {
                alignRight = left + width * viewLevelManager.getTaskTitleRight();
                if (taskEvent.isDeployable() || taskEvent.isFixed()) {
                    alignRight -= 0.05f;
                }
                alignLeft = left + width * viewLevelManager.getTaskTitleLeft();
            } else {
                alignRight = left + width * viewLevelManager.getEventTitleRight();
                alignLeft = left + viewLevelManager.getEventTitleLeft();
            }

            // Removes the time-left label's share so the title does not overlap it.
            alignRight += -spaceOccupiedPN[0];

            Sprite3DScrollable titleSprite = (Sprite3DScrollable) Pool.getObject(Sprite3DScrollable.class);
            titleSprite.setRenderPass(3);
            titleSprite.resize(10, 10);
            titleSprite.setPos(-10, -10);
            titleSprite.setCentering(Sprite3D.HorizontalAlignment.LEFT, Sprite3D.VerticalAlignment.MIDDLE);
            float zoom = useSmallTextSize ? viewLevelManager.getZoomEventSmallTitles() : viewLevelManager.getZoomEventTitles();
            int iconBgColor = 0;
            // Background color is the calendar color for all-day events with a calendar, the icon
            // color for tasks, and 0 otherwise.
            if (isAllDay && calendarEvent != null) {
                iconBgColor = calendarEvent.getCalendarColor(false);
            } else if (taskEvent != null) {
                iconBgColor = taskEvent.getIconColor(context);
            }
            titleSprite.setExtraParams(taskTextPainter.getOriginalColor(), iconBgColor, zoom, isPastDay);
            float startPercent = eventForDay.getRoundedStartTime();
            float stopPercent = eventForDay.getRoundedStopTime();
            // Midpoint of the rounded start and stop, passed as the middle time offset and to the
            // fixed-task icon.
            float durationPercent = (startPercent + stopPercent) / 2;
            titleSprite.setTimeOffset(startPercent, durationPercent, stopPercent);
            // Right limit is the smaller of the title's own right edge and the cap worked out from
            // the deployed labels.
            titleSprite.setHorizontalLimits(alignLeft, Math.min(alignRight, timepieceDeadline));
            // Mapping spans x from 0 to the end of the last drawn part and y over the whole line.
            titleSprite.setMappingRef(0, (int) originX, positionY, positionY + h);
            titleSprite.setTextureInfo(mTextureInfo);
            spritesList.add(titleSprite);

            // Fixed tasks also get an icon sprite; it is textured separately and draws nothing on
            // this canvas.
            if (isTask && taskEvent.isFixed()) {
                drawFixedTaskIcon(textureBuildInfo, view, eventForDay, taskEvent, viewLevelManager, durationPercent, zoom, self);
            }

            // One-pixel gap between lines, matching the one pixel per event budgeted in
            // precalcTextureInfo.
            positionY += h + 1;
        }

        return positionY;
    }

    /**
     * Draws a task's remaining-time text, colored by whether the task is late, urgent or normal,
     * followed by a filled square with an arrow multiplied into it. It adds a right-aligned sprite
     * covering both, writes the label's width fraction to spaceOccupiedPN[0], and returns
     * positionY advanced by text height plus one.
     */
    private int drawDeployedTimeLeft(Canvas canvas, int positionY, TextureBuildInfo textureBuildInfo, EventForDay event, Rect bounds, boolean isPastDay, boolean shortEvent, Painter smallEventPainter, float[] spaceOccupiedPN, ViewLevelManager viewLevelManager, boolean independantTextRect) {

        int colorTemp = smallEventPainter.getColor();
        int color = 0;
        Context context = textureBuildInfo.getView().getContext();
        TaskEvent taskEvent = event.getEventInfo().getTaskEvent();
        // Lateness takes precedence over urgency when choosing the color.
        if (taskEvent.taskIsLate()) {
            color = CustomSkinSetter.CssElement.TaskBgColor_Late.getValue();
        } else if (taskEvent.taskIsUrgent()) {
            color = CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue();
        } else {
            color = CustomSkinSetter.CssElement.TaskBgColor_Normal.getValue();
        }
        smallEventPainter.setColor(color);

        String str = getTimeLeftText(context, textureBuildInfo.getView().getTaskLine(), taskEvent);
        float startPercent = event.getRoundedStartTime();
        float stopPercent = event.getRoundedStopTime();
        smallEventPainter.getTextBounds(str, 0, str.length(), bounds);
        int textWidth = bounds.right - bounds.left;
        int yHeight = bounds.bottom - bounds.top;
        // Fraction of texture width taken by the text, plus a 0.01 margin. Example: 120 pixels on
        // a 512-pixel texture gives about 0.234, stored as 0.244.
        spaceOccupiedPN[0] = (float) textWidth / getWidth() + 0.01f;
        int yDeadLine = positionY - bounds.top;
        canvas.drawText(str, -bounds.left, yDeadLine, smallEventPainter);

        TextureLoader textureLoader = textureBuildInfo.getView().getTextureLoader();
        // Late tasks use a different arrow bitmap from other tasks.
        Bitmap arrowBitmap = textureLoader.getBitmap(taskEvent.taskIsLate() ? TextureLoader.BitmapItem.ReployTaskArrow : TextureLoader.BitmapItem.DeployTaskArrow);
        int bitmapW = arrowBitmap.getWidth();
        int bitmapH = arrowBitmap.getHeight();
        Rect arrowBitmapRect = new Rect(0, 0, bitmapW, bitmapH);
        // Arrow box is one text height tall, its width stretched by X, and it starts half a text
        // height after the text.
        int arrowPixelW = (int) (yHeight * mTextureInfo.getStretchX());
        int arrowLeft = textWidth + yHeight / 2;
        int arrowRight = arrowPixelW + arrowLeft;
        Rect textBounds = new Rect(arrowLeft, positionY, arrowRight, positionY + yHeight);
        Paint paint = new Paint();
        paint.setColor(smallEventPainter.getColor());
        canvas.drawRect(textBounds, paint);
        // MULTIPLY combines each arrow pixel with the fill color beneath it, so the arrow takes on
        // the task's color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(arrowBitmap, arrowBitmapRect, textBounds, paint);

        Sprite3DScrollable progressSprite = (Sprite3DScrollable) Pool.getObject(Sprite3DScrollable.class);
        progressSprite.setRenderPass(3);
        progressSprite.resize(10, 10);
        progressSprite.setPos(-10, -10);
        progressSprite.setCentering(Sprite3D.HorizontalAlignment.RIGHT, Sprite3D.VerticalAlignment.MIDDLE);
        progressSprite.setExtraParams(smallEventPainter.getOriginalColor(), 0, viewLevelManager.getZoomTaskStartStop(), isPastDay);
        float rangeTimepiece = (startPercent + stopPercent) / 2;
        // Short events get a narrower time window around their midpoint: plus or minus 0.010416667
        // instead of 0.020833334.
        if (shortEvent) {
            progressSprite.setTimeOffset(rangeTimepiece - 0.010416667f, rangeTimepiece, rangeTimepiece + 0.010416667f);
        } else {
            progressSprite.setTimeOffset(rangeTimepiece - 0.020833334f, rangeTimepiece, rangeTimepiece + 0.020833334f);
        }

        // Right limit is the event's right edge minus the level manager's remaining-time margin;
        // the left limit is 0.
        float floatingRt = event.getRightDayPercent(independantTextRect, viewLevelManager) - viewLevelManager.getTaskRemainingTimeRight();
        progressSprite.setHorizontalLimits(0.0f, floatingRt);

        // Mapping covers the text and the arrow, from x 0 to the arrow's right edge.
        progressSprite.setMappingRef(0, arrowRight, bounds.top + yDeadLine, yDeadLine + bounds.bottom);
        progressSprite.setTextureInfo(mTextureInfo);
        textureBuildInfo.getSpritesToBind().add(progressSprite);

        yHeight += 1;

        // Restores the painter's color because the caller reuses this painter for the task's title
        // right after.
        smallEventPainter.setColor(colorTemp);
        positionY += yHeight;
        return positionY;
    }

    /**
     * Draws the deployed task's deadline time and adds a right-aligned sprite for it. It draws
     * only when a task and its EventForDay are deployed, the deadline falls on this day, and the
     * task line is in deploy state on its deadline. Otherwise it returns positionY unchanged.
     */
    private int drawDeployedDeadlineHour(Canvas canvas, int positionY, TextureBuildInfo textureBuildInfo, Rect bounds, boolean isPastDay, ViewLevelManager viewLevelManager, Context context) {
        ZimeView view = textureBuildInfo.getView();
        TaskLine taskLine = view.getTaskLine();
        EventForDay deployableEventForDay = taskLine.getDeployedEventForDay();
        TaskEvent deployableTask = taskLine.getDeployableTask();
        if (deployableTask == null || deployableEventForDay == null) {
            return positionY;
        }
        int currentDayId = textureBuildInfo.getDayEvents().getDayId();
        if (currentDayId != deployableTask.getDeadlineDayId()) {
            return positionY;
        }
        if (!taskLine.isDeployState() || !taskLine.isDeadline()) {
            return positionY;
        }

        // Rounded so the sprite lines up with the rounded times used by the event titles.
        float stopPercent = deployableTask.getTaskDeadlinePercent();
        stopPercent = TimeCursor.percentToRoundedPercent(stopPercent);

        String remainingTime = TimeCursor.getAdaptativeTime(deployableTask.getDeadlineTime(), context);
        Painter eventPainter = new Painter();
        eventPainter.useEventTitleModel(context, false, EventInfo.EventType.TASK, mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), viewLevelManager);
        eventPainter.getTextBounds(remainingTime, 0, remainingTime.length(), bounds);
        int textWidth = bounds.right - bounds.left;
        int endHeight = bounds.bottom - bounds.top;
        int yDeadlineTime = positionY - bounds.top;
        canvas.drawText(remainingTime, -bounds.left, yDeadlineTime, eventPainter);

        Sprite3DScrollable timeSprite = (Sprite3DScrollable) Pool.getObject(Sprite3DScrollable.class);
        timeSprite.setRenderPass(3);
        timeSprite.resize(10, 10);
        timeSprite.setPos(-10, -10);
        timeSprite.setCentering(Sprite3D.HorizontalAlignment.RIGHT, Sprite3D.VerticalAlignment.MIDDLE);
        timeSprite.setExtraParams(eventPainter.getOriginalColor(), 0, viewLevelManager.getZoomTaskStartStop(), isPastDay);
        // Time offsets start at the deadline and extend forward by 0.020833334 and 0.041666668.
        timeSprite.setTimeOffset(stopPercent, stopPercent + 0.020833334f, stopPercent + 0.041666668f);
        // Horizontal limits form a box of the deadline label's width ending at the event's right
        // edge. If the box would start below 0 it moves to start at 0, and its right end is then
        // pulled in by 0.05. Example: right 0.3 and width 0.4 give left -0.1, so the limits become
        // 0 to 0.35.
        float deadlineWidth = viewLevelManager.getTaskDeadlineRight() - viewLevelManager.getTaskDeadlineLeft();
        float rightLimit = deployableEventForDay.getRightDayPercent(view.isEditing(), viewLevelManager);
        float leftLimit = rightLimit - deadlineWidth;
        if (leftLimit < 0) {
            rightLimit = deadlineWidth + 0.0f;
            leftLimit = 0.0f;
        }
        timeSprite.setHorizontalLimits(leftLimit, rightLimit - 0.05f);
        timeSprite.setMappingRef(0, textWidth, bounds.top + yDeadlineTime, yDeadlineTime + bounds.bottom);
        timeSprite.setTextureInfo(mTextureInfo);
        textureBuildInfo.getSpritesToBind().add(timeSprite);

        endHeight += 1;
        positionY += endHeight;
        return positionY;
    }

    /**
     * Startline counterpart of the deadline helper: same guards using the startline day and
     * startline state, same layout and limits, but with a localized prefix before the time.
     */
    private int drawDeployedStartlineHour(Canvas canvas, int positionY, TextureBuildInfo textureBuildInfo, Rect bounds, boolean isPastDay, ViewLevelManager viewLevelManager, Context context) {
        ZimeView view = textureBuildInfo.getView();
        TaskLine taskLine = view.getTaskLine();
        EventForDay deployableEventForDay = taskLine.getDeployedEventForDay();
        TaskEvent deployableTask = taskLine.getDeployableTask();
        if (deployableTask == null || deployableEventForDay == null) {
            return positionY;
        }
        int currentDayId = textureBuildInfo.getDayEvents().getDayId();
        if (currentDayId != deployableTask.getBeginLineDayId()) {
            return positionY;
        }
        if (!taskLine.isDeployState() || !taskLine.isStartline()) {
            return positionY;
        }

        float startScroll = deployableTask.getTaskBeginLinePercent();
        startScroll = TimeCursor.percentToRoundedPercent(startScroll);
        // Localized prefix followed by the startline time.
        String timeTo = context.getString(R.string.edit3d_starts_after) + TimeCursor.getAdaptativeTime(deployableTask.getBeginLineTime(), context);

        Painter eventPainter = new Painter();
        eventPainter.useEventTitleModel(context, false, EventInfo.EventType.TASK, mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), viewLevelManager);
        eventPainter.getTextBounds(timeTo, 0, timeTo.length(), bounds);
        int textWidth = bounds.right - bounds.left;
        int endHeight = bounds.bottom - bounds.top;
        int yStartline = positionY - bounds.top;
        canvas.drawText(timeTo, -bounds.left, yStartline, eventPainter);

        Sprite3DScrollable timeSprite = (Sprite3DScrollable) Pool.getObject(Sprite3DScrollable.class);
        timeSprite.setRenderPass(3);
        timeSprite.resize(10, 10);
        timeSprite.setPos(-10, -10);
        timeSprite.setCentering(Sprite3D.HorizontalAlignment.RIGHT, Sprite3D.VerticalAlignment.MIDDLE);
        timeSprite.setExtraParams(eventPainter.getOriginalColor(), 0, viewLevelManager.getZoomTaskStartStop(), isPastDay);
        timeSprite.setTimeOffset(startScroll, startScroll + 0.020833334f, startScroll + 0.041666668f);
        float startlineWidth = viewLevelManager.getTaskStartlineRight() - viewLevelManager.getTaskStartlineLeft();
        float rightLimit = deployableEventForDay.getRightDayPercent(view.isEditing(), viewLevelManager);
        float leftLimit = rightLimit - startlineWidth;
        if (leftLimit < 0) {
            rightLimit = startlineWidth + 0.0f;
            leftLimit = 0.0f;
        }
        timeSprite.setHorizontalLimits(leftLimit, rightLimit - 0.05f);
        timeSprite.setMappingRef(0, textWidth, bounds.top + yStartline, yStartline + bounds.bottom);
        timeSprite.setTextureInfo(mTextureInfo);
        textureBuildInfo.getSpritesToBind().add(timeSprite);

        endHeight += 1;
        positionY += endHeight;
        return positionY;
    }

    /**
     * When the view's empty slot is on this day, draws a "+ event" prompt with the slot time after
     * it. If the slot is not in the past, it also draws a "+ task" prompt on the next line. Each
     * piece gets its own sprite.
     */
    private int drawEmptySlot(Canvas canvas, int positionY, TextureBuildInfo textureBuildInfo, Rect bounds, Vector<Sprite3D> spritesList, ViewLevelManager viewLevelManager) {
        ZimeView view = textureBuildInfo.getView();
        if (view != null) {
            Context context = view.getContext();
            TimeCursor emptySlot = view.getEmptySlot();
            TextureLoader textureLoader = view.getTextureLoader();
            if (emptySlot != null && textureLoader != null && emptySlot.getDayId() == textureBuildInfo.getDayEvents().getDayId()) {
                float startPercent = emptySlot.getPercentOfDay();
                Painter painter = new Painter();
                painter.useEmptySlotModel(context, mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), viewLevelManager);
                float startTimepiece = viewLevelManager.getHourWidth();
                float sliderWidth = viewLevelManager.getSliderWidth();
                // Space between the hour column and the slider is split at its midpoint. Example:
                // hour width 0.1 and slider 0.1 give end 0.9 and midpoint 0.5, so the event prompt
                // spans 0.15 to 0.45 and the task prompt 0.55 to 0.85.
                float endTimepiece = 1.0f - sliderWidth;
                float deadline = (startTimepiece + endTimepiece) / 2;
                float origin;
                String className = "+ " + context.getString(R.string.empty_slot_event);
                painter.getTextBounds(className, 0, className.length(), bounds);
                int stringWidth = bounds.right - bounds.left;
                int stringHeight = bounds.bottom - bounds.top;
                int realPosition = positionY - bounds.top;
                origin = -bounds.left;
                canvas.drawText(className, origin, realPosition, painter);

                Sprite3DScrollable tempSprite = (Sprite3DScrollable) Pool.getObject(Sprite3DScrollable.class);
                tempSprite.setRenderPass(3);
                tempSprite.resize(10, 10);
                tempSprite.setPos(-10, -10);
                tempSprite.setCentering(Sprite3D.HorizontalAlignment.LEFT, Sprite3D.VerticalAlignment.MIDDLE);
                tempSprite.setExtraParams(painter.getOriginalColor(), 0, viewLevelManager.getZoomEventTitles(), false);
                float startStopSpan = startPercent + 0.020833334f;
                float deadline2 = startPercent + 0.041666668f;
                tempSprite.setTimeOffset(startPercent, startStopSpan, deadline2);
                tempSprite.setHorizontalLimits(startTimepiece + 0.05f, deadline - 0.05f);
                tempSprite.setMappingRef(0, stringWidth, bounds.top + realPosition, realPosition + bounds.bottom);
                tempSprite.setTextureInfo(mTextureInfo);
                textureBuildInfo.getSpritesToBind().add(tempSprite);

                Paint paint = new Paint();
                // Slot time uses its own semi-transparent white paint, stretched like the painter
                // text, rather than the empty-slot painter.
                paint.setColor(0xCCFFFFFF);
                paint.setTextSize(viewLevelManager.getEmptySlotTextSize() * mTextureInfo.getStretchY());
                paint.setTextScaleX(mTextureInfo.getStretchX());
                Typeface csRoboto = DisplayHelper.getRobotoCondensed(context);
                paint.setTypeface(csRoboto);
                String endTime = emptySlot.getAdaptativeTime(context);
                paint.getTextBounds(endTime, 0, endTime.length(), bounds);
                int emptySlotTextHeight = bounds.bottom - bounds.top;
                int emptySlotTextWidth = bounds.right - bounds.left;
                int timeTextPosition = positionY - bounds.top;
                // Slot time is drawn right after the event prompt and gets its own centered sprite
                // spanning the full zone.
                canvas.drawText(endTime, stringWidth - bounds.left, timeTextPosition, paint);

                tempSprite = (Sprite3DScrollable) Pool.getObject(Sprite3DScrollable.class);
                tempSprite.setRenderPass(3);
                tempSprite.resize(10, 10);
                tempSprite.setPos(-10, -10);
                tempSprite.setCentering(Sprite3D.HorizontalAlignment.CENTER, Sprite3D.VerticalAlignment.MIDDLE);
                tempSprite.setExtraParams(painter.getOriginalColor(), 0, viewLevelManager.getZoomEventTitles(), false);
                tempSprite.setTimeOffset(startPercent, startStopSpan, deadline2);
                tempSprite.setHorizontalLimits(startTimepiece, endTimepiece);
                tempSprite.setMappingRef(stringWidth, emptySlotTextWidth + stringWidth, positionY, positionY + emptySlotTextHeight);
                tempSprite.setTextureInfo(mTextureInfo);
                textureBuildInfo.getSpritesToBind().add(tempSprite);

                // Advances by the taller of the prompt and the time, plus one pixel.
                if (emptySlotTextHeight > stringHeight) {
                    positionY += 1 + emptySlotTextHeight;
                } else {
                    positionY += 1 + stringHeight;
                }

                long currentTime = TimeCursor.getNow();
                long startTime = emptySlot.getTimeInMillis();
                // The task prompt appears only when the slot does not start before now.
                if (startTime >= currentTime) {
                    String newTaskEvent = "+ " + context.getString(R.string.empty_slot_task);
                    painter.getTextBounds(newTaskEvent, 0, newTaskEvent.length(), bounds);
                    // Prompt width plus one pixel, truncated to an int, used as the right edge of
                    // the task sprite's mapping.
                    int roundedTime = (int) ((bounds.right - bounds.left) + 0.0f + 1.0f);
                    int taskTextHeight = bounds.bottom - bounds.top;
                    int taskTextPosition = positionY - bounds.top;
                    float taskTextOrigin = -bounds.left + 0.0f;
                    canvas.drawText(newTaskEvent, taskTextOrigin, taskTextPosition, painter);

                    tempSprite = (Sprite3DScrollable) Pool.getObject(Sprite3DScrollable.class);
                    tempSprite.setRenderPass(3);
                    tempSprite.resize(10, 10);
                    tempSprite.setPos(-10, -10);
                    tempSprite.setCentering(Sprite3D.HorizontalAlignment.RIGHT, Sprite3D.VerticalAlignment.MIDDLE);
                    tempSprite.setExtraParams(painter.getOriginalColor(), 0, viewLevelManager.getZoomEventTitles(), false);
                    tempSprite.setTimeOffset(startPercent, startStopSpan, deadline2);
                    tempSprite.setHorizontalLimits(deadline + 0.05f, 0.95f - sliderWidth);
                    tempSprite.setMappingRef(0, roundedTime, bounds.top + taskTextPosition, taskTextPosition + bounds.bottom);
                    tempSprite.setTextureInfo(mTextureInfo);
                    textureBuildInfo.getSpritesToBind().add(tempSprite);

                    positionY += taskTextHeight + 1;
                }
            }
        }

        return positionY;
    }

    /**
     * For the deployed task while deploying, or with a deployed value, returns the deadline
     * itself: a time if it falls on the task's start day, else a short date. Otherwise returns the
     * distance from start to deadline in the largest nonzero unit, with a localized suffix: whole
     * days by day id, then whole hours, then minutes. Example: start 9:00 and deadline 11:30 on
     * one day give 2 hours.
     */
    private String getTimeLeftText(Context context, TaskLine taskLine, TaskEvent taskEvent) {
        int taskStartDayId = taskEvent.getStartDayId();
        long taskStartTime = taskEvent.getStartTime();
        long taskDeadline = taskEvent.getDeadlineTime();
        TimeCursor tempCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        // Deadline converted to a day id through a pooled cursor, which is recycled immediately.
        tempCursor.copyFrom(taskDeadline);
        int dayId = tempCursor.getDayId();
        Pool.recycleObject(tempCursor);
        // Compared by identity, so only the very task object held by the task line qualifies.
        boolean deadlineDay = (taskLine.getDeployableTask() == taskEvent) && (taskLine.isDeployState() || taskLine.isDeployedValue());
        if (deadlineDay) {
            if (taskStartDayId == dayId)  // same day
            {
                return TimeCursor.getAdaptativeTime(taskDeadline, context);
            } else {
                return TimeCursor.getShortDate(taskDeadline);
            }
        } else {
            // Days count by day id even if fewer than 24 hours separate the times. A deadline
            // before the start gives negative counts, since the tests use Math.abs.
            int deltaDays = dayId - taskStartDayId;
            if (Math.abs(deltaDays) > 0) {
                return deltaDays + context.getString(R.string.edit3d_days_left);
            }
            long deltaMillis = taskDeadline - taskStartTime;
            // Integer division truncates toward zero, so 1 hour 59 minutes reports 1 hour and 59
            // minutes reports 59 minutes.
            long deltaHours = deltaMillis / TimeCursor.MILLISECONDS_PER_HOUR;
            if (Math.abs(deltaHours) > 0) {
                return deltaHours + context.getString(R.string.edit3d_hours_left);
            }
            long deltaMinutes = deltaMillis / TimeCursor.MILLISECONDS_PER_MINUTE;
            return deltaMinutes + context.getString(R.string.edit3d_minutes_left);
        }
    }

    // ====================================================================
    // ====================================================================
    // ==================== BITMAP
    // ====================================================================
    // ====================================================================

    private float drawActionIcon(Canvas canvas, Bitmap bitmap, float positionX, int positionY, int bitmapH) {
        // Scale 1 draws the whole bitmap with no cropping.
        return drawIcon(canvas, bitmap, positionX, positionY, bitmapH, 1.0f);
    }

    /**
     * Draws the bitmap into a box bitmapH tall, its width set by the bitmap's aspect ratio and the
     * X stretch, and returns that width plus 40% of bitmapH as padding. Example: a 64 by 32 bitmap
     * with bitmapH 20 and stretch 0.6 gives width 24 and returns 32.
     */
    private float drawIcon(Canvas canvas, Bitmap bitmap, float positionX, int positionY, int bitmapH, float bitmapScale) {
        // A null bitmap returns 0, so the caller's x position does not move.
        if (bitmap == null) {
            return 0;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float dim = width / height;
        float calw = mTextureInfo.getStretchX() * bitmapH;
        int bitmapW = (int) (calw * dim);
        // Scales below 1 crop equally from each side; scale 0.8 on a 100-pixel side cuts 10 pixels
        // from each end.
        int factorW = (int) (bitmap.getWidth() * (1.0f - bitmapScale) / 2.0f);    // clipping
        int factorH = (int) (bitmap.getHeight() * (1.0f - bitmapScale) / 2.0f);   // clipping
        Rect src = new Rect(factorW, factorH, bitmap.getWidth() - factorW, bitmap.getHeight() - factorH);
        Rect dest = new Rect((int) positionX, positionY, (int) (positionX + bitmapW), positionY + bitmapH);
        canvas.drawBitmap(bitmap, src, dest, DisplayHelper.getPaint_Texture());
        return bitmapW + (bitmapH * 0.4f);        // padding
    }

    /**
     * Removes as many leading characters as the matched keyword has; without a match the text is
     * returned unchanged.
     */
    private String getTextWithoutAction(ActionInfo action, String txt) {
        String actionKeyword = action.getMatchingActionName(txt);
        if (actionKeyword != null) {
            return txt.substring(actionKeyword.length());
        }
        return txt;
    }

    // ====================================================================
    // ====================================================================
    // ==================== drawFixedTaskIcon
    // ====================================================================
    // ====================================================================

    private void drawFixedTaskIcon(TextureBuildInfo textureBuildInfo, ZimeView view, EventForDay eventForDay, TaskEvent taskEvent, ViewLevelManager viewLevelManager, float timePercent, float zoom, boolean independantTextRect) {
        // Adds a sprite textured with the fixed-task icon, using the late variant for late fixed
        // tasks, and draws nothing on the canvas. It is centered in time on timePercent plus or
        // minus 0.020833334 and limited to the event's left and right edges.
        Texture fixedIcon = taskEvent.isFixedLate() ? view.getFixedTaskIconLate() : view.getFixedTaskIcon();
        // Zoom scales with screen height relative to 800 pixels and by 0.35. Example: a 1600-pixel
        // screen doubles the zoom before the 0.35 factor.
        float sizeFactor = DisplayHelper.sScreenHeight / 800.0f;

        Sprite3DScrollable testSprite = (Sprite3DScrollable) Pool.getObject(Sprite3DScrollable.class);
        testSprite.setRenderPass(3);
        testSprite.resize(10, 10);
        testSprite.setPos(-10, -10);
        testSprite.setCentering(Sprite3D.HorizontalAlignment.RIGHT, Sprite3D.VerticalAlignment.MIDDLE);
        testSprite.setExtraParams(0xFF224466, 0, zoom * sizeFactor * 0.35f, false);
        float l2 = timePercent - 0.020833334f;
        float l3 = timePercent + 0.020833334f;
        testSprite.setTimeOffset(l2, timePercent, l3);
        float right = eventForDay.getRightDayPercent(independantTextRect, viewLevelManager);
        float left = eventForDay.getLeftDayPercent(independantTextRect, viewLevelManager);
        testSprite.setHorizontalLimits(left, right);
        testSprite.setMappingRef(0, fixedIcon.getWidth(), 0, fixedIcon.getHeight());
        testSprite.setTextureInfo(mTextureInfo);
        testSprite.getFace().setTexture(fixedIcon);
        textureBuildInfo.getSpritesToBind().add(testSprite);
    }

    /**
     * Linear search by equals that returns the first match, or null when the event is not in the
     * list.
     */
    private EventForDay findEventForDay(Vector<EventForDay> data, EventInfo eventInfo) {
        for (int index = 0; index < data.size(); ++index) {
            EventForDay event = data.get(index);
            if (eventInfo.equals(event.getEventInfo())) {
                return event;
            }
        }
        return null;
    }

}
