/*
 * Paints the near-view texture of one day onto a Canvas: background, hatched free-time bands, hour
 * rules, an optional all-day strip, slider bitmaps, event blocks, deadline and startline markers,
 * the current-time line, hour labels and an empty-slot marker, in that order so later layers cover
 * earlier ones. The vertical axis is flipped: a day fraction p maps to roughly y = H - p*H, so
 * midnight is at the bottom and each hour row is H/24 pixels tall. Horizontal bands are fractions
 * of the width from ViewLevelManager, with the hour column on the left and the slider column on
 * the right. Two scratch Rects are created in draw and handed to every helper, and each helper
 * overwrites them, so no helper can rely on values left by another. The three-argument draw does
 * the work; the two-argument override only reports an assertion.
 */
package com.ixvoria.goodjob.display.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import androidx.fragment.app.FragmentActivity;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.Painter;
import com.ixvoria.goodjob.display.TaskLine;
import com.ixvoria.goodjob.display.helpers.FreeHours;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.edit.Edit3D_BaseFragment;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeView;

import java.util.Vector;

abstract class MainNearTexture extends BaseTexture
{
    /**
     * Holds only an ARGB alpha byte; OR-ing it onto a color whose alpha was cleared with
     * 0x00FFFFFF keeps that color's RGB and takes this alpha, which gives the translucent edge
     * columns.
     */
    public static final int BLEND_MASK = 0x5F000000;

    // Précalculs
    private final TexturePrecalcInfo mTextureInfo;

    /**
     * The precalculated info is kept only for its stretch factors, which drawHours uses to size
     * the hour labels.
     */
    protected MainNearTexture(
            int width, int height, TextureBuildInfo info,
            TexturePrecalcInfo textureInfo)
    {
        super(width, height, info);

        mTextureInfo = textureInfo;
    }

    @Override
    protected void draw(Canvas canvas, TextureBuildInfo textureInfo)
    {
        // Reaching this overload is reported through Debug.assertMessage and nothing is drawn;
        // drawing goes through the overload that takes the extra flag.
        Debug.assertMessage("MainNearTexture.draw(TextureBuildInfo) should not be called");
    }

