/*
 * Maps positions on the 3D calendar view back to calendar data: a screen Y to a fractional day
 * offset, a pinch span to a zoom value, and a touch point to a day, a time of day or a touched
 * event. The constructor samples the projection at five fixed zoom levels and stores a day offset
 * for each screen row; the pinch helpers read these tables and interpolate between levels. The
 * picking methods instead project the vertices of each day's DayFaceMain face on every call and
 * compare screen Y values while walking the day list in order. They share preallocated scratch
 * arrays held as fields, and the picking paths assert that they run on the OpenGL thread.
 */
package com.ixvoria.goodjob.display.helpers;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.TaskLine;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Tools;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.util.Calendar;
import java.util.Vector;

/**
 * The lookup tables are built once, in the constructor, for the width and height given there;
 * nothing rebuilds them afterwards.
 */
public class PickingData {

    /**
     * View size in pixels that the tables and the screen projections are computed for.
     */
    private final int mViewWidth;
    private final int mViewHeight;

    public int getWidth() { return mViewWidth; }
    public int getHeight() { return mViewHeight; }
	
	/**
	 * Building the tables sets the level manager to each of the five sample zooms in turn and then
	 * restores the current zoom, so the renderer and level manager must already answer projection
	 * and geometry queries.
	 */
	public PickingData(int viewWidth, int viewHeight, ZimeRenderer render, ViewLevelManager levelManager) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        precalcAll(render, levelManager);
	}

    // ----------------------------------------------------------------------------------------------
    // Pre-calculate time value for the current zoom:  MAIN

    private float mSamples[][];  // Day offset for each screen Y position, per zoom level

    /**
     * Five sample zooms at normalized positions 0, 0.25, 0.5, 0.75 and 1, in ascending order;
     * declaration order is also the row index into mSamples, and the bracketing loops below rely
     * on that ascending order.
     */
    private enum ZoomLevels {
        FIRST(0.0f),
        SECOND(0.25f),
        THIRD(0.5f),
        FOURTH(0.75f),
        LAST(1.0f);

        private final float mZoom;

        /**
         * Worked values: FIRST ≈ 0.139, SECOND ≈ 0.576, THIRD ≈ 1.014, FOURTH ≈ 1.451 and LAST ≈
         * 1.888.
         */
        private ZoomLevels(float normValue) {
            // Linear mapping of the normalized value onto the zoom range
            mZoom = normValue * 1.7486407f + 0.13925707f;
        }
        float getZoom() {
            return mZoom;
        }
    }

    /**
     * The current zoom is read first because precalcLevel leaves the manager at the last level it
     * sampled; restoring it leaves the caller's view unchanged.
     */
    private void precalcAll(ZimeRenderer render, ViewLevelManager levelManager) {
        float zoom = levelManager.getCurrentZoom();
        // One row of mViewHeight day offsets per zoom level, indexed by enum order.
        mSamples = new float[ZoomLevels.values().length][mViewHeight];
        int i = 0;
        for (ZoomLevels zoomLevels : ZoomLevels.values()) {
            precalcLevel(render, levelManager, zoomLevels.getZoom(), mSamples[ i ]);
            i++;
        }
        // Put back the current zoom
        levelManager.setLevel(zoom);
    }

    /**
     * Builds a polyline of (day offset, screen Y) points, 10 per day, by projecting the centre
     * line x = 0 at the track altitude for each sampled z. It then resamples the polyline so that
     * samples[y] holds the day offset seen at every screen row.
     */
    private void precalcLevel(ZimeRenderer render, ViewLevelManager levelManager, float zoom, float samples[]) {
        levelManager.setLevel(zoom);
        float[] projectionMatrix = render.getProjection3DMatrix();
        Vector<float[]> model2D = new Vector<>();

        // One more day than is displayed is sampled, so the polyline reaches past the last visible
        // day.
        int nbDays = levelManager.getNbDaysToDisplay() + 1;

        float z = 0.0f;
        final int nbSamples = 10;
        float pos3D[] = new float[4];
        float pos2D[] = new float[3];
        for (int curDay = 0; curDay < nbDays; curDay++) {
            // A day's extent along z is its length plus the gap after it, and both are measured at
            // the z where that day starts; z then decreases day by day.
            float dayLen = levelManager.getDayLenght(z) + levelManager.getDaySpace(z, false);
            float dayStep = dayLen / nbSamples;
            for (int curSample = 0; curSample < nbSamples; curSample++) {
                float sampleZ = z - dayStep * curSample;
                pos3D[0] = 0.0f; pos3D[1] = levelManager.getAltitude(sampleZ); pos3D[2] = sampleZ; pos3D[3] = 1.0f;
                Tools.worldToScreen(pos3D, projectionMatrix, mViewWidth, mViewHeight, pos2D);
                // Day offset rises by 0.1 per sample, e.g. day 2, sample 3 gives 2.3.
                model2D.add(new float[] { curDay + curSample * ((float)(1.0 / nbSamples)), pos2D[1] }); // [0]: day offset, [1]: Y position
            }
            z -= dayLen;
        }

        // Remplissage des cases en Y
        int size = model2D.size();
        // Rows are filled from the last row upward, and fromIndex only moves forward, so the walk
        // over the polyline is a single pass.
        int y = mViewHeight - 1;
        int fromIndex = 0;
        while (y >= 0) {
            int toIndex = fromIndex + 1;
            // Advances until toIndex is the first point whose Y is not above row y. toIndex stops
            // at size - 1, so rows beyond the far end are extrapolated from the last two points.
            while((toIndex < size - 1) && model2D.get(toIndex)[1] > y) {
                fromIndex++;
                toIndex++;
            }
            float y1 = model2D.get(fromIndex)[1];
            float y2 = model2D.get(toIndex)[1];
            // e.g. y1 = 500, y2 = 480 and y = 490 give percent 0.5; offsets 2.1 and 2.2 then give
            // 2.15.
            float percent = (y1 - y) / (y1 - y2);
            float dayPercent = (model2D.get(fromIndex)[0] * (1 - percent)) + (model2D.get(toIndex)[0] * percent);
            // The row is written before y is decremented, so each row from height - 1 down to 0 is
            // filled exactly once.
            samples[ y--] = dayPercent;
        }
    }

    /**
     * Out-of-range rows are clamped to the first or last row, so a finger outside the view reads
     * the edge value.
     */
    private float getDayOffsetForYScreen(int y, int levelIndex) {
        if (y < 0) {
            y = 0;
        } else if (y >= mSamples[ levelIndex ].length) { // Clamp to the sample range
            y = mSamples[ levelIndex ].length -1;
        }
        return mSamples[ levelIndex ][ y ];
    }

    /**
     * The float level index is truncated to an int. The result is z2 - z1, so swapping the two
     * fingers flips its sign.
     */
    private float getDayTotalLengthForFingers(float y1, float y2, float levelIndex) {
        int index = (int)levelIndex;
        float z1 = getDayOffsetForYScreen((int)y1, index);
        float z2 = getDayOffsetForYScreen((int)y2, index);
        return z2 - z1;
    }

    // Calculate the length from a known zoom position, in a specific level, using an interpolation
    // between two known levels when needed.
    public float getDayTotalLengthForFingers(int y1, int y2, ViewLevelManager levelManager) {
        if (levelManager == null) {
            return 1.0f; // We have no idea what the right answer is!
        }
        float curZoom = levelManager.getCurrentZoom();
        float minZoom = ZoomLevels.FIRST.getZoom();
        int minIndex = 0;
        float maxZoom = ZoomLevels.LAST.getZoom();
        int maxIndex = ZoomLevels.values().length - 1;

        // Levels are visited in ascending zoom. minIndex ends as the highest level at or below
        // curZoom, and maxIndex as the first level above it, because later levels fail index <=
        // maxIndex. Below FIRST both indices end at 0, and at or above LAST both stay at the last
        // index.
        int index = 0;
        for (ZoomLevels zoomLevel : ZoomLevels.values()) {
            float zoom = zoomLevel.getZoom();
            if ((zoom <= curZoom) && (index >= minIndex)) {
                minZoom = zoom;
                minIndex = index;
            } else if ((zoom >= curZoom) && (index <= maxIndex)) {
                maxZoom = zoom;
                maxIndex = index;
            }
            index++;
        }

        if (minIndex == maxIndex) {
            return getDayTotalLengthForFingers(y1, y2, (float)minIndex);
        } else {
            // Linear interpolation between the two surrounding levels
            float percent = (maxZoom - curZoom) / (maxZoom - minZoom);
            // percent is the weight of the lower level, e.g. curZoom 0.8 between SECOND (≈0.576)
            // and THIRD (≈1.014) gives (1.014 - 0.8) / (1.014 - 0.576) ≈ 0.49.
            return (percent * getDayTotalLengthForFingers(y1, y2, (float)minIndex)
                    + ((1.0f - percent) * getDayTotalLengthForFingers(y1, y2, (float)maxIndex)));
        }
    }

    /**
     * Inverts the table lookup: finds the zoom at which rows y1 and y2 span fingerDist days.
     * Starting from the lengths at FIRST and LAST, the loop keeps the largest tabled length not
     * above fingerDist and the smallest length above it, and the zooms of those two levels bracket
     * the answer.
     */
    public float findBestZoomForFingers(int y1, int y2, float fingerDist) {

        float minZoom =  ZoomLevels.FIRST.getZoom();
        float minZoomValue = getDayTotalLengthForFingers(y1, y2, 0);
        float maxZoom =  ZoomLevels.LAST.getZoom();
        float maxZoomValue = getDayTotalLengthForFingers(y1, y2, ZoomLevels.values().length - 1);

        int index = 0;
        for (ZoomLevels zoomLevel : ZoomLevels.values()) {
            float zoomValue = getDayTotalLengthForFingers(y1, y2, index);
            // Comparisons against the running bests are strict, so a level whose length equals the
            // current best does not replace it.
            if ((zoomValue <= fingerDist) && (zoomValue > minZoomValue)) {
                minZoom = zoomLevel.getZoom();
                minZoomValue = zoomValue;
            } else if ((zoomValue > fingerDist) && (zoomValue < maxZoomValue)) {
                maxZoom = zoomLevel.getZoom();
                maxZoomValue = zoomValue;
            }
            index ++;
        }

        // Equal zooms mean both ends settled on the same level, which is then returned unchanged.
        if (minZoom == maxZoom) {
            return minZoom;
        } else {
            // Interpolate the zoom from where fingerDist lies between the two known lengths
            float percent = (maxZoomValue - fingerDist) / (maxZoomValue - minZoomValue);
            // e.g. lengths 2.0 at SECOND and 4.0 at THIRD with fingerDist 3.0 give percent 0.5 and
            // a zoom of ≈0.795. When fingerDist is not between the two kept lengths, percent
            // leaves 0..1 and the zoom is extrapolated.
            return (percent * minZoom) + ((1.0f - percent) * maxZoom);
        }
    }

    // Precalculated lookup table: END
    // ----------------------------------------------------------------------------------------------

    public float findDayOffsetForZoom(ZimeRenderer render, ViewLevelManager levelManager, TimeCursor dayToDisplayCursor, float yScreen, float zoom) {

        // Computes the same screen-Y-to-day-offset mapping as the tables, but directly for any
        // zoom and starting from the cursor's time of day. It walks day by day from z = dayLen ×
        // timePercent toward negative z, projecting each day's start and end, until yScreen falls
        // between the two.
        Debug.assertTrue(Debug.isThread(Debug.ThreadName.OPENGL));

        if (levelManager == null) {
            return 0.0f;
        }

        // Elapsed fraction of the day, e.g. 18:30 gives 0.75 + 30 / 60 / 24 ≈ 0.771; every
        // returned offset includes it.
        float timePercent = (((float)(dayToDisplayCursor.get(Calendar.HOUR_OF_DAY) / 24.0f)) + (((float)(dayToDisplayCursor.get(Calendar.MINUTE)) / 60.0f)) / 24.0f);

        int dayOfWeek = dayToDisplayCursor.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = dayToDisplayCursor.getFirstDayOfWeek();

        // The test dayOfWeek % 7 + 1 == firstDayOfWeek is true for the day just before the week's
        // first day: with Sunday (1) first, Saturday (7) gives 7 % 7 + 1 = 1.
        int nbDays = (int)levelManager.getNbDaysToDisplayForZoom(zoom) + 1;
        // The last argument tells the level manager whether this day is the last day of the week,
        // which is followed by the week's extra space (see ZimeView.lengthTransformation).
        float dayLen = levelManager.getDayTotalLenghtForZoom(0.0f, zoom, dayOfWeek % 7 + 1 == firstDayOfWeek);
        // The start z is shifted by the elapsed part of the first day.
        float z1 = dayLen * timePercent;
        for (int i = 0; i < nbDays; i++) {
            float z2 = z1 - dayLen;
            float y1 = levelManager.getAltitudeForZoom(z1, zoom);

            FDOFZ_VertexPos[0] = 0; FDOFZ_VertexPos[1] = y1; FDOFZ_VertexPos[2] = z1; FDOFZ_VertexPos[3] = 1.0f;
            // Projects through the shared FDOFZ scratch arrays; the second projection overwrites
            // the first, which is why screenY1 is copied out first.
            Tools.worldToScreen(render, FDOFZ_VertexPos, FDOFZ_Pos2D);
            float screenY1 = FDOFZ_Pos2D[1];

            float y2 = levelManager.getAltitudeForZoom(z2, zoom);

            FDOFZ_VertexPos[0] = 0; FDOFZ_VertexPos[1] = y2; FDOFZ_VertexPos[2] = z2; FDOFZ_VertexPos[3] = 1.0f;
            Tools.worldToScreen(render, FDOFZ_VertexPos, FDOFZ_Pos2D);
            float screenY2 = FDOFZ_Pos2D[1];

            // Besides exact equality, a match needs screenY1 > yScreen > screenY2, i.e. the day's
            // start projects below the touch and its end projects above it.
            if (screenY1 == yScreen) {
                // Hey, no luck: we got the exact offset!
                return i + timePercent;
            } else if (screenY2 == yScreen) {
                return (i + 1) + timePercent;
            } else if ((screenY1 > yScreen) && (screenY2 < yScreen)) {
                // We are inside an interval [day1...day2], do an interpolation
                float percent = (screenY1 - yScreen) / (screenY1 - screenY2);
                // This equals i + percent + timePercent, e.g. i = 2, percent 0.25 and 18:30 give ≈
                // 3.02.
                return (i * (1 - percent)) + ((i + 1)* percent) + timePercent;
            } else {
                // We haven't found the interval yet
                dayOfWeek++;
                // Wraps 8 back to 1 so the value stays in the Calendar range 1..7, e.g. Saturday
                // (7) is followed by Sunday (1).
                dayOfWeek = ((dayOfWeek - 1) % 7) + 1;
                dayLen = levelManager.getDayTotalLenghtForZoom(z2, zoom, dayOfWeek % 7 + 1 == firstDayOfWeek);
                z1 = z2;
            }
        }

        // No interval matched within nbDays days; 0 is returned, the same as for a missing level
        // manager.
        return 0.0f;
    }

    /**
     * Scratch vectors shared by every findDayOffsetForZoom call and overwritten each time; the
     * OpenGL-thread assertion keeps those calls on one thread.
     */
    private final float FDOFZ_VertexPos[] = new float[4];
    private final float FDOFZ_Pos2D[] = new float[3];

    /**
     * Converts the index from findPickedDayNumber to its DayInfos, or to null when no day matched
     * (index -1).
     */
    public DayInfos findPickedDay(ZimeRenderer render, Vector<DayInfos> dayEventInfoVect, int yScreen) {
        int pickedDay = findPickedDayNumber(render, dayEventInfoVect, yScreen);
        DayInfos pickedDayEventInfo;
        if (pickedDay >= 0) {
            pickedDayEventInfo = dayEventInfoVect.get(pickedDay);
        } else {
            pickedDayEventInfo = null;
        }
        return pickedDayEventInfo;
    }

    /**
     * Returns the index of the first day, in list order, whose DayFaceMain face has its last
     * vertex projected at a screen Y not greater than yScreen. Days without a Day3D, null faces
     * and faces of other classes are skipped, and -1 means no day matched.
     */
    public int findPickedDayNumber(ZimeRenderer render, Vector<DayInfos> dayEventInfoVect, int yScreen) {

        Debug.assertTrue(Debug.isThread(Debug.ThreadName.OPENGL));

        int nbDays = dayEventInfoVect.size();
        for (int i = 0; i < nbDays; i++) {
            DayInfos dayInfo = dayEventInfoVect.get(i);
            Day3D day3D = dayInfo.getDay3D();
            if (day3D != null) {
                Vector<Face3D> face3DVect = day3D.getFaces();
                int nbFaces = face3DVect.size();
                for (int f = 0; f < nbFaces; f++) {
                    Face3D curFace = face3DVect.get(f);
                    if (curFace != null) {
                        // Uses class equality rather than instanceof, so subclasses of DayFaceMain
                        // are not tested.
                        if (curFace .getClass() == DayFaceMain.class) {
                            VertexList vertList = curFace.getVertexList();
                            if (vertList != null) {
                                float[] data = vertList.getInternalBuffer();
                                // Offset of the last element, e.g. 5 floats per element and 8
                                // elements give 5 × 7 = 35, whose first three floats are read as
                                // x, y and z.
                                int faceOffset = vertList.getNbFloatsPerElement() * (vertList.getNbElements() - 1);
                                FPDN_VertexPos[0] = data[faceOffset + 0]; FPDN_VertexPos[1] = data[faceOffset + 1]; FPDN_VertexPos[2] = data[faceOffset + 2]; FPDN_VertexPos[3] = 1.0f;
                                Tools.worldToScreen(render, FPDN_VertexPos, FPDN_Pos2D);
                                if (FPDN_Pos2D[1] <= yScreen) {
                                    return i;
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }
    /**
     * Scratch vectors for findPickedDayNumber, overwritten on every call.
     */
    private final float FPDN_VertexPos[] = new float[4];
    private final float FPDN_Pos2D[] = new float[3];

    /**
     * Finds the first day whose main face spans y on screen, between its projected top-left and
     * bottom-left corners. It converts (x, y) to a day percent and sets curTimeCursor to that day
     * at the matching hour and minute. Only that first day is tried: a failed conversion, or an x
     * outside percents[0]..percents[1], returns false without looking further. pickedDayInfo[0]
     * receives the day, or null, on every exit.
     */
    public boolean findPickedTimeCursor(ZimeRenderer render, Vector<DayInfos> dayEventInfoVect, float x, float y, TimeCursor curTimeCursor, DayInfos pickedDayInfo[], float percents[]) {

        Debug.assertTrue(Debug.isThread(Debug.ThreadName.OPENGL));

        int nbDays = dayEventInfoVect.size();
        for (int i = 0; i < nbDays; i++) {
            DayInfos dayInfo = dayEventInfoVect.get(i);
            Day3D day3D = dayInfo.getDay3D();
            if (day3D != null) {
                DayFaceMain mainFace = (DayFaceMain) day3D.getFace(DayFaceMain.class);
                mainFace.getBottomLeftPos(FPTC_BottomLeft3D);
                Tools.worldToScreen(render, FPTC_BottomLeft3D, FPTC_Bottom2D);
                // y is accepted when the top Y ≤ y ≤ the bottom Y; the top corner is projected
                // only once y passes the bottom test.
                if (y <= FPTC_Bottom2D[1]) {
                    mainFace.getTopLeftPos(FPTC_TopLeft3D);
                    Tools.worldToScreen(render, FPTC_TopLeft3D, FPTC_Top2D);
                    if (y >= FPTC_Top2D[1]) {

                        boolean res = mainFace.screenToDayPercent(render, x, y, FPTC_DayPercent);
                        if (res) {
                            if (percents != null) {
                                float leftPercent = percents[0];
                                float rightPercent = percents[1];
                                if ((FPTC_DayPercent[0] < leftPercent) || (FPTC_DayPercent[0] > rightPercent)) {
                                    if (pickedDayInfo != null) {
                                        pickedDayInfo[0] = null;
                                    }
                                    return false;
                                }
                            }
                            // Hour and minute come from the vertical percent: 0.6 gives 14.4
                            // hours, so hour 14 and 864 - 840 = 24 minutes.
                            int newHour1 = (int)(FPTC_DayPercent[1] * 24);
                            int newHour2 = (int)(FPTC_DayPercent[1] * 24 * 60 - (newHour1 * 60));  // minutes
                            // The date comes from the day's own cursor; only the time is replaced,
                            // with the two remaining arguments set to 0.
                            curTimeCursor.copyFrom(dayInfo.getTimeCursor());
                            curTimeCursor.setHour(newHour1, newHour2, 0, 0);
                            if (pickedDayInfo != null) {
                                pickedDayInfo[0] = dayInfo;
                            }
                            return true;
                        } else {
                            if (pickedDayInfo != null) {
                                pickedDayInfo[0] = null;
                            }
                            return false;
                        }
                    }
                }
            }
        }
        if (pickedDayInfo != null) {
            pickedDayInfo[0] = null;
        }
        return false;
    }

    /**
     * Scratch corners, screen positions and [x, y] day percent for findPickedTimeCursor,
     * overwritten on every call.
     */
    private final float FPTC_BottomLeft3D[] = new float[4];
    private final float FPTC_Bottom2D[] = new float[3];
    private final float FPTC_TopLeft3D[] = new float[4];
    private final float FPTC_Top2D[] = new float[3];
    private final float FPTC_DayPercent[] = new float[2];

    // Returns an EventInfo if one event is touched, and also saves the touch position
    // in the passed parameter "position[]":
    // (position[0], position[1], position[2]): (dayPercentX, percent inside the event column, dayPercentY)
    public EventInfo getClickedEvent(ZimeView zimeView, Vector<DayInfos> dayToDisplayList, float clickScreenX, float clickScreenY, float position[], ViewLevelManager lvlManager) {

        // Each event's touch box is in day-percent units: X spans the event's column between the
        // hour column (offsetXPercent) and the slider (rightPanelPercent), and Y spans its rounded
        // start and stop. Matches are ranked: an exact hit on the edited event, then the last
        // other exact hit, then the task deadline or start line, then the last near hit. Otherwise
        // null is returned with the raw touch stored.
        Debug.assertTrue(Debug.isThread(Debug.ThreadName.OPENGL));

        float offsetXPercent = lvlManager.getHourWidth();
        float rightPanelPercent = 1.0f - lvlManager.getSliderWidth();

        ZimeRenderer render = zimeView.getRenderer();
        // These defaults remain when no day or main face is found, and on levels other than DAY.
        position[0] = 0.5f;
        position[1] = 0.5f;
        position[2] = 0.0f;

        DayInfos day = findPickedDay(render, dayToDisplayList, (int) clickScreenY);
        if (day != null) {
            Day3D d3D = day.getDay3D();
            if (d3D != null) {
                DayFaceMain mainFace = (DayFaceMain) d3D.getFace(DayFaceMain.class);
                if (mainFace != null) {
                    // Get the event currently being edited (if any)
                    EventInfo editedEvent = zimeView.isEditing() ? zimeView.getEditedEvent() : null;

                    // Only the DAY level resolves touches to single events; the other levels only
                    // return the deployable task when it belongs to this day.
                    if (day.getLevelName() == ViewLevelManager.LevelName.DAY) {
                        EventInfo pickedEventInfo2 = null;
                        float percentGlowX = 0.5f;
                        float percentGlowY = 0.0f;
                        float percentGlow = 0.5f;

                        // GCE_DayPercent receives [x percent, y percent] of the touch inside the
                        // day face.
                        boolean evtTouched = mainFace.screenToDayPercent(render, clickScreenX, clickScreenY, GCE_DayPercent);
                        if (evtTouched) {
                            DayEvents events = day.getDayEvents();
                            if (events != null) {
                                Vector<EventForDay> eventsForDayVect = events.getEventsForDay();
                                int nbEvents = eventsForDayVect.size();

                                EventInfo evtTouched2 = null;

                                for (int i = 0; i < nbEvents; i++) {
                                    EventForDay ev = eventsForDayVect.get(i);
                                    EventInfo evInfo = ev.getEventInfo();
                                    boolean isEdited = (editedEvent != null) && editedEvent.equals(evInfo);

                                    // Columns split the width between the hour column and the
                                    // slider evenly by the total row count, e.g. offsetX 0.1,
                                    // right 0.9, row 1 of 4 with width 1 gives x1 = 0.1 + 0.25 ×
                                    // 0.8 = 0.3 and x2 = 0.1 + 0.5 × 0.8 = 0.5.
                                    float rowWidth = ev.getTotalRows();
                                    // isLast marks an event whose columns reach the last row; the
                                    // X test below widens its box.
                                    boolean isLast = ((ev.getRowNumber() + ev.getRowWidth()) >= ev.getTotalRows());
                                    float x1, x2;
                                    // The edited event is tested across the whole usable width.
                                    if (isEdited == true) {
                                        x1 = offsetXPercent;
                                        x2 = rightPanelPercent;
                                    } else {
                                        x1 = offsetXPercent + ((ev.getRowNumber() / rowWidth) * (rightPanelPercent - offsetXPercent));
                                        x2 = offsetXPercent + (((ev.getRowNumber() + ev.getRowWidth()) / rowWidth) * (rightPanelPercent - offsetXPercent));
                                    }

                                    // The last column accepts touches up to 95% of the width
                                    if ((GCE_DayPercent[0] >= x1) && ((GCE_DayPercent[0] <= x2) || (isLast && (GCE_DayPercent[0] <= 0.95f)))) {
                                        // Check for an exact match (Y-axis)
                                        if ((GCE_DayPercent[1] >= ev.getRoundedStartTime()) && (GCE_DayPercent[1] <= ev.getRoundedStopTime())) {
                                            position[0] = GCE_DayPercent[0];
                                            // position[1] is the touch X inside the event's
                                            // column: 0 at its left edge and 1 at its right edge.
                                            position[1] = (GCE_DayPercent[0] - x1) / (x2 - x1);
                                            position[2] = GCE_DayPercent[1];

                                            if (isEdited) {
                                                return evInfo; // The edited event has priority
                                            }
                                            // A later exact hit overwrites an earlier one, so the
                                            // last in list order wins.
                                            evtTouched2 = evInfo;
                                        } else if ((GCE_DayPercent[1] >= ev.getRoundedStartTime() - 0.010416667f) && (GCE_DayPercent[1] <= ev.getRoundedStopTime() + 0.010416667f)) {
                                            // Near hit: within 0.010416667 of the rounded times, a
                                            // quarter of the one-hour band used below, i.e. 15
                                            // minutes of the day. It is kept only as a fallback,
                                            // and the last one wins.
                                            pickedEventInfo2 = ev.getEventInfo();
                                            percentGlowX = GCE_DayPercent[0];
                                            percentGlowY = GCE_DayPercent[1];

                                            percentGlow = (GCE_DayPercent[0] - x1) / (x2 - x1);
                                            // percentGlow exceeds 1 only for touches past x2 in a
                                            // last column, and is clamped to that column's right
                                            // edge.
                                            if (percentGlow > 1.0) {
                                                percentGlow = 1.0f;
                                            }
                                        }
                                    }
                                }
                                if (evtTouched2 != null) {
                                    // If there was an exact match, we can use it
                                    return evtTouched2;
                                }
                            }
                        }

                        // When we get here, we haven't found a real event match, so try
                        // to see if possibly there's a match for a Task deadline...
                        TaskEvent tskEvent = zimeView.getDeployableTask();
                        // Only a deployable task whose deadline day or begin-line day is the
                        // touched day is considered.
                        if ((tskEvent != null) && ((tskEvent.getDeadlineDayId() == day.getDayId()) || (tskEvent.getBeginLineDayId() == day.getDayId()))) {
                            TaskLine taskLine = zimeView.getTaskLine();
                            EventForDay evt4Day = taskLine.getDeployedEventForDay();
                            if (taskLine.isDeployedValue() && (evt4Day != null)) {
                                if (taskLine.isDeadline()) {
                                    float deadlinePercent = tskEvent.getTaskDeadlinePercent();
                                    // Touch area of one hour (1/24 of the day) below the deadline
                                    if ((tskEvent.getDeadlineDayId() == day.getDayId()) && (GCE_DayPercent[1] >= deadlinePercent) && (GCE_DayPercent[1] <= deadlinePercent + 0.041666668f)) {
                                        // The deadline box is as wide as the level's deadline
                                        // marker and right-aligned on the deployed event's right
                                        // edge. If it would start left of 0 it is shifted right,
                                        // e.g. width 0.2 and right 0.15 give 0.0..0.2.
                                        float taskDeadlineWidth = lvlManager.getTaskDeadlineRight() - lvlManager.getTaskDeadlineLeft();
                                        float taskDeadlineRight = evt4Day.getRightDayPercent(zimeView.isEditing(), lvlManager);
                                        float taskDeadlineLeft = taskDeadlineRight - taskDeadlineWidth;
                                        float bias = 0.0f;
                                        if (taskDeadlineLeft < bias) {
                                            taskDeadlineLeft = bias;
                                            taskDeadlineRight = taskDeadlineLeft + taskDeadlineWidth;
                                        }
                                        if ((GCE_DayPercent[0] >= taskDeadlineLeft) && (GCE_DayPercent[0] <= taskDeadlineRight)) {
                                            position[0] = GCE_DayPercent[0];
                                            position[1] = 1.0f;
                                            position[2] = GCE_DayPercent[1];
                                            return tskEvent;
                                        }
                                    }
                                } else {
                                    // NO Deadline
                                    float startDatePercent = tskEvent.getStartlinePercent();
                                    if ((tskEvent.getBeginLineDayId() == day.getDayId()) && (GCE_DayPercent[1] >= startDatePercent) && (GCE_DayPercent[1] <= startDatePercent + 0.041666668f)) {
                                        // The start-line box is built like the deadline box, from
                                        // the level's start-line marker width and the same
                                        // one-hour band below the start percent.
                                        float taskStartlineWidth = lvlManager.getTaskStartlineRight() - lvlManager.getTaskStartlineLeft();
                                        float taskStartlineRight = evt4Day.getRightDayPercent(zimeView.isEditing(), lvlManager);
                                        float taskStartlineLeft = taskStartlineRight - taskStartlineWidth;
                                        float bias = 0.0f;
                                        if (taskStartlineLeft < bias) {
                                            taskStartlineLeft = bias;
                                            taskStartlineRight = taskStartlineLeft + taskStartlineWidth;
                                        }
                                        if ((GCE_DayPercent[0] >= taskStartlineLeft) && (GCE_DayPercent[0] <= taskStartlineRight)) {
                                            position[0] = GCE_DayPercent[0];
                                            position[1] = 1.0f;
                                            position[2] = GCE_DayPercent[1];
                                            return tskEvent;
                                        }
                                    }
                                }
                            }
                        }

                        // The near hit is used only when no exact hit and no task-line hit
                        // returned first.
                        if (pickedEventInfo2 != null) {
                            position[0] = percentGlowX;
                            position[1] = percentGlow;
                            position[2] = percentGlowY;
                            return pickedEventInfo2;
                        }

                        // No hit: position holds the raw touch, with position[1] also set to the X
                        // percent.
                        position[0] = GCE_DayPercent[0];
                        position[1] = GCE_DayPercent[0];
                        position[2] = GCE_DayPercent[1];
                        return null;
                    } else {
                        // Outside the DAY level no touch position is tested: the task is returned
                        // when its current line falls on the touched day, and position keeps its
                        // defaults.
                        TaskEvent tskEvent = zimeView.getDeployableTask();
                        if (tskEvent != null) {
                            TaskLine taskLine = zimeView.getTaskLine();
                            if ((taskLine != null) && (taskLine.isDeployedValue())) {
                                if (taskLine.isDeadline()) {
                                    if (tskEvent.getDeadlineDayId() == day.getDayId()) {
                                        return tskEvent;
                                    }
                                } else {
                                    if (tskEvent.getBeginLineDayId() == day.getDayId()) {
                                        return tskEvent;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scratch [x, y] day percent shared by getClickedEvent calls.
     */
    private final float GCE_DayPercent[] = new float[2];

    /**
     * Scratch vectors for findTimeCursorAtY_Continuous. FTCAYC_vertexPos and FTCAYC_Pos2D also
     * carry the next day's front vertex out of the day search.
     */
    private final float[] FTCAYC_vertexPos = new float[4];
    private final float[] FTCAYC_vertexTopPos = new float[4];
    private final float[] FTCAYC_Pos2D = new float[3];
    private final float[] FTCAYC_PosTop2D = new float[3];

    /**
     * Finds the time under screen row y with no gaps between days. The day list is scanned until a
     * day whose first vertex projects at or above y, and the time is then taken within the day
     * before it. The time is measured along z from that day's first vertex to the next day's, so
     * the space between days also maps to times. Returns false when no such day exists or when the
     * first day already lies at or above y.
     */
    public boolean findTimeCursorAtY_Continuous(ZimeRenderer render, Vector<DayInfos> dayEventInfoVect, float y, TimeCursor curTimeCursor, DayInfos pickedDayEventInfo[]) {

        Debug.assertTrue(Debug.isThread(Debug.ThreadName.OPENGL));

        DayInfos pickedDayInfo = null;
        DayFaceMain front2DFace = null;
        int nbDays = dayEventInfoVect.size();
        boolean found =  false;
        for (int i = 0; i < nbDays; i++) {
            DayInfos dayInfo = dayEventInfoVect.get(i);
            Day3D day3D = dayInfo.getDay3D();
            if (day3D != null) {
                DayFaceMain mainFace = (DayFaceMain) day3D.getFace(DayFaceMain.class);
                if (mainFace != null) {
                    VertexList vertList = mainFace.getVertexList();
                    if (vertList != null) {
                        float[] data = vertList.getInternalBuffer();
                        FTCAYC_vertexPos[0] = data[0]; FTCAYC_vertexPos[1] = data[1]; FTCAYC_vertexPos[2] = data[2]; FTCAYC_vertexPos[3] = 1.0f;
                        Tools.worldToScreen(render, FTCAYC_vertexPos, FTCAYC_Pos2D);
                        if (FTCAYC_Pos2D[1] <= y) {
                            // The picked day is the previous one, whose face is kept in front2DFace
                            found = true;
                            break;
                        } else {
                            // Remembers the last day still below y; it becomes the picked day when
                            // the loop stops.
                            pickedDayInfo = dayInfo;
                            front2DFace = mainFace;
                        }
                    }
                }
            }
        }

        if ((found == true) && (front2DFace != null)) {
            if (pickedDayEventInfo != null) {
                pickedDayEventInfo[ 0 ] = pickedDayInfo;
            }
            // The next day's front z and screen Y are read here, because the step loop below
            // reuses these arrays.
            float posZ = FTCAYC_vertexPos[2];
            float posY = FTCAYC_Pos2D[1];
            float baseZ = 0.0f; // Used for computing the % of the day: baseZ - z
            // The cursor is set to the picked day before its hour is filled in below.
            curTimeCursor.copyFromDayId(pickedDayInfo.getDayId());
            VertexList vertList = front2DFace.getVertexList();
            float[] data = vertList.getInternalBuffer();
            int nbFloatPerElement = vertList.getNbFloatsPerElement();
            int faceOffset = 0;
            final int nbStep = 10;
            // Walks 10 slices of the face: each slice takes the element at faceOffset as bottom
            // and the element three further on as top, then advances by two elements.
            for (int i = 0; i < nbStep; i++) {
                FTCAYC_vertexPos[0] = data[faceOffset + 0];
                FTCAYC_vertexPos[1] = data[faceOffset + 1];
                FTCAYC_vertexPos[2] = data[faceOffset + 2];
                FTCAYC_vertexPos[3] = 1.0f;
                FTCAYC_vertexTopPos[0] = data[faceOffset + 0 + (nbFloatPerElement * 3)];
                FTCAYC_vertexTopPos[1] = data[faceOffset + 1 + (nbFloatPerElement * 3)];
                FTCAYC_vertexTopPos[2] = data[faceOffset + 2 + (nbFloatPerElement * 3)];
                FTCAYC_vertexTopPos[3] = 1.0f;
                faceOffset += nbFloatPerElement * 2;
                Tools.worldToScreen(render, FTCAYC_vertexPos, FTCAYC_Pos2D);
                Tools.worldToScreen(render, FTCAYC_vertexTopPos, FTCAYC_PosTop2D);
                float posBottomZ = FTCAYC_vertexPos[2];
                if (i == 0) {
                    // baseZ, the z of the face's first bottom vertex, is the 0% point; posZ is the
                    // 100% point.
                    baseZ = posBottomZ;
                }
                if ((y <= FTCAYC_Pos2D[1]) && (y >= FTCAYC_PosTop2D[1])) {
                    float percentY = (FTCAYC_Pos2D[1] - y) / (FTCAYC_Pos2D[1] - FTCAYC_PosTop2D[1]);
                    float posZOfY = (FTCAYC_vertexTopPos[2] * percentY) + (posBottomZ * (1 - percentY));
                    // e.g. baseZ 0, next day's front at -10 and z at y of -4 give 0.4 of the day.
                    float percent = (baseZ - posZOfY) / (baseZ - posZ);
                    curTimeCursor.setHourFromDayPercent(percent);
                    return true;
                }
            }

            // Beyond the last step: interpolate up to the front edge of the next day
            float percentY = (FTCAYC_PosTop2D[1] - y) / (FTCAYC_PosTop2D[1] - posY);
            // Here y lies between the last slice's top and the next day's front; percentY is 0 at
            // that top and 1 at the front.
            float posZOfY = (posZ * percentY) + (FTCAYC_vertexTopPos[2] * (1 - percentY));
            float percent = (baseZ - posZOfY) / (baseZ - posZ);
            curTimeCursor.setHourFromDayPercent(percent);
            return true;
        }
        // Either no day lies at or above y, or the first day already does.
        return false;
    }
}
