/*
 * Precomputes, for each Stage zoom, a table that maps every screen row to a fractional day offset,
 * and answers hit tests that turn a screen point into a day column, a time or an event. The
 * constructor temporarily changes the zoom on the shared ViewConfig and projects sampled points
 * with Tools.worldToScreen. lookupDelta then reads the finished table. Every hit-test method
 * except lookupDelta calls ThreadUtil.checkLooper first. Each one projects vertices of a column's
 * TimeRangeCurve face and compares screen rows. The public scratch arrays are reused across calls,
 * so their contents change on every call and must not be held between calls.
 */
package app.layout;

import app.calendar.view.CalendarController;
import app.calendar.view.SceneRenderer;
import app.geometry.ViewConfig;
import app.geometry.ViewCurve;
import app.pool.ThreadUtil;
import app.timeline.TimeGridObject;
import app.timeline.TimeRangeCurve;

import calendar.CalendarEvent2;
import calendar.DayColumn;
import calendar.DayColumnRenderer;
import calendar.EventPlacement;
import calendar.TimeCursor;

import fr.arnaudguyon.smartgl.opengl.AttribList;
import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.RenderObject;
import fr.arnaudguyon.smartgl.opengl.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/** Maps screen positions onto the projected day columns and precomputes, per {@link Stage}, the day offset reached
 * at each screen row. */
public final class ShadowSolver {

    /**
     * viewIndex is passed to every projection in the constructor, and sampleCount is both the
     * number of screen rows and the length of each table row.
     */
    public final int viewIndex, sampleCount;
    /** Per stage, the day offset reached at each screen row. */
    public final float[][] lookupTable;
    /**
     * Scratch buffers: the 4-float arrays hold a homogeneous world point (w = 1) fed to
     * worldToScreen, and the 3-float arrays receive the projected screen point, of which index 1
     * is the row; A serves solveHour, B indexOfFirstOccluder, C and D findHitTime.
     */
    public final float[] tmpVec4A = new float[4], tmpVec3A = new float[3];
    public final float[] tmpVec4B = new float[4], tmpVec3B = new float[3];
    public final float[] tmpVec4C = new float[4], tmpVec3C = new float[3];
    public final float[] tmpVec4D = new float[4], tmpVec3D = new float[3];
    /**
     * tmpVec2A receives the clamped curve point in findHitTime and tmpVec2B in findShadowEdge;
     * index 0 is the position across the column, index 1 the fraction of the day.
     */
    public final float[] tmpVec2A = new float[2], tmpVec2B = new float[2];

    /**
     * E and F buffers belong to interpolateShadowTime, which projects two vertices per step of its
     * segment walk.
     */
    public final float[] tmpVec4E = new float[4];
    public final float[] tmpVec4F = new float[4];
    public final float[] tmpVec3E = new float[3];
    public final float[] tmpVec3F = new float[3];

