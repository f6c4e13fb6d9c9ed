/*
 * Draws two semi-transparent strips on a day, in the DAY view level only, to mark events that lie
 * outside the visible part of the day. Events after the display stop go on the top quad with an up
 * arrow, and events before the display start go on the bottom quad with a down arrow.
 * updateWithDayInfos works out the visible range from the DayFaceMain and fetches both event
 * lists. It redraws the bitmaps into new textures only when a list differs from the cached one,
 * then moves both quads with updateFace. The corner order written there must match the UV order
 * set up by createUVList.
 */
package com.ixvoria.goodjob.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Recycler;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.display.textures.TextureLoader;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.nio.Buffer;
import java.util.ArrayList;

public class MaskedEvents extends Object3D {

    /**
     * Base texture size in pixels. Both the width and the height go through
     * DisplayHelper.independantWidth before use.
     */
    private final static int TWIDTH = 256;
    private final static int THEIGHT = 32;

    /**
     * The top strip holds events after the visible range and the bottom strip holds events before
     * it. Both are created once in the constructor and reused, and only their textures and
     * vertices change.
     */
    private Face3D mTopFace;
    private Face3D mBottomFace;
    /**
     * The last lists drawn into the textures, used to decide whether a rebuild is needed. Null
     * means no events on that side, and compareEventsForDay treats two nulls as equal.
     */
    private ArrayList<EventForDay> mNextEventsforDay = null;
    private ArrayList<EventForDay> mPreviousEventsforDay = null;

    private int getTextureWidth() {
        return DisplayHelper.independantWidth(TWIDTH);
    }

    private int getTextureHeight() {
        return DisplayHelper.independantWidth(THEIGHT);
    }

    public MaskedEvents() {
        createFaces();
    }

    public void updateWithDayInfos(TextureLoader textureLoader, ViewLevelManager viewLevelManager,
                                   DayInfos dayInfos, float middleStart, float middleStop) {

        Day3D day3d = dayInfos.getDay3D();

        // Any level other than DAY hides the whole object and returns before touching the caches,
        // textures or vertices.
        if (dayInfos.getLevelName() != ViewLevelManager.LevelName.DAY) {
            setVisible(false);
            return;
        } else {
            setVisible(true);
        }

        DayFaceMain dayFaceMain = (DayFaceMain) day3d.getFace(DayFaceMain.class);
        // The range is narrowed inward from the face's display bounds. With a display start of
        // 0.30 and stop of 0.70, start becomes 0.30 + 0.0208 + 0.0417 ≈ 0.3625 and stop becomes
        // 0.70 − 0.0208 ≈ 0.6792. So the start side gets both offsets and the stop side gets only
        // the border.
        final float margin = 0.041666668f;
        final float BORDER_PERCENT = 0.020833334f;
        final float start = dayFaceMain.getDisplayStart() + BORDER_PERCENT + margin;
        final float stop = dayFaceMain.getDisplayStop() - BORDER_PERCENT;

        DayEvents dayEvents = dayInfos.getDayEvents();
        // With no DayEvents the object stays visible, but neither the textures nor the vertex
        // positions are updated on this call.
        if (dayEvents == null) {
            return;
        }

        ArrayList<EventForDay> events1 = dayEvents.getNextEventsAfter(stop);
        ArrayList<EventForDay> events2 = dayEvents.getPreviousEventsBefore(start);

        // Both sides are compared, and a change on either side redraws both bitmaps.
        boolean equal1 = compareEventsForDay(events1, mNextEventsforDay);
        boolean equal2 = compareEventsForDay(events2, mPreviousEventsforDay);

        if (!equal1 || !equal2) {
            // The caches are set before rebuilding because rebuildTexture and drawEvents read
            // these fields rather than taking the lists as arguments.
            mNextEventsforDay = events1;
            mPreviousEventsforDay = events2;

            if ((mNextEventsforDay != null) || (mPreviousEventsforDay != null)) {
                rebuildTexture(textureLoader, viewLevelManager);
            }

        }

        // The quads are repositioned on every DAY-level call, even when no texture was rebuilt,
        // because middleStart and middleStop can change independently of the events. The top strip
        // runs from middleStart to 1.0, and the bottom strip is a fixed 0.05 band ending at
        // middleStop.
        updateFace(day3d, mTopFace, 1.0f, middleStart);
        updateFace(day3d, mBottomFace, middleStop, middleStop - 0.05f);
    }


