package app.timeline;

import recycle.Recyclable;

import app.completion.Interpolation;
import app.geometry.ViewConfig;
import app.pool.LogTag;
import app.pool.ObjectPool;
import app.pool.ThreadUtil;
import app.timeline2.RenderTarget;

import fr.arnaudguyon.smartgl.opengl.ColorList;
import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.util.Vector;

/**
 * The event face is a strip of eleven rows of two vertices, and interpolate reads positions off
 * that strip.
 */
public final class TimeGridObject extends Object3D implements Recyclable {

    public Vector renderObjects;
    public Texture texture;
    public float scale;
    public TimeGridFaces topBar;
    public TimeGridFaces bottomBar;
    public boolean enabled;

    /**
     * Recyclable render objects go back to the pool and the others are released with g(). The list
     * is emptied but kept. A second call finds an empty list and a null texture and does nothing
     * more.
     */
    public final void releaseRenderObjects() {
        if (renderObjects != null) {
            for (int i = 0; i < renderObjects.size(); ++i) {
                RenderTarget obj = (RenderTarget) renderObjects.get(i);
                if (obj instanceof Recyclable) {
                    ObjectPool.recycle((Recyclable) obj);
                } else {
                    obj.g();
                }
            }
            renderObjects.clear();
        }
        if (texture != null) {
            texture.a();
            texture = null;
        }
    }

    public final void buildFaces(ViewConfig config) {
        final float width = 1.0f;
        final float height = 1.0f;
        this.scale = 0.9f;

        // Faces are built only once. A non-empty face list skips all of this except creating the
        // top bar.
        if (c_2.size() == 0) {
            EventFace face = new EventFace(config);
            face.rangeStart = 0.0f;
            face.rangeEnd = 1.0f;
            face.offset = 0.0f;
            face.computeBounds();

            float halfWidth = -face.width / 2.0f;
            float rightEdge = halfWidth + face.width;
            float step = 1.0f / 10;

            VertexList vertices = new VertexList();
            // 22 vertices: a right/left pair for each of 11 rows, with z going from 0 down to
            // about -1.0 in steps of 0.1.
            vertices.f(22);
            vertices.b(rightEdge, 0.0f, 0.0f);
            vertices.b(halfWidth, 0.0f, 0.0f);
            float yStep = 0.0f;
            for (int s = 0; s < 10; s++) {
                yStep -= 0.1f;
                vertices.b(rightEdge, 0.0f, yStep);
                vertices.b(halfWidth, 0.0f, yStep);
            }
            vertices.d();
            face.b = vertices;

            // Each of the ten segments covers a tenth of top minus bottom in v, starting at 1 -
            // bottom. For example, bottom 0.2 and top 0.8 give v from 0.8 down to 0.2 in steps of
            // 0.06.
            float topV = (face.top - face.bottom) / 10.0f;
            float baseV = 1.0f - face.bottom;
            UVList uvs = new UVList();
            uvs.f(22);
            uvs.a(1.0f, baseV);
            uvs.a(0.0f, baseV);
            for (int s = 0; s < 10; ++s) {
                baseV -= topV;
                uvs.a(1.0f, baseV);
                uvs.a(0.0f, baseV);
            }
            uvs.d();
            face.c = uvs;

            ColorList colors = new ColorList();
            colors.f(22);
            float normZ = 0.0f;
            // 11 rows, one per vertex pair. The second component rises from 0 to 1.0 down the
            // strip, and the third is 1 on the right vertex and 0 on the left.
            for (int s = 0; s < 11; s++) {
                colors.c(0.0f, normZ, 1.0f);
                colors.c(0.0f, normZ, 0.0f);
                normZ += step;
            }
            colors.d();
            face.d = colors;
            d(face);

            ArrowFace arrow = new ArrowFace(config);
            float aLeft = -arrow.width / 2.0f;
            float aRight = aLeft + arrow.width;
            // The arrow quad hangs below the origin, from -height to 0, and is centred on x.
            float aBottom = -arrow.height;

            VertexList aVerts = new VertexList();
            aVerts.f(4);
            aVerts.b(aRight, aBottom, 0.0f);
            aVerts.b(aLeft, aBottom, 0.0f);
            aVerts.b(aRight, 0.0f, 0.0f);
            aVerts.b(aLeft, 0.0f, 0.0f);
            aVerts.d();
            arrow.b = aVerts;

            UVList aUvs = new UVList();
            aUvs.f(4);
            aUvs.a(width, height);
            aUvs.a(0.0f, height);
            aUvs.a(width, 0.0f);
            aUvs.a(0.0f, 0.0f);
            aUvs.d();
            arrow.c = aUvs;

            ColorList aColors = new ColorList();
            aColors.f(4);
            aColors.c(1.0f, 1.0f, 1.0f);
            aColors.c(1.0f, 1.0f, 1.0f);
            aColors.c(1.0f, 1.0f, 1.0f);
            aColors.c(1.0f, 1.0f, 1.0f);
            aColors.d();
            arrow.d = aColors;
            d(arrow);
        }

        if (topBar == null) topBar = new TimeGridFaces(1);
    }