    /** Precomputes, for every stage, the day offset of each of the {@code sampleCount} screen rows. */
    public ShadowSolver(int viewIndex, int sampleCount, SceneRenderer scene, ViewConfig viewSelector) {
        this.viewIndex   = viewIndex;
        this.sampleCount = sampleCount;
        // Saved because setZoom below changes the caller's ViewConfig; it is put back once all
        // stages are sampled.
        float currentScale = viewSelector.zoomLevel;
        lookupTable = new float[Stage.values().length][sampleCount];

        Stage[] stages = Stage.values();
        int t = 0;
        for (Stage stage : stages) {
            float[] curve = lookupTable[t];
            // The zoom must be set before the projection matrix is read, or the stage would be
            // sampled with the previous stage's projection.
            viewSelector.setZoom(stage.scale);
            float[] deform = scene.getProjection3DMatrix();
            // Holds {day offset, screen row} pairs, ten per day segment, in the order the points
            // are generated.
            Vector lookupPoints = new Vector();
            int segmentCount = viewSelector.mode + 1;
            float[] projected = new float[3];
            // Running z position; it only moves towards negative values, by one segment length per
            // day.
            float tempEnd = 0;
            // Sample every day segment ten times and record (day offset, projected screen row)
            for (int x = 0; x < segmentCount; x++) {
                float hour = viewSelector.lookup(0, tempEnd / -viewSelector.activeEnds[0]);
                float segLen = viewSelector.scaledValue(tempEnd, false) + hour;
                // A tenth of the segment, so the ten samples sit at tempEnd, tempEnd - radius, up
                // to tempEnd - 9 * radius; the segment's far end becomes the next segment's first
                // sample.
                float radius = segLen / 10;

                for (int rightIndex = 0; rightIndex < 10; rightIndex++) {
                    float timeScale = rightIndex;
                    float cursor = tempEnd - radius * timeScale;

                    float[] point4D = new float[] {0, viewSelector.lookup(2, cursor / -viewSelector.activeEnds[2]), cursor,
                        1 };
                    Tools.worldToScreen(point4D, deform, this.viewIndex, sampleCount, projected);
                    // The day offset is the segment index plus a tenth per sample, e.g. segment 2,
                    // sample 3 gives 2.3.
                    lookupPoints.add(new float[] {0.1f * timeScale + x, projected[1]});
                }
                tempEnd -= segLen;
            }

            // Interpolate the day offset for each screen row, walking from the bottom row upwards
            int splineSize = lookupPoints.size();
            // x indexes the pair above row y and carries over from row to row. The rows are
            // visited from the bottom upwards, so the search never restarts.
            int x = 0;
            for (int y = sampleCount - 1; y >= 0; y--) {
                int next;
                // Advances until lookupPoints[next] is the first pair whose row is at or above y,
                // or the last pair; x always ends as next - 1.
                for (next = x + 1; next < splineSize - 1 && ((float[]) lookupPoints.get(next))[1] > y; next++) {
                    x++;
                }
                float top = ((float[]) lookupPoints.get(x))[1];
                // Linear weight between the two pairs. With top = 120, next row = 100 and y = 110,
                // the weight is 0.5 and the offset lies midway. Rows outside the sampled span give
                // weights outside 0..1, so the offset is extrapolated.
                float weight = (top - y) / (top - ((float[]) lookupPoints.get(next))[1]);
                curve[y] = ((float[]) lookupPoints.get(x))[0] * (1 - weight) + ((float[]) lookupPoints.get(next))[0]
                    * weight;
            }
            t++;
        }
        // Restores the caller's zoom so the ViewConfig is left as it was found.
        viewSelector.setZoom(currentScale);
    }


    /** Returns the day offset, plus the calendar's time of day, at which the projected curve reaches screen row
     * {@code screenX}; 0 if none is found. */
    public final float solveHour(
        SceneRenderer scene, ViewConfig transform, TimeCursor calendar, float screenX, float curvePoint) {
        ThreadUtil.checkLooper();
        if (transform != null) {
            float time = calendar.get(Calendar.HOUR_OF_DAY);
            // Fraction of the day, e.g. 18:30 gives 18/24 + 30/60/24 = 0.7708.
            float timeOfDay = calendar.get(Calendar.MINUTE) / 60f / 24f + time / 24f;
            int dayId = calendar.get(Calendar.DAY_OF_WEEK), firstDayOfWeek = calendar.getFirstDayOfWeek();
            Vector views = transform.views;
            float dayCount;
            // Picks how many days to search: the live mode at the current zoom; otherwise view 0
            // below 0, view 2 at 2 or above, and in between a blend of the two neighbouring views.
            // For example, curvePoint 1.25 gives 0.75 × views[1].mode + 0.25 × views[2].mode.
            if (curvePoint == transform.zoomLevel) {
                dayCount = transform.mode;
            } else if (curvePoint <= 0) {
                dayCount = ((ViewCurve) views.get(0)).mode;
            } else if (!(curvePoint >= 2)) {
                int lower = (int) curvePoint;
                int upper = lower + 1;
                float lowerCount = ((ViewCurve) views.get(lower)).mode;
                float upperCount = ((ViewCurve) views.get(upper)).mode;
                float weight = upper - curvePoint;
                dayCount = upperCount * (1 - weight) + lowerCount * weight;
            } else {
                dayCount = ((ViewCurve) views.get(2)).mode;
            }
            // One more day than the whole-day count, so a partial day is also searched.
            int viewCount = (int) dayCount + 1;
            float dayColumnWidth = transform.totalOffset(0, curvePoint, dayId == firstDayOfWeek);
            // Position of the current time inside today's column, so each pass tests the span from
            // timeRatio back to one column width earlier.
            float timeRatio = dayColumnWidth * timeOfDay;
            int i = 0;
            // Steps one day on per pass, from the current time towards later days, for at most
            // viewCount days. If no day brackets screenX, 0 is returned.
            while (i < viewCount) {
                float previous = timeRatio - dayColumnWidth;
                float curveValue = transform.positionOf(timeRatio, curvePoint);
                tmpVec4A[0] = 0;
                tmpVec4A[1] = curveValue;
                tmpVec4A[2] = timeRatio;
                tmpVec4A[3] = 1;
                Tools.worldToScreen(scene, tmpVec4A, tmpVec3A);
                float r = tmpVec3A[1];
                curveValue = transform.positionOf(previous, curvePoint);
                tmpVec4A[0] = 0;
                tmpVec4A[1] = curveValue;
                tmpVec4A[2] = previous;
                tmpVec4A[3] = 1;
                Tools.worldToScreen(scene, tmpVec4A, tmpVec3A);
                float t = tmpVec3A[1];
                float x;
                // An exact match on r returns i and an exact match on t returns i + 1, which skips
                // the division below.
                if (r != screenX) {
                    if (t != screenX) {
                        // A hit needs r > screenX > t strictly. Otherwise the search moves one
                        // day on, wrapping dayId within Calendar's 1..7, and that day's width is
                        // fetched.
                        if (!(r > screenX) || !(t < screenX)) {
                            dayId = dayId % 7 + 1;
                            dayColumnWidth = transform.totalOffset(previous, curvePoint, dayId == firstDayOfWeek);
                            i++;
                            timeRatio = previous;
                            continue;
                        }
                        // Linear blend inside the bracketing day. For example, r = 200, t = 100,
                        // screenX = 150, i = 2 gives weight 0.5 and x = 2.5.
                        float weight = (r - screenX) / (r - t);
                        x = i * (1 - weight) + (i + 1) * weight;
                    } else {
                        i++;
                        x = i;
                    }
                } else {
                    x = i;
                }
                // The start time of day is added back, so the result counts days and fractions
                // from midnight of the start day.
                return x + timeOfDay;
            }
        }
        return 0;
    }