    /**
     * Order-sensitive equality: two nulls are equal and one null is not. Otherwise the lists must
     * have the same size, and each pair at the same index must have exactly equal start and stop
     * percents and EventInfo values equal by equals. For example, an event at 0.1–0.2 against the
     * same event at 0.1–0.25 differs at the stop percent and returns false.
     */
    private boolean compareEventsForDay(ArrayList<EventForDay> e1, ArrayList<EventForDay> e2) {
        if ((e1 == null) && (e2 != null)) {
            return false;
        }

        if ((e1 != null) && (e2 == null)) {
            return false;
        }

        if ((e1 == null) && (e2 == null)) {
            return true;
        }


        if (e1.size() != e2.size()) {
            return false;
        }

        for (int i = 0; i < e1.size(); ++i) {
            EventForDay evt1 = e1.get(i);
            EventForDay evt2 = e2.get(i);

            if (evt1.getStartPercent() != evt2.getStartPercent()) {
                return false;
            }

            if (evt1.getStopPercent() != evt2.getStopPercent()) {
                return false;
            }

            if (!evt1.getEventInfo().equals(evt2.getEventInfo())) {
                return false;
            }

        }

        return true;
    }

    private void rebuildTexture(TextureLoader textureLoader, ViewLevelManager viewLevelManager) {

        // The old textures are released before new ones replace them. Each new bitmap comes from
        // Recycler at the size given by getTextureWidth and getTextureHeight.
        Texture oldTextureTop = mTopFace.getTexture();
        Texture oldTextureBottom = mBottomFace.getTexture();

        if (oldTextureTop != null) {
            oldTextureTop.release();
        }

        if (oldTextureBottom != null) {
            oldTextureBottom.release();
        }

        // Top
        Bitmap bitmapTop = Recycler.getBitmap(getTextureWidth(), getTextureHeight());
        // The top bitmap gets the events after the range with an up arrow, and the bottom one
        // below gets the events before it with a down arrow.
        drawEvents(textureLoader, viewLevelManager, mNextEventsforDay, bitmapTop, true);

        Texture nextTextureTop = new Texture(bitmapTop);
        mTopFace.setTexture(nextTextureTop);


        // bottom
        Bitmap bitmapBottpom = Recycler.getBitmap(getTextureWidth(), getTextureHeight());
        drawEvents(textureLoader, viewLevelManager, mPreviousEventsforDay, bitmapBottpom, false);

        Texture nextTextureBottom = new Texture(bitmapBottpom);
        mBottomFace.setTexture(nextTextureBottom);
    }


    private void drawEvents(TextureLoader textureLoader, ViewLevelManager viewLevelManager, ArrayList<EventForDay> dayEvents, Bitmap bitmap, boolean isTop) {
        Canvas canvas = new Canvas(bitmap);

        // CLEAR mode sets every pixel to fully transparent, so areas with no event stay
        // see-through and nothing drawn earlier into this bitmap remains.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // No events on this side: keep the texture cleared
        if (dayEvents == null) {
            return;
        }

        final int textureWidth = bitmap.getWidth();
        final int textureHeight = bitmap.getHeight();

        for (EventForDay eventForDay : dayEvents) {

            // The horizontal span comes from the event's left and right day percents scaled to the
            // bitmap width, and each event fills the full bitmap height.
            float eventStartDayPercent = eventForDay.getLeftDayPercent(false, viewLevelManager);
            float eventStopDayPercent = eventForDay.getRightDayPercent(false, viewLevelManager);
            Paint paint;
            int eventColor;

            // All-day events take their color from the all-day background paint. Other events use
            // their own EventInfo color on the texture paint.
            if (eventForDay.getEventInfo().isAllDay()) {
                paint = DisplayHelper.getPaintAllDayBackground();
                eventColor = paint.getColor();
            } else {
                paint = DisplayHelper.getPaint_Texture();
                eventColor = eventForDay.getEventInfo().getColor(true);
            }

            // Keeps the RGB and replaces the alpha, so 0xFF3366CC becomes 0xDD3366CC and every
            // strip is drawn at the same opacity whatever alpha the source color had.
            eventColor = (eventColor & 0xFFFFFF) | 0xDD000000; // set alpha to 0xDD
            paint.setColor(eventColor);

            // For a 256-pixel-wide bitmap, percents of 0.25 and 0.5 give a left edge of 64 and a
            // right edge of 128.
            Rect rect = new Rect(Math.round(eventStartDayPercent * textureWidth), 0,
                    Math.round(eventStopDayPercent * textureWidth), textureHeight);

            canvas.drawRect(rect, paint);

            // Draw up or down arrow
            Bitmap arrowBitmap = textureLoader.getBitmap(isTop ? TextureLoader.BitmapItem.UpArrow : TextureLoader.BitmapItem.DownArrow);
            // The arrow is a twentieth of the bitmap width, by integer division, and is centred in
            // the event's rect. With width 256 it is 12 pixels wide, so for the 64..128 rect its
            // left moves to 64 + (64 − 12) / 2 = 90 and its right to 102, at full height.
            int width = (int) (textureWidth / 20);
            rect.left += ((rect.width() - width) / 2);
            rect.right = rect.left + width;
            canvas.drawBitmap(arrowBitmap, null, rect, null);
        }


    }