    protected void draw(Canvas canvas, TextureBuildInfo info, boolean followingDaysMixACtivated)
    {
        ZimeView view = info.getView();
        Zime3DFragment fragment = info.getFragment();
        // Each dependency resolves to null instead of throwing, so the single check that follows
        // covers a detached fragment and a view lacking a level manager or a texture loader.
        ViewLevelManager viewLevelManager = view != null ? view.getViewLevelManager() : null;
        FragmentActivity context = fragment != null ? fragment.getActivity() : null;
        TextureLoader textureLoader = view != null ? view.getTextureLoader() : null;

        // Ne rien faire si l'une des données est indisponible
        if ((context == null) || (view == null) || (fragment == null) || (viewLevelManager == null) || (textureLoader == null)) {
            return;
        }

        DayEvents dayEvents = info.getDayEvents();
        int dayId = dayEvents.getDayId();

        int colorBackground;
        // Past days take their background from a separate skin entry.
        if (dayEvents.isPastDay()) {
            colorBackground = CustomSkinSetter.CssElement.Texture_Main_Background_Past_Color.getValue();
        } else {
            colorBackground = CustomSkinSetter.CssElement.Texture_Main_Background_Color.getValue();
        }

        Rect rectAllOfIt = new Rect();
        Rect rectResult = new Rect();
        Paint paint = new Paint();
        paint.setColor(colorBackground);
        // SRC mode writes the paint color, alpha included, over the bitmap instead of blending
        // with what it already holds, so the previous content is replaced.
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        paint.setXfermode(xfermode);
        // The inner fill skips the first and last pixel columns, which get the translucent variant
        // next; with W=128 it fills x 1 to 126.
        rectResult.set(1, 0, getWidth() - 1, getHeight());
        canvas.drawRect(rectResult, paint);

        // Keeps the background RGB and takes its alpha from BLEND_MASK; still in SRC mode, so the
        // edge columns end up translucent instead of blended.
        paint.setColor(colorBackground & 0x00FFFFFF | BLEND_MASK);
        rectResult.set(0, 0, 1, getHeight());
        canvas.drawRect(rectResult, paint);
        rectResult.set(getWidth() - 1, 0, getWidth(), getHeight());
        canvas.drawRect(rectResult, paint);

        // Later shapes must blend normally; with SRC still set they would write their own alpha
        // straight into the bitmap.
        paint.setXfermode(null);

        // The ruler spans the full texture height, so each hour row is hourHeight/24 pixels.
        int hourHeight = (int) (getHeight() * (1.0f));

        // On fait des hachures sur les plages libres, en sépia si c'est une journée passée
        Paint paintHatching = new Paint();
        if (dayEvents.isPastDay()) {
            paintHatching.setColor(DisplayHelper.toSepia(CustomSkinSetter.CssElement.Hatching_Day.getValue()));
        } else {
            paintHatching.setColor(CustomSkinSetter.CssElement.Hatching_Day.getValue());
        }
        // setAlpha after setColor replaces the alpha of the chosen color with the skin's hatching
        // alpha.
        paintHatching.setAlpha(CustomSkinSetter.CssElement.Hatching_Alpha.getValue());
        // Hatching spans only from the hour-label column to the slider column; W=200, hourWidth
        // 0.15 and sliderWidth 0.1 give x 30 to 179.
        rectResult.left = (int) (getWidth() * viewLevelManager.getHourWidth());
        rectResult.right = (int) (getWidth() * (1 - viewLevelManager.getSliderWidth()));
        // Slots are day fractions for this weekday; an empty vector means no hatching is drawn.
        Vector<FreeHours.TimeSlot> listFreeSlots = FreeHours.getFreeSlotsForDayOfWeek(context, info.getDayOfWeek());

        for (int i = 0; i < listFreeSlots.size(); i++) {
            FreeHours.TimeSlot timeSlot = listFreeSlots.get(i);

            float startPercent, stopPercent;
            startPercent = timeSlot.getStart();
            stopPercent = timeSlot.getStop();
            // Fractions are flipped so 0 lands on the bottom row: with H=240, start 0.25 and stop
            // 0.5 give bottom 179 and top 119.
            int bottom = (getHeight() - 1) - (int) (getHeight() * startPercent);
            rectResult.top = (getHeight() - 1) - (int) (stopPercent * getHeight());
            rectResult.bottom = bottom;
            canvas.drawRect(rectResult, paintHatching);
        }

        // Dessiner les lignes des heures
        float sepStartX = getWidth() * viewLevelManager.getHourWidth() * 0.9f;
        // Rules start at 90% of the hour column width, a little inside the label area, and stop at
        // the slider column.
        float sepStopX = getWidth() * (1 - viewLevelManager.getSliderWidth());
        float separatorHeight = hourHeight;
        float spaceBetweenHours = separatorHeight / 24.0f;
        // One rule per hour boundary strictly inside the texture: with H=240 at y = 10, 20 and so
        // on up to 230, none at the top or bottom edge.
        for (float sy = separatorHeight / 24; sy < separatorHeight; sy += spaceBetweenHours) {
            // Centers a rule of get_SeparatorHeight() pixels on the boundary, shifted half a pixel
            // down.
            float top = sy - (viewLevelManager.get_SeparatorHeight() / 2.0f) + 0.5f;
            canvas.drawRect(sepStartX, top, sepStopX - 1, top + viewLevelManager.get_SeparatorHeight(), DisplayHelper.getPaintHours(true));
        }

        // The strip appears only when the day has at least one all-day event.
        boolean drawVerticalStripAllDay = dayEvents.getAllDayEvents().size() > 0;
        // Dessiner la bande verticale
        if (drawVerticalStripAllDay) {
            // Painted before the sliders, so they cover it where the two overlap.
            drawVerticalAllDay(canvas,viewLevelManager,textureLoader,rectAllOfIt,rectResult,xfermode);
        }

        // dessiner les slider
        int xSlider = (int) ((1 - viewLevelManager.getSliderWidth()) * getWidth());
        rectResult.left = xSlider;
        rectResult.right = getWidth();

        Bitmap img = textureLoader.getBitmap(TextureLoader.BitmapItem.SliderUp);
        // The source rect is the whole bitmap, so drawBitmap scales it into the destination cell.
        rectAllOfIt.set(0, 0, img.getWidth(), img.getHeight());
        // SliderUp covers the band from 7/24 to 8/24 of the height measured from the top, and
        // SliderDown from 12/24 to 13/24; with H=240 that is y 70 to 80 and 120 to 130.
        rectResult.top = (int) (getHeight() * (7.0f / 24.0f));
        rectResult.bottom = (int) (rectResult.top + getHeight() * (1.0f / 24.0f));
        canvas.drawBitmap(img, rectAllOfIt, rectResult, DisplayHelper.getPaint_Texture());

        img = textureLoader.getBitmap(TextureLoader.BitmapItem.SliderDown);
        rectAllOfIt.set(0, 0, img.getWidth(), img.getHeight());
        rectResult.top = (int) (getHeight() * (12.0f / 24.0f));
        rectResult.bottom = (int) (rectResult.top + getHeight() * (1.0f / 24.0f));
        canvas.drawBitmap(img, rectAllOfIt, rectResult, DisplayHelper.getPaint_Texture());


        // Dessiner les fonds des événements
        drawEventBackgrounds(canvas,info,hourHeight,rectAllOfIt,rectResult,viewLevelManager,colorBackground);

        // Affiche deadline
        showDeadline(canvas, info, hourHeight, rectAllOfIt, rectResult, viewLevelManager);

        // Dessiner le startline ssi les rubans de déplacements sont déployés
        showStartline(canvas, info, hourHeight, rectAllOfIt, rectResult, viewLevelManager);

        // Dessiner la ligne courante si elle est dans la journée
        TimeCursor nowCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        // The cursor comes from the shared Pool and is handed back after use, so no reference to
        // it may outlive recycleObject.
        nowCursor.setNow();
        // The now-line is drawn only when this texture's dayId equals today's.
        boolean isTodaySelected = (dayId == nowCursor.getDayId());

        if (isTodaySelected) {
            // Same flipped axis using the exact time, centered on it: at noon with H=240 the line
            // is centered at y=120.
            float currentHourPosition = (getHeight() * (1 - (nowCursor.getPercentOfDay()))) - viewLevelManager.get_SeparatorHeight() / 2.0f;
            canvas.drawRect(0, currentHourPosition, getWidth(), currentHourPosition + viewLevelManager.get_SeparatorHeight(), DisplayHelper.getPaintNowLine());
        }
        Pool.recycleObject(nowCursor);

        // Draw the hours
        drawHours(canvas,context,hourHeight,rectAllOfIt,viewLevelManager,TimeCursor.use24Hours(context));

        // Drawn after the hour labels and every other day layer, so the empty-slot bar covers
        // whatever lies beneath it.
        drawEmptySlot(canvas,view,hourHeight,dayId,rectAllOfIt,rectResult,viewLevelManager);

        // Vérification de l'affichage de la timeline du view factoy
        if (Debug.DisplayType.isCalendar()) {
            // Debug calendar display only: writes the dayId in the middle of the texture.
            Painter paint2 = new Painter();
            paint2.useWeekNumberModel(context, 1, 1, viewLevelManager);
            canvas.drawText(dayId + "", (getWidth() / 3), (getHeight() / 2), paint2);
        }
    }

