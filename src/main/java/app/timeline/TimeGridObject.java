/*
 * Assembles a textured 3D strip for the time grid and answers point queries on it. buildFaces
 * adds, once, a ten-segment TimeRangeCurve strip, a white SimpleCurve quad and a type-1
 * TimeGridFaces as topBar. interpolate then samples the strip's vertex buffer, which
 * TimeGridFaces.updateVertices relies on. As a Recyclable it is reset by onReuse and stripped by
 * onRecycle, while releaseResources and destroy free render objects, the texture and the bars.
 */
package app.timeline;

import app.recycle.Recyclable;

import app.completion.Interpolation;
import app.geometry.ViewConfig;
import app.pool.ObjectPool;
import app.timeline2.RenderTarget;

import fr.arnaudguyon.smartgl.opengl.ColorList;
import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.util.Vector;

public final class TimeGridObject extends Object3D implements Recyclable {

    /**
     * Elements are cast to RenderTarget on release, so only RenderTargets may be added.
     */
    public Vector renderObjects;
    public Texture texture;
    public float scale;
    public TimeGridFaces topBar;
    public TimeGridFaces bottomBar;
    public boolean enabled;

    /**
     * Recyclable render objects go back to the pool and the others are released with releaseResources(). The list
     * is emptied but kept. A second call finds an empty list and a null texture and does nothing
     * more.
     */
    public final void releaseRenderObjects() {
        if (renderObjects != null) {
            for (int i = 0; i < renderObjects.size(); ++i) {
                RenderTarget obj = (RenderTarget) renderObjects.get(i);
                if (obj instanceof Recyclable) {
                    ObjectPool.recycle(obj);
                } else {
                    obj.releaseResources();
                }
            }
            renderObjects.clear();
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public final void buildFaces(ViewConfig config) {
        final float width = 1.0f;
        final float height = 1.0f;
        this.scale = 0.9f;

        // Faces are built only while the object has none, so repeated calls keep the existing
        // geometry; the scale above is still reset on every call.
        if (getFaces().size() == 0) {
            TimeRangeCurve face = new TimeRangeCurve(config);
            face.rangeStart = 0.0f;
            face.rangeEnd = 1.0f;

            float halfWidth = -face.scaleX / 2.0f;
            float rightEdge = halfWidth + face.scaleX;
            float step = 1.0f / 10;

            VertexList vertices = new VertexList();
            // 22 vertices: a right/left pair at z=0, then ten more pairs stepping z down by 0.1 to
            // about -1.0, all at y=0. Each pair is one row with the right vertex first, an order
            // interpolate depends on.
            vertices.init(22);
            vertices.add(rightEdge, 0.0f, 0.0f);
            vertices.add(halfWidth, 0.0f, 0.0f);
            float yStep = 0.0f;
            for (int s = 0; s < 10; s++) {
                yStep -= 0.1f;
                vertices.add(rightEdge, 0.0f, yStep);
                vertices.add(halfWidth, 0.0f, yStep);
            }
            vertices.finalizeBuffer();
            face.setVertexList(vertices);

            // With rangeStart 0 and rangeEnd 1, v runs from 1 down to 0 in ten steps of 0.1, one
            // step per row.
            float topV = (face.rangeEnd - face.rangeStart) / 10.0f;
            float baseV = 1.0f - face.rangeStart;
            UVList uvs = new UVList();
            uvs.init(22);
            uvs.add(1.0f, baseV);
            uvs.add(0.0f, baseV);
            for (int s = 0; s < 10; ++s) {
                baseV -= topV;
                uvs.add(1.0f, baseV);
                uvs.add(0.0f, baseV);
            }
            uvs.finalizeBuffer();
            face.setUVList(uvs);

            ColorList colors = new ColorList();
            colors.init(22);
            float normZ = 0.0f;
            // Eleven rows, one per vertex pair: the second component rises from 0 by 0.1 per row,
            // and the third is 1 on the right vertex and 0 on the left.
            for (int s = 0; s < 11; s++) {
                colors.add(0.0f, normZ, 1.0f);
                colors.add(0.0f, normZ, 0.0f);
                normZ += step;
            }
            colors.finalizeBuffer();
            face.setColorList(colors);
            addFace(face);

            SimpleCurve arrow = new SimpleCurve(config);
            float aLeft = -arrow.scaleX / 2.0f;
            float aRight = aLeft + arrow.scaleX;
            // The second face is a quad spanning aLeft to aRight in x and -scaleY up to 0 in y,
            // flat at z=0, with white vertex colors.
            float aBottom = -arrow.scaleY;

            VertexList aVerts = new VertexList();
            aVerts.init(4);
            aVerts.add(aRight, aBottom, 0.0f);
            aVerts.add(aLeft, aBottom, 0.0f);
            aVerts.add(aRight, 0.0f, 0.0f);
            aVerts.add(aLeft, 0.0f, 0.0f);
            aVerts.finalizeBuffer();
            arrow.setVertexList(aVerts);

            UVList aUvs = new UVList();
            aUvs.init(4);
            aUvs.add(width, height);
            aUvs.add(0.0f, height);
            aUvs.add(width, 0.0f);
            aUvs.add(0.0f, 0.0f);
            aUvs.finalizeBuffer();
            arrow.setUVList(aUvs);

            ColorList aColors = new ColorList();
            aColors.init(4);
            aColors.add(1.0f, 1.0f, 1.0f);
            aColors.add(1.0f, 1.0f, 1.0f);
            aColors.add(1.0f, 1.0f, 1.0f);
            aColors.add(1.0f, 1.0f, 1.0f);
            aColors.finalizeBuffer();
            arrow.setColorList(aColors);
            addFace(arrow);
        }

        // bottomBar is never created here; only topBar is.
        if (topBar == null) topBar = new TimeGridFaces(1);
    }

    /**
     * Writes into xyzw the point of the event face at x (0 to 1 across) and y (0 to 1 along its
     * ten segments); y outside 0..1 is extended from the end segments. If relativeX2, y is first
     * mapped into the face's rangeStart..rangeEnd; if border, y is clamped to 0..1. Without an
     * event face the point is the origin.
     */
    public final void interpolate(float x, float y, float xyzw[], boolean border, boolean relativeX2) {
        // Maps y from the first TimeRangeCurve's range onto 0..1; for example, range 0.2..0.6 with
        // y 0.4 gives 0.5. If the two bounds are equal, the division yields an infinite or NaN y.
        if (relativeX2) {
            int s = this.getFaces().size();
            for (int i = 0; i < s; i++) {
                Face3D face = this.getFaces().get(i);
                // Uses an exact class match, so subclasses of TimeRangeCurve are ignored here and
                // below.
                if (face.getClass() == TimeRangeCurve.class) {
                    TimeRangeCurve curve = (TimeRangeCurve) face;
                    float rangeDiff = curve.rangeEnd - curve.rangeStart;
                    y = (y - curve.rangeStart) / rangeDiff;
                    break;
                }
            }
        }

        if (border) {
            if (y < 0.0f) y = 0.0f;
            else if (y > 1.0f) y = 1.0f;
        }

        int s = this.getFaces().size();
        for (int i = 0; i < s; i++) {
            Face3D face = getFaces().get(i);
            if (face.getClass() == TimeRangeCurve.class)  {
                float[] vertices = face.getVertexList().getInternalBuffer();
                int size = face.getVertexList().getNbFloatsPerElement();

                float rightX = vertices[0];
                // The x positions of the first row's right and left vertices, used to remap x
                // across the strip.
                float leftX = vertices[size];
                x = Interpolation.lerp(1.0f, x, leftX, rightX * x);

                // Before the strip, y and z are extended along the first segment, from vertex 0 to
                // vertex 2 (both right-hand), using y/0.1 as the step fraction.
                if (y < 0.0f) {
                    float rMinus = vertices[1];
                    float rPlus = vertices[size*2 + 1];
                    float zMinus = vertices[2];
                    float zPlus = vertices[size*2 + 2];
                    xyzw[0] = x;
                    xyzw[1] = Interpolation.lerp(rPlus, rMinus, y / 0.1f, rMinus);
                    xyzw[2] = Interpolation.lerp(zPlus, zMinus, y / 0.1f, zMinus);
                    xyzw[3] = 1.0f;
                } else if (y > 1.0f) {
                    // Past the end, the last vertex and the one two elements before it (both
                    // left-hand) give the final segment to extend.
                    int indexPlus = (face.getVertexList().getNbElements() - 1) * size;
                    int indexMinus = indexPlus - 2 * size;
                    float rMinus = vertices[indexPlus + 1];
                    float rPlus = vertices[indexMinus + 1];
                    float zMinus = vertices[indexPlus + 2];
                    float zPlus = vertices[indexMinus + 2];
                    xyzw[0] = x;
                    xyzw[1] = Interpolation.lerp(rPlus, rMinus, (1.0f - y) / 0.1f, rMinus);
                    xyzw[2] = Interpolation.lerp(zPlus, zMinus, (1.0f - y) / 0.1f, zMinus);
                    xyzw[3] = 1.0f;
                } else {
                    // Inside 0..1: for example, y=0.35 gives row 3 with fraction 0.5, so the
                    // result averages the left vertices of rows 3 and 4 (elements 7 and 9).
                    float ytotal = y * 10.0f;
                    int index = (int) ytotal;
                    int indexTop = size + index * 2 * size;
                    // Only y of exactly 1.0 lands here; row 10 has no row below it, so the last
                    // left vertex is returned as is.
                    if (y >= 1.0f) {
                        xyzw[0] = x;
                        xyzw[1] = vertices[indexTop + 1];
                        xyzw[2] = vertices[indexTop + 2];
                        xyzw[3] = 1.0f;
                    } else {
                        int indexBottom = indexTop + 2 * size;
                        float quot = ytotal - index;
                        xyzw[0] = x;
                        xyzw[1] = quot * vertices[indexBottom + 1] + (1.0f - quot) * vertices[indexTop + 1];
                        xyzw[2] = quot * vertices[indexBottom + 2] + (1.0f - quot) * vertices[indexTop + 2];
                        xyzw[3] = 1.0f;
                    }
                }
                return;
            }
        }

        // Reached only when no TimeRangeCurve face exists.
        xyzw[0] = 0.0f;
        xyzw[1] = 0.0f;
        xyzw[2] = 0.0f;
        xyzw[3] = 1.0f;
    }

    @Override
    public final void onReuse() {
        // Casts every face to ParametricCurve, so every face added must be one.
        for (int i = 0; i < getFaces().size(); i++) {
            ((ParametricCurve) getFaces().get(i)).onStart();
        }
        setScale(1.0f, 1.0f, 1.0f);
        setPos(0.0f, 0.0f, 0.0f);
        setVisible(true);
    }

    @Override
    public final void destroy() {
        // Unlike onRecycle, this does not call releaseTextures; bottomBar is freed after the base
        // release.
        releaseResources();
        if (bottomBar != null) { bottomBar.releaseResources(); bottomBar = null; }
    }

    @Override
    public final void onRecycle() {
        // Frees the render objects, texture and topBar as releaseResources does, plus the textures
        // and bottomBar, but never calls the base releaseResources.
        releaseRenderObjects();
        if (topBar != null) { topBar.releaseResources(); topBar = null; }
        releaseTextures();
        if (bottomBar != null) { bottomBar.releaseResources(); bottomBar = null; }
    }

    @Override
    public final void releaseResources() {
        // Render objects and topBar are released before the base class frees its own resources.
        releaseRenderObjects();
        if (topBar != null) { topBar.releaseResources(); topBar = null; }
        super.releaseResources();
    }

    /**
     * Returns the first face whose class is exactly faceClass, or null if none matches.
     */
    public final ParametricCurve findFace(Class faceClass) {
        Vector faces = this.getFaces();
        int s = faces.size();
        for (int i = 0; i < s; i++) {
            Face3D face = (Face3D) faces.get(i);
            if (face.getClass() == faceClass) {
                return (ParametricCurve) face;
            }
        }
        return null;
    }
}