    /**
     * Computes two points on the day: one at offset 0.0 with the right argument and one at offset
     * 1.0 with the left argument. Those two points become corners 1 and 2. Corners 0 and 3 mix
     * them, taking x from one point and y and z from the other. The updated array is then copied
     * into the float buffer and the position is reset to 0 so rendering reads from the start.
     */
    private void updateFace(Day3D day3d, Face3D face, float left, float right) {
        float[] rightPos3D = new float[4];
        float[] leftPos3D = new float[4];

        day3d.get3DPosForOffset(0.0f, right, leftPos3D, true, false);
        day3d.get3DPosForOffset(1.0f, left, rightPos3D, true, false);

        VertexList vertexList = face.getVertexList();
        float[] buffer = vertexList.getInternalBuffer();

        buffer[0] = rightPos3D[0];
        buffer[1] = leftPos3D[1];
        buffer[2] = leftPos3D[2];

        buffer[3] = leftPos3D[0];
        buffer[4] = leftPos3D[1];
        buffer[5] = leftPos3D[2];

        buffer[6] = rightPos3D[0];
        buffer[7] = rightPos3D[1];
        buffer[8] = rightPos3D[2];

        buffer[9] = leftPos3D[0];
        buffer[10] = rightPos3D[1];
        buffer[11] = rightPos3D[2];

        ((Buffer) vertexList.getFloatBuffer().put(buffer)).position(0);
    }

    /**
     * Both faces belong to the object from construction on, and visibility is switched on the
     * whole object rather than per face.
     */
    private void createFaces() {
        mTopFace = createFace();
        mBottomFace = createFace();

        addFace(mTopFace);
        addFace(mBottomFace);
    }

    private Face3D createFace() {
        Face3D face3D = new Face3D();

        face3D.setVertexList(createVertexList());
        face3D.setUVList(createUVList());

        return face3D;
    }

    /**
     * The UVs per corner are (1,1), (0,1), (1,0), (0,0). Paired with vertices whose initial y
     * values are 0, 0, 1, 1, v runs opposite to y.
     */
    private UVList createUVList() {
        UVList uvList = new UVList();

        final float ratioH = 1.0f;
        final float ratioL = 0.0f;

        uvList.init(4);

        // Right-Top
        uvList.add(ratioH, ratioH);

        // Left-Top
        uvList.add(ratioL, ratioH);

        // Right-Bottom
        uvList.add(ratioH, ratioL);

        // Left-Bottom
        uvList.add(ratioL, ratioL);

        uvList.finalizeBuffer();

        return uvList;
    }


    /**
     * Starts as a unit square at z 0 with x and y in 0..1. updateFace overwrites all twelve floats
     * when the face is placed on the day.
     */
    private VertexList createVertexList() {
        VertexList vertexList = new VertexList();
        vertexList.init(4);

        final float ratioH = 1.0f;
        final float ratioL = 0.0f;

        float x = 0.0f;
        float z = 0.0f;
        float y = 0.0f;

        // Right-Bottom
        vertexList.add(ratioH + x, y, z);

        // Left-Bottom
        vertexList.add(ratioL + x, y, z);

        // Right Top
        vertexList.add(ratioH + x, ratioH + y, z);

        // Left-Top
        vertexList.add(ratioL + x, ratioH + y, z);

        vertexList.finalizeBuffer();

        return vertexList;
    }

}