    /**
     * Paints one block per entry of the day, in copyAndSort order, so the edited event is painted
     * last and sits on top; separatorHeight is the full ruler height here.
     */
    private void drawEventBackgrounds(Canvas canvas, TextureBuildInfo info, float separatorHeight, Rect rectAllOfIt, Rect rectResult, ViewLevelManager viewLevelManager,int colorBackgroundDay)
    {
        // Get edit mode
        ZimeView view = info.getView();
        boolean isEditing = view.isEditing();

        EventInfo eventInEdition = null;
        // An edited event is looked up only while editing; otherwise it stays null and no entry
        // counts as edited.
        if (isEditing && view!=null) {
            eventInEdition = view.getEditedEvent();
        }

        Vector<EventForDay> listOfEventForDay = copyAndSort(info.getDayEvents().getEventsForDay(),eventInEdition);

        int startCul = 0;
        // Mix factor handed to DisplayHelper.mixColor for the body of event blocks.
        float baseColorRightMargin = 0.9f;
        Paint paint = new Paint();
        rectAllOfIt.left = startCul;
        rectAllOfIt.top = 0;


        // bar vertical left columns for events and task
        {
            int numberOfEvents = listOfEventForDay.size();

            for (int i = 0; i < numberOfEvents; i++) {
                EventForDay currentEventForDay = listOfEventForDay.get(i);

                EventInfo info2 = currentEventForDay.getEventInfo();
                // Matching goes through EventInfo.equals, and the resulting flag changes both the
                // color and the horizontal span returned by EventForDay.
                boolean isCurrentEventEdited = isEditing && info2.equals(eventInEdition);
                int color = info2.getColor(isCurrentEventEdited);
                float leftPercent = currentEventForDay.getLeftDayPercent(isCurrentEventEdited, viewLevelManager);
                float left = (getWidth() * leftPercent);
                float right = (getWidth() * currentEventForDay.getRightDayPercent(isCurrentEventEdited, viewLevelManager));

                // Rounded times on the flipped axis: with H=240, start 0.25 and stop 0.5 give
                // startY 180 and endY 120, so the block fills rows 121 to 179.
                float startY = (separatorHeight - (currentEventForDay.getRoundedStartTime() * separatorHeight));
                float endY = (separatorHeight - (currentEventForDay.getRoundedStopTime() * separatorHeight));

                // Events get a tinted body plus a solid left bar in their full color; every other
                // entry is filled entirely with its color.
                if (info2.isEvent()) {
                    // Blends the day background with the event color through mixColor, using the
                    // 0.9 factor.
                    int backgroundColor = DisplayHelper.mixColor(colorBackgroundDay, color, baseColorRightMargin);

                    rectResult.left = (int) left;
                    rectResult.right = (int) (right);
                    rectResult.top = (int) endY + 1;
                    rectResult.bottom = (int) startY;
                    paint.setColor(backgroundColor);
                    canvas.drawRect(rectResult, paint);

                    // Keeps the same vertical span and narrows the right edge to left plus 2% of
                    // the width; W=200 gives a 4-pixel bar.
                    rectResult.right = (int) (rectResult.left + getWidth() * 0.02f);
                    paint.setColor(color);
                    canvas.drawRect(rectResult, paint);
                } else {
                    rectResult.left = (int) left;
                    rectResult.right = (int) (right);
                    rectResult.top = (int) endY + 1;
                    rectResult.bottom = (int) startY;
                    paint.setColor(color);
                    canvas.drawRect(rectResult, paint);
                }
            }
        }
    }
    private void drawTaskOrder(TextureBuildInfo info, Rect rectAllOfIt, Rect rectResult)
    {
    }

