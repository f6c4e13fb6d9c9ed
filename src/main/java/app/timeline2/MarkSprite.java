package app.timeline2;

/**
 * A label of an item of the day (title, time, remaining time, "+ new" hints): spans startX to
 * endX across the day and sits over the middle of its time range (fractions of the day).
 */
public final class MarkSprite extends RenderTarget {

    public float startX, endX;
    public float startTime, midTime, endTime;

    public final void setTimeRange(float start, float mid, float end) {
        startTime = start;
        midTime = mid;
        endTime = end;
    }

    @Override
    protected final float placeX() {
        return startX;
    }

    @Override
    protected final float placeY() {
        return midTime;
    }
}
