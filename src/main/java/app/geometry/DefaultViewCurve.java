/*
 * Holds fixed tables of control points, each row an (x, y) pair, and a ViewCurve subclass whose
 * constructor passes its seven arguments straight to ViewCurve. ViewConfig builds three views from
 * these tables when its XML yields no view. Each of those views gets three tables, in path slots
 * 0, 1 and 2. The x of a table's last row becomes that path's endValue, for example 7.18 for
 * FLAT_HIGH.
 */
package app.geometry;

public final class DefaultViewCurve extends ViewCurve {
    /**
     * Shares its six x positions with DAY_TIME_CURVE, ending at 5.291, so both paths of that view
     * have the same endValue.
     */
    public static final float[][] DAY_TIME_ALT = {
            new float[]{0.3463f, 0.015f},
            new float[]{1.3046f, 0.002f},
            new float[]{1.7331f, 0.03f},
            new float[]{3.3546f, 0.03f},
            new float[]{4.3565f, 0.025f},
            new float[]{5.291f, 0.005f}
        };
    public static final float[][] DAY_TIME_CURVE = {
            new float[]{0.3463f, 0.0739f},
            new float[]{1.3046f, 0.03f},
            new float[]{1.7331f, 0.34f},
            new float[]{3.3546f, 0.15f},
            new float[]{4.3565f, 0.15f},
            new float[]{5.291f, 0.13f}
        };
    public static final float[][] EVENT_NARROW = {
            new float[]{0.34f, 0.062f},
            new float[]{0.9f, 0.062f},
            new float[]{1.51f, 0.096f},
            new float[]{2.09f, 0.18f},
            new float[]{2.86f, 0.18f},
            new float[]{3.06f, 0.175f},
            new float[]{4.29f, 0.17f}
        };
    public static final float[][] EVENT_WIDE = {
            new float[]{0.34f, 0.5f},
            new float[]{0.9f, 0.512f},
            new float[]{1.51f, 0.386f},
            new float[]{2.09f, 0.4f},
            new float[]{2.86f, 0.38f},
            new float[]{3.06f, 0.35f},
            new float[]{4.29f, 0.35f}
        };
    /**
     * FLAT_HIGH and FLAT_LOW hold y constant across the same x span, -0.44 to 7.18, so every slot
     * of their lookup tables gets the same y.
     */
    public static final float[][] FLAT_HIGH = {
            new float[]{-0.44f, 1.9f},
            new float[]{7.18f, 1.9f}
        };
    public static final float[][] FLAT_LOW = {
            new float[]{-0.44f, 0.1f},
            new float[]{7.18f, 0.1f}
        };
    public static final float[][] SPRITE_CURVE = {
            new float[]{0.3f, 2.19f},
            new float[]{1.95f, 2.96f},
            new float[]{2.0f, -2.0f},
            new float[]{7.0f, -2.0f}
        };
    public static final float[][] STEP_CURVE = {
            new float[]{-0.44f, 1.61f},
            new float[]{3.14f, 4.54f},
            new float[]{6.08f, -0.68f},
            new float[]{7.18f, -2.65f}
        };
    public static final float[][] TASK_CURVE = {
            new float[]{-0.46f, 1.58f},
            new float[]{2.45f, 4.55f},
            new float[]{1.3f, -1.71f},
            new float[]{7.18f, -2.0f}
        };

    /**
     * Follows ViewCurve's parameter order: the first value becomes scale, the second offset, the
     * third slope and the fourth range.
     */
    public DefaultViewCurve(float scale, float startX, float slope, float range, float pad, float pad2, int mode) {
        super(scale, startX, slope, range, pad, pad2, mode);
    }
}