    /**
     * Draw the line for displaying a deadline on the 3D background
     *
     * @param canvas   where to draw the line
     * @param info     information about the current day in the 3D background
     * @param dstRectF a Rect to work with
     */
    private void showDeadline(Canvas canvas, TextureBuildInfo info, float separatorHeight, Rect rectAllOfIt, Rect dstRectF, ViewLevelManager viewLevelManager)
    {
        ZimeView view = info.getView();
        TaskLine taskLine = view.getTaskLine();
        // The deployed event provides the right edge the marker aligns to; with none deployed
        // nothing is drawn.
        EventForDay currentEvent = taskLine.getDeployedEventForDay();
        TextureLoader textureLoader = view != null ? view.getTextureLoader() : null;

        // We want to show a deadline only when a deployed event exists
        if ((currentEvent!=null) && (textureLoader!=null)) {
            TaskEvent task = taskLine.getDeployableTask();

            //If the deadline is not on this day, return
            if (task.getDeadlineDayId()!=info.getDayEvents().getDayId()) {
                return;
            }


            // Only shown in deadline and deploy state
            if (taskLine.isDeadlineAndDeployState()) {
                // The deadline fraction is rounded by TimeCursor before being mapped onto the
                // flipped axis.
                float percentOfDay = TimeCursor.percentToRoundedPercent(task.getTaskDeadlinePercent());
                float verticalPositionInRuler = (float) ((separatorHeight - (percentOfDay * separatorHeight)));
                // The marker is one hour row tall and ends at the deadline: with H=240 and a
                // fraction of 0.75 it covers y 50 to 60.
                dstRectF.top = (int) (verticalPositionInRuler - separatorHeight / 24f);
                dstRectF.bottom = (int) (verticalPositionInRuler);
                int width = (int) (getWidth() * (viewLevelManager.getTaskDeadlineRight() - viewLevelManager.getTaskDeadlineLeft()));
                // Right-aligned to the deployed event's right edge, with the width taken from the
                // view level's deadline bounds.
                dstRectF.right = (int) (getWidth() * (currentEvent.getRightDayPercent(view.isEditing(), viewLevelManager)));
                dstRectF.left = dstRectF.right - width;
                // A marker that would start left of the texture slides right and keeps its width:
                // width 30 and right 20 give left 0 and right 30.
                if (dstRectF.left < 0) {
                    dstRectF.left = 0;
                    dstRectF.right = dstRectF.left + width;
                }

                int color = task.getEmergencyColor();
                Paint paint = new Paint();
                paint.setColor(color);
                canvas.drawRect(dstRectF, paint);
            }
        }
    }

