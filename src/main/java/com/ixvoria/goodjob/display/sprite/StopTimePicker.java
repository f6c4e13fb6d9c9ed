/*
 * A heads-up sprite that lets the user drag the stop time of the event being edited in the 3D day
 * view. Each frame, update hides it unless there is an edited event whose stop day has a
 * scrollable texture. When the user is not dragging, it places the sprite at the event's stop
 * position. A touch starts a drag: each move picks the time under the finger, rounds and clamps
 * it, writes it back to the event and rebuilds the textures of the days affected. If no exact pick
 * lands on the stop day or the day before, flags make update scroll that day's texture every frame
 * and take the stop time from its visible edge. onTouch and update share the drag state held in
 * mActiveMode, the two auto-scroll flags and mAutoScrollDayId.
 */
package com.ixvoria.goodjob.display.sprite;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.helpers.PickingData;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.edit.Edit3D_BaseFragment;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Tools;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

import java.util.Calendar;
import java.util.Vector;

public class StopTimePicker extends SpriteHud {

    private Zime3DFragment mFragment;
    private ZimeView mView;
    /**
     * Scratch buffers reused on every placement: get3DPosForOffset fills the world position, and
     * Tools.worldToScreen writes the screen position into m2DPos.
     */
    private final float[] m3DPos = new float[4];
    private final float[] m2DPos = new float[3];
    private boolean mActiveMode = false;    // still dragging after initial touch.
    /**
     * One-element array used as an out-parameter, so the picking calls can return the DayInfos
     * they hit along with the boolean result.
     */
    private final DayInfos mFoundDayInfos[] = new DayInfos[1];
    /**
     * Recorded when the finger goes down, together with mSpriteRefY, so later moves keep the same
     * finger-to-sprite offset instead of snapping the sprite under the finger.
     */
    private float mFingerRefY;
    private float mSpriteRefY;
    private boolean mAutoScrollEvening = false;  // scroll the evening part
    private boolean mAutoScrollMorning = false; // scroll the morning part
    /**
     * Set to the event's stop day when auto-scroll starts, in both modes. It names the day whose
     * texture scrolls and the day on which the new stop time is built.
     */
    private int mAutoScrollDayId;   // for both EVENING and MORNING mode

    public StopTimePicker(Zime3DFragment fragment, ZimeView view, Bitmap bmp, int row, int col) {
        super(view, bmp, row, col);
        mFragment = fragment;
        mView = view;
    }

    @Override
    public void update(Zime3DFragment fragment, float frameTime) {
        // The fragment and view are refreshed every frame, so later calls such as activeMode and
        // recomputeTexturesInRange use the current ones.
        super.update(fragment, frameTime);
        mFragment = fragment;
        mView = fragment.getZimeView();
        EventInfo eventInfo = null;
        if (mView != null) {
            eventInfo = mView.getEditedEvent();
        }
        // With no edited event, all drag state is cleared, so the next edit starts in passive mode
        // rather than in a stale drag or scroll.
        if (eventInfo == null) {
            mActiveMode = false;
            mAutoScrollEvening = false;
            mAutoScrollMorning = false;
            setVisible(false);
            return;
        }
        // if the edited day's texture is not scrollable, then don't show the picker.
        int dayId = eventInfo.getStopDayId();
        DayInfos finalDayInfos = eventInfo != null ? mView.getDayInfo(dayId) : null;
        if ((finalDayInfos == null) || (!finalDayInfos.isTextureScrollable())) {
            mActiveMode = false;
            mAutoScrollEvening = false;
            mAutoScrollMorning = false;
            setVisible(false);
            return;
        }
        // While dragging, the sprite follows the finger through activeMode. Here only the
        // auto-scroll runs, once per frame, scaled by frameTime.
        if (mActiveMode) {
            if (mAutoScrollEvening) {    // drag down
                autoScrollEvening(mView, frameTime);
            } else if (mAutoScrollMorning) {   // drag up
                autoScrollMorning(mView, frameTime);
            }
        } else {
            mAutoScrollEvening = false;
            mAutoScrollMorning = false;
            // Outside a drag, the sprite is placed again every frame, so it follows changes made
            // to the stop time elsewhere.
            passiveMode(fragment, eventInfo);
        }
    }

