/*
 * Text paint that is reconfigured in place for each kind of label. Each model method picks a skin
 * color, a typeface and a size, then hands them to useModel. useModel applies them, switches fake
 * bold off, turns anti-aliasing on, sets fill style and records the color. Each model method then
 * sets the horizontal text scale last. Paint properties outside that set keep whatever values
 * earlier use left on the object.
 */
package com.ixvoria.goodjob.display;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;

public class Painter extends Paint {

    /**
     * The color last passed to useModel. A later setColor on this paint does not change it, so
     * callers can still read the model's color back.
     */
    private int mOriginalColor;

    public int getOriginalColor() {
        return mOriginalColor;
    }

    /**
     * Resets the shared text state. Any model-specific tweak such as fake bold must come after
     * this call, or it would be overwritten.
     */
    private void useModel(int color, Typeface typeface, float textSize) {
        mOriginalColor = color;
        setColor(color);
        setTypeface(typeface);
        setTextSize(textSize);
        setFakeBoldText(false);
        setAntiAlias(true);
        setStyle(Paint.Style.FILL);
    }

    public void useWeekNumberModel(Context context, float scaleX, float factor, ViewLevelManager viewLevelManager) {
        int color = CustomSkinSetter.CssElement.WeekNumberColor.getValue();
        Typeface typeFace = DisplayHelper.getRobotoCondensed(context);
        // The size is the level's week-number text size times factor, for example 14 × 1.5 = 21.
        float textSize = factor * viewLevelManager.getWeekNumberTextSize();
        useModel(color, typeFace, textSize);
        setTextScaleX(scaleX);
    }

    public void useEventTitleModel(Context context, boolean isDayLevel, EventInfo.EventType eventType, float scaleX, float factor, ViewLevelManager viewLevelManager) {
        int color;
        Typeface typeFace;
        float textSize;

        // The size is chosen by level before the type branch and then scaled by factor in every
        // branch. For example, a day-level title size of 20 with a factor of 0.5 gives 10.
        textSize = (isDayLevel ? viewLevelManager.getEventTitleSize() : viewLevelManager.getEventTitleSmallSize());

        // Only all-day titles are bold. setFakeBoldText comes after useModel because useModel
        // turns fake bold off.
        if (eventType == EventInfo.EventType.ALLDAY) {
            color = CustomSkinSetter.CssElement.AllDayTitle_Color.getValue();
            typeFace = DisplayHelper.getRobotoCondensed(context);
            textSize *= factor;
            useModel(color, typeFace, textSize);
            setFakeBoldText(true);

        } else if (eventType == EventInfo.EventType.TASK) {
            color = CustomSkinSetter.CssElement.TaskTitle_Color.getValue();
            typeFace = DisplayHelper.getRobotoCondensed(context);

            textSize *= factor;
            useModel(color, typeFace, textSize);
            setFakeBoldText(false);

        } else {
            color = CustomSkinSetter.CssElement.EventTitle_Color.getValue();
            typeFace = DisplayHelper.getRobotoCondensed(context);

            textSize *= factor;
            useModel(color, typeFace, textSize);
            setFakeBoldText(false);

        }

        setTextScaleX(scaleX);
    }

    public void useEmptySlotModel(Context context, float scaleX, float factor, ViewLevelManager viewLevelManager) {
        float textSize = viewLevelManager.getEmptySlotTextSize();
        // Opaque white with the platform's default bold typeface, so this model does not follow
        // the skin colors.
        int color = 0xFFFFFFFF;
        Typeface typeFace = Typeface.DEFAULT_BOLD;

        textSize *= factor;
        useModel(color, typeFace, textSize);
        setTextScaleX(scaleX);
    }

    /**
     * Takes the text size as given, with no level size or factor, unlike the title and week-number
     * models.
     */
    public void useHoursModel(Context context, float textSize, float scaleX) {
        int color = CustomSkinSetter.CssElement.BackgroundHours_Color.getValue();
        Typeface typeFace = DisplayHelper.getRobotoCondensed(context);
        useModel(color, typeFace, textSize);
        setTextScaleX(scaleX);
    }

    public void useMinutesModel(Context context, float textSize, float scaleX) {
        int color = CustomSkinSetter.CssElement.BackgroundMinutes_Color.getValue();
        Typeface typeFace = DisplayHelper.getRobotoCondensed(context);

        useModel(color, typeFace, textSize);
        setTextScaleX(scaleX);
    }

    public void useDayNameMonthModel(Context context, boolean isFreeDay, float scaleX, float factor, ViewLevelManager viewLevelManager) {

        int   color;
        float textSize;

        if (isFreeDay) {
            color = CustomSkinSetter.CssElement.DayName_FreeDay_Color.getValue();
        } else {
            color = CustomSkinSetter.CssElement.DayName_Month_Color.getValue();
        }

        Typeface typeface = DisplayHelper.getRobotoCondensed(context);
        // Uses the week-number text size, so day names and week numbers scale together for the
        // same factor.
        textSize = factor * viewLevelManager.getWeekNumberTextSize();

        useModel(color, typeface, textSize);
        setTextScaleX(scaleX);
    }

}