    /**
     * Draw the line for displaying a startLine on the 3D background
     *
     * @param canvas   where to draw the line
     * @param info     information about the current day in the 3D background
     * @param dstRectF a Rect to work with
     */
    private void showStartline(Canvas canvas, TextureBuildInfo info, float separatorHeight, Rect rectAllOfIt, Rect dstRectF, ViewLevelManager viewLevelManager)
    {
        ZimeView view = info.getView();
        if (view == null) {
            return;
        }

        TextureLoader textureLoader = view != null ? view.getTextureLoader() : null;
        Zime3DFragment fragment = info.getFragment();


        //
        // We want to show a startLine only in this particular case:
        // 1 - we're in edit mode, and modifying a startLine -> we can say so from a few informationnal hints :
        //        The start cursor of the current editing task is on this day
        if ((fragment == null) || (textureLoader == null)) {
            return;
        }
        Edit3D_BaseFragment modifyEditFragment = fragment.getEdit3DFragment();
        EventInfo eventInfo = view.getEditedEvent();

        // Only for an edited task whose startline can be changed
        if ((modifyEditFragment != null) && (modifyEditFragment.canChangeStartline(eventInfo)) && (eventInfo != null) && (eventInfo.isTask())) {
            TaskEvent task = eventInfo.getTaskEvent();
            // A start time of 0 is treated as no startline set, so nothing is drawn.
            if (task.getStartTime() == 0L) {
                return;
            }

            int startLineDayID = task.getBeginLineDayId();

            // The startLine isn't in this day -> return
            if (info.getDayEvents().getDayId() != startLineDayID) {
                return;
            }

            float percentOfDay = TimeCursor.percentToRoundedPercent(task.getStartlinePercent());
            float verticalPositionInRuler = (float) ((separatorHeight - (percentOfDay * separatorHeight)));
            // Same one-hour-row marker as the deadline, ending at the rounded startline position.
            dstRectF.top = (int) (verticalPositionInRuler - separatorHeight / 24f);
            dstRectF.bottom = (int) (verticalPositionInRuler);
            // Unlike the deadline, the right edge sits at the start of the slider column rather
            // than at an event.
            float right = (float) (1 - viewLevelManager.getSliderWidth()) * getWidth();
            float width = getWidth() * (viewLevelManager.getTaskStartlineRight() - viewLevelManager.getTaskStartlineLeft());
            float left = right - width;
            // Same left clamp as the deadline: the marker keeps its width and shifts right.
            if (left < 0.0f) {
                left = 0.0f;
                right = left + width;
            }
            dstRectF.right = (int) (right);
            dstRectF.left = (int) (left);

            // getColor(true) asks for the task's edited-state color.
            int color = task.getColor(true);
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawRect(dstRectF, paint);
        }
    }

