/*
 * Lets the user drag the start time of the controller's current event with a handle sprite that
 * moves along the touch Y axis. onTouchEvent records the press. On each move it probes the day
 * columns through the ShadowSolver. Over an event body it snaps the start to a quarter hour and
 * rewrites the event at once. Over a shadow zone it only sets movingPrev or movingNext with
 * slotIndex. onUpdate runs every frame, reads those flags, nudges the day curves by elapsed time
 * and takes a new start from the curve handle. Each change calls init on the event, then refreshes
 * the columns from the old to the new start day.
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

import calendar.CalendarEvent;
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
 * Drag handle for the start time of the current event.
 */
public final class HostSlotSprite extends TouchableSprite {

    /**
     * Reassigned from the fragment passed to every onUpdate; refreshSlots gets it so columns
     * update against this fragment.
     */
    public DayViewFragment host;
    /**
     * Supplies the current event, the day column renderers, the solver and the GL context;
     * reassigned from the fragment's renderController on each onUpdate.
     */
    public CalendarController timelineView;
    /**
     * Scratch arrays for positionSlot: interpolate fills matrix and Tools.worldToScreen fills point. Both are
     * overwritten on every call.
     */
    public final float[] matrix = new float[4];
    public final float[] point = new float[3];

    /**
     * Despite the X names, these hold the touch Y at press and the sprite's Y at press. A move
     * places the sprite at the new touch Y minus their difference, so the handle keeps its grab
     * offset: pressed at 300 with the sprite at 280, a move to 350 puts it at 330.
     */
    public float startX, startOffset;
    /**
     * True from touch down to release; onUpdate also clears it when the handle is hidden for lack
     * of an event or of a full-mode start column.
     */
    public boolean dragging = false;
    /**
     * One-slot out array that the solver fills with the column under the probe; reused on every
     * move.
     */
    public final DayColumnRenderer[] hitSlot = new DayColumnRenderer[1];
    /**
     * Cleared at the start of every touch event and set only by a move over a shadow zone. While
     * dragging, onUpdate runs movePrevSlot or moveNextSlot on each frame that a flag holds.
     */
    public boolean movingPrev = false;
    public boolean movingNext = false;
    /**
     * Day id that moveNextSlot acts on; set to the event's start day whenever either moving flag
     * is set.
     */
    public int slotIndex;
    /**
     * Recomputed on every onUpdate; true only for timed events whose recurrence is present but
     * not valid.
     */
    public boolean pastLimit = false;

    /**
     * The base class gets the controller, texture and tile size; both references are replaced on
     * the first onUpdate.
     */
    public HostSlotSprite(DayViewFragment host, CalendarController scene, Bitmap texture, int tileW, int tileH) {
        super(scene, texture, tileW, tileH);
        this.host = host;
        this.timelineView = scene;
    }

    @Override
    public final boolean isDraggable() {
        return true;
    }

