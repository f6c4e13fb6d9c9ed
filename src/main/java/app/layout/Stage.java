package app.layout;

/** Stages sampled by {@link ShadowSolver}; {@code scale} is the zoom value applied for the stage. */
public enum Stage {
    FIRST(0), SECOND(0.25f), MIDDLE(0.5f), THIRD(0.75f), LAST(1);
    public final float scale;

    Stage(float scale) {
        // Maps 0..1 onto the stored zoom: FIRST 0.139, MIDDLE about 1.014, LAST about 1.888.
        this.scale = scale * 1.7486407f + 0.13925707f;
    }
}