    /**
     * Writes an hour label and a minutes or am/pm suffix on each hour rule, counting hours down
     * from the top row.
     */
    private void drawHours(Canvas canvas, Context ctx, int hourHeight, Rect rectAllOfIt, ViewLevelManager viewLevelManager, boolean use24Hours)
    {
        float coordinatesReducerX = mTextureInfo.getStretchX(); // Fait en sorte d'afficher des textes de la bonne taille
        float coordinatesReducerY = mTextureInfo.getStretchY(); // Fait en sorte d'afficher des textes de la bonne taille
        float heightText = coordinatesReducerY * viewLevelManager.getBackgroundHours_Size();
        Painter paintHours = new Painter();
        paintHours.useHoursModel(ctx,heightText,coordinatesReducerX); // Prepares text drawing
        Painter paintMinutes = new Painter();
        // Suffix text is three quarters of the label height.
        paintMinutes.useMinutesModel(ctx, heightText * 0.75f, coordinatesReducerX);

        String hour00str = "00";
        // The width of "00" sets where the suffix column starts, 1.2 label widths to the right, so
        // every suffix lines up.
        paintHours.getTextBounds(hour00str, 0, hour00str.length(), rectAllOfIt); // Gets the boundaries of the text, defined by rectAllOfIt
        int hourWidth = rectAllOfIt.right - rectAllOfIt.left;
        int startCul = 0;
        float translateY = hourHeight;
        // Labels start at the view level's x offset, a fraction of the width.
        float tmpX = (float) ((startCul + getWidth() * viewLevelManager.getBackgroundHours_XOffset()));
        float xHours = tmpX;
        float xMinutes = tmpX + (hourWidth * 1.2f);
        float spaceOneHour = translateY / 24.0f;

        // Draws the hours onto the canevas, one by one, from 23 at the top down
        String text;
        String textMinutes;
        int y = 23;
        // Baselines sit on the hour rules: label 23 is at y = H/24, the 23:00 rule, and each next
        // label is one row lower and one hour earlier.
        for (float currentHour = spaceOneHour; currentHour < translateY; currentHour += spaceOneHour) {
            if (use24Hours) {
                // Zero-padded, so 7 becomes "07", with "00" as the suffix.
                text = (y < 10) ? "0" + y : "" + y;
                textMinutes = "00";
            } else {
                // 12-hour form, with am/pm replacing the minutes: 13 gives "01" pm, 12 gives "12"
                // pm and 1 gives "01" am.
                int h = y % 12;
                h = (h == 0) ? 12 : h;
                text = (h < 10) ? "0" + h : "" + h;
                textMinutes = (y < 12) ? "am" : "pm";
            }

            canvas.drawText(text, xHours, currentHour, paintHours);
            canvas.drawText(textMinutes, xMinutes, currentHour, paintMinutes);
            y--;
        }
    }
    /**
     *
     * @param listOfEventForDay original list of events on a particular day
     * @param eventInEdition current event
     * @return same list than listOfEventForDay with eventInEdition at the end
     *
     * this method aims to avoid drawing issues for the editing event
     */
    private Vector<EventForDay> copyAndSort(Vector<EventForDay> listOfEventForDay, EventInfo eventInEdition) {
        Vector<EventForDay> result = new Vector<>();
        EventForDay knownEditingEvent = null;
        for (int i=0;i<listOfEventForDay.size();i++) {
            EventForDay eventForDay = listOfEventForDay.get(i);
            // Compares by reference, not equals. The input vector is only read and a new one is
            // returned; if several entries hold the edited EventInfo, only the last is re-added
            // and the others are left out.
            if (eventInEdition != eventForDay.getEventInfo()) {
                result.add(eventForDay);
            }else {
                knownEditingEvent = eventForDay;
            }
        }

        if (knownEditingEvent!=null) {
            result.add(knownEditingEvent);
        }

        return result;
    }

