/*
 * Lets the user drag the end time of the controller's current event with a handle sprite, in the
 * same scheme as the start handle. A move over an event body snaps the end to a quarter hour. It
 * keeps the end at least 15 minutes after the start and, for tasks, at most two hours after, then
 * rewrites the event and repositions the handle. A move over a shadow zone only sets movingPrev or
 * movingNext with slotIndex; onUpdate then nudges the day curves each frame and takes a new end
 * from a curve handle. The handle belongs to the end day's column and is hidden whenever that
 * column is missing or not in full mode.
 */
package app.timeline2;

import android.content.Context;
import android.graphics.Bitmap;

import app.bubble.BaseEditFragment;
import app.calendar.view.CalendarController;
import app.calendar.view.DayViewFragment;
import app.calendar.view.SceneRenderer;
import app.geometry.ViewConfig;
import app.layout.ShadowSolver;
import app.pool.ObjectPool;
import app.pool.ThreadUtil;
import app.timeline.TimeGridObject;
import app.timeline.TimeRangeCurve;

import calendar.CalendarEvent2;
import calendar.DayColumn;
import calendar.DayColumnRenderer;
import calendar.TimeCursor;

import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Tools;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

import java.util.Calendar;
import java.util.Vector;

/**
 * Drag handle for the end time of the current event.
 * Active only while the end day's column is in full mode.
 */
public final class TimelineSlotSprite extends TouchableSprite {

    /**
     * Reassigned from each onUpdate; refreshSlots passes it to the column renderers.
     */
    public DayViewFragment host;
    /**
     * Reassigned from the fragment's renderController on each onUpdate; positionSlot reads it
     * without a null check.
     */
    public CalendarController timelineView;
    /**
     * Scratch output of interpolate and worldToScreen in positionSlot; overwritten on each call.
     */
    public final float[] matrix = new float[4];
    public final float[] point = new float[3];

    /**
     * Touch Y and sprite Y at press, despite the X name; a move places the sprite at the touch Y
     * minus their difference, which keeps the grab offset.
     */
    public float startX, startOffset;
    /**
     * True from touch down to release; onUpdate also clears it when the handle is hidden.
     */
    public boolean dragging = false;
    // Reusable scratch array for ShadowSolver.findHitTime.
    public final DayColumnRenderer[] hitSlot = new DayColumnRenderer[1];
    // Set while the fingertip is over the end day (movingPrev) or the day before it (movingNext).
    public boolean movingPrev = false;
    public boolean movingNext = false;
    /**
     * Day id the onUpdate nudges act on; set to the event's end day whenever a moving flag is set.
     */
    public int slotIndex;

    /**
     * The base class gets the controller, texture and tile size; both references are refreshed on
     * each onUpdate.
     */
    public TimelineSlotSprite(DayViewFragment host, CalendarController scene, Bitmap texture, int tileW, int tileH) {
        super(scene, texture, tileW, tileH);
        this.host = host;
        this.timelineView = scene;
    }

    @Override
    public final boolean isDraggable() {
        return true;
    }

