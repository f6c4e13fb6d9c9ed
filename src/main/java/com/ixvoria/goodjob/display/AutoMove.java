/*
 * Holds the two ends of a calendar move: start and stop TimeCursors, start and stop zoom levels
 * and a progress value. An init overload, or computeCurrentToNow while still in current-to-now
 * mode, fills them and then calls computePercent to pick the starting progress from the cursors'
 * distance. Both cursors come from Pool in the constructor and go back to it in finalize.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeView;

public class AutoMove {
    private final TimeCursor mCursorStart;
    private final TimeCursor mCursorStop;
    private float mViewLevelStart;
    private float mViewLevelStop;
    private float mPercent;
    /**
     * True until an init overload runs with a non-null ViewLevelManager; computeCurrentToNow
     * asserts it is still true.
     */
    private boolean mCurrentToNow = true;
    private boolean mForceCut;

    public float getStartLevel() {
        return mViewLevelStart;
    }

    public float getStopLevel() {
        return mViewLevelStop;
    }

    public TimeCursor getStartCursor() {
        return mCursorStart;
    }

    public TimeCursor getStopCursor() {
        return mCursorStop;
    }

    public float getPercent() {
        return mPercent;
    }

    public void setPercent(float percent) {
        mPercent = percent;
    }

    public boolean isCurrentToNow() {
        return mCurrentToNow;
    }

    public AutoMove() {
        mCursorStart = (TimeCursor) Pool.getObject(TimeCursor.class);
        mCursorStop = (TimeCursor) Pool.getObject(TimeCursor.class);
    }

    public AutoMove(boolean forceCut) {
        this();
        mForceCut = forceCut;
    }

    @Override
    protected void finalize() throws Throwable {
        Pool.recycleObject(mCursorStart);
        Pool.recycleObject(mCursorStop);
        super.finalize();
    }

    /**
     * A null manager returns before any field changes. Otherwise both levels take the current
     * zoom, so no zoom change is planned.
     */
    private void init(TimeCursor cursorStart, TimeCursor cursorStop, ViewLevelManager customViewLevel) {
        if (customViewLevel == null) {
            return;
        }
        mCurrentToNow = false;
        mViewLevelStart = mViewLevelStop = customViewLevel.getCurrentZoom();
        mCursorStart.copyFrom(cursorStart);
        mCursorStop.copyFrom(cursorStop);
        computePercent(customViewLevel);
    }

    /**
     * Overrides only the stop level after the shared setup; the stop level is set, and
     * computePercent runs, even when viewLevelManager is null and the cursors were left unchanged.
     */
    public void init(TimeCursor cursorStart, TimeCursor cursorStop, float customViewLevel, ViewLevelManager viewLevelManager) {
        init(cursorStart, cursorStop, viewLevelManager);
        mViewLevelStop = customViewLevel;
        computePercent(viewLevelManager);
    }

    public void init(long startTimeInMillis, long stopTimeInMillis, ViewLevelManager viewLevelManager) {
        if (viewLevelManager == null) {
            return;
        }
        mCurrentToNow = false;
        mViewLevelStart = mViewLevelStop = viewLevelManager.getCurrentZoom();
        mCursorStart.copyFrom(startTimeInMillis);
        mCursorStop.copyFrom(stopTimeInMillis);
        computePercent(viewLevelManager);
    }

    /**
     * Start is the view's current cursor; stop is today at 00:00 shifted back by the span between
     * the start and the cursor found at y equal to the screen height. Returns with nothing changed
     * if the view, its manager or its picking data is null.
     */
    public void computeCurrentToNow(ZimeView timeView) {
        Debug.assertTrue(mCurrentToNow);
        ViewLevelManager viewLevelManager = timeView != null ? timeView.getViewLevelManager() : null;
        if (viewLevelManager == null) {
            return;
        }
        if (timeView.getPickingData() == null) {
            return;
        }
        mViewLevelStart = mViewLevelStop = viewLevelManager.getCurrentZoom();
        mCursorStart.copyFrom(timeView.getTimeCursor());
        long timeStart = mCursorStart.getTimeInMillis();
        int screenHeight = DisplayHelper.sScreenHeight;
        boolean rc = timeView.getPickingData().findTimeCursorAtY_Continuous(timeView.getRenderer(), timeView.getDayInfos(), screenHeight, mCursorStop, null);
        long timeStop;
        if (rc) {
            timeStop = mCursorStop.getTimeInMillis();
            // Example: a span of 259200000 ms becomes 259200 seconds, truncated to whole seconds
            // by the long division below, so stop lands three days before today at 00:00.
            long deltaMillis = timeStop - timeStart;
            mCursorStop.setNow();
            mCursorStop.setHour(0, 0, 0, 0);
            float deltaSeconds = deltaMillis / 1000L;
            deltaSeconds = -deltaSeconds;
            mCursorStop.addSeconds(deltaSeconds);
        } else {
            // With no cursor found at that y, stop equals start.
            mCursorStop.copyFrom(mCursorStart);
        }
        computePercent(viewLevelManager);
    }

    private void computePercent(ViewLevelManager viewLevelManager) {
        if (mForceCut) {
            mPercent = 1;
            return;
        }
        mPercent = 0f;
        if (viewLevelManager == null) {
            return;
        }
        long startTimeInMillis = mCursorStart.getTimeInMillis();
        // Percent becomes 1 past twice getNbDaysToDisplay days in either direction, else stays 0.
        // Example: 7 days displayed gives a limit of 14, so a 15-day span yields 1 and 14 yields
        // 0. Truncation happens before abs, so minus 15.9 days counts as 15.
        long deltaDays = (mCursorStop.getTimeInMillis() - startTimeInMillis) / TimeCursor.MILLISECONDS_PER_DAY;
        deltaDays = Math.abs(deltaDays);
        if (deltaDays > viewLevelManager.getNbDaysToDisplay() * 2L) {
            mPercent = 1;
        }
    }

}