    @Override
    public boolean onTouch(TouchHelperEvent event, float frameTime, Sprite touchedSprite) {
        if (mView != null) {
            // Any touch on the picker sets the view's speed to zero before the event is handled.
            mView.setSpeed(0, true);
        }
        TouchHelperEvent.TouchEventType touchEventType = event.getType();
        switch (touchEventType) {
            case SINGLETOUCH: {
                mAutoScrollEvening = false;
                mAutoScrollMorning = false;
                // Returning true consumes the touch so the view does not also handle it.
                initActiveMode(event.getY(0));
                return true;
            }
            case SINGLEUNTOUCH: {
                // Releasing the finger ends both the drag and any auto-scroll. The next update
                // then snaps the sprite back to the stored stop time.
                mAutoScrollEvening = false;
                mAutoScrollMorning = false;
                mActiveMode = false;
                return true;
            }
            case SINGLEMOVE: {
                // A move is consumed only during a drag; otherwise false is returned so other
                // handlers may take it.
                if (mActiveMode) {
                    float ptrY = event.getY(0);
                    activeMode(ptrY, frameTime);
                    return true;
                } else {
                    break;
                }
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean handlesInput() {
        return true;
    }

    /// Private

    private void passiveMode(Zime3DFragment fragment, EventInfo eventInfo) {
        // The sprite is hidden first, so every early return leaves it invisible. It shows only
        // when the edit fragment allows changing the stop time and a renderer exists.
        setVisible(false);
        Edit3D_BaseFragment edit3DFragment = fragment.getEdit3DFragment();
        if (edit3DFragment == null) {
            return;
        }
        if (!edit3DFragment.canChangeStopTime(eventInfo)) {
            return;
        }
        ZimeRenderer renderer = fragment.getZimeView().getRenderer();
        if (renderer == null) {
            return;
        }
        moveSpriteToStopDate(eventInfo, renderer);
        setVisible(true);
    }

    private void initActiveMode(float ptrY) {
        // Only reference values are stored here; the stop time does not change until the first
        // SINGLEMOVE.
        mFingerRefY = ptrY;
        mSpriteRefY = getPosY();
        mActiveMode = true;
        setVisible(true);
    }

    private void activeMode(float ptrY, float frameTime) {
        // The sprite is hidden while the new time is computed. It is shown again at the end only
        // when an event and a context exist, and not after the pickingData return.
        setVisible(false);
        if (mView == null) {
            return;
        }
        EventInfo eventInfo = mView.getEditedEvent();
        Context context = mView.getContext();
        if ((eventInfo != null) && (context != null)) {
            // The finger offset is removed and half the sprite height added, giving the sprite's
            // middle. For example, with the finger down at 500, sprite top at 480 and height 40, a
            // finger at 600 gives 600 - 20 + 20 = 600. The middle is the point
            // moveSpriteToStopDate aligns with the stop time.
            ptrY = ptrY - (mFingerRefY - mSpriteRefY) + (getHeight() / 2);
            ZimeRenderer renderer = mView.getRenderer();
            Vector<DayInfos> dayInfos = mView.getDayInfos();
            // The pooled TimeCursor must be returned on every path. Both the early return and the
            // normal end recycle it.
            TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
            PickingData pickingData = mView.getPickingData();
            if (pickingData == null) {
                Pool.recycleObject(timeCursor);
                return;
            }
            boolean exactHit = pickingData.findPickedTimeCursor(renderer, dayInfos, 0.5f, ptrY, timeCursor, mFoundDayInfos, null);
            // On an exact hit, auto-scroll stops, because the finger is back over a readable time.
            if (exactHit) {
                mAutoScrollEvening = false;
                mAutoScrollMorning = false;
                if (mFoundDayInfos[0].isTextureScrollable()) {
                    long startTime = eventInfo.getStartTime();
                    long stopTime = timeCursor.getTimeInMillis();
                    long quarterMillis = TimeCursor.MILLISECONDS_PER_MINUTE * 15;
                    stopTime = stopTime + quarterMillis / 2;    // sort of rounding
                    stopTime = TimeCursor.roundDuration(stopTime, quarterMillis);
                    // The stop time is kept at least a quarter hour after the start, and tasks are
                    // also capped at two hours. For example, with a start of 9:00, a pick of 9:05
                    // becomes 9:15, and a task picked at 12:00 becomes 11:00.
                    long minStopTime = startTime + quarterMillis;
                    if (stopTime < minStopTime) {
                        stopTime = minStopTime;
                    }
                    if (eventInfo.isTask()) {
                        long maxStopTime = startTime + TimeCursor.MILLISECONDS_PER_HOUR * 2;
                        if (stopTime > maxStopTime) {
                            stopTime = maxStopTime;
                        }
                    }
                    // Writing only real changes avoids rebuilding day textures on every move
                    // event. The range from the old to the new stop day covers every day the
                    // event's end crosses.
                    if (stopTime != eventInfo.getStopTime()) { // only if it really changed
                        final int oldStopDay = eventInfo.getStopDayId();
                        eventInfo.updateStartAndStop(context, startTime, stopTime);
                        int newStopDay = eventInfo.getStopDayId();
                        recomputeTexturesInRange(mView, eventInfo, oldStopDay, newStopDay);
                        moveSpriteToStopDate(eventInfo, renderer);
                    }
                }
            } else {    // not a hit ... still try to scroll
                // With no exact hit, a continuous search along the y axis still finds a day. Only
                // the stop day or the day before starts auto-scrolling. Any other day, or no
                // cursor found, leaves the flags as they were.
                boolean cursorFound = pickingData.findTimeCursorAtY_Continuous(renderer, dayInfos, ptrY, timeCursor, mFoundDayInfos);
                if (cursorFound) {
                    int oldStopDayId = eventInfo.getStopDayId();
                    int dragDayId = timeCursor.getDayId();

                    if (dragDayId == oldStopDayId) {
                        mAutoScrollDayId = oldStopDayId;
                        mAutoScrollEvening = true;
                        mAutoScrollMorning = false;
                    } else if (dragDayId == oldStopDayId - 1) {
                        mAutoScrollDayId = oldStopDayId;
                        mAutoScrollMorning = true;
                        mAutoScrollEvening = false;
                    }
                }
            }
            Pool.recycleObject(timeCursor);
            setVisible(true);
        }
    }

    private void moveSpriteToStopDate(EventInfo eventInfo, ZimeRenderer renderer) {
        int stopDayId = eventInfo.getStopDayId();
        DayInfos dayInfo = eventInfo != null ? mView.getDayInfo(stopDayId) : null;
        DayEvents dayEvents = (dayInfo != null) ? dayInfo.getDayEvents() : null;
        if (dayEvents == null) {
            return;
        }
        Day3D day3D = dayInfo.getDay3D();
        if (day3D == null) {
            return;
        }
        ViewLevelManager viewLevelManager = mView != null ? mView.getViewLevelManager() : null;
        if (viewLevelManager == null) {
            return;
        }
        long stopTime = eventInfo.getStopTime();
        TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        // The stop time is rounded to 15 minutes and pushed past the start, so the sprite is never
        // drawn at or before the event's start.
        timeCursor.copyFrom(stopTime);
        timeCursor.roundMinutes(15);
        long startTime=  eventInfo.getStartTime();
        if (timeCursor.getTimeInMillis() <= startTime) {
            timeCursor.setTimeInMillis(startTime + TimeCursor.MILLISECONDS_PER_MINUTE * 15);
        }

        float daypercent = timeCursor.getPercentOfDay();
        Pool.recycleObject(timeCursor);
        // The offset 1 - getSliderWidth() and the fraction of the day give a 3D point on the day.
        // That point is projected to the screen.
        day3D.get3DPosForOffset(1 - viewLevelManager.getSliderWidth(), daypercent, m3DPos, true, true);
        if (Tools.worldToScreen(renderer, m3DPos, m2DPos)) {
            // The sprite's right edge is put on the projected point and its vertical middle on it.
            // If the projection fails, the sprite keeps its previous position.
            float posX = m2DPos[0] - getWidth();  // right side
            float posY = m2DPos[1] - (getHeight() / 2); // middle
            setPos(posX, posY);
        }
        // refreshEdit3D is called only during a drag; passive placement each frame never triggers
        // it.
        if (mActiveMode) {
            // only refresh if this was an action initiated by the user !!!
            Zime3DFragment fragment = mView.getFragment();
            if (fragment != null) {
                fragment.refreshEdit3D(eventInfo);
            }
        }
    }

    /// A finger near the bottom : scroll evening
    private void autoScrollEvening(ZimeView view, float frameTime) {
        // speed constants, might be fractions :
        float scrollSlowSpeedCst = 0.4f;
        float scrollSpeedCst = 2;
        EventInfo eventInfo = view.getEditedEvent();
        Context context = view.getContext();
        if ((eventInfo == null) || (context == null)) {
            // A refresh is requested even on this early exit, so the next frame is still drawn and
            // update can run again.
            view.refreshRequest();
            return;
        }
        int dayId = mAutoScrollDayId;
        DayInfos dayInfos = view.getDayInfo(dayId);
        Day3D day3D = dayInfos != null ? dayInfos.getDay3D() : null;
        DayFaceMain dayFaceMain = day3D != null ? (DayFaceMain) day3D.getFace(DayFaceMain.class) : null;
        if ((dayFaceMain != null) && (dayInfos.isTextureScrollable())) {
            // >> scroll the texture of the current day
            float dayScrollRate = frameTime * scrollSlowSpeedCst;
            dayFaceMain.scrollTexture(view, dayScrollRate, true);
            dayFaceMain.validateScrollTexture();
            // scroll also the next day
            DayInfos nextDayInfo = view.getDayInfo(dayId + 1);
            Day3D nextDay3D = (nextDayInfo != null) ? nextDayInfo.getDay3D() : null;
            DayFaceMain nextDayFaceMain = (nextDay3D != null) ? (DayFaceMain) nextDay3D.getFace(DayFaceMain.class) : null;
            if ((nextDayFaceMain != null) && (nextDayInfo.isTextureScrollable())) {
                nextDayFaceMain.scrollTexture(view, -scrollSpeedCst, true);
                nextDayFaceMain.validateScrollTexture();
            }
            // >> Set the end of the event to the position of the finger
            float scrollPosition = dayFaceMain.getDisplayStop();
            if (scrollPosition < 0.f) {
                scrollPosition = 0.f;
            } else if (scrollPosition >= 1.f) {
                scrollPosition = 1.f;
            }
            TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
            // The cursor is first set to the auto-scroll day. Only hour and minute are then
            // overwritten from the fraction.
            timeCursor.copyFromDayId(mAutoScrollDayId);
            long ms = (long) (scrollPosition * TimeCursor.MILLISECONDS_PER_DAY);
            // round to the nearest quarter of an hour
            long quarterMillis = TimeCursor.MILLISECONDS_PER_MINUTE * 15;
            ms = TimeCursor.roundDuration(ms + quarterMillis / 2, quarterMillis);
            long hour = ms / TimeCursor.MILLISECONDS_PER_HOUR;
            long min = ms / TimeCursor.MILLISECONDS_PER_MINUTE;
            min -= hour * 60;
            timeCursor.set(Calendar.HOUR_OF_DAY, (int) hour);
            timeCursor.set(Calendar.MINUTE, (int) min);
            long stopTime = timeCursor.getTimeInMillis();
            long startTime = eventInfo.getStartTime();
            // Only the two-hour task cap is applied here.
            if (eventInfo.isTask()) {
                // make sure it cannot be more than 2h
                long twoHoursStop = startTime + TimeCursor.MILLISECONDS_PER_HOUR * 2;
                if (stopTime > twoHoursStop) {
                    stopTime = twoHoursStop;
                }
            }
            if (stopTime != eventInfo.getStopTime()) { // only if it really changed
                final int oldStopDay = eventInfo.getStopDayId();
                eventInfo.updateStartAndStop(context, startTime, stopTime);
                int newStopDay = eventInfo.getStopDayId();
                recomputeTexturesInRange(mView, eventInfo, oldStopDay, newStopDay);
            }
            Pool.recycleObject(timeCursor);
        }
        view.refreshRequest();
    }

    /// A finger near the top : scroll morning
    private void autoScrollMorning(ZimeView view, float frameTime) {
        // speed constants, might be fractions :
        float scrollSlowSpeedCst = 0.4f;
        float scrollSpeedCst = 2;
        EventInfo eventInfo = view.getEditedEvent();
        Context context = view.getContext();
        if ((eventInfo == null) || (context == null)) {
            view.refreshRequest();
            return;
        }
        int dayId = mAutoScrollDayId;
        DayInfos dayInfos = view.getDayInfo(dayId);
        Day3D day3D = dayInfos != null ? dayInfos.getDay3D() : null;
        DayFaceMain dayFaceMain = day3D != null ? (DayFaceMain) day3D.getFace(DayFaceMain.class) : null;
        if ((dayFaceMain != null) && (dayInfos.isTextureScrollable())) {
            // >> scroll the texture of the current day
            float dayScrollRate = -frameTime * scrollSlowSpeedCst;
            dayFaceMain.scrollTexture(view, dayScrollRate, true);
            dayFaceMain.validateScrollTexture();
            // scroll also the previous day
            DayInfos previousDayInfo = view.getDayInfo(dayId - 1);
            Day3D previousDay3D = (previousDayInfo != null) ? previousDayInfo.getDay3D() : null;
            DayFaceMain previousDayFaceMain = (previousDay3D != null) ? (DayFaceMain) previousDay3D.getFace(DayFaceMain.class) : null;
            if ((previousDayFaceMain != null) && (previousDayInfo.isTextureScrollable())) {
                previousDayFaceMain.scrollTexture(view, +scrollSpeedCst, true);
                previousDayFaceMain.validateScrollTexture();
            }
            // >> Compute new time of the event, based on the scrolling
            // >> Set the end of the event to the position of the finger
            float scrollPosition = dayFaceMain.getDisplayStart();
            if (scrollPosition < 0.f) {
                scrollPosition = 0.f;
            } else if (scrollPosition >= 1.f) {
                scrollPosition = 1.f;
            }
            TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
            timeCursor.copyFromDayId(mAutoScrollDayId);
            long ms = (long) (scrollPosition * TimeCursor.MILLISECONDS_PER_DAY);
            // round to the nearest quarter of an hour
            long quarterMillis = TimeCursor.MILLISECONDS_PER_MINUTE * 15;
            ms = TimeCursor.roundDuration(ms + quarterMillis / 2, quarterMillis);
            long hour = ms / TimeCursor.MILLISECONDS_PER_HOUR;
            long min = ms / TimeCursor.MILLISECONDS_PER_MINUTE;
            min -= hour * 60;
            timeCursor.set(Calendar.HOUR_OF_DAY, (int) hour);
            timeCursor.set(Calendar.MINUTE, (int) min);
            long stopTime = timeCursor.getTimeInMillis();
            long startTime = eventInfo.getStartTime();
            // Scrolling toward the morning can move the stop before the start. The stop is
            // therefore kept at least a quarter hour after the start.
            if (stopTime < startTime + quarterMillis) {
                stopTime = startTime + quarterMillis;
            }
            if (eventInfo.isTask()) {
                // make sure it cannot be more than 2h
                long twoHoursStop = startTime + TimeCursor.MILLISECONDS_PER_HOUR * 2;
                if (stopTime > twoHoursStop) {
                    stopTime = twoHoursStop;
                }
            }
            if (stopTime != eventInfo.getStopTime()) { // only if it really changed
                final int oldStopDay = eventInfo.getStopDayId();
                eventInfo.updateStartAndStop(context, startTime, stopTime);
                int newStopDay = eventInfo.getStopDayId();
                recomputeTexturesInRange(mView, eventInfo, oldStopDay, newStopDay);
            }
            Pool.recycleObject(timeCursor);
        }
        // Requested on every path, so the scroll keeps animating while the flags stay set.
        view.refreshRequest();
    }

    private void recomputeTexturesInRange(ZimeView view, EventInfo eventInfo, int firstDay, int lastDay) {
        if ((view == null) || (eventInfo == null)) {
            return;
        }
        // The range is walked inclusively in ascending order whichever argument is larger. For
        // example, old day 12 and new day 10 rebuild days 10, 11 and 12.
        int index = Math.min(firstDay, lastDay);
        int maxIndex = Math.max(firstDay, lastDay);
        while (index <= maxIndex) {
            DayInfos dayInfo = view.getDayInfo(index);
            DayEvents dayEvents = dayInfo != null ? dayInfo.getDayEvents() : null;
            // Days without loaded DayInfos or DayEvents are skipped; only loaded days get events
            // recomputed and textures recreated.
            if (dayEvents != null) {
                dayEvents.recomputeEventsForDay(eventInfo, true, true);
                // Textures are created with mFragment, the fragment stored by the last update, not
                // with a parameter.
                dayInfo.createDayTextures(mFragment, true, false);
            }
            ++index;
        }
    }
}