    /**
     * Unlike the start handle, the moving flags clear only on press, on a body hit and on release.
     * A shadow drag therefore keeps its direction through moves over other days.
     */
    @Override
    public final boolean onTouchEvent(TouchHelperEvent event, Sprite sprite) {
        if (timelineView != null) timelineView.setVelocity(0f, true);
        // Only the first pointer's Y is read; the handle is dragged vertically.
        float[] xs = new float[] {event.getY(0)};
        switch (event.getType().ordinal()) {
            case 0: // touch down
                movingPrev = false;
                movingNext = false;
                startX = xs[0];
                startOffset = getPosY();
                dragging = true;
                setVisible(true);
                return true;

            case 1: { // move
                if (!dragging) return false;
                float eventX = xs[0];
                // Hidden while probing. The null returns below leave it hidden; the later paths
                // show it before returning.
                setVisible(false);
                CalendarController scene = timelineView;
                if (scene == null) return true;
                CalendarEvent2 bubble = scene.currentEvent();
                Context ctx = scene.glView.getContext();
                if (bubble == null || ctx == null) return true;
                float newSpriteLeft = eventX - (startX - startOffset);
                float bodyProbeX = newSpriteLeft + getHeight() / 2.0F;
                SceneRenderer renderer = scene.sceneRenderer();
                DayColumnRenderer[] out1 = hitSlot;

                ThreadUtil.checkLooper();
                Vector entries = scene.entries;
                // Pooled cursor; each path past this point returns it to the pool.
                TimeCursor tmpCursor = ObjectPool.obtain(TimeCursor.class);

                ShadowSolver layout = scene.shadowSolver;
                if (layout == null) {
                    ObjectPool.recycle(tmpCursor);
                    setVisible(true);
                    return true;
                }

                // On a hit the code reads the probed time from tmpCursor and the column from
                // out1[0].
                boolean overBody = layout.findHitTime(renderer, entries, 0.5f, bodyProbeX, tmpCursor, out1);

                if (overBody) {
                    // A body hit hands control back to direct dragging, ending any frame nudge.
                    movingPrev = false;
                    movingNext = false;
                    if (out1[0].isFullMode()) {
                        long origStart = bubble.startMillis;
                        long dragTime = tmpCursor.getTimeInMillis();
                        long q = 900000L;
                        // Rounds to the nearest multiple of 900,000 ms: 2,000,000 gives (2,000,000
                        // + 450,000) / 900,000 = 2, so 1,800,000.
                        long snappedEnd = ((dragTime + q / 2L) / q) * q;

                        // The end stays at least a quarter hour after the start
                        if (snappedEnd < origStart + 900000L) {
                            snappedEnd = origStart + 900000L;
                        }
                        // Applied after the lower clamp, so a task is capped at 7,200,000 ms (two
                        // hours) past the start: with a 9:00 start, a drag to 12:00 yields 11:00.
                        if (bubble.isTask() && snappedEnd > origStart + 7200000L) {
                            snappedEnd = origStart + 7200000L;
                        }

                        if (snappedEnd != bubble.endMillis) {
                            // Read before init recomputes endDay, so the refresh spans every
                            // column from the old to the new end day.
                            int oldEndDay = bubble.endDay;
                            bubble.init(ctx, origStart, snappedEnd);
                            refreshSlots(timelineView, bubble, oldEndDay, bubble.endDay);
                            positionSlot(bubble, renderer);
                        }
                    }
                } else {
                    // Otherwise check whether the fingertip is over a shadow zone
                    boolean onPrev = layout.interpolateShadowTime(
                            renderer, entries, bodyProbeX, tmpCursor, out1);

                    if (onPrev) {
                        int eventEnd = bubble.endDay;
                        int dayId = tmpCursor.dayId;

                        // Both cases store the end day in slotIndex; any other day leaves the
                        // flags as they were.
                        if (dayId == eventEnd) {
                            slotIndex = eventEnd;
                            movingPrev = true;
                            movingNext = false;
                        } else if (dayId == eventEnd - 1) {
                            slotIndex = eventEnd;
                            movingNext = true;
                            movingPrev = false;
                        }
                    }
                }

                ObjectPool.recycle(tmpCursor);
                setVisible(true);
                return true;
            }

            case 2: // release
                // Release clears the direction flags as well, so onUpdate stops nudging at once.
                movingPrev = false;
                movingNext = false;
                dragging = false;
                return true;
        }
        return false;
    }