    /**
     * Handles press (type ordinal 0), move (1) and release (2); any other type returns false.
     */
    @Override
    public final boolean onTouchEvent(TouchHelperEvent event, Sprite sprite) {
        movingPrev = false;
        movingNext = false;
        // Any touch on the handle stops the controller's scrolling.
        if (timelineView != null) timelineView.setVelocity(0f, true);
        // Only the first pointer's Y is read; the handle is dragged vertically.
        float[] xs = new float[] {event.getY(0)};
        switch (event.getType().ordinal()) {
            case 0: // touch down
                startX = xs[0];
                startOffset = getPosY();
                dragging = true;
                setVisible(true);
                return true;

            case 1: { // move
                if (!dragging) return false;
                float eventX = xs[0];
                // Hidden while the probe runs. The null returns just below leave it hidden until
                // onUpdate decides again, and the later paths show it before returning.
                setVisible(false);
                CalendarController scene = timelineView;
                if (scene == null) return true;
                Context ctx = scene.glView.getContext();
                CalendarEvent2 bubble = scene.currentEvent();
                if (bubble == null || ctx == null) return true;
                // The sprite position that the drag implies; the probe sits at its vertical
                // middle, the point the handle marks.
                float newSpriteLeft = eventX - (startX - startOffset);
                float bodyProbeX = newSpriteLeft + getHeight() / 2.0F;
                SceneRenderer renderer = scene.sceneRenderer();
                DayColumnRenderer[] out1 = hitSlot;

                ThreadUtil.checkLooper();
                Vector entries = scene.entries;
                // Pooled cursor; every path below that obtains it returns it to the pool before
                // leaving.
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
                    if (out1[0].isFullMode()) {
                        long origEnd = bubble.endMillis;
                        long dragTime = tmpCursor.getTimeInMillis();
                        long q = 900000L;
                        // Rounds to the nearest multiple of 900,000 ms (a quarter hour): 1,350,000
                        // gives (1,350,000 + 450,000) / 900,000 = 2, so 1,800,000.
                        long snappedStart = ((dragTime + q / 2L) / q) * q;
                        // The start stays at least a quarter hour before the end
                        if (snappedStart > origEnd - q) {
                            snappedStart = origEnd - q;
                        }

                        // Snapping onto the current start skips the rewrite, so small moves within
                        // one quarter hour change nothing.
                        if (snappedStart != bubble.startMillis) {
                            // Past-limit: the start may not leave its current day
                            boolean sameDay = true;
                            // Reuses tmpCursor to find the day of the snapped time; with pastLimit
                            // set, a start that lands on another day is dropped.
                            if (pastLimit) {
                                int startDay = bubble.startDay;
                                tmpCursor.setTimeInMillis(snappedStart);
                                sameDay = tmpCursor.dayId == startDay;
                            }
                            if (sameDay) {
                                // Read before init, which recomputes startDay, so the refresh
                                // covers every column from the old to the new start day.
                                int oldStartDay = bubble.startDay;
                                bubble.init(ctx, snappedStart, origEnd);
                                refreshSlots(this.host, bubble, oldStartDay, bubble.startDay);
                                // Repositions against the column the probe found.
                                positionSlot(bubble, hitSlot[0], renderer);
                            }
                        }
                    }
                } else {
                    // Otherwise check whether the fingertip is over a shadow zone
                    boolean onPrev = layout.interpolateShadowTime(
                            renderer, entries, bodyProbeX, tmpCursor, out1);

                    // Only the start day and the day before it count. A shadow over any other day
                    // leaves both flags cleared by the reset at the top.
                    if (onPrev) {
                        int eventStart = bubble.startDay;
                        int dayId = tmpCursor.dayId;

                        if (dayId == eventStart - 1) {
                            // Both cases store the start day; movePrevSlot reads bubble.startDay
                            // itself and ignores slotIndex.
                            slotIndex = eventStart;
                            movingPrev = true;
                            movingNext = false;
                        } else if (dayId == eventStart) {
                            slotIndex = eventStart;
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
                // Release only ends the drag; the moving flags stay set until the next touch
                // event.
                dragging = false;
                return true;
        }
        return false;
    }

    /**
     * Runs each frame. It re-reads the fragment and controller, hides the handle and drops all
     * drag state when there is no event or its start column is not in full mode, then recomputes
     * pastLimit. After that it either nudges through the shadow flags or, at rest, places the
     * handle at the start.
     */
    @Override
    public final void onUpdate(DayViewFragment a, float deltaSeconds) {
        super.onUpdate(a, deltaSeconds);

        this.host = a;
        CalendarController scene = a.renderController;
        this.timelineView = scene;
        CalendarEvent2 bubble = (scene != null) ? scene.currentEvent() : null;
        DayColumnRenderer sharedSlot = (bubble != null && scene != null) ? scene.findEntry(bubble.startDay) : null;

        if (bubble == null || sharedSlot == null || !sharedSlot.isFullMode()) {
            dragging = false;
            movingPrev = false;
            movingNext = false;
            setVisible(false);
            return;
        }

        // Cache past-limit for recurring timed events
        if (bubble.isTimed()) {
            CalendarEvent rec = bubble.recurrence();
            // Needs the GL view's context. pastLimit then gates the same-day rule in onTouchEvent
            // and the late stop in moveNextSlot.
            pastLimit = rec.hasRecurrence() && !rec.hasValidRecurrence(scene.glView.getContext());
        } else {
            pastLimit = false;
        }

        // While dragging with neither flag set, the frame does nothing here, because the touch
        // handler has already moved the event and the handle.
        if (dragging) {
            // Fingertip over the day before the start day
            if (movingPrev) {
                movePrevSlot(a, deltaSeconds);
                scene.settleFrames = 15;
                return;
            }

            // Fingertip over the start day
            if (movingNext) {
                moveNextSlot(a, deltaSeconds);
                scene.settleFrames = 15;
                return;
            }
        } else {
            movingPrev = false;
            movingNext = false;
            setVisible(false);
            // At rest the handle shows only when the detail panel's isAllDayEvent accepts the
            // event and a renderer exists.
            BaseEditFragment panel = a.detailFragment;
            if (panel == null || !panel.isAllDayEvent(bubble)) return;

            SceneRenderer renderer = a.renderController.sceneRenderer();
            if (renderer == null) return;

            positionSlot(bubble, sharedSlot, renderer);
            setVisible(true);
        }
    }

    /**
     * Moves the start handle earlier on the start day's curve.
     */
    private void movePrevSlot(DayViewFragment a, float deltaSeconds) {
        // Reads the controller field; onUpdate has just set it from the same fragment passed here.
        CalendarController scene = timelineView;
        CalendarEvent2 bubble = (scene != null) ? scene.currentEvent() : null;
        Context ctx = (scene != null) ? scene.glView.getContext() : null;

        if (bubble != null && ctx != null) {
            final int eventStart = bubble.startDay;
            final DayColumnRenderer hit = scene.findEntry(eventStart);
            final TimeGridObject grid = (hit != null) ? hit.scene : null;
            final TimeRangeCurve curve = (grid != null) ? (TimeRangeCurve) grid.findFace(TimeRangeCurve.class) : null;

            // hit is non-null here because the curve was found through it.
            if (curve != null && hit.isFullMode()) {
                float shift = 0.4f;
                // Shifts the start day's selection by -0.4 per elapsed second, so the speed
                // follows frame time: a 0.016 s frame moves it by -0.0064.
                curve.setSelectionStart(timelineView, -deltaSeconds * shift, true);
                curve.commitSelection();

                // Also move the previous day's curve
                final DayColumnRenderer prevHit = scene.findEntry(eventStart - 1);
                final TimeGridObject prevGrid = (prevHit != null) ? prevHit.scene : null;
                final TimeRangeCurve prevCurve = (prevGrid != null) ? (TimeRangeCurve) prevGrid.findFace(TimeRangeCurve.class) : null;
                if (prevCurve != null && prevHit.isFullMode()) {
                    // The day before gets a fixed +2.0 on every frame, whatever the frame time.
                    prevCurve.setSelectionStart(timelineView, 2.0f, true);
                    prevCurve.commitSelection();
                }

                // The clamped handleStart is the fraction of the day that the new start takes.
                float progress = curve.handleStart;
                if (progress < 0) progress = 0;
                if (progress > 1) progress = 1;

                TimeCursor cursor = ObjectPool.obtain(TimeCursor.class);
                // Seeded with the current start, so only hour and minute change and the date stays
                // the start's.
                cursor.setTimeInMillis(bubble.startMillis);

                long px = (long)(TimeCursor.msPerDay * progress);
                long q = 900000L;
                // Same quarter-hour rounding as a body drag: 1,000,000 ms becomes (1,000,000 +
                // 450,000) / 900,000 = 1, so 900,000.
                px = ((px + q / 2L) / q) * q;

                long hours = px / TimeCursor.msPerHour;
                // Minutes are what remains after whole hours. If msPerHour is 3,600,000, then px
                // 35,100,000 gives hours 9 and minutes 585 - 540 = 45.
                long minutes = (px / 60000L) - (hours * 60L);
                cursor.set(Calendar.HOUR_OF_DAY, (int)hours);
                cursor.set(Calendar.MINUTE, (int)minutes);

                // Keep the original end time
                long snappedStart = cursor.getTimeInMillis();
                // No init or refresh when the value is unchanged, so a handle that has stopped
                // moving does not rebuild columns every frame.
                if (snappedStart != bubble.startMillis) {
                    long origEnd = bubble.endMillis;
                    int oldStartDay = bubble.startDay;
                    bubble.init(ctx, snappedStart, origEnd);
                    refreshSlots(this.host, bubble, oldStartDay, bubble.startDay);
                }

                ObjectPool.recycle(cursor);
            }
        }
    }

    /**
     * Moves the start handle later on the curve of the day stored in slotIndex.
     */
    private void moveNextSlot(DayViewFragment a, float deltaSeconds) {
        CalendarController scene = timelineView;
        CalendarEvent2 bubble = (scene != null) ? scene.currentEvent() : null;
        Context ctx = (scene != null) ? scene.glView.getContext() : null;

        if (bubble != null && ctx != null) {
            // Read once so the whole frame works on one day, the start day stored by the last
            // shadow hit.
            final int slot = slotIndex;
            final DayColumnRenderer hit = scene.findEntry(slot);
            final TimeGridObject grid = (hit != null) ? hit.scene : null;
            final TimeRangeCurve curve = (grid != null) ? (TimeRangeCurve) grid.findFace(TimeRangeCurve.class) : null;

            if (curve != null && hit.isFullMode()) {
                float shift = 0.4f;
                // The mirror of movePrevSlot: +0.4 per elapsed second here, and a fixed -2.0 on
                // the following day.
                curve.setSelectionStart(timelineView, deltaSeconds * shift, true);
                curve.commitSelection();

                // Also move the next day's curve
                final DayColumnRenderer nextHit = scene.findEntry(slot + 1);
                final TimeGridObject nextGrid = (nextHit != null) ? nextHit.scene : null;
                final TimeRangeCurve nextCurve = (nextGrid != null) ? (TimeRangeCurve) nextGrid.findFace(TimeRangeCurve.class) : null;
                if (nextCurve != null && nextHit.isFullMode()) {
                    nextCurve.setSelectionStart(timelineView, -2.0f, true);
                    nextCurve.commitSelection();
                }

                // This curve's end handle drives the new start.
                float progress = curve.handleEnd;
                if (progress < 0) progress = 0;
                if (progress >= 1) {
                    // Past-limit: stop at the last quarter hour of the day (23:45)
                    progress = pastLimit ? 0.9895833f : 1f;
                }

                TimeCursor cursor = ObjectPool.obtain(TimeCursor.class);
                // Unlike movePrevSlot, the date comes from slotIndex rather than from the current
                // start.
                cursor.copyFromDayId(slotIndex);

                long px = (long)(TimeCursor.msPerDay * progress);
                long q = 900000L;
                px = ((px + q / 2L) / q) * q;

                long hours = px / TimeCursor.msPerHour;
                long minutes = (px / 60000L) - (hours * 60L);
                cursor.set(Calendar.HOUR_OF_DAY, (int)hours);
                cursor.set(Calendar.MINUTE, (int)minutes);

                // Keep the original end time
                long snappedStart = cursor.getTimeInMillis();
                // The start stays at least a quarter hour before the end
                if (snappedStart > bubble.endMillis - q) {
                    snappedStart = bubble.endMillis - q;
                }
                if (snappedStart != bubble.startMillis) {
                    long origEnd = bubble.endMillis;
                    int oldStartDay = bubble.startDay;
                    bubble.init(ctx, snappedStart, origEnd);
                    refreshSlots(this.host, bubble, oldStartDay, bubble.startDay);
                }

                ObjectPool.recycle(cursor);
            }
        }
    }

    /**
     * Refresh a range of consecutive slots and their renderers.
     */
    public static void refreshSlots(DayViewFragment a, CalendarEvent2 bubble, int fromSlot, int toSlot) {
        if (a == null) return;
        final CalendarController scene = a.renderController;
        // The range is inclusive and works in either argument order: from 5 to 3 refreshes days 3,
        // 4 and 5. Days with no renderer or column are skipped.
        final int lo = Math.min(fromSlot, toSlot);
        final int hi = Math.max(fromSlot, toSlot);
        for (int s = lo; s <= hi; s++) {
            final DayColumnRenderer hit = scene.findEntry(s);
            final DayColumn col = (hit != null) ? hit.column : null;
            if (col != null) {
                col.refresh(bubble, true, true);
                hit.updateEvent(a, false);
            }
        }
    }

    /**
     * Puts the handle at the event's start, rounded to a quarter hour, on the given column's
     * curve. The column scene maps the day fraction to a world point, which is then projected to
     * screen. It returns without moving when the column lacks its column or scene, or when the
     * controller has no config.
     */
    public final void positionSlot(CalendarEvent2 bubble, DayColumnRenderer sharedSlot, SceneRenderer renderer) {
        if (sharedSlot.column == null || sharedSlot.scene == null) return;

        CalendarController scene = timelineView;
        ViewConfig vc = (scene != null) ? scene.config : null;
        if (vc == null) return;

        long millis = bubble.startMillis;

        TimeCursor tmpCursor = ObjectPool.obtain(TimeCursor.class);
        tmpCursor.setTimeInMillis(millis);
        tmpCursor.roundToQuarterHour();
        float timeFraction = tmpCursor.getFractionOfDay();
        ObjectPool.recycle(tmpCursor);

        sharedSlot.scene.interpolate(vc.hourWidth, timeFraction, matrix, true, true);

        // The handle moves only when Tools.worldToScreen returns true; otherwise it keeps its last position.
        if (Tools.worldToScreen(renderer, matrix, point)) {
            // Centers the handle vertically on the projected point.
            setPos(point[0], point[1] - getHeight() / 2.0F);
        }

        // Only during a drag does the controller's host get the updated event.
        if (dragging && timelineView.host != null) {
            timelineView.host.postViewUpdate(bubble);
        }
    }
}
