/*
 * Base for the flat quads that make up a day in the 3D calendar, sized from a ViewLevelManager's
 * main width and height. Subclasses supply vertex, UV and color lists through createLists, and the
 * query methods read positions straight from the vertex buffer, treating it as a column of layers
 * of two vertices each. getLeftAndRightPosAtFacePercent interpolates between layers, and
 * screenToFacePercent goes the other way, projecting layers to screen space to turn a picked point
 * into face percentages.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeRenderer;

import fr.arnaudguyon.smartgl.opengl.ColorList;
import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Tools;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

abstract public class DayFace extends Face3D {

    protected final static float DAYHEIGHT = 1;
    private float mObjectMainWidth;
    private float mObjectHeight;

    /**
     * Asserts through Debug; subclasses use the ViewLevelManager constructor instead so the sizes
     * are set.
     */
    protected DayFace() {
        Debug.assertMessage("Dont use DayFace constructor");
    }

    DayFace(ViewLevelManager viewLevelManager) {
        mObjectMainWidth = viewLevelManager.getObjectMainWidth();
        mObjectHeight = viewLevelManager.getObjectHeight();
    }

    public float getMainWidth() {
        return mObjectMainWidth;
    }

    public float getDayWidth() {
        return mObjectMainWidth;
    }

    /**
     * Centres the face on x = 0: a main width of 2 gives a span from -1 to 1.
     */
    public float getBorderStart() {
        return -mObjectMainWidth / 2.0f;
    }

    public float getBorderHeight() {
        return mObjectHeight;
    }

    public float getMainStart() {
        return getBorderStart();
    }

    /**
     * Must run after the sizes are stored, as DayFaceBorder does by calling it after super, since
     * the create methods read them.
     */
    protected final void createLists() {
        setVertexList(createVertexList());
        setUVList(createUVList());
        setColorList(createColorList());
    }

    abstract VertexList createVertexList();

    abstract UVList createUVList();

    abstract ColorList createColorList();

    /**
     * Reads the last vertex; the fourth component is set to 1 so the result is a homogeneous point
     * ready for projection.
     */
    public void getTopLeftPos(float[] pResult) {
        VertexList vertexList = getVertexList();
        float[] VertexBuffer = vertexList.getInternalBuffer();
        int nbVertexEntries = vertexList.getNbFloatsPerElement();
        int nbVertexes = vertexList.getNbElements();
        int offset = nbVertexEntries * (nbVertexes - 1);
        pResult[0] = VertexBuffer[offset + 0];
        pResult[1] = VertexBuffer[offset + 1];
        pResult[2] = VertexBuffer[offset + 2];
        pResult[3] = 1;
    }

    /**
     * Reads the second-to-last vertex of the buffer.
     */
    public void getTopRightPos(float[] pResult) {
        VertexList vertexList = getVertexList();
        float[] VertexBuffer = vertexList.getInternalBuffer();
        int nbVertexEntries = vertexList.getNbFloatsPerElement();
        int nbVertexes = vertexList.getNbElements();
        int offset = nbVertexEntries * (nbVertexes - 2);
        pResult[0] = VertexBuffer[offset + 0];
        pResult[1] = VertexBuffer[offset + 1];
        pResult[2] = VertexBuffer[offset + 2];
        pResult[3] = 1;
    }

    /**
     * Reads the first vertex; getBottomLeftPos reads the second.
     */
    public void getBottomRightPos(float[] pResult) {
        VertexList vertexList = getVertexList();
        float[] VertexBuffer = vertexList.getInternalBuffer();
        pResult[0] = VertexBuffer[0];
        pResult[1] = VertexBuffer[1];
        pResult[2] = VertexBuffer[2];
        pResult[3] = 1;
    }

    public void getBottomLeftPos(float[] pResult) {
        VertexList vertexList = getVertexList();
        int nbVertexEntries = vertexList.getNbFloatsPerElement();
        float[] VertexBuffer = vertexList.getInternalBuffer();
        pResult[0] = VertexBuffer[nbVertexEntries + 0];
        pResult[1] = VertexBuffer[nbVertexEntries + 1];
        pResult[2] = VertexBuffer[nbVertexEntries + 2];
        pResult[3] = 1;
    }

    /**
     * Layer 0 is the first pair of vertices; the first vertex of each pair goes to pLeftResult and
     * the second to pRightResult. With facePercent at 1 or more the lower layer is pinned to the
     * one before last so the higher index stays in range. Example: 11 layers and facePercent 0.25
     * give position 2.5, so both outputs are half layer 2 and half layer 3.
     */
    void getLeftAndRightPosAtFacePercent(float facePercent, float[] pLeftResult, float[] pRightResult) {
        VertexList vertexList = getVertexList();
        float[] vertexBuffer = vertexList.getInternalBuffer();
        int nbVertexEntries = vertexList.getNbFloatsPerElement();
        int nbEntriesPerLayer = nbVertexEntries * 2;
        int nbVertexLayer = vertexList.getNbElements() / 2;

        float positionInFace = facePercent * (nbVertexLayer - 1);
        int nbVertexLower;
        if (facePercent >= 1) {
            nbVertexLower = nbVertexLayer - 2;
        } else {
            nbVertexLower = (int) positionInFace;
        }
        int nbVertexHigher = nbVertexLower + 1;
        // Weight of the lower-index layer; it falls from 1 to 0 as the position moves toward the
        // higher layer.
        float percentTopSide = nbVertexHigher - positionInFace;
        float percentLowSide = 1.0f - percentTopSide;
        int offsetTopLayer = nbVertexLower * nbEntriesPerLayer;
        int offsetBottomLayer = nbVertexHigher * nbEntriesPerLayer;
        pLeftResult[0] = vertexBuffer[offsetTopLayer + 0] * percentTopSide + vertexBuffer[offsetBottomLayer + 0] * percentLowSide;
        pLeftResult[1] = vertexBuffer[offsetTopLayer + 1] * percentTopSide + vertexBuffer[offsetBottomLayer + 1] * percentLowSide;
        pLeftResult[2] = vertexBuffer[offsetTopLayer + 2] * percentTopSide + vertexBuffer[offsetBottomLayer + 2] * percentLowSide;
        pLeftResult[3] = 1;
        offsetTopLayer += nbVertexEntries;
        offsetBottomLayer += nbVertexEntries;
        pRightResult[0] = vertexBuffer[offsetTopLayer + 0] * percentTopSide + vertexBuffer[offsetBottomLayer + 0] * percentLowSide;
        pRightResult[1] = vertexBuffer[offsetTopLayer + 1] * percentTopSide + vertexBuffer[offsetBottomLayer + 1] * percentLowSide;
        pRightResult[2] = vertexBuffer[offsetTopLayer + 2] * percentTopSide + vertexBuffer[offsetBottomLayer + 2] * percentLowSide;
        pRightResult[3] = 1;
    }

    boolean screenToFacePercent(ZimeRenderer renderer, float pickX, float pickY, float[] sPercentResult) {
        int vertexLayerToCheck = 0;
        VertexList vertexList = getVertexList();
        float[] vertexBuffer = vertexList.getInternalBuffer();
        int nbFloatsPerVertex = vertexList.getNbFloatsPerElement();
        boolean isInFace = false;

        float[] topLeftPoint = new float[4];
        float[] screenTopLeft = new float[3];
        float[] bottomLeftPoint = new float[4];
        float[] screenBottomLeft = new float[3];

        // Checks ten bands; band k spans vertex 2k and vertex 2k+3, so the buffer needs at least
        // 22 vertices.
        for (vertexLayerToCheck = 0; vertexLayerToCheck < 10; vertexLayerToCheck++) {
            int offset = vertexLayerToCheck * nbFloatsPerVertex * 2;
            topLeftPoint[0] = vertexBuffer[offset + 0];
            topLeftPoint[1] = vertexBuffer[offset + 1];
            topLeftPoint[2] = vertexBuffer[offset + 2];
            topLeftPoint[3] = 1;
            offset += nbFloatsPerVertex * 3;
            bottomLeftPoint[0] = vertexBuffer[offset + 0];
            bottomLeftPoint[1] = vertexBuffer[offset + 1];
            bottomLeftPoint[2] = vertexBuffer[offset + 2];
            bottomLeftPoint[3] = 1;

            Tools.worldToScreen(renderer, topLeftPoint, screenTopLeft);
            Tools.worldToScreen(renderer, bottomLeftPoint, screenBottomLeft);
            // Matches when the projected y of vertex 2k is at or above pickY and that of vertex
            // 2k+3 at or below it; the first matching band wins.
            if ((pickY <= screenTopLeft[1]) && (pickY >= screenBottomLeft[1])) {
                float facePercentY = (screenTopLeft[1] - pickY) / (screenTopLeft[1] - screenBottomLeft[1]);
                float facePercentX = (pickX - screenBottomLeft[0]) / (screenTopLeft[0] - screenBottomLeft[0]);
                // Example: band 3 with a local fraction of 0.4 gives (0.4 + 3) / 10 = 0.34 over
                // the whole face. The x fraction is measured between the two projected x values of
                // this band only.
                facePercentY += vertexLayerToCheck;
                facePercentY /= 10;
                isInFace = true;
                sPercentResult[0] = facePercentX;
                sPercentResult[1] = facePercentY;
                break;
            }
        }
        // With no band matched, both outputs are zeroed and false is returned.
        if (!isInFace) {
            sPercentResult[0] = 0;
            sPercentResult[1] = 0;
        }
        return isInFace;
    }

    /**
     * No-op defaults for subclasses to override.
     */
    public void reuse() {
    }

    public void update(Zime3DFragment timeFragment, DayInfos dayInfos, float slidePercent) {
    }
}