    /**
     * Each frame it re-reads the fragment and controller. With a full-mode end column it either
     * nudges through the shadow flags while dragging or places the handle at rest. Otherwise it
     * drops all drag state and hides the handle.
     */
    @Override
    public final void onUpdate(DayViewFragment a, float elapsedSeconds) {
        super.onUpdate(a, elapsedSeconds);

        this.host = a;
        CalendarController scene = a.renderController;
        this.timelineView = scene;
        CalendarEvent2 bubble = (scene != null) ? scene.currentEvent() : null;

        if (bubble != null) {
            DayColumnRenderer hit = (scene != null) ? scene.findEntry(bubble.endDay) : null;
            if (hit != null && hit.isFullMode()) {
                // While dragging with neither flag set, the frame changes nothing; the touch
                // handler has already placed the handle.
                if (dragging) {
                    int eventEnd;

                    // Fingertip over the end day: move the end later
                    if (movingPrev) {
                        CalendarEvent2 bubble2 = timelineView.currentEvent();
                        Context ctx2 = timelineView.glView.getContext();

                        if (bubble2 != null && ctx2 != null) {
                            eventEnd = slotIndex;
                            final DayColumnRenderer hit2 = timelineView.findEntry(eventEnd);
                            final TimeGridObject grid = (hit2 != null) ? hit2.scene : null;
                            final TimeRangeCurve curve = (grid != null) ? (TimeRangeCurve) grid.findFace(TimeRangeCurve.class) : null;

                            if (curve != null && hit2.isFullMode()) {
                                float shift = 0.4f;
                                // Shifts the end day's selection by +0.4 per elapsed second, so a
                                // 0.02 s frame moves it by 0.008; the next day gets a fixed -2.0.
                                curve.setSelectionStart(timelineView, elapsedSeconds * shift, true);
                                curve.commitSelection();

                                // Also move the next day's curve
                                final DayColumnRenderer nextHit2 = timelineView.findEntry(eventEnd + 1);
                                final TimeGridObject nextGrid2 = (nextHit2 != null) ? nextHit2.scene : null;
                                final TimeRangeCurve nextCurve2 = (nextGrid2 != null) ? (TimeRangeCurve) nextGrid2.findFace(TimeRangeCurve.class) : null;
                                if (nextCurve2 != null && nextHit2.isFullMode()) {
                                    nextCurve2.setSelectionStart(timelineView, -2.0f, true);
                                    nextCurve2.commitSelection();
                                }

                                // The clamped handleEnd is the fraction of the day that the new
                                // end takes.
                                float progress = curve.handleEnd;
                                if (progress < 0) progress = 0;
                                if (progress >= 1) progress = 1;

                                TimeCursor cursor = ObjectPool.obtain(TimeCursor.class);
                                // The date comes from slotIndex, the end day stored by the last
                                // shadow hit, so only hour and minute come from the curve.
                                cursor.copyFromDayId(slotIndex);

                                long px = (long)(TimeCursor.msPerDay * progress);
                                long q = 900000L;
                                px = ((px + q / 2L) / q) * q;

                                long hours = px / TimeCursor.msPerHour;
                                long minutes = (px / 60000L) - (hours * 60L);
                                cursor.set(Calendar.HOUR_OF_DAY, (int)hours);
                                cursor.set(Calendar.MINUTE, (int)minutes);

                                long snappedEnd = cursor.getTimeInMillis();
                                long origStart = bubble2.startMillis;
                                // Same two-hour cap for tasks as on a body drag.
                                if (bubble2.isTask() && snappedEnd > TimeCursor.msPerHour * 2L + origStart) {
                                    snappedEnd = TimeCursor.msPerHour * 2L + origStart;
                                }

                                // Skipping an unchanged end avoids rebuilding columns on frames
                                // where the snapped time holds still.
                                if (snappedEnd != bubble2.endMillis) {
                                    int oldEndDay = bubble2.endDay;
                                    bubble2.init(ctx2, origStart, snappedEnd);
                                    refreshSlots(timelineView, bubble2, oldEndDay, bubble2.endDay);
                                }

                                ObjectPool.recycle(cursor);
                            }
                        }

                        // Set on every frame of this branch, even when no curve was found.
                        timelineView.settleFrames = 15;
                        return;
                    }

                    // Fingertip over the day before the end day: move the end earlier
                    if (movingNext) {
                        CalendarEvent2 bubble2 = timelineView.currentEvent();
                        Context ctx2 = timelineView.glView.getContext();

                        if (bubble2 != null && ctx2 != null) {
                            int eventEnd2 = slotIndex;

                            final DayColumnRenderer hit2 = timelineView.findEntry(eventEnd2);
                            final TimeGridObject grid = (hit2 != null) ? hit2.scene : null;
                            final TimeRangeCurve curve = (grid != null) ? (TimeRangeCurve) grid.findFace(TimeRangeCurve.class) : null;

                            if (curve != null && hit2.isFullMode()) {
                                float shift = 0.4f;
                                // Moves the end day's selection by -0.4 per elapsed second; the
                                // day before gets a fixed +2.0.
                                curve.setSelectionStart(timelineView, -elapsedSeconds * shift, true);
                                curve.commitSelection();

                                // Also move the previous day's curve
                                final DayColumnRenderer prevHit2 = timelineView.findEntry(eventEnd2 - 1);
                                final TimeGridObject prevGrid2 = (prevHit2 != null) ? prevHit2.scene : null;
                                final TimeRangeCurve prevCurve2 = (prevGrid2 != null) ? (TimeRangeCurve) prevGrid2.findFace(TimeRangeCurve.class) : null;
                                if (prevCurve2 != null && prevHit2.isFullMode()) {
                                    prevCurve2.setSelectionStart(timelineView, 2.0f, true);
                                    prevCurve2.commitSelection();
                                }

                                // Here the curve's start handle drives the new end.
                                float progress = curve.handleStart;
                                if (progress < 0) progress = 0;
                                if (progress >= 1) progress = 1;

                                TimeCursor cursor = ObjectPool.obtain(TimeCursor.class);
                                cursor.copyFromDayId(slotIndex);

                                long px = (long)(TimeCursor.msPerDay * progress);
                                long q = 900000L;
                                px = ((px + q / 2L) / q) * q;

                                long hours = px / TimeCursor.msPerHour;
                                long minutes = (px / 60000L) - (hours * 60L);
                                cursor.set(Calendar.HOUR_OF_DAY, (int)hours);
                                cursor.set(Calendar.MINUTE, (int)minutes);

                                long snappedEnd = cursor.getTimeInMillis();
                                long origStart = bubble2.startMillis;
                                // The end stays at least a quarter hour after the start
                                if (snappedEnd < origStart + q) {
                                    snappedEnd = origStart + q;
                                }
                                // The task cap is applied after the 15-minute floor, so it wins if
                                // both apply.
                                if (bubble2.isTask() && snappedEnd > TimeCursor.msPerHour * 2L + origStart) {
                                    snappedEnd = TimeCursor.msPerHour * 2L + origStart;
                                }

                                if (snappedEnd != bubble2.endMillis) {
                                    int oldEndDay = bubble2.endDay;
                                    bubble2.init(ctx2, origStart, snappedEnd);
                                    refreshSlots(timelineView, bubble2, oldEndDay, bubble2.endDay);
                                }

                                ObjectPool.recycle(cursor);
                            }
                        }

                        timelineView.settleFrames = 15;
                        return;
                    }
                } else {
                    movingPrev = false;
                    movingNext = false;
                    setVisible(false);
                    BaseEditFragment panel = a.detailFragment;
                    // At rest the handle shows only when the detail panel's isEventSet accepts the
                    // event and a renderer exists.
                    if (panel != null && panel.isEventSet(bubble)) {
                        SceneRenderer renderer = a.renderController.sceneRenderer();
                        if (renderer != null) {
                            positionSlot(bubble, renderer);
                            setVisible(true);
                        }
                    }
                }
                // A full-mode end column ends here; the resets below run only when there is no
                // event or no full-mode end column.
                return;
            }
        }

        dragging = false;
        movingPrev = false;
        movingNext = false;
        setVisible(false);
    }

