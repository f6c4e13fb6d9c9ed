/*
 * Builds a quad on a DayFace that marks a narrow band following a touched screen row. update
 * resets the band to its fixed size, converts the touched row to a face percent and moves the band
 * to start there while keeping it inside 1.0. It then stores the band's midpoint for
 * getMiddleValue and writes the four corners into the vertex buffer. The corner order must stay
 * the same in update, createVertexList and createUVList: right-top, left-top, right-bottom,
 * left-bottom.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeRenderer;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.nio.Buffer;

@SuppressWarnings("unused")
class SlidingFace extends Face3D {

    /**
     * Scratch arrays reused for corner positions and the face-percent conversion, so update
     * allocates none of them per call.
     */
    private final float[] mTopLeftPos3D = new float[4];
    private final float[] mTopRightPos3D = new float[4];
    private final float[] mBottomLeftPos3D = new float[4];
    private final float[] mBottomRightPos3D = new float[4];
    private final float[] mFacePercent = new float[2];
    /**
     * The band bounds in face percent, reset by updateSlideSize at the start of each update.
     */
    private float mSlideStart;
    private float mSlideStop;
    /**
     * The midpoint of the band as last placed by update; it is zero until the first update.
     */
    private float mMiddleValue;


    /**
     * Private so that code outside the class must use the constructor that supplies UV bounds.
     */
    @SuppressWarnings("unused")
    private SlidingFace() {
        // Disabled
    }

    SlidingFace(float u1, float v1, float u2, float v2) {
        this();

        mSlideStart = 0.0f;
        mSlideStop = 1.0f;

        createVertexList();
        createUVList(u1, v1, u2, v2);
    }

    /**
     * Sets the band to 0..0.085 on every call, so its size is 0.085 wherever update moves it.
     */
    private void updateSlideSize(DayFace dayFaceMain, ViewLevelManager viewLevelManager) {
        mSlideStart = 0.0f;
        mSlideStop = 0.085f;
    }

    public float getSlideStop() {
        return mSlideStop;
    }

    public float getMiddleValue() {
        return mMiddleValue;
    }


    void update(ZimeRenderer zimeRenderer, DayFace dayFace, ViewLevelManager viewLevelManager, int touchedPixelY) {

        updateSlideSize(dayFace, viewLevelManager);

        // Starts from the fixed band. If the touch conversion fails, or the touched percent is not
        // past 0, the band stays at 0..0.085.
        float slideStart, slideStop;

        slideStart = mSlideStart;

        slideStop = mSlideStop;

        // Move the slide to the touched place:
        if (dayFace.screenToFacePercent(zimeRenderer, 0, touchedPixelY, mFacePercent)) {

            float pixelPercent = mFacePercent[1];

            // The band keeps its size and starts at the touch: a touch at 0.5 gives 0.5..0.585 and
            // a midpoint of 0.5425.
            if (pixelPercent > slideStart) {
                slideStart = pixelPercent;
                slideStop = mSlideStop - mSlideStart + pixelPercent;

                // Limit slide:
                if (slideStop > 1.0f) {
                    // Clamps the band so it ends at 1.0. A touch at 0.95 would end at 1.035, so
                    // the band becomes 0.915..1.0 instead.
                    float realSlideSize = mSlideStop - mSlideStart;
                    slideStop = 1.0f;
                    slideStart = slideStop - realSlideSize;
                }

            }
        }

        mMiddleValue = (slideStart + slideStop) / 2.0f;

        dayFace.getLeftAndRightPosAtFacePercent(slideStart, mTopRightPos3D, mTopLeftPos3D);
        dayFace.getLeftAndRightPosAtFacePercent(slideStop, mBottomRightPos3D, mBottomLeftPos3D);

        // With slidePercent at 1.0, these interpolations give exactly the right-hand x of each
        // edge. A smaller value would pull the right edge toward the left.
        float slidePercent = 1.0f;

        float slideStartRight = (mTopLeftPos3D[0] + ((mTopRightPos3D[0] - mTopLeftPos3D[0]) * slidePercent));
        float slideStopRight = (mBottomLeftPos3D[0] + ((mBottomRightPos3D[0] - mBottomLeftPos3D[0]) * slidePercent));

        VertexList vertexList = getVertexList();
        float[] buffer = vertexList.getInternalBuffer();

        // Widens the quad by 0.002 in x on each side, beyond the day face's left and right
        // positions.
        float LEFT_X = -0.002f;
        float RIGHT_X = +0.002f;

        int i = 0;

        buffer[i++] = slideStartRight + RIGHT_X;
        buffer[i++] = mTopRightPos3D[1];
        buffer[i++] = mTopRightPos3D[2];

        buffer[i++] = mTopLeftPos3D[0] + LEFT_X;
        buffer[i++] = mTopLeftPos3D[1];
        buffer[i++] = mTopLeftPos3D[2];

        buffer[i++] = slideStopRight + RIGHT_X;
        buffer[i++] = mBottomRightPos3D[1];
        buffer[i++] = mBottomRightPos3D[2];

        buffer[i++] = mBottomLeftPos3D[0] + LEFT_X;
        buffer[i++] = mBottomLeftPos3D[1];
        buffer[i++] = mBottomLeftPos3D[2];

        ((Buffer) vertexList.getFloatBuffer().put(buffer)).position(0);
    }

    /**
     * Four zero vertices act as placeholders, and update overwrites all twelve floats.
     */
    private void createVertexList() {

        VertexList vertexList = new VertexList();

        vertexList.init(4);

        // Right-Top
        vertexList.add(0.0f, 0.0f, 0.0f);

        // Left-Top
        vertexList.add(0.0f, 0.0f, 0.0f);

        // Right-Bottom
        vertexList.add(0.0f, 0.0f, 0.0f);

        // Left-Bottom
        vertexList.add(0.0f, 0.0f, 0.0f);

        vertexList.finalizeBuffer();
        setVertexList(vertexList);
    }

    /**
     * u1..u2 spans left to right, v2 is used for the top corners and v1 for the bottom ones, in
     * the same corner order as the vertices.
     */
    private void createUVList(float u1, float v1, float u2, float v2) {

        UVList uvList = new UVList();

        uvList.init(4);

        // Right-Top
        uvList.add(u2, v2);

        // Left-Top
        uvList.add(u1, v2);

        // Right-Bottom
        uvList.add(u2, v1);

        // Left-Bottom
        uvList.add(u1, v1);

        uvList.finalizeBuffer();
        setUVList(uvList);
    }

}
