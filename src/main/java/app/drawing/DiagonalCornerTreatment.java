/*
 * Overrides L to scale the radius by interpolation, reset the path with that radius and the values
 * 180 and 90, then add one line.
 */
package app.drawing;

public final class DiagonalCornerTreatment extends android.support.v4.media.session.a_2 {
    @Override
    public final void L(CornerPath path, float radius, float interpolation) {
        float scaledRadius = interpolation * radius;
        path.reset(scaledRadius, 180.0f, 90.0f);
        double distance = scaledRadius;
        // sin 90° is 1 and sin 0° is 0, so the line ends at (scaledRadius, 0); radius 16 at
        // interpolation 0.5 ends at (8, 0).
        path.lineTo((float) (Math.sin(Math.toRadians(90.0f)) * distance), (float) (Math.sin(Math.toRadians(0.0f)) * distance));
    }

    public DiagonalCornerTreatment() {
        super(0);
    }
}