    /**
     * Places the handle at the event's end, rounded to a quarter hour, on the end day's column
     * curve, and projects it to screen. It returns without moving when that column lacks its
     * column or scene, or when the controller has no config.
     */
    public final void positionSlot(CalendarEvent2 bubble, SceneRenderer renderer) {
        // Find the host column for the endDay
        int eventEnd = bubble.endDay;
        DayColumnRenderer hit = timelineView.findEntry(eventEnd);
        DayColumn column = (hit != null) ? hit.column : null;
        if (column == null || hit.scene == null) return;

        CalendarController scene = timelineView;
        ViewConfig vc = (scene != null) ? scene.config : null;
        if (vc == null) return;

        long millis = bubble.endMillis;
        long startMillis = bubble.startMillis;

        TimeCursor tmpCursor = ObjectPool.obtain(TimeCursor.class);
        tmpCursor.setTimeInMillis(millis);
        tmpCursor.roundToQuarterHour();
        // A rounded end at or before the start is drawn a quarter hour after the start: if
        // rounding yields 10:00 for a 10:00 start, the handle shows at 10:15.
        if (tmpCursor.getTimeInMillis() <= startMillis) {
            tmpCursor.setTimeInMillis(startMillis + 900000L);
        }
        float timeFraction = tmpCursor.getFractionOfDay();
        ObjectPool.recycle(tmpCursor);

        // Uses 1f - vc.gripWidth where HostSlotSprite uses halfDayWidth.
        hit.scene.interpolate(1f - vc.gripWidth, timeFraction, matrix, true, true);

        if (Tools.worldToScreen(renderer, matrix, point)) {
            // Shifts left by the sprite's width so its right edge meets the point, and centers it
            // vertically.
            setPos(point[0] - getWidth(), point[1] - getHeight() / 2.0F);
        }

        // Only during a drag does the controller's host get the updated event.
        if (dragging && timelineView.host != null) {
            timelineView.host.postViewUpdate(bubble);
        }
    }

    /**
     * Takes the controller directly and updates renderers against the host field; returns for a
     * null controller. The range is inclusive in either order, so from 7 to 6 refreshes days 6 and
     * 7, skipping days without a renderer or column.
     */
    public final void refreshSlots(CalendarController scene, CalendarEvent2 bubble, int fromSlot, int toSlot) {
        if (scene == null) return;
        final int lo = Math.min(fromSlot, toSlot);
        final int hi = Math.max(fromSlot, toSlot);
        for (int s = lo; s <= hi; s++) {
            final DayColumnRenderer hit = scene.findEntry(s);
            final DayColumn col = (hit != null) ? hit.column : null;
            if (col != null) {
                col.refresh(bubble, true, true);
                hit.updateEvent(host, false);
            }
        }
    }
}