    /** Returns the index of the first column whose time range curve ends at or above screen row {@code screenY},
     * or -1. */
    public final int indexOfFirstOccluder(SceneRenderer scene, Vector dayColumns, int screenY) {
        ThreadUtil.checkLooper();
        int t = dayColumns.size();
        // Columns are tested in list order and the first match wins, so the order of dayColumns
        // decides ties.
        for (int targetScaling = 0; targetScaling < t; targetScaling++) {
            RenderObject timeBar = ((DayColumnRenderer) dayColumns.get(targetScaling)).scene;

            if (timeBar != null) {
                Vector contours = timeBar.getFaces();
                int startSize = contours.size();
                for (int curveFrom = 0; curveFrom < startSize; curveFrom++) {
                    Face3D contour = (Face3D) contours.get(curveFrom);
                    // The exact class is compared, so faces of a subclass of TimeRangeCurve are
                    // not tested.
                    if (contour != null && contour.getClass() == TimeRangeCurve.class) {
                        AttribList points = contour.getVertexList();
                        if (points != null) {
                            float[] attrs = points.getInternalBuffer();
                            // Float offset of the last vertex; its first three floats are read as
                            // x, y, z.
                            int offsetX_ids = (points.getNbElements() - 1) * points.getNbFloatsPerElement();

                            tmpVec4B[0] = attrs[offsetX_ids];
                            tmpVec4B[1] = attrs[offsetX_ids + 1];
                            tmpVec4B[2] = attrs[offsetX_ids + 2];
                            tmpVec4B[3] = 1;
                            Tools.worldToScreen(scene, tmpVec4B, tmpVec3B);
                            // Screen rows grow downwards, so this asks whether the curve's end is
                            // at or above the given row.
                            if (tmpVec3B[1] <= screenY) {
                                return targetScaling;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /** Finds the column whose curve spans screen row {@code timeHour} and sets {@code calendar} to the date and
     * time at the given point.
     *
     * @return True if a hit was found, false otherwise */
    public final boolean findHitTime(SceneRenderer scene, Vector dayColumns, float viewX, float timeHour,
        TimeCursor calendar, DayColumnRenderer[] returnColumn) {
        ThreadUtil.checkLooper();
        for (int i = 0, base = dayColumns.size(); i < base; i++) {
            DayColumnRenderer column = (DayColumnRenderer) dayColumns.get(i);
            TimeGridObject shadow = column.scene;
            if (shadow != null) {
                TimeRangeCurve shadowCurve = (TimeRangeCurve) shadow.findFace(TimeRangeCurve.class);
                if (shadowCurve == null) continue;
                // A column matches only if its start projects at or below the row and its end at
                // or above it, so the curve must run upwards on screen.
                shadowCurve.getStartPoint(tmpVec4C);
                Tools.worldToScreen(scene, tmpVec4C, tmpVec3C);

                if (timeHour <= tmpVec3C[1]) {

                    shadowCurve.getEndPoint(tmpVec4D);
                    Tools.worldToScreen(scene, tmpVec4D, tmpVec3D);

                    if (timeHour >= tmpVec3D[1]) {
                        boolean found = shadowCurve.findClampedPoint(scene, viewX, timeHour, tmpVec2A);
                        if (found) {
                            float temp = tmpVec2A[1];
                            // The day fraction is turned into hours and whole minutes, both
                            // truncated. For example, 0.6 gives 14.4 hours, which is 14:24.
                            temp *= 24;
                            int temp1 = (int) temp;
                            // The column's date is copied before the time is set, so only the date
                            // comes from the column and the time is replaced.
                            calendar.copyFrom(column.date);
                            int temp2 = (int) (temp * 60 - temp1 * 60);
                            calendar.setTimeOfDay(temp1, temp2);

                            if (returnColumn != null) {
                                returnColumn[0] = column;
                            }
                            return true;
                        }
                        // The first column whose span covers the row decides the outcome; if no
                        // point is found on its curve, later columns are not tried.
                        if (returnColumn != null) {
                            returnColumn[0] = null;
                            return false;
                        }
                        return false;
                    }
                }
            }
        }
        // No column spans the row, so the output slot is cleared as well.
        if (returnColumn != null) {
            returnColumn[0] = null;
        }
        return false;
    }

    /** Finds the first column whose curve starts at or above screen row {@code screenY}, sets {@code calendar} to the
     * day of the column before it and the fraction of that day reached at the row. */
    public final boolean interpolateShadowTime(
        SceneRenderer scene, Vector dayColumns, float screenY, TimeCursor calendar, DayColumnRenderer[] returnColumn) {
        ThreadUtil.checkLooper();
        int num = dayColumns.size();
        Face3D previousOccluder = null;
        DayColumnRenderer previousDayColumn = null;

        for (int end = 0; end < num; end++) {
            DayColumnRenderer dayColumn = (DayColumnRenderer) dayColumns.get(end);
            TimeGridObject timeBar = dayColumn.scene;
            if (timeBar == null) continue;
            Face3D contour = (TimeRangeCurve) timeBar.findFace(TimeRangeCurve.class);
            if (contour == null) continue;
            AttribList points = contour.getVertexList();
            if (points == null) continue;
            float[] attrs = points.getInternalBuffer();

            // Projects the first vertex of this column's curve; its row decides whether the
            // previous column owns screenY.
            tmpVec4E[0] = attrs[0];
            tmpVec4E[1] = attrs[1];
            tmpVec4E[2] = attrs[2];
            tmpVec4E[3] = 1;
            Tools.worldToScreen(scene, tmpVec4E, tmpVec3E);
            float contourTop = tmpVec3E[1];
            if (contourTop <= screenY) {
                // The very first usable column already starts at or above the row, so no earlier
                // column exists to hold the time.
                if (previousOccluder == null) {
                    return false;
                }
                if (returnColumn != null) returnColumn[0] = previousDayColumn;

                // This column's start z marks the end of the previous column's day and is the 1.0
                // end of the fraction.
                float endZ = tmpVec4E[2];

                calendar.copyFromDayId(previousDayColumn.date.dayId);
                AttribList attrs2 = previousOccluder.getVertexList();
                float[] polyAttrs = attrs2.getInternalBuffer();
                int stride = attrs2.getNbFloatsPerElement();
                float initialZ = 0;

                // Walk the previous curve's segments looking for the one that spans the row
                for (int i = 0, j = 0; i < 10; i++) {
                    tmpVec4E[0] = polyAttrs[j];
                    tmpVec4E[1] = polyAttrs[1 + j];
                    tmpVec4E[2] = polyAttrs[2 + j];
                    tmpVec4E[3] = 1;

                    tmpVec4F[0] = polyAttrs[j + (stride * 3)];
                    tmpVec4F[1] = polyAttrs[1 + (j + (stride * 3))];
                    tmpVec4F[2] = polyAttrs[2 + (j + (stride * 3))];
                    tmpVec4F[3] = 1;
                    j += stride * 2;

                    Tools.worldToScreen(scene, tmpVec4E, tmpVec3E);
                    Tools.worldToScreen(scene, tmpVec4F, tmpVec3F);

                    // The z of the previous curve's first vertex is the 0.0 end of the fraction.
                    if (i == 0) initialZ = tmpVec4E[2];

                    if (screenY <= tmpVec3E[1] && screenY >= tmpVec3F[1]) {
                        float colAlpha = (tmpVec3E[1] - screenY)/(tmpVec3E[1] - tmpVec3F[1]);
                        float z2 = (1 - colAlpha) * tmpVec4E[2] + tmpVec4F[2] * colAlpha;
                        // The fraction is measured in z. For example, initialZ 0, endZ -10 and z2
                        // -4 give 0.4.
                        calendar.setFractionOfDay((initialZ - z2)/(initialZ - endZ));
                        return true;
                    }
                }

                // Between the end of the previous curve and the start of this one
                float endingAlpha = (tmpVec3F[1] - screenY)/(tmpVec3F[1] - contourTop);
                float z3 = (1 - endingAlpha) * tmpVec4F[2] + endZ * endingAlpha;

                calendar.setFractionOfDay((initialZ - z3)/(initialZ - endZ));
                return true;
            }
            // A column becomes the candidate owner only after its own start failed the test for
            // the row.
            previousDayColumn = dayColumn;
            previousOccluder = contour;
        }
        return false;
    }

    /** Finds the event under the given screen point in the first column reached at that row. On return
     * {@code normalizedPositions} holds the x position on the curve, the position across the event's slot and the
     * time of day. A point at most 15 minutes outside an event's time range still returns that event when no event
     * is hit directly.
     *
     * @return The event found, or null. */
    public final CalendarEvent2 findShadowEdge(
        CalendarController controller, Vector dayColumns,
        float screenX, float screenY, float[] normalizedPositions, ViewConfig config) {
        ThreadUtil.checkLooper();
        // Event slots are laid out inside [hourWidth, 1 - gripWidth] across the column.
        final float
            cellOffset = config.hourWidth, dragCellRange = 1 - config.gripWidth;

        SceneRenderer scene = controller.sceneRenderer();
        // These defaults remain in place when no column or curve is found and null is returned
        // early.
        normalizedPositions[0] = 0.5f;
        normalizedPositions[1] = 0.5f;
        normalizedPositions[2] = 0;

        // The column is the first one whose curve ends at or above the row, with screenY truncated
        // to an int.
        int targetScaling =
            indexOfFirstOccluder(scene, dayColumns, (int) screenY);
        DayColumnRenderer renderer = targetScaling >= 0 ? (DayColumnRenderer) dayColumns.get(targetScaling) : null;

        TimeGridObject shadow;
        TimeRangeCurve
            contour;
        if (renderer == null || (shadow = renderer.scene) == null || (contour = (TimeRangeCurve) shadow
                .findFace(TimeRangeCurve.class)) == null)
            return null;

        CalendarEvent2 selectedEvent;

        if (controller.hasEvent()) {
            selectedEvent = controller.currentEvent();
        }
        else {
            selectedEvent = null;
        }

        // Only columns in mode 1 are hit-tested; any other mode returns null with the default
        // positions.
        if (renderer.mode == 1) {
            CalendarEvent2 nearEvent = null;
            float nearX = 0.5f, nearAlpha = 0.5f, nearTime = 0;
            DayColumn column;

            if (contour.findClampedPoint(scene, screenX, screenY, tmpVec2B) && (column = renderer.column) != null) {
                ArrayList layouts = column.layouts;
                CalendarEvent2 resultEvent = null;
                for (int i = 0, size = layouts.size(); i < size; i++) {
                    EventPlacement layout = (EventPlacement) layouts.get(i);

                    CalendarEvent2 candidate = layout.event;
                    // The controller's current event takes the whole column width, and a direct
                    // hit on it is returned at once, ahead of overlapping events.
                    boolean candidateAnimatingToShadow = selectedEvent != null && selectedEvent.matches(candidate);

                    int groupSize = layout.groupSize,
                        eventColumn = layout.column,
                        eventEnd = layout.span + eventColumn;
                    float groupWidth = groupSize;
                    boolean overflows = eventEnd >= groupSize;
                    float columnWidth = dragCellRange - cellOffset;
                    float shadowStartAlpha, shadowEndAlpha;

                    if (candidateAnimatingToShadow) {
                        // The selected event spans the whole column
                        shadowStartAlpha = cellOffset;
                        shadowEndAlpha = dragCellRange;
                    }
                    else {
                        // Slot bounds within the usable width. For example, cellOffset 0.1,
                        // dragCellRange 0.9, groupSize 4, column 1 and span 2 give the range 0.3
                        // to 0.7.
                        shadowStartAlpha = eventColumn / groupWidth * columnWidth + cellOffset;
                        shadowEndAlpha = eventEnd / groupWidth * columnWidth + cellOffset;
                    }

                    float dragAlpha = tmpVec2B[0];

                    // An event reaching the last slot also takes hits up to 0.95
                    if (dragAlpha >= shadowStartAlpha && (dragAlpha <= shadowEndAlpha
                        || overflows && dragAlpha <= 0.95f)) {

                        // A direct hit; a later placement that is also hit replaces this one, so
                        // the last direct hit wins unless the selected event is hit.
                        if (tmpVec2B[1] >= layout.startFraction() && tmpVec2B[1] <= layout.endFraction()) {
                            normalizedPositions[0] = tmpVec2B[0];
                            normalizedPositions[1] = (tmpVec2B[0] - shadowStartAlpha) / (shadowEndAlpha
                                - shadowStartAlpha);
                            normalizedPositions[2] = tmpVec2B[1];
                            if (candidateAnimatingToShadow) return candidate;
                            resultEvent = candidate;
                        } else if (tmpVec2B[1] >= layout.startFraction() - 0.010416667f
                            && tmpVec2B[1] <= layout.endFraction() + 0.010416667f) {
                            nearEvent = layout.event;
                            nearX = tmpVec2B[0];
                            nearTime = tmpVec2B[1];
                            nearAlpha = (nearX - shadowStartAlpha) / (shadowEndAlpha - shadowStartAlpha);
                            // The position across the slot is capped at 1, since an overflowing
                            // event may be hit beyond its slot's end.
                            if (nearAlpha > 1) nearAlpha = 1;
                        }
                    }
                }
                if (resultEvent != null) {
                    return resultEvent;
                }
            }
            // A near miss is used only when no event was hit directly.
            if (nearEvent != null) {
                normalizedPositions[0] = nearX;
                normalizedPositions[1] = nearAlpha;
                normalizedPositions[2] = nearTime;
                return nearEvent;
            }

            // Nothing was hit, so the raw clamped point is written, with its x position also used
            // as the slot position, and null is returned.
            normalizedPositions[0] = tmpVec2B[0];
            normalizedPositions[1] = tmpVec2B[0];
            normalizedPositions[2] = tmpVec2B[1];
        }
        return null;
    }


    /** Returns the difference in day offset between two screen rows for the given stage; rows are clamped to the
     * table. */
    public final float lookupDelta(float xAlpha, float yAlpha, float scaledTimeBarAlpha) {
        // The stage index is truncated but not clamped, so it must lie within 0 to
        // Stage.values().length - 1.
        int alphaX = (int) xAlpha, alphaY = (int) yAlpha, offsetSamples = (int) scaledTimeBarAlpha;
        // Rows are clamped to 0 to sampleCount - 1. For example, -5 and 1000 with 800 rows read
        // rows 0 and 799.
        alphaX = (alphaX >= 0
            ? (alphaX < lookupTable[offsetSamples].length ? alphaX : lookupTable[offsetSamples].length - 1)
            : 0);
        float result = lookupTable[offsetSamples][alphaX];
        alphaY = (alphaY >= 0
            ? (alphaY < lookupTable[offsetSamples].length ? alphaY : lookupTable[offsetSamples].length - 1)
            : 0);
        return lookupTable[offsetSamples][alphaY] - result;
    }
}
