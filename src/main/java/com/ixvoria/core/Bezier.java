/*
 * Evaluates a point on a 2D Bezier curve of n control points by repeated linear interpolation,
 * done in place in one static scratch array shared by all calls.
 */
package com.ixvoria.core;

public class Bezier {

    private static final int X = 0;
    private static final int Y = 1;
    /**
     * The 55 rows hold the levels of n + (n-1) + ... + 1 points, which for 10 control points sums
     * to exactly 55.
     */
    private static final float[][] sControls = new float[10 * 5 + 5][2];

    public static void compute2D(final float[][] controls, final int n, final float t, final float[] result) {
        // Endpoints are returned directly, so any t outside 0 to 1 clamps to the first or the nth
        // control point.
        if (t <= 0) {
            result[X] = controls[0][X];
            result[Y] = controls[0][Y];
        } else if (t >= 1) {
            result[X] = controls[n - 1][X];
            result[Y] = controls[n - 1][Y];
        } else {
            Bezier.copyArray(controls, Bezier.sControls, controls.length, 2);
            Bezier.recurseCompute2D(Bezier.sControls, n, t, 0, result);
        }
    }

    /**
     * Each level writes its n-1 blended points right after the n points it read. For (0,0), (2,0),
     * (2,2) at t 0.5 the levels are (1,0), (2,1) and then (1.5,0.5), which is returned when n
     * reaches 2.
     */
    private static void recurseCompute2D(final float[][] controls, final int n, final float t,
            final int offset, final float[] result) {
        final int new_offset = offset + n;
        for (int i = 0; i < n - 1; ++i) {
            controls[new_offset + i][X] = (1 - t) * controls[offset + i][X] + t *
                    controls[offset + i + 1][X];
            controls[new_offset + i][Y] = (1 - t) * controls[offset + i][Y] + t *
                    controls[offset + i + 1][Y];
        }
        if (n == 2) {
            result[X] = controls[new_offset][X];
            result[Y] = controls[new_offset][Y];
        } else {
            Bezier.recurseCompute2D(controls, n - 1, t, new_offset, result);
        }
    }

    private static void copyArray(final float[][] src, final float[][] dest, final int n, final int d) {
        for (int i = 0; i < n; ++i) {
            System.arraycopy(src[i], 0, dest[i], 0, d);
        }
    }
}
