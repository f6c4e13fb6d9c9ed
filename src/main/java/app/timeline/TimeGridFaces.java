/*
 * Builds the flat faces for the time grid and paints event bars into a bitmap. An instance is
 * either one four-vertex curve face or, for type 1, two unit quads. updateVertices reshapes such a
 * quad by sampling a TimeGridObject, sameLayout tells whether two placement lists would draw
 * identically, and drawEvents paints each placement as a translucent bar with a centered arrow
 * icon.
 */
package app.timeline;

import app.jobs.ActionGroup;
import app.geometry.ViewConfig;
import app.theme.ThemeColor;
import app.ui.timeline.ArrowIcon;

import app.util.AppUtils;

import calendar.CalendarEvent2;
import calendar.EventPlacement;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.nio.Buffer;
import java.util.ArrayList;

public final class TimeGridFaces extends Object3D {

    public Object base;
    public Object overlay;
    public Object topFace;
    public Object bottomFace;

    public TimeGridFaces(int type) {
        super();
        // The default label comes first, but the switch still sends 1 to case 1; every other value
        // builds the single curve face, with all four vertices at the origin.
        switch (type) {
            default:
                CurveVertices curve = new CurveVertices();
                curve.startX = 1.0f;
                VertexList vertices = new VertexList();
                vertices.init(4);
                vertices.add(0.0f, 0.0f, 0.0f);
                vertices.add(0.0f, 0.0f, 0.0f);
                vertices.add(0.0f, 0.0f, 0.0f);
                vertices.add(0.0f, 0.0f, 0.0f);
                vertices.finalizeBuffer();
                curve.setVertexList(vertices);
                UVList uvCoords = new UVList();
                uvCoords.init(4);
                uvCoords.add(1.0f, 1.0f);
                uvCoords.add(0.0f, 1.0f);
                uvCoords.add(1.0f, 0.0f);
                uvCoords.add(0.0f, 0.0f);
                uvCoords.finalizeBuffer();
                curve.setUVList(uvCoords);
                base = curve;
                addFace(curve);
                return;
            case 1:
                base = null;
                overlay = null;
                topFace = createQuad();
                bottomFace = createQuad();
                addFace((Face3D) topFace);
                addFace((Face3D) bottomFace);
                return;
        }
    }

    /**
     * Unit square in the z=0 plane, with vertices ordered right-bottom, left-bottom, right-top,
     * left-top. Each UV has v flipped against y, so vertex (1,0) maps to UV (1,1).
     */
    public static Face3D createQuad() {
        Face3D face = new Face3D();

        VertexList vertices = new VertexList();
        vertices.init(4);
        vertices.add(1.0f, 0.0f, 0.0f);
        vertices.add(0.0f, 0.0f, 0.0f);
        vertices.add(1.0f, 1.0f, 0.0f);
        vertices.add(0.0f, 1.0f, 0.0f);
        vertices.finalizeBuffer();
        face.setVertexList(vertices);

        UVList uvCoords = new UVList();
        uvCoords.init(4);
        uvCoords.add(1.0f, 1.0f);
        uvCoords.add(0.0f, 1.0f);
        uvCoords.add(1.0f, 0.0f);
        uvCoords.add(0.0f, 0.0f);
        uvCoords.finalizeBuffer();
        face.setUVList(uvCoords);
        return face;
    }

    public static boolean sameLayout(ArrayList oldList, ArrayList newList) {
        // oldList must not be null. The lists are compared pair by pair at the same index, so the
        // same placements in another order count as different, and fractions are compared as exact
        // floats.
        if (newList == null || oldList.size() != newList.size()) return false;
        int n = oldList.size();
        for (int i = 0; i < n; i++) {
            EventPlacement p0 = (EventPlacement) oldList.get(i);
            EventPlacement p1 = (EventPlacement) newList.get(i);
            if (EventPlacement.dayFraction(p0.event.startMillis, p0.startTime) != EventPlacement.dayFraction(p1.event.startMillis, p1.startTime)) return false;
            if (p0.visibleEndFraction() != p1.visibleEndFraction()) return false;
            if (!p0.event.matches(p1.event)) return false;
        }
        return true;
    }

    public static void updateVertices(TimeGridObject grid, Face3D face, float yTop, float yBottom) {
        float[] bottomVertex = new float[4];
        float[] topVertex = new float[4];
        // Sampling x=0 with yBottom and x=1 with yTop, each clamped into the face's 0..1 range,
        // gives the two corners the quad is rebuilt from.
        grid.interpolate(0.0f, yBottom, bottomVertex, true, false);
        grid.interpolate(1.0f, yTop, topVertex, true, false);

        float[] vertices = face.getVertexList().getInternalBuffer();
        // Assumes three floats per vertex and the createQuad order. Vertex 0 takes x from the x=1
        // sample with the bottom y/z, vertex 1 is the bottom sample, vertex 2 is the top sample,
        // and vertex 3 takes x from the x=0 sample with the top y/z.
        vertices[0] = topVertex[0];
        vertices[1] = bottomVertex[1];
        vertices[2] = bottomVertex[2];
        vertices[3] = bottomVertex[0];
        vertices[4] = bottomVertex[1];
        vertices[5] = bottomVertex[2];
        vertices[6] = topVertex[0];
        vertices[7] = topVertex[1];
        vertices[8] = topVertex[2];
        vertices[9] = bottomVertex[0];
        vertices[10] = topVertex[1];
        vertices[11] = topVertex[2];
        ((Buffer) face.getVertexList().getFloatBuffer().put(vertices)).position(0);
    }

    public static void drawEvents(ActionGroup jobs, ViewConfig config, ArrayList baselayout, Bitmap bitmap, boolean light) {
        Canvas canvas = new Canvas(bitmap);
        // Clears to fully transparent first, so bars from an earlier call never show through.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint paint;
        int color;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = baselayout.size();
        for (int i = 0; i < size; i++) {
            EventPlacement ep = (EventPlacement) baselayout.get(i);

            float rangeStart = ep.computeOffset(false, config);
            CalendarEvent2 event = ep.event;
            float rangeEnd = ep.computeWidth(false, config);
            if (event.isAllDay()) {
                // All-day bars share one Paint held in AppUtils and created on first use. Because
                // setColor below writes back into it, later calls read the already-masked color,
                // which the mask leaves unchanged.
                if (AppUtils.edgePaint == null) {
                    AppUtils.edgePaint = new Paint();
                    AppUtils.edgePaint.setColor(ThemeColor.AllDayBgColor.defaultColor);
                }
                paint = AppUtils.edgePaint;
                color = paint.getColor();
            } else {
                paint = AppUtils.getAntiAliasPaint();
                color = event.colorIndex(true);
            }

            // Keeps the RGB and forces alpha to 0xDD; for example, 0xFF3366CC becomes 0xDD3366CC.
            paint.setColor(color & 0xFFFFFF | 0xDD000000);
            // The offsets are fractions of the bitmap width, and the bar spans the full height.
            Rect rect = new Rect(Math.round(rangeStart * w), 0, Math.round(rangeEnd * w), h);
            canvas.drawRect(rect, paint);

            Bitmap icon = jobs.getIcon(light ? ArrowIcon.UpArrow : ArrowIcon.DownArrow);
            int iconSize = w / 20;
            // Centers an icon w/20 wide in the bar. For example, w=400 and a bar from 100 to 200
            // give a 20-pixel icon from 140 to 160, stretched over the full height.
            rect.left += (rect.width() - iconSize) / 2;
            rect.right = rect.left + iconSize;
            canvas.drawBitmap(icon, (Rect) null, rect, (Paint) null);
        }
    }
}
