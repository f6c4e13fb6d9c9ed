/*
 * Holds one zoom view: per-path control points and, built from them by setCurve, 200-slot tables
 * of y sampled at evenly spaced x from 0 to the curve's last x. endValue returns a path's last
 * control x, which callers divide a level by to find a table position. sampleCurve reads such a
 * table at a fractional slot, mixing the two nearest slots. A path must go through setCurve before
 * endValue or its table is used.
 */
package app.geometry;

import app.completion.Interpolation;

import java.util.Vector;

import app.solver.FieldTypes;
import com.ixvoria.core.Bezier;

public class ViewCurve {
    public final int mode;
    public final float scale;
    public final float[][] lookup;
    public final float[][][] curves;
    public final float offset;
    public final float slope;
    public final float range;

    /**
     * The curves rows start null, so endValue(i) needs a prior setCurve for path i; every lookup
     * row is 200 floats.
     */
    public ViewCurve(float scale, float startX, float slope, float range, float pad, float pad2, int mode) {
        this.mode = mode;
        this.scale = scale;
        int numPaths = FieldTypes.values(3).length;
        this.lookup = new float[numPaths][200];
        this.curves = new float[numPaths][][];
        this.offset = startX;
        this.slope = slope;
        this.range = range;
        
    }

    /**
     * position is in slot units, clamped to 0..199; 10.25 gives frac 0.75, so the result is
     * 0.75·t[10] + 0.25·t[11].
     */
    public static float sampleCurve(float[] convFloats, float position) {
        if (position < 0.0f) {
            position = 0.0f;
        } else if (position >= 199.0f) {
            position = 199.0f;
        }
        int x1 = (int) position;
        int x2 = x1 + 1;
        if (position == x1) {
            return convFloats[x1];
        }
        if (position == x2) {
            return convFloats[x2];
        }
        float frac = x2 - position;
        return (convFloats[x1] * frac) + ((1.0f - frac) * convFloats[x2]);
    }

    public final float endValue(int i) {
        float[][] curve = this.curves[i];
        // Reads the x of the last control row stored by setCurve.
        return curve[curve.length - 1][0];
    }

    // Samples the spline at 800 points, then resamples it into 200 evenly spaced x positions.
    public final void setCurve(float[][] graph, int namesCount) {
        // Keeps the caller's array itself, so later changes to it alter endValue.
        this.curves[namesCount] = graph;
        int numPoistions = graph.length;
        Vector graphList = new Vector();
        float t = 0.0f;
        for (int step = 0; step < 800; step++) {
            float[] result = new float[2];
            float[][] mainBuffer = new float[numPoistions][2];
            if (t <= 0.0f) {
                float[] first = graph[0];
                result[0] = first[0];
                result[1] = first[1];
            } else if (t >= 1.0f) {
                float[] last = graph[numPoistions - 1];
                result[0] = last[0];
                result[1] = last[1];
            } else {
                // Only the first two floats of each row are copied.
                for (int row = 0; row < graph.length; row++) {
                    System.arraycopy(graph[row], 0, mainBuffer[row], 0, 2);
                }
                Bezier.compute2D(mainBuffer, numPoistions, t, result);
            }
            graphList.add(result);
            t += 0.00125f;
        }
        float[] positionLookup = this.lookup[namesCount];
        // Slots spread x evenly from 0 to this last sampled x, not from the first control x; slots
        // at or left of a sample's x take that sample's y.
        float maxX = ((float[]) graphList.get(graphList.size() - 1))[0];
        int slot = 0;
        int index = 0;
        while (slot < 200) {
            float test = (slot / 200.0f) * maxX;
            float[] prev = (float[]) graphList.get(index);
            int nextIndex = index + 1;
            float[] next = (float[]) graphList.get(nextIndex);
            float prevX = prev[0];
            float nextX = next[0];
            if (test <= prevX) {
                positionLookup[slot] = prev[1];
            } else if (test <= nextX) {
                float weight = (nextX - test) / (nextX - prevX);
                float prevY = prev[1];
                positionLookup[slot] = Interpolation.lerp(1.0f, weight, next[1], prevY * weight);
            } else {
                // At index 798, next is the final sample, so the remaining slots take its y
                // instead of the walk reading past the list.
                if (index >= 798) {
                    positionLookup[slot] = next[1];
                } else {
                    // Holds the slot back while the walk advances one sample, so the same slot is
                    // retried against the next pair.
                    slot--;
                    index = nextIndex;
                }
            }
            slot++;
        }
    }
}