    /**
     * Highlights the selected empty slot with a one-hour-row bar across the events area, but only
     * when its cursor falls on this day.
     */
    private void drawEmptySlot(Canvas canvas, ZimeView view, float separatorHeight, int dayId, Rect rectAllOfIt, Rect dstRectF, ViewLevelManager viewLevelManager)
    {
        TimeCursor emptySlotTimeCursor = view.getEmptySlot();
        TextureLoader textureLoader = view != null ? view.getTextureLoader() : null;


        if ((emptySlotTimeCursor != null) && (textureLoader!=null) && (emptySlotTimeCursor.getDayId()==dayId)) {

            float hourWidth = viewLevelManager.getHourWidth();
            float sliderWidth = viewLevelManager.getSliderWidth();

            // Uses the raw day fraction, not the rounded one the deadline and startline markers
            // use.
            float percentOfDay = emptySlotTimeCursor.getPercentOfDay();
            float verticalPositionInRuler = (float) ((separatorHeight - (percentOfDay * separatorHeight)));

            // The bar runs from the end of the hour column to the start of the slider column:
            // W=200, hourWidth 0.15 and sliderWidth 0.1 give left 30 and width 150.
            int w = (int) (getWidth() * (1-hourWidth-sliderWidth));
            int left = (int) (getWidth() * hourWidth);

            // The +1 leaves the top row of the hour band unpainted, as the event blocks do with
            // endY + 1.
            dstRectF.set(left,(int) (verticalPositionInRuler - separatorHeight / 24f+1),left+w, (int) verticalPositionInRuler);
            int color = DisplayHelper.getEmptySlotColor();
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawRect(dstRectF, paint);
        }
    }

    /**
     * Paints the all-day strip on the right, then redraws the last pixel column in a translucent
     * version of the strip color using the caller's xfermode.
     */
    private void drawVerticalAllDay(Canvas canvas, ViewLevelManager viewLevelManager, TextureLoader textureLoader, Rect rectAllOfIt, Rect rectResult, Xfermode xfermodeForLigtenColor)
    {
        // Width is a fraction of the texture width and the strip stops one pixel short of the
        // right edge; W=200 and a fraction of 0.05 fill x 189 to 198.
        int width = (int) (getWidth() * viewLevelManager.getAllDayTimeLineWidth());
        rectResult.set(getWidth()-width-1, 0, getWidth()-1, getHeight());
        int colorAllDayBg = CustomSkinSetter.CssElement.AllDayBgColor.getValue();
        Paint paint = new Paint();
        paint.setColor(colorAllDayBg);
        canvas.drawRect(rectResult, paint);
        rectResult.set(getWidth() - 1, 0, getWidth(), getHeight());
        paint.setColor(colorAllDayBg & 0x00FFFFFF | BLEND_MASK);
        // draw passes its SRC mode here, so the edge column is replaced, alpha included, to match
        // the edge columns of the background.
        paint.setXfermode(xfermodeForLigtenColor);
        canvas.drawRect(rectResult, paint);
        paint.setXfermode(null);
    }

}