    /**
     * Writes into xyzw the point of the event face at x (0 to 1 across) and y (0 to 1 along its
     * ten segments); y outside 0..1 is extended from the end segments. If relativeX2, y is first
     * mapped into the face's rangeStart..rangeEnd; if border, y is clamped to 0..1. Without an
     * event face the point is the origin.
     */
    public final void interpolate(float x, float y, float xyzw[], boolean border, boolean relativeX2) {
        if (relativeX2) {
            int s = this.c_2.size();
            for (int i = 0; i < s; i++) {
                Face3D face = (Face3D) this.c_2.get(i);
                if (face.getClass() == EventFace.class) {
                    EventFace curve = (EventFace) face;
                    float rangeDiff = curve.rangeEnd - curve.rangeStart;
                    // Rescales y so that rangeStart maps to 0 and rangeEnd to 1; with range
                    // 0.2..0.6, 0.4 becomes 0.5. Equal bounds divide by zero and give an infinite
                    // or NaN y.
                    y = (y - curve.rangeStart) / rangeDiff;
                    break;
                }
            }
        }

        if (border) {
            if (y < 0.0f) y = 0.0f;
            else if (y > 1.0f) y = 1.0f;
        }

        // an out-of-range x is only looked at, not rejected
        if (x < 0.0f || x > 1.0f) {
            int tid = ThreadUtil.UNSET;
            String tag = LogTag.ASSERT.tag;
        }

        int s = this.c_2.size();
        for (int i = 0; i < s; i++) {
            Face3D face = (Face3D) c_2.get(i);
            if (face.getClass() == EventFace.class)  {
                float[] vertices = face.b.c;
                int size = face.b.a;

                float rightX = vertices[0];
                float leftX = vertices[size];
                x = Interpolation.lerp(1.0f, x, leftX, rightX * x);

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
                    int indexPlus = (face.b.e() - 1) * size;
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
                    // y times 10 picks the segment. For example, y 0.37 gives segment 3, blended
                    // 0.7 of the way toward its lower row.
                    float ytotal = y * 10.0f;
                    int index = (int) ytotal;
                    int indexTop = size + index * 2 * size;
                    // Here y lies in 0..1, so this only catches y exactly 1, where there is no
                    // next row to blend with.
                    if (y >= 1.0f) {
                        xyzw[0] = x;
                        xyzw[1] = vertices[indexTop + 1];
                        xyzw[2] = vertices[indexTop + 2];
                        xyzw[3] = 1.0f;
                    } else {
                        int indexBottom = indexTop + 2 * size;
                        float quot = ytotal - (float) index;
                        xyzw[0] = x;
                        xyzw[1] = quot * vertices[indexBottom + 1] + (1.0f - quot) * vertices[indexTop + 1];
                        xyzw[2] = quot * vertices[indexBottom + 2] + (1.0f - quot) * vertices[indexTop + 2];
                        xyzw[3] = 1.0f;
                    }
                }
                // Only the first event face is used; later ones are ignored.
                return;
            }
        }

        xyzw[0] = 0.0f;
        xyzw[1] = 0.0f;
        xyzw[2] = 0.0f;
        xyzw[3] = 1.0f;
    }

    @Override
    public final void reset() {
        for (int i = 0; i < c_2.size(); i++) {
            ((ParametricCurve) c_2.get(i)).onStart();
        }
        g_2 = 0.0f;
        k = 1.0f;
        l = 1.0f;
        m = 1.0f;
        h = 0.0f;
        i = 0.0f;
        j = 0.0f;
        f = true;
        b = true;
        e = 1.0f;
    }

    @Override
    public final void destroy() {
        g();
        if (bottomBar != null) { bottomBar.g(); bottomBar = null; }
    }

    @Override
    public final void release() {
        releaseRenderObjects();
        if (topBar != null) { topBar.g(); topBar = null; }
        h();
        if (bottomBar != null) { bottomBar.g(); bottomBar = null; }
    }

    @Override
    public final void g() {
        releaseRenderObjects();
        if (topBar != null) { topBar.g(); topBar = null; }
        super.g();
    }

    /**
     * Matches the exact class, not subclasses, and returns the first match or null. A match that
     * is not a ParametricCurve fails the cast.
     */
    public final ParametricCurve findFace(Class faceClass) {
        Vector faces = this.c_2;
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
